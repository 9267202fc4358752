/*
 * Holds the push message type codes, the server endpoints and the JSON field names used by
 * ChatService, MessageProcessor and OfflineMsg. Type codes are strings, matched with equals
 * against a message's type.
 */
package com.tallanor.helpeach.ott;

public class OTTConstants {

	public static final String TYPE_CANCEL_ORDER = "1";

	public static final String TYPE_CANCEL_EXE_ORDER = "2";

	/**
	 *  超时定单
	 */
	public static final String TYPE_ORDER_TIME_OUT = "3";
	
	public static final String TYPE_APPLY_CANCEL = "4";

	public static final String TYPE_APPLY_COMPLETE = "5";

	public static final String TYPE_PAY_COMPLETE = "6";

	public static final String TYPE_ORDER_CANCEL = "7";

	public static final String TYPE_ORDER_COMPLETE = "8";

	public static final String TYPE_GET_ORDER = "9";

	public static final String TYPE_GET_ORDER_COMPLETE = "10";

	public static final String TYPE_QUESTION_VIEW = "11";
	
	public static final String TYPE_QUESTION_ANSWER = "12";	
	
	public static final String TYPE_OTHER_DEVICE_LOGIN = "13";
	
	public static final String TYPE_CHAT_TYPE = "20";

    public static final String TYPE_ORDER_DISAGREE = "14";

	//应用内广播的权限（签名级）：只有本应用能发给各页面注册的接收器
	public static final String BROADCAST_PERMISSION = "com.tallanor.helpeach.permission.BROADCAST";

	//离线消息地址
	public static final String OFFLINE_ADDRESS = "http://203.0.113.2:8090/1/msg/get";
	
	/**
	 * Host and port are read once, when the class loads, from JVM system properties, with the
	 * given defaults as fallback. ChatService parses the port with Integer.parseInt, so a
	 * non-numeric value makes every connect attempt fail.
	 */
	public static final String SOCKET_ADDRESS = System.getProperty("helpeach.push.host", "203.0.113.7");

	public static final String SOCKET_PORT = System.getProperty("helpeach.push.port", "6969");

	/**
	 * KS网络模块JSON字段：消息内容
	 */
	public static final String KS_NET_JSON_KEY_MESSAGE_MSG = "msg";
	/**
	 * KS网络模块JSON字段：消息ID
	 */
	public static final String KS_NET_JSON_KEY_MESSAGE_MID = "mid";
	/**
	 * KS网络模块JSON字段：消息所属用户ID
	 */
	public static final String KS_NET_JSON_KEY_MESSAGE_GID = "gid";
}
