package com.tallanor.helpeach.network.req;

/**
 * Version check with no exposed fields, so its body serializes to "{}".
 */
public class CheckVersionReq extends BaseReq {

    public CheckVersionReq(){
        super("https://api.service.example/api/v1/version/",1);
    }

}
