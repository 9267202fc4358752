/*
 * Mirrors BaseReq's accessors without extending it; k and m go in the query string, and
 * getReqeustBody returns null.
 */
package com.tallanor.helpeach.network.req;

import com.google.gson.annotations.Expose;

public class OfflineReq {

    private String mUrl = "http://203.0.113.2:8090/1/msg/get";
    private int mHttpMethod = 0;

    @Expose
    private String k;
    @Expose
    private String m;

    public OfflineReq(String k,String m){
        this.k = k;
        this.m = m;
    }

    public String getReqeustBody(){
        return null;
    }

    public int getHttpMethod() {
        return mHttpMethod;
    }

    public String getmUrl() {
        // For example, k "a" and m "b" give the base URL followed by "?k=a&m=b".
        return mUrl+"?k="+k+"&"+"m="+m;
    }
}
