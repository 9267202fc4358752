/*
 * Requests the city list, with an optional version.
 */
package com.tallanor.helpeach.network.req;

import android.text.TextUtils;

import com.duowan.mobile.netroid.Request;
import com.google.gson.annotations.Expose;

public class GetCitiesReq extends BaseReq {

    @Expose
    private String version;

    public GetCitiesReq(String version){
        super("https://api.service.example/api/v1/cities",Request.Method.POST);
        // An empty or null version leaves the field null, so Gson drops version from the body.
        if (!TextUtils.isEmpty(version))
            this.version = version;
    }
}
