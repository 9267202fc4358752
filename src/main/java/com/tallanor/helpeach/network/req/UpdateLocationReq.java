/*
 * Builds the POST request that reports the user's location, sending the access token with latitude
 * and longitude as strings.
 */
package com.tallanor.helpeach.network.req;

import com.duowan.mobile.netroid.Request;
import com.google.gson.annotations.Expose;

/**
 * 位置上传
*/
public class UpdateLocationReq extends BaseReq {
	@Expose
	private String access_token;
	
	@Expose
	private String lat;
	
	@Expose
	private String lng;
	
	public UpdateLocationReq(String token,String lat,String lng) {
		super("https://m.service.example/api/v1/location/update",Request.Method.POST);
		this.access_token=token;
		this.lat=lat;
		this.lng=lng;
	}

}
