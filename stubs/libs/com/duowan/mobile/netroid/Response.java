// Stand-in for netroid's Response (com.duowan.mobile.netroid): a parsed result or an error.
package com.duowan.mobile.netroid;

public class Response<T> {

    public final T result;
    public final NetroidError errorDetail;

    private Response(T result, NetroidError error) {
        this.result = result;
        this.errorDetail = error;
    }

    public static <T> Response<T> success(T result, NetworkResponse response) {
        return new Response<T>(result, null);
    }

    public static <T> Response<T> error(NetroidError error) {
        return new Response<T>(null, error);
    }

    public boolean isSuccess() {
        return errorDetail == null;
    }
}
