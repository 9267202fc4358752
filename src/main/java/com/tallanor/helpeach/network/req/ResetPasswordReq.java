/*
 * Builds the POST request that resets a password by phone number with no access token; account
 * becomes phone and passwordEncrypt becomes password as given.
 */
package com.tallanor.helpeach.network.req;

import com.duowan.mobile.netroid.Request;
import com.google.gson.annotations.Expose;

/**
 * 重置密码
*/
public class ResetPasswordReq extends BaseReq {

    @Expose
    private String phone;
    @Expose
    private String password;

    public ResetPasswordReq(String account, String passwordEncrypt) {
        super("https://m.service.example/users/update", Request.Method.POST);
        this.phone = account;
        this.password = passwordEncrypt;

    }

}
