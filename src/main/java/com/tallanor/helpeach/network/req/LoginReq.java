/*
 * Sign-in request that POSTs phone and password as JSON.
 */
package com.tallanor.helpeach.network.req;

import com.duowan.mobile.netroid.Request;
import com.google.gson.annotations.Expose;

public class LoginReq extends BaseReq {

    @Expose
    private String phone;
    @Expose
    private String password;

    private String device;

    public LoginReq(String phone, String password){
        super("https://api.service.example/users/sign_in.json",Request.Method.POST);
        this.phone = phone;
        this.password = password;
        this.device = "android";
    }

}
