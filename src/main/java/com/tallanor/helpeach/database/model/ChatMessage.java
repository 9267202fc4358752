package com.tallanor.helpeach.database.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * One chat message of the chatmessage table; ChatMessageDao reads and writes the columns by these
 * field names. isSendSucc is "110" while sending, "0" failed, "1" sent (or the upload percentage);
 * isReaded is "1" or "0".
 */
@DatabaseTable(tableName = "chatmessage")
public class ChatMessage implements Serializable {

	/**
	 * Fixed so that serialized messages stay readable after the class changes.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The database assigns the id on insert, so a message not yet created still holds 0 here.
	 */
	@DatabaseField(generatedId = true)
	private long _id;

	@DatabaseField
	private String chatContent;

	@DatabaseField
	private String chatType;

	@DatabaseField
	private String channel;

	@DatabaseField
	private String sender;

	/**
	 * Text rather than a number, so the upload percentage and the "110"/"0"/"1" codes can share
	 * this one column.
	 */
	@DatabaseField
	private String isSendSucc;

	// The batch insert of received messages leaves it unset; unReadCount counts isReaded = 0.
	@DatabaseField(defaultValue = "0")
	private String isReaded;

	@DatabaseField
	private String order_id;

	@DatabaseField
	private String time;

	public long get_id() {
		return _id;
	}

	public void set_id(long _id) {
		this._id = _id;
	}

	public String getChatContent() {
		return chatContent;
	}

	public void setChatContent(String chatContent) {
		this.chatContent = chatContent;
	}

	public String getChatType() {
		return chatType;
	}

	public void setChatType(String chatType) {
		this.chatType = chatType;
	}

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public String getSender() {
		return sender;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public String getIsSendSucc() {
		return isSendSucc;
	}

	public void setIsSendSucc(String isSendSucc) {
		this.isSendSucc = isSendSucc;
	}

	public String getIsReaded() {
		return isReaded;
	}

	/**
	 * Pass "1" or "0" only; unReadCount counts only rows that equal 0.
	 */
	public void setIsReaded(String isReaded) {
		this.isReaded = isReaded;
	}

	public String getOrder_id() {
		return order_id;
	}

	public void setOrder_id(String order_id) {
		this.order_id = order_id;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
