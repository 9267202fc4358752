/*
 * Sign-out request whose only body field is the access token, POSTed to the users sign_out
 * endpoint.
 */
package com.tallanor.helpeach.network.req;

import com.duowan.mobile.netroid.Request;
import com.google.gson.annotations.Expose;

public class ExitReq extends BaseReq {

    @Expose
    private String access_token;

    public ExitReq(String access_token){
        super("https://api.service.example/users/sign_out",Request.Method.POST);
        this.access_token = access_token;
    }
}
