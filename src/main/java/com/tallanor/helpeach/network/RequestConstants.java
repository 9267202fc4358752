/*
 * String codes exchanged with the server for sex, order status, payment type, sort order, reply
 * decisions and SMS code purpose; as interface fields they are all implicitly public static final.
 */
package com.tallanor.helpeach.network;

/**
 * 所有与网络请求相关的常量信息保存在此类中
 */
public interface RequestConstants {
    public static final String SEX_MAN = "1";
    public static final String SEX_WOMAN = "2";
    public static final String SEX_SECRET = "3";

    //订单状态 create 发布中 response 接单中，cancel 已取消 ，finish 已完成
    public static final String ORDER_STATUS_CREATE = "1";
    /**
     * The numbers do not follow the listing above: cancel is 2 and response is 3, then CANCEL_ASK
     * is 4, FINISH_ASK is 5 and finish is 6.
     */
    public static final String ORDER_STATUS_CANCEL = "2";
    public static final String ORDER_STATUS_RESPONSE = "3";
    public static final String ORDER_STATUS_CANCEL_ASK = "4";
    public static final String ORDER_STATUS_FINISH_ASK = "5";
    public static final String ORDER_STATUS_FINISH = "6";

    //支付方式 1现金 2余额 3支付宝 4微信支付
    public static final String PAY_TYPE_CASH = "1";
    public static final String PAY_TYPE_BALANCE = "2";
    public static final String PAY_TYPE_ALIPAY = "3";
    public static final String PAY_TYPE_WEIXIN = "4";

    //排序方式
    public static final String ORDER_BY_TIME = "1";
    public static final String ORDER_BY_DISTANCE = "2";

    //订单回复状态
    public static final String ORDER_REPLY_UNAGREE = "0";
    /**
     * Reply codes start at 0, unlike the other groups here, which start at 1.
     */
    public static final String ORDER_REPLY_AGREE = "1";

    //短信验证码类型
    String MSG_TYPE_REGISTER = "1";
    String MSG_TYPE_RETRIEVE_PASSWORD = "2";
    String MSG_TYPE_MODIFY_PHONE = "3";
    String MSG_TYPE_MODIFY_PASSWD = "4";
    String MSG_TYPE_GET_CASH = "5";
}
