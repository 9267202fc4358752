/*
 * Posts a comment on an order with the token, order id and content, plus an optional comment_id
 * and reply_user_id.
 */
package com.tallanor.helpeach.network.req;

import android.text.TextUtils;

import com.duowan.mobile.netroid.Request;
import com.google.gson.annotations.Expose;

public class OrderCommentReq extends BaseReq{

    @Expose
    private String access_token;
    @Expose
    private String order_id;
    @Expose
    private String content;
    @Expose
    private String comment_id;
    @Expose
    private String reply_user_id;

    public OrderCommentReq(String access_token, String order_id, String content, String comment_id, String reply_user_id){
        super("https://api.service.example/api/v1/order/comment",Request.Method.POST);
        this.access_token = access_token;
        this.order_id = order_id;
        this.content = content;
        // An empty or null comment_id or reply_user_id stays null and is left out of the body, so
        // a plain comment sends only three keys. Passing non-empty values adds them.
        if (!TextUtils.isEmpty(comment_id))
        this.comment_id = comment_id;
        if (!TextUtils.isEmpty(reply_user_id))
        this. reply_user_id = reply_user_id;
    }

}
