/*
 * Builds the POST request that fetches the robot's tips, with the access token as its only field.
 */
package com.tallanor.helpeach.network.req;

import com.duowan.mobile.netroid.Request;
import com.google.gson.annotations.Expose;

/**
 * 机器人获取
*/
public class RobotReq extends BaseReq {

	@Expose
	private String access_token;

	public RobotReq(String token) {
		super("https://m.service.example/api/v1/tips", Request.Method.POST);
		this.access_token = token;

	}

}
