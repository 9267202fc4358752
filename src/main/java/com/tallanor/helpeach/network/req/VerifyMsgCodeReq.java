/*
 * Builds the POST request that checks a verification code for a phone number; no access token is
 * sent.
 */
package com.tallanor.helpeach.network.req;

import com.duowan.mobile.netroid.Request;
import com.google.gson.annotations.Expose;

/**
 * 验证验证码
*/
public class VerifyMsgCodeReq extends BaseReq {
	@Expose
	private String phone;
	@Expose
	private String code;
	public VerifyMsgCodeReq( String phone,String code) {
		super("https://m.service.example/api/v1/check_code", Request.Method.POST);
		this.phone=phone;
		this.code=code;
	}

}
