/*
 * Avatars request with no exposed fields, so its JSON body is "{}".
 */
package com.tallanor.helpeach.network.req;

import com.duowan.mobile.netroid.Request;

public class HeadPictureReq extends BaseReq {

    public HeadPictureReq(){
        super("https://api.service.example/api/v1/avatars",Request.Method.POST);
    }

}
