/*
 * Submits a complaint about an order: BaseReq serializes the token, content and order id into the
 * POST body for the complaints create endpoint.
 */
package com.tallanor.helpeach.network.req;

import com.duowan.mobile.netroid.Request;
import com.google.gson.annotations.Expose;

public class ComplainReq extends BaseReq {

    @Expose
    private String access_token;
    @Expose
    private String content;
    @Expose
    private String order_id;

    public ComplainReq(String access_token, String content, String order_id){
        super("https://api.service.example/api/v1/complaints/create",Request.Method.POST);
        this.access_token = access_token;
        this.content = content;
        this.order_id = order_id;
    }
}
