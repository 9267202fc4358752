/*
 * Builds the POST body for the advertisements endpoint, sending the access token and advertisement
 * page as JSON fields that BaseReq serializes.
 */
package com.tallanor.helpeach.network.req;

import com.duowan.mobile.netroid.Request;
import com.google.gson.annotations.Expose;

public class AdsReq extends BaseReq {

    @Expose
    private String access_token;
    @Expose
    private String advertisement_page;

    public AdsReq(String access_token, String advertisement_page){
        super("https://api.service.example/api/v1/advertisements",Request.Method.POST);
        this.access_token = access_token;
        this.advertisement_page = advertisement_page;
    }

}
