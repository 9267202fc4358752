/*
 * Builds the POST request that queries the payment state of one question, carrying the access
 * token and the question id.
 */
package com.tallanor.helpeach.network.req;

import com.duowan.mobile.netroid.Request;
import com.google.gson.annotations.Expose;

/**
 * 查询支付状态
 */
public class QuestionPayStatusReq extends BaseReq {
    @Expose
    private String access_token;

    @Expose
    private String question_id;

    public QuestionPayStatusReq(String token,String questionId) {
        super("https://m.service.example/api/v1/question/pay_query", Request.Method.POST);
        this.access_token = token;
        this.question_id = questionId;

    }
}
