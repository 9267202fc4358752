package com.tencent.mm.sdk.modelbase;

/**
 * Stand-in for the WeChat SDK's BaseResp: WeChat's answer; errCode 0 paid, -1 failed, -2 cancelled.
 */
public class BaseResp {

    public int errCode;
    public String errStr;
}
