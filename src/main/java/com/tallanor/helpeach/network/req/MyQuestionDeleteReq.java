/*
 * Posts the question id and access token to question destroy. The constructor takes the token
 * first, which is the reverse of the field order.
 */
package com.tallanor.helpeach.network.req;

import com.duowan.mobile.netroid.Request;
import com.google.gson.annotations.Expose;

public class MyQuestionDeleteReq extends BaseReq {

    @Expose
    private String question_id;
    @Expose
    private String access_token;

    public MyQuestionDeleteReq(String access_token, String question_id){
        super("https://api.service.example/api/v1/question/destroy",Request.Method.POST);
        this.question_id = question_id;
        this.access_token = access_token;
    }

}
