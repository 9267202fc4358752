/*
 * Builds the POST request that publishes a new question, holding the access token and the
 * question's title and body.
 */
package com.tallanor.helpeach.network.req;

import com.duowan.mobile.netroid.Request;
import com.google.gson.annotations.Expose;

/**
 * 发表问题
 */
public class PostQuestionReq extends BaseReq {
    @Expose
    private String access_token;
    @Expose
    private String content;
    @Expose
    private String description;

    public PostQuestionReq(String accessToken, String title, String content) {
        super("https://m.service.example/api/v1/question", Request.Method.POST);
        this.access_token = accessToken;
        // The title argument is stored in content and the content argument in description.
        this.content = title;
        this.description = content;
    }
}
