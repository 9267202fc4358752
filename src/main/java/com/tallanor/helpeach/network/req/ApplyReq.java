/*
 * Carries an access token, order id and type to the order apply endpoint, and BaseReq turns these
 * three exposed fields into the JSON POST body.
 */
package com.tallanor.helpeach.network.req;

import com.duowan.mobile.netroid.Request;
import com.google.gson.annotations.Expose;

public class ApplyReq extends BaseReq {

    @Expose
    private String access_token;
    @Expose
    private String order_id;
    @Expose
    private String type;

    public ApplyReq(String access_token, String order_id, String type){
        super("https://api.service.example/api/v1/order/apply",Request.Method.POST);
        this.access_token = access_token;
        this.order_id = order_id;
        this.type = type;
    }
}
