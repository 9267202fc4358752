/*
 * Builds the POST request for the trading hall order list, carrying the token, city code, order
 * status, sort type, coordinates, page and search keyword.
 */
package com.tallanor.helpeach.network.req;

import com.duowan.mobile.netroid.Request;
import com.google.gson.annotations.Expose;

/**
 * 交易大厅的订单获取
 */
public class TransactReq extends BaseReq {

    @Expose
    private String access_token;

    @Expose
    private String city_code;

    @Expose
    private String order_status;

    @Expose
    private String sort_type;

    @Expose
    private String lat;

    @Expose
    private String lng;

    @Expose
    private String page;

    @Expose
    private String keyword;

    public TransactReq(String accessToken, String city_code, String order_status, String sort_type, String lat, String lng, String page, String keyword) {
        super("https://m.service.example//api/v1/orders/hall", Request.Method.POST);
        this.access_token = accessToken;
        this.city_code = city_code;
        // A null order_status leaves the field at its default null, while any other value,
        // including an empty string, is stored.
        if (order_status != null)
            this.order_status = order_status;
        this.sort_type = sort_type;
        this.lat = lat;
        this.lng = lng;
        this.page = page;
        this.keyword = keyword;
    }
}
