/*
 * Builds the POST request that deletes a question, identified by its id and sent with the access
 * token.
 */
package com.tallanor.helpeach.network.req;

import com.duowan.mobile.netroid.Request;
import com.google.gson.annotations.Expose;

/**
 * 删除问题
 */
public class QuestionCloseReq extends BaseReq {

    @Expose
    private String access_token;
    @Expose
    private String question_id;

    public QuestionCloseReq(String token, String questionId) {
        super("https://m.service.example/api/v1/question/delete", Request.Method.POST);
        this.access_token = token;
        this.question_id = questionId;
    }
}
