/*
 * Posts the old phone, a code for it and the access token to check_old_phone. The old_phone and
 * old_code arguments fill the the_old_phone and the_old_code body keys.
 */
package com.tallanor.helpeach.network.req;

import com.duowan.mobile.netroid.Request;
import com.google.gson.annotations.Expose;

public class ModifyOldCodeReq extends BaseReq {

    @Expose
    private String the_old_phone;
    @Expose
    private String the_old_code;
    @Expose
    private String access_token;

    public ModifyOldCodeReq(String old_phone,String old_code,String access_token){
        super("https://api.service.example/api/v1/user/check_old_phone",Request.Method.POST);
        this.the_old_phone = old_phone;
        this.the_old_code = old_code;
        this.access_token = access_token;
    }

}
