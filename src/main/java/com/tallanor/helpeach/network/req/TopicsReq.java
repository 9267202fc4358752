/*
 * Builds the POST request for one page of the topic list, sending the access token and the page
 * number as a string.
 */
package com.tallanor.helpeach.network.req;

import com.duowan.mobile.netroid.Request;
import com.google.gson.annotations.Expose;

/**
 * 获取话题列表
*/
public class TopicsReq extends BaseReq {

	@Expose
	private String access_token;
	@Expose
	private String page;

	public TopicsReq(String accessToken, String page) {
		super("https://m.service.example/api/v1/topics", Request.Method.POST);
		this.access_token = accessToken;
		this.page = page;

	}

}
