/*
 * Builds the POST request that posts an answer to a question, carrying the access token, the
 * target question id and the answer text.
 */
package com.tallanor.helpeach.network.req;

import com.duowan.mobile.netroid.Request;
import com.google.gson.annotations.Expose;

/**
 * 问答的回答
 */
public class QuestionAnswerReq extends BaseReq {

    @Expose
    private String access_token;
    @Expose
    private String question_id;
    @Expose
    private String content;

    public QuestionAnswerReq(String token, String questionId, String content) {
        super("https://m.service.example/api/v1/answer", Request.Method.POST);
        this.access_token = token;
        this.question_id = questionId;
        this.content = content;
    }
}
