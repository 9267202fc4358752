/*
 * Builds the POST request that marks one answer as the best answer to a question, sending the
 * access token, question id and answer id.
 */
package com.tallanor.helpeach.network.req;

import com.duowan.mobile.netroid.Request;
import com.google.gson.annotations.Expose;

/**
 * 设为最佳
 */
public class QuestionSetBestReq extends BaseReq {

    @Expose
    private String access_token;
    @Expose
    private String question_id;
    @Expose
    private String answer_id;

    /**
     * @param token    access_token
     * @param question 问题id
     * @param answer   答案id
     */
    public QuestionSetBestReq(String token, String question, String answer) {
        super("https://m.service.example//api/v1/question/set_best", Request.Method.POST);
        this.access_token = token;
        this.question_id = question;
        this.answer_id = answer;
    }
}
