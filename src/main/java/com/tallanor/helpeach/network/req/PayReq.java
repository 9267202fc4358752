/*
 * Posts an order payment to order pay with the caller's pay_type, unlike GetPayStatusReq, which
 * fixes pay_type from RequestConstants.
 */
package com.tallanor.helpeach.network.req;

import com.duowan.mobile.netroid.Request;
import com.google.gson.annotations.Expose;

public class PayReq extends BaseReq {

    @Expose
    private String access_token;
    @Expose
    private String order_id;
    @Expose
    private String pay_type;

    public PayReq(String access_token,String order_id,String pay_type){
        super("https://api.service.example/api/v1/order/pay",Request.Method.POST);
        this.access_token = access_token;
        this.order_id = order_id;
        this.pay_type = pay_type;
    }
}
