/*
 * Holds app-wide constants: the speech SDK app id and the user agreement page address.
 */
package com.tallanor.helpeach;

public class Consts {

    public static final String SPEECH_APPID = "YOUR_IFLYTEK_APPID";

    /**
     * 用户许可协议地址
     */
    public static final String USER_SERVICE_AGREEMENT_URL = "https://www.baidu.com/";
}
