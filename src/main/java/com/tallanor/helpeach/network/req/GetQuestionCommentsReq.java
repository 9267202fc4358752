/*
 * Loads the comments for one question by posting the access token and question id, which BaseReq
 * serializes, to the question comments endpoint.
 */
package com.tallanor.helpeach.network.req;

import com.duowan.mobile.netroid.Request;
import com.google.gson.annotations.Expose;

public class GetQuestionCommentsReq extends BaseReq {

    @Expose
    private String access_token;
    @Expose
    private String question_id;

    public GetQuestionCommentsReq(String access_token, String question_id){
        super("https://api.service.example/api/v1/question/comments",Request.Method.POST);
        this.access_token = access_token;
        this.question_id = question_id;
    }
}
