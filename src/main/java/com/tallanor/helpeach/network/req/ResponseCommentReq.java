/*
 * Builds the POST request for the follower-side evaluation of an order, carrying the access token,
 * order id and a list of comment entries.
 */
package com.tallanor.helpeach.network.req;

import com.duowan.mobile.netroid.Request;
import com.google.gson.annotations.Expose;
import com.tallanor.helpeach.model.CommentList;

import java.util.List;

/**
 * 回复评论
 */
public class ResponseCommentReq extends BaseReq {

    @Expose
    private String access_token;
    @Expose
    private String order_id;

    @Expose
    private String score;

    @Expose
    private List<CommentList> comments;

    public ResponseCommentReq(String token, String orderId, List<CommentList> comments) {
        super("https://m.service.example/api/v1/order/evaluation/follower_evaluation", Request.Method.POST);
        this.access_token = token;
        this.order_id = orderId;
        // The list reference is stored, not copied, so changes made to the list before the request
        // is sent appear in it.
        this.comments = comments;
    }
}
