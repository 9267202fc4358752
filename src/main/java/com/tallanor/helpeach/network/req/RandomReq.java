/*
 * Builds the POST request that fetches one random task for a given location, sending the access
 * token with latitude and longitude as strings.
 */
package com.tallanor.helpeach.network.req;

import com.duowan.mobile.netroid.Request;
import com.google.gson.annotations.Expose;

/**
 * 随机一条任务
*/
public class RandomReq extends BaseReq {

	@Expose
    private String access_token;
	@Expose
	private String lat;
	@Expose
	private String lng;
	public RandomReq(String token,String lat,String lng){
		super("https://m.service.example/api/v1/orders/random", Request.Method.POST);
        this.access_token = token;
        this.lat=lat;
        this.lng=lng;

	}

}
