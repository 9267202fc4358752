/*
 * Fetches groups from get_groups, sending only the access token in the JSON body.
 */
package com.tallanor.helpeach.network.req;

import com.duowan.mobile.netroid.Request;
import com.google.gson.annotations.Expose;

public class MyCircleReq extends BaseReq {

    @Expose
    private String access_token;

    public MyCircleReq(String access_token){
        super("https://api.service.example/api/v1/user/get_groups",Request.Method.POST);
        this.access_token = access_token;
    }

}
