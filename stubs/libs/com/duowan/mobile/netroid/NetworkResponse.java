// Stand-in for netroid's NetworkResponse (com.duowan.mobile.netroid): the body of a 2xx answer and its charset.
package com.duowan.mobile.netroid;

public class NetworkResponse {

    public final byte[] data;

    /** From the Content-Type header; "UTF-8" when it names none. */
    public final String charset;

    public NetworkResponse(byte[] data, String charset) {
        this.data = data;
        this.charset = charset;
    }
}
