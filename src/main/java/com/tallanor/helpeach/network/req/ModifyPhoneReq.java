/*
 * Posts the old phone, the new phone, a code and the access token as JSON to the user
 * change_new_phone endpoint.
 */
package com.tallanor.helpeach.network.req;

import com.duowan.mobile.netroid.Request;
import com.google.gson.annotations.Expose;

public class ModifyPhoneReq extends BaseReq {

    @Expose
    private String the_old_phone;
    @Expose
    private String the_new_phone;
    @Expose
    private String the_new_code;
    @Expose
    private String access_token;

    /**
     * The arguments map to prefixed body keys; for example, new_code becomes the_new_code, the
     * name the server receives.
     */
    public ModifyPhoneReq(String old_phone,String new_phone,String new_code,String access_token){
        super("https://api.service.example//api/v1/user/change_new_phone",Request.Method.POST);
        this.the_old_phone = old_phone;
        this.the_new_phone = new_phone;
        this.the_new_code = new_code;
        this.access_token = access_token;
    }

}
