package com.tallanor.helpeach.network.req;

import com.google.gson.annotations.Expose;

/**
 * 机器人获取
*/
public class RobotReq extends BaseReq {

	@Expose
	private String access_token;

	public RobotReq(String token) {
		super("https://m.service.example/api/v1/tips", 1);
		this.access_token = token;

	}

}
