/*
 * POSTs the access token, the three unionpay_ values and a code as one JSON body to the user
 * bind_unionpay endpoint.
 */
package com.tallanor.helpeach.network.req;

import com.duowan.mobile.netroid.Request;
import com.google.gson.annotations.Expose;

public class BindCardReq extends BaseReq {

    @Expose
    private String access_token;
    @Expose
    private String unionpay_card;
    @Expose
    private String unionpay_name;
    @Expose
    private String unionpay_bankname;
    @Expose
    private String code;

    /**
     * Each argument is stored unchanged in the field of the same name, and any null argument is
     * left out of the body by Gson's default.
     */
    public BindCardReq(String access_token, String unionpay_card, String unionpay_name, String unionpay_bankname, String code){
        super("https://api.service.example/api/v1/user/bind_unionpay",Request.Method.POST);
        this.access_token = access_token;
        this.unionpay_card = unionpay_card;
        this.unionpay_name = unionpay_name;
        this.unionpay_bankname = unionpay_bankname;
        this.code = code;
    }

}
