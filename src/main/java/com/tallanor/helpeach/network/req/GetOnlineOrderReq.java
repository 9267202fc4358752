/*
 * Fetches from the order get_online_order endpoint; the access token is the only field in the JSON
 * body.
 */
package com.tallanor.helpeach.network.req;

import com.duowan.mobile.netroid.Request;
import com.google.gson.annotations.Expose;

public class GetOnlineOrderReq extends BaseReq {

    @Expose
    private String access_token;

    public GetOnlineOrderReq(String access_token){
        super("https://api.service.example/api/v1/order/get_online_order",Request.Method.POST);
        this.access_token = access_token;
    }
}
