/*
 * Sends phone, password and code to the users update endpoint, with no access token in the body,
 * as JSON built by BaseReq.
 */
package com.tallanor.helpeach.network.req;

import com.duowan.mobile.netroid.Request;
import com.google.gson.annotations.Expose;

public class ModifyPasswordReq extends BaseReq {

    @Expose
    private String phone;
    @Expose
    private String password;
    @Expose
    private String code;

    public ModifyPasswordReq(String phone, String password, String code){
        super("https://api.service.example//users/update",Request.Method.POST);
        this.phone = phone;
        this.password = password;
        this.code = code;
    }

}
