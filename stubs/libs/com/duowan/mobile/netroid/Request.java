// Stand-in for netroid's Request (com.duowan.mobile.netroid): one HTTP request (method, URL, headers, body,
// retry policy, tag, cancel state) and how its answer is parsed; RequestQueue sends it.
package com.duowan.mobile.netroid;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class Request<T> {

    /** The HTTP verb as an int: 0 is GET, 1 is POST. */
    public interface Method {
        int POST = 1;
    }

    private final int mMethod;
    private final String mUrl;
    private final Listener<T> mListener;
    private final Map<String, String> mHeaders = new LinkedHashMap<String, String>();
    private DefaultRetryPolicy mRetryPolicy = new DefaultRetryPolicy(2500, 1, 1f);
    private Object mTag;
    private volatile boolean mCanceled;

    public Request(int method, String url, Listener<T> listener) {
        mMethod = method;
        mUrl = url;
        mListener = listener;
    }

    public int getMethod() {
        return mMethod;
    }

    public String getUrl() {
        return mUrl;
    }

    public Listener<T> getListener() {
        return mListener;
    }

    public void addHeader(String field, String value) {
        mHeaders.put(field, value);
    }

    public Map<String, String> getHeaders() {
        return mHeaders;
    }

    public void setRetryPolicy(DefaultRetryPolicy retryPolicy) {
        mRetryPolicy = retryPolicy;
    }

    public DefaultRetryPolicy getRetryPolicy() {
        return mRetryPolicy;
    }

    public void setTag(Object tag) {
        mTag = tag;
    }

    public Object getTag() {
        return mTag;
    }

    /** After this the listener gets onCancel instead of onSuccess/onError. */
    public void cancel() {
        mCanceled = true;
    }

    public boolean isCanceled() {
        return mCanceled;
    }

    public String getBodyContentType() {
        return "application/x-www-form-urlencoded; charset=UTF-8";
    }

    /** The bytes to send, or null to send no body. */
    public byte[] getBody() throws AuthFailureError {
        return null;
    }

    /** Called on a worker thread with the body of a 2xx answer. */
    protected abstract Response<T> parseNetworkResponse(NetworkResponse response);
}
