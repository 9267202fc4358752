/*
 * Withdrawal request carrying the access token and balance; balance is a String, so it is
 * serialized as a JSON string, not a number.
 */
package com.tallanor.helpeach.network.req;

import com.duowan.mobile.netroid.Request;
import com.google.gson.annotations.Expose;

public class GetCashReq extends BaseReq {

    @Expose
    private String access_token;
    @Expose
    private String balance;

    public GetCashReq(String access_token, String balance){
        super("https://api.service.example/api/v1/user/withdraw_cash",Request.Method.POST);
        this.access_token = access_token;
        this.balance = balance;
    }

}
