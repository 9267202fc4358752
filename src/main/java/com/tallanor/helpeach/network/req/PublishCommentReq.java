/*
 * Builds the POST request that submits the originator's evaluation of an order, carrying the
 * access token, order id, comment text and score.
 */
package com.tallanor.helpeach.network.req;

import com.duowan.mobile.netroid.Request;
import com.google.gson.annotations.Expose;

/**
 * 发表评价
 */
public class PublishCommentReq extends BaseReq {
    @Expose
    private String access_token;
    @Expose
    private String content;
    @Expose
    private String order_id;
    @Expose
    private String score;

    /**
     * Score is kept as the string passed in, with no range check here.
     */
    public PublishCommentReq(String accessToken, String orderId, String content, String score) {
        super("https://m.service.example/api/v1/order/evaluation/originator_evaluation", Request.Method.POST);
        this.access_token = accessToken;
        this.content = content;
        this.order_id = orderId;
        this.score = score;
    }
}
