/*
 * Loads the comments for one topic, posting the access token and topic id as the JSON body that
 * BaseReq serializes for the topic comments endpoint.
 */
package com.tallanor.helpeach.network.req;

import com.duowan.mobile.netroid.Request;
import com.google.gson.annotations.Expose;

public class GetTopicCommentsReq extends BaseReq{

    @Expose
    private String access_token;
    @Expose
    private String topic_id;

    public GetTopicCommentsReq(String access_token,String topic_id){
        super("https://api.service.example/api/v1/topic/comments",Request.Method.POST);
        this.access_token = access_token;
        this.topic_id = topic_id;
    }
}
