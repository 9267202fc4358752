/*
 * Fetches user info from get_user_info, sending only the access token in the JSON body.
 */
package com.tallanor.helpeach.network.req;

import com.duowan.mobile.netroid.Request;
import com.google.gson.annotations.Expose;

public class GetUserInfoReq extends BaseReq {

    @Expose
    private String access_token;

    public GetUserInfoReq(String access_token){
        super("https://api.service.example/api/v1/user/get_user_info",Request.Method.POST);
        this.access_token = access_token;
    }

}
