/*
 * Posts the access token, order id and a lat/lng pair to the orders grab endpoint. The coordinates
 * are Strings, so they go out as JSON strings in whatever format the caller passes.
 */
package com.tallanor.helpeach.network.req;

import com.duowan.mobile.netroid.Request;
import com.google.gson.annotations.Expose;

public class GrapReq extends BaseReq {

    @Expose
    private String access_token;
    @Expose
    private String order_id;
    @Expose
    private String lat;
    @Expose
    private String lng;

    public GrapReq(String access_token,String order_id,String lat,String lng){
        super("https://api.service.example/api/v1/orders/grab",Request.Method.POST);
        this.access_token = access_token;
        this.order_id = order_id;
        this.lat = lat;
        this.lng = lng;
    }

}
