// Stand-in for netroid's Listener (com.duowan.mobile.netroid): the request callbacks, all run on the main thread.
package com.duowan.mobile.netroid;

public abstract class Listener<T> {

    public void onPreExecute() {
    }

    public abstract void onSuccess(T response);

    public void onError(NetroidError error) {
    }

    public void onCancel() {
    }

    public void onFinish() {
    }
}
