/*
 * Fetches user info for the given user_id at the user_info endpoint, along with the access token.
 * The constructor takes access_token first, then user_id.
 */
package com.tallanor.helpeach.network.req;

import com.duowan.mobile.netroid.Request;
import com.google.gson.annotations.Expose;

public class GetUserInfoOtherReq extends BaseReq {

    @Expose
    private String user_id;
    @Expose
    private String access_token;

    public GetUserInfoOtherReq(String access_token,String user_id){
        super("https://api.service.example/api/v1/user/user_info",Request.Method.POST);
        this.user_id = user_id;
        this.access_token = access_token;
    }

}
