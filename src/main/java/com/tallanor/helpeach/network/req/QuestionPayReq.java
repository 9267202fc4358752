/*
 * Builds the POST request sent when payment for a question is confirmed, carrying the access
 * token, question id and chosen payment method.
 */
package com.tallanor.helpeach.network.req;

import com.duowan.mobile.netroid.Request;
import com.google.gson.annotations.Expose;

/**
   支付（点击“确认支付”）
*/
public class QuestionPayReq extends BaseReq {
	@Expose
	private String access_token;

	@Expose
	private String question_id;

	@Expose
	private String pay_type;

	/**
	 * @param token
	 * @param type 支付方式
	 */
	public QuestionPayReq(String token, String questionId, String type) {
		super("https://m.service.example/api/v1/question/pay", Request.Method.POST);
		this.access_token = token;
        this.question_id = questionId;
		// The type argument is stored as pay_type unchanged.
		this.pay_type = type;
	}

}
