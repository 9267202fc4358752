/*
 * Builds the POST request that deletes an order assigned through grabbing, sending the order id
 * with the access token.
 */
package com.tallanor.helpeach.network.req;

import com.duowan.mobile.netroid.Request;
import com.google.gson.annotations.Expose;

/**
 *删除分配的订单
 */
public class ResponseDeleteReq extends BaseReq {

    @Expose
    private String order_id;

    @Expose
    private String access_token;

    public ResponseDeleteReq(String token, String orderId) {
        super("https://m.service.example/api/v1/order/destroy_grab_order", Request.Method.POST);
        this.order_id = orderId;
        this.access_token = token;
    }
}
