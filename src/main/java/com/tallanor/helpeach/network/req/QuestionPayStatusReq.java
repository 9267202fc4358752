package com.tallanor.helpeach.network.req;

import com.google.gson.annotations.Expose;

/**
 * 查询支付状态
 */
public class QuestionPayStatusReq extends BaseReq {
    @Expose
    private String access_token;

    @Expose
    private String order_id;

    public QuestionPayStatusReq(String token,String orderId) {
        super("http://m.service.example/api/v1/order/pay_query", 1);
        this.access_token = token;
        this.order_id = orderId;

    }
}
