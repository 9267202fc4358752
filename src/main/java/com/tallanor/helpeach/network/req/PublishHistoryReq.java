/*
 * Builds the POST request for the history order list, carrying the access token with page, state
 * and type filters, all held as strings.
 */
package com.tallanor.helpeach.network.req;

import com.duowan.mobile.netroid.Request;
import com.google.gson.annotations.Expose;

/**
 * 历史订单
 */
public class PublishHistoryReq extends BaseReq {

    @Expose
    private String access_token;
    @Expose
    private String page;
    @Expose
    private String state;
    @Expose
    private String type;

    /**
     * @param token   access_token
     * @param page    页数
     * @param state   状态
     * @param type    类型
     */
    public PublishHistoryReq(String token, String page, String state, String type) {
        // Each argument is stored unchanged with no check, so a null argument leaves its field
        // null.
        super("https://m.service.example/api/v1/order/history", Request.Method.POST);
        this.access_token = token;
        this.page = page;
        this.state = state;
        this.type = type;
    }
}
