/*
 * Asks the user get_banks endpoint for the bank list, sending only the access token in the JSON
 * body.
 */
package com.tallanor.helpeach.network.req;

import com.duowan.mobile.netroid.Request;
import com.google.gson.annotations.Expose;

public class GetBankListReq extends BaseReq {

    @Expose
    private String access_token;

    public GetBankListReq(String access_token){
        super("https://api.service.example/api/v1/user/get_banks",Request.Method.POST);
        this.access_token = access_token;
    }
}
