/*
 * Builds the POST request that fetches the user's bound bank card details; the access token is its
 * only field.
 */
package com.tallanor.helpeach.network.req;

import com.duowan.mobile.netroid.Request;
import com.google.gson.annotations.Expose;

/**
 * 获取绑定的银行卡信息
*/
public class QueryBankReq extends BaseReq {
	@Expose
	private String access_token;

	public QueryBankReq(String token) {
		super("https://m.service.example/api/v1/user/get_unionpay", Request.Method.POST);
		this.access_token = token;

	}

}
