/*
 * Sends token, content and email as JSON to the same complaints create endpoint that ComplainReq
 * uses, with email taking the place of order_id.
 */
package com.tallanor.helpeach.network.req;

import com.duowan.mobile.netroid.Request;
import com.google.gson.annotations.Expose;

public class FeedbackReq extends BaseReq {

    @Expose
    private String access_token;
    @Expose
    private String content;
    @Expose
    private String email;

    public FeedbackReq(String access_token, String content, String email){
        super("https://api.service.example/api/v1/complaints/create",Request.Method.POST);
        this.access_token = access_token;
        this.content = content;
        this.email = email;
    }
}
