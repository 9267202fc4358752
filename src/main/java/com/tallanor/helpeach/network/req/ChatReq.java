/*
 * Packages one chat message (token, content, type, channel, time and order id) as exposed fields
 * that BaseReq serializes into the POST body for the chat endpoint.
 */
package com.tallanor.helpeach.network.req;

import com.duowan.mobile.netroid.Request;
import com.google.gson.annotations.Expose;

public class ChatReq extends BaseReq {

    @Expose
    private String access_token;
    @Expose
    private String content;
    @Expose
    private String type;
    @Expose
    private String channel;
    @Expose
    private String time;
    @Expose
    private String order_id;

    /**
     * Every argument, time included, is sent as the caller's string unchanged.
     */
    public ChatReq(String access_token,String content,String type,String channel,String time,String order_id){
        super("https://api.service.example/api/v1/chat",Request.Method.POST);
        this.access_token = access_token;
        this.content = content;
        this.type = type;
        this.channel = channel;
        this.time = time;
        this.order_id = order_id;
    }
}
