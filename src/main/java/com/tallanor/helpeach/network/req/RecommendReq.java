/*
 * Builds the POST request that binds a recommender to the current user by phone number, sent with
 * the access token.
 */
package com.tallanor.helpeach.network.req;

import com.duowan.mobile.netroid.Request;
import com.google.gson.annotations.Expose;

/**
 * 绑定推荐人
*/
public class RecommendReq extends BaseReq {
	@Expose
	private String access_token;
	@Expose
	private String phone;

	public RecommendReq( String token,String phone) {
		super("https://m.service.example/api/v1/user/recommender", Request.Method.POST);
		this.access_token = token;
        this.phone=phone;
		
	}

}
