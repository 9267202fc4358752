/*
 * Requests the sensitive word list, optionally sending the caller's version.
 */
package com.tallanor.helpeach.network.req;

import android.text.TextUtils;

import com.duowan.mobile.netroid.Request;
import com.google.gson.annotations.Expose;

public class GetSensitiveWordsReq extends BaseReq {

    @Expose
    private String sensitive_words_version;

    public GetSensitiveWordsReq(String version){
        super("https://api.service.example/api/v1/sensitive_words",Request.Method.POST);
        // An empty or null version leaves sensitive_words_version null, which Gson leaves out of
        // the body.
        if (!TextUtils.isEmpty(version))
        this.sensitive_words_version = version;
    }
}
