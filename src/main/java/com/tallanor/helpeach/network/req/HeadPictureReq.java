package com.tallanor.helpeach.network.req;

/**
 * Avatar request with no exposed fields, so its body is "{}".
 */
public class HeadPictureReq extends BaseReq {

    public HeadPictureReq(){
        super("https://api.service.example/api/v1/avatars",1);
    }

}
