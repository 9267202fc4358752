/*
 * Queries an order's payment status at pay_query, sending the token, order id and a pay type.
 */
package com.tallanor.helpeach.network.req;

import com.duowan.mobile.netroid.Request;
import com.google.gson.annotations.Expose;
import com.tallanor.helpeach.network.RequestConstants;

public class GetPayStatusReq extends BaseReq {
    @Expose
    private String access_token;
    @Expose
    private String order_id;
    @Expose
    private String pay_type;

    public GetPayStatusReq(String access_token,String order_id){
        super("https://api.service.example/api/v1/order/pay_query",Request.Method.POST);
        this.access_token = access_token;
        this.order_id = order_id;
        // pay_type is not a constructor argument; it is always set from
        // RequestConstants.PAY_TYPE_WEIXIN, unlike PayReq, where the caller chooses it.
        this.pay_type = RequestConstants.PAY_TYPE_WEIXIN;
    }
}
