/*
 * Fetches one page of answers from answers/mine. page is a String, so it is sent as a JSON string
 * alongside the access token.
 */
package com.tallanor.helpeach.network.req;

import com.duowan.mobile.netroid.Request;
import com.google.gson.annotations.Expose;

public class MyAnswerReq extends BaseReq {

    @Expose
    private String access_token;
    @Expose
    private String page;

    public MyAnswerReq(String access_token, String page){
        super("https://api.service.example//api/v1/answers/mine",Request.Method.POST);
        this.access_token = access_token;
        this.page = page;
    }

}
