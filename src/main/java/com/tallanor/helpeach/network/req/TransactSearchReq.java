/*
 * Builds a POST request to the same trading hall endpoint as the full list request, sending only
 * the access token, city code and keyword.
 */
package com.tallanor.helpeach.network.req;

import com.duowan.mobile.netroid.Request;
import com.google.gson.annotations.Expose;

/**
 * 交易大厅的订单获取
*/
public class TransactSearchReq extends BaseReq {

	@Expose
	private String access_token;
	@Expose
	private String city_code;
	@Expose
	private String keyword;

	public TransactSearchReq(String accessToken, String city_code,
							 String keyword) {
		super("https://m.service.example//api/v1/orders/hall", Request.Method.POST);
		this.access_token = accessToken;
		this.city_code = city_code;
		this.keyword = keyword;
		
	}

}
