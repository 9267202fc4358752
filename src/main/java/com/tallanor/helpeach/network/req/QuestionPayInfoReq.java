/*
 * Builds the POST request that fetches payment information for one question, identified by
 * question id and sent with the access token.
 */
package com.tallanor.helpeach.network.req;

import com.duowan.mobile.netroid.Request;
import com.google.gson.annotations.Expose;

/**
 * 获取支付信息
*/
public class QuestionPayInfoReq extends BaseReq {
	@Expose
	private String access_token;

	@Expose
	private String question_id;

	public QuestionPayInfoReq(String token, String questionId) {
		super("https://m.service.example/api/v1/question/pay_info", Request.Method.POST);
		this.access_token = token;
        this.question_id = questionId;
	}

}
