/*
 * Posts the access token and order id as a JSON body to the order delete endpoint, built by
 * BaseReq from the two exposed fields.
 */
package com.tallanor.helpeach.network.req;

import com.duowan.mobile.netroid.Request;
import com.google.gson.annotations.Expose;

public class DeleteReq extends BaseReq {

    @Expose
    private String access_token;
    @Expose
    private String order_id;

    public DeleteReq(String access_token, String order_id){
        super("https://api.service.example//api/v1/order/delete",Request.Method.POST);
        this.access_token = access_token;
        this.order_id = order_id;
    }
}
