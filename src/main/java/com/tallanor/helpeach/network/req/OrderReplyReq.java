/*
 * Posts the order id, access token and a result to reply_apply. The constructor takes order_id
 * first, then access_token, then result.
 */
package com.tallanor.helpeach.network.req;

import com.duowan.mobile.netroid.Request;
import com.google.gson.annotations.Expose;

public class OrderReplyReq extends BaseReq {

    @Expose
    private String order_id;
    @Expose
    private String access_token;
    @Expose
    private String result;


    public OrderReplyReq(String order_id, String access_token, String result){
        super("https://api.service.example/api/v1/order/reply_apply",Request.Method.POST);
        this.order_id = order_id;
        this.access_token = access_token;
        this.result = result;
    }

}
