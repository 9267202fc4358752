/*
 * Requests one page of orders with distance, time, lat, lng and the access token, all sent as JSON
 * strings.
 */
package com.tallanor.helpeach.network.req;

import com.duowan.mobile.netroid.Request;
import com.google.gson.annotations.Expose;

public class OrdersReq extends BaseReq {

    @Expose
    private String access_token;
    @Expose
    private String distance;
    @Expose
    private String time;
    @Expose
    private String lat;
    @Expose
    private String lng;
    @Expose
    private String page;

    /**
     * Gson drops null arguments from the body, so the server receives fewer keys rather than null
     * values.
     */
    public OrdersReq(String access_token, String distance, String time, String lat, String lng, String page){
        super("https://api.service.example/api/v1/orders",Request.Method.POST);
        this.access_token = access_token;
        this.distance = distance;
        this.time = time;
        this.lat = lat;
        this.lng = lng;
        this.page = page;
    }
}
