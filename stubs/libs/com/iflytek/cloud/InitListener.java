package com.iflytek.cloud;

/**
 * Stand-in for the iFlytek MSC InitListener. Called on the main thread.
 */
public interface InitListener {

    void onInit(int code);
}
