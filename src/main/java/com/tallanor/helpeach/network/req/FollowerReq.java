/*
 * POSTs an access token and order id to the order follower endpoint, and BaseReq builds the JSON
 * body from these two exposed fields.
 */
package com.tallanor.helpeach.network.req;

import com.duowan.mobile.netroid.Request;
import com.google.gson.annotations.Expose;

public class FollowerReq extends BaseReq {

    @Expose
    private String access_token;
    @Expose
    private String order_id;

    public FollowerReq(String access_token, String order_id){
        super("https://api.service.example/api/v1/order/follower",Request.Method.POST);
        this.access_token = access_token;
        this.order_id = order_id;
    }
}
