/*
 * Requests a code for a phone number from the code endpoint; phone and type are the only body
 * fields, and no access token is sent.
 */
package com.tallanor.helpeach.network.req;

import com.duowan.mobile.netroid.Request;
import com.google.gson.annotations.Expose;

public class GetCodeReq extends BaseReq {

    @Expose
    private String phone;
    @Expose
    private String type;

    public GetCodeReq(String phone,String type){
        super("https://api.service.example/api/v1/code",Request.Method.POST);
        this.phone = phone;
        this.type = type;
    }

}
