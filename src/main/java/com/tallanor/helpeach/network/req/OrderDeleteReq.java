/*
 * Destroys an order through order destroy, posting the order id and access token. The constructor
 * takes the token before the order id.
 */
package com.tallanor.helpeach.network.req;

import com.duowan.mobile.netroid.Request;
import com.google.gson.annotations.Expose;

public class OrderDeleteReq extends BaseReq {

    @Expose
    private String order_id;
    @Expose
    private String access_token;

    public OrderDeleteReq(String access_token, String order_id){
        super("https://api.service.example/api/v1/order/destroy",Request.Method.POST);
        this.order_id = order_id;
        this.access_token = access_token;
    }
}
