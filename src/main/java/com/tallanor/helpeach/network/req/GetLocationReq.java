/*
 * Queries the order get_location endpoint for one order, posting the access token and order id as
 * the JSON body that BaseReq builds.
 */
package com.tallanor.helpeach.network.req;

import com.duowan.mobile.netroid.Request;
import com.google.gson.annotations.Expose;

public class GetLocationReq extends BaseReq {

    @Expose
    private String access_token;
    @Expose
    private String order_id;

    public GetLocationReq(String access_token,String order_id){
        super("https://api.service.example/api/v1/order/get_location",Request.Method.POST);
        this.access_token = access_token;
        this.order_id = order_id;
    }
}
