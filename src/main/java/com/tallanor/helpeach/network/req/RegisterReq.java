/*
 * Builds the POST request that registers a new user from phone number, verification code, nickname
 * and password; no access token is sent.
 */
package com.tallanor.helpeach.network.req;

import com.duowan.mobile.netroid.Request;
import com.google.gson.annotations.Expose;

/**
 * 注册
*/
public class RegisterReq extends BaseReq {

	@Expose
	private String phone;
	@Expose
	private String code;
	@Expose
	private String nickname;
	@Expose
	private String password;

	public RegisterReq( String account, String nickName, String code, String passwordEncrypt) {
		super("https://m.service.example/users", Request.Method.POST);
		// The account argument is sent as phone and passwordEncrypt as password, stored exactly as
		// given.
		this.phone = account;
		this.code = code;
		this.nickname = nickName;
		this.password = passwordEncrypt;

	}

}
