/*
 * Version check request with no exposed fields, so BaseReq produces the empty JSON object "{}" as
 * its body.
 */
package com.tallanor.helpeach.network.req;

import com.duowan.mobile.netroid.Request;

public class CheckVersionReq extends BaseReq {

    public CheckVersionReq(){
        super("https://api.service.example/api/v1/version/",Request.Method.POST);
    }

}
