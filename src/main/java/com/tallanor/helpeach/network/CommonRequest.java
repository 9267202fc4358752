/*
 * Turns a BaseReq or OfflineReq description into a Netroid JSON request and parses each reply body
 * into a JSONObject for a CommonListener. Both public constructors delegate to the private one,
 * which sets the retry policy, and then add the Accept header.
 */
package com.tallanor.helpeach.network;

import android.content.Context;

import com.duowan.mobile.netroid.DefaultRetryPolicy;
import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.NetworkResponse;
import com.duowan.mobile.netroid.ParseError;
import com.duowan.mobile.netroid.Response;
import com.duowan.mobile.netroid.request.JsonRequest;
import com.tallanor.helpeach.network.req.BaseReq;
import com.tallanor.helpeach.network.req.OfflineReq;
import com.tallanor.helpeach.utils.Logger;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonRequest extends JsonRequest<JSONObject> {
    private static final String TAG = CommonRequest.class.getSimpleName();
    private Context mContext;

    public CommonRequest(Context context, BaseReq req, CommonListener<JSONObject> listener) {
        this(context, req.getHttpMethod(), req.getmUrl(), req.getReqeustBody(), listener);

        // Added after the delegating call because this(...) has to be the first statement in a
        // constructor.
        addHeader("Accept", "application/json");
    }

    public CommonRequest(Context context, OfflineReq req, CommonListener<JSONObject> listener) {
        this(context, req.getHttpMethod(), req.getmUrl(), req.getReqeustBody(), listener);

        addHeader("Accept", "application/json");
    }


    private CommonRequest(Context context, int httpMethod, String url, String body, CommonListener<JSONObject> listener) {
        super(httpMethod, url, body, listener);

        // A 20-second timeout, one retry and a backoff multiplier of 1.
        setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 1, 1f));
        mContext = context;
    }

    /**
     * {@inheritDoc}
     */
    public void cancel() {
        super.cancel();
        Logger.d(this, "==========cancel() " + this.getUrl());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        Response<JSONObject> ret = null;

        try {
            // Decodes with the charset Netroid reports for the response; an unsupported one
            // becomes a plain NetroidError, for which CommonListener closes the dialog but shows
            // no toast.
            String jsonString = new String(response.data, response.charset);
            Logger.d(TAG, "响应：" + getUrl() + jsonString);

            ret = Response.success(new JSONObject(jsonString), response);
        } catch (UnsupportedEncodingException e) {
            ret = Response.error(new NetroidError(e));
        } catch (JSONException ex) {
            // A body that is not a JSON object, including an empty body or an array, ends here,
            // and CommonListener shows its parse error toast.
            ret = Response.error(new ParseError(ex));
        }

        return ret;
    }

    public Context getContext() {
        return mContext;
    }
}
