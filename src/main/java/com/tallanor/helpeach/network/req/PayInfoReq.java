/*
 * Requests payment info for an order from pay_info, sending the access token and order id as the
 * JSON body.
 */
package com.tallanor.helpeach.network.req;

import com.duowan.mobile.netroid.Request;
import com.google.gson.annotations.Expose;

public class PayInfoReq extends BaseReq {

    @Expose
    private String access_token;
    @Expose
    private String order_id;

    public PayInfoReq(String access_token,String order_id){
        super("https://api.service.example/api/v1/order/pay_info",Request.Method.POST);
        this.access_token = access_token;
        this.order_id = order_id;
    }
}
