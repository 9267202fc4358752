/*
 * Base request: each subclass fixes a URL and a method code, and getReqeustBody serializes the
 * subclass's exposed fields into a JSON body.
 */
package com.tallanor.helpeach.network.req;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.tallanor.helpeach.utils.Logger;

public abstract class BaseReq {

    private String mUrl;

    private int mHttpMethod;

    public BaseReq(String url, int method){
        this.mUrl = url;
        this.mHttpMethod = method;
    }

    public String getReqeustBody(){
        // Only @Expose fields are written, so mUrl and mHttpMethod never enter the body, and Gson
        // omits null fields by default.
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

        String body = gson.toJson(this);

        // The body carries tokens and passwords, so only the URL is logged
        Logger.d(this, mUrl);
        return body;
    }

    public String getmUrl() {
        return mUrl;
    }

    public int getHttpMethod() {
        return mHttpMethod;
    }
}
