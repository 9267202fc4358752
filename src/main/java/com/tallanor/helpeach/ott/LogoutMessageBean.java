package com.tallanor.helpeach.ott;

/**
 * 功能:其它设备登录消息 (type 13); access_token is the token of the new login.
 */
public class LogoutMessageBean extends PushMessageBean {

    /**
     * Has no getter, so only access_token is read from outside.
     */
    private String message;
    private String access_token;

    public LogoutMessageBean(String type, String message, String access_token, String mId) {
        super(type, mId);
        this.message = message;
        this.access_token = access_token;
    }

    public String getAccess_token() {
        return access_token;
    }
}
