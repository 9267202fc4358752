/*
 * Fetches one page of questions from questions/mine, posting the access token and the page as a
 * JSON string.
 */
package com.tallanor.helpeach.network.req;

import com.duowan.mobile.netroid.Request;
import com.google.gson.annotations.Expose;

public class MyQuestionReq extends BaseReq {

    @Expose
    private String access_token;
    @Expose
    private String page;

    public MyQuestionReq(String access_token, String page){
        super("https://api.service.example//api/v1/questions/mine",Request.Method.POST);
        this.access_token = access_token;
        this.page = page;
    }

}
