/*
 * Stores and reads chat messages in the chatmessage table through the raw SQLiteDatabase from
 * DatabaseHelper, scoped by channel and order id. One shared instance comes from getInstance.
 * isSendSucc and isReaded are kept as strings: TRUE_STR and FALSE_STR are the outcomes, and
 * SENDING marks a message the client has just added. updateSendToSucc later writes the outcome
 * into isSendSucc. queryList loads a conversation page by page going backwards by _id, while
 * unReadCount and updateReadStatus read and clear the unread flag for one channel and order.
 */
package com.tallanor.helpeach.database.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.baidu.navisdk.util.common.StringUtils;
import com.tallanor.helpeach.database.DatabaseHelper;
import com.tallanor.helpeach.database.model.ChatMessage;
import com.tallanor.helpeach.ott.ChatMessageBean;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ChatMessageDao {

	public static final String SENDING = "110";//客户端添加消息聊天内容时，首先时正在发送
	public static final String TRUE_STR = "1";
	public static final String FALSE_STR = "0";
	private static ChatMessageDao instance;
	/**
	 * This ORMLite Dao is static, so every instance shares it, while the queries below use the raw
	 * database.
	 */
	private static Dao<ChatMessage, Integer> mDao;
	private Context context;


	/**
	 * context is stored only on the construction that finds mDao still null.
	 */
	private ChatMessageDao(Context context) throws SQLException {
		if(mDao == null){
			this.context = context;
			mDao = DatabaseHelper.getInstance(context).getDao(ChatMessage.class);
		}
	}

	/**
	 * The method is synchronized so concurrent first calls build one instance. If construction
	 * throws, the trace is printed, null is returned and the next call tries again.
	 */
	public static synchronized ChatMessageDao getInstance(Context context) {
		if (instance == null) {
			try{
				instance = new ChatMessageDao(context);
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		return instance;
	}

	/**
	 * The time column is written only when the message has a non-empty time. The return value is
	 * SQLiteDatabase's new row id, which is -1 if the insert failed.
	 */
	public long insert(ChatMessage chatMSg) throws SQLException{
		SQLiteDatabase db = DatabaseHelper.getInstance(this.context).getWritableDatabase();
		final ContentValues values = new ContentValues();

		values.put("chatContent", chatMSg.getChatContent());
		values.put("chatType", chatMSg.getChatType());
		values.put("channel", chatMSg.getChannel());
		values.put("sender", chatMSg.getSender());
		values.put("isSendSucc", chatMSg.getIsSendSucc());
		values.put("isReaded", chatMSg.getIsReaded());
		values.put("order_id", chatMSg.getOrder_id());
		if(chatMSg.getTime() != null  && StringUtils.isNotEmpty(chatMSg.getTime())){
			values.put("time", chatMSg.getTime());
		}
		return db.insert("chatmessage", null, values);
	}
	/**
	 * All messages are written in one transaction. Each row gets the channel as its sender and
	 * TRUE_STR as its send state. An empty list commits an empty transaction.
	 */
	public void insert(List<ChatMessageBean> chatMSgList) throws SQLException{
		SQLiteDatabase db = DatabaseHelper.getInstance(this.context).getWritableDatabase();
		db.beginTransaction();
		for (ChatMessageBean msg : chatMSgList) {
			ContentValues values = new ContentValues();
			values.put("channel", msg.getChannel());
			values.put("chatType", msg.getMessageType());
			values.put("chatContent", msg.getContent());
			values.put("sender", msg.getChannel());
			values.put("isSendSucc", TRUE_STR);
			values.put("order_id", msg.getOrder_id());
			if(msg.getTime() != null  && StringUtils.isNotEmpty(msg.getTime())){
				values.put("time", msg.getTime());
			}
			db.insert("chatmessage", null, values);
		}
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	/**
	 * 发送或成功或失败，更新数据库
	 */
	public void updateSendToSucc(int _id,String sendStatus) throws SQLException{
		// Updates the row whose _id matches to sendStatus, for example TRUE_STR after a message
		// was delivered.
		SQLiteDatabase db = DatabaseHelper.getInstance(this.context).getWritableDatabase();
		final ContentValues values = new ContentValues();
		values.put("isSendSucc", sendStatus);
		db.update("chatmessage", values , "_id = ?",new String[]{_id+""});
	}

	/**
	 * Loads one page of a conversation in ascending _id order. The inner query takes the newest
	 * limit rows, below startData_id when that is positive. The outer query re-sorts them
	 * ascending. Example: with ids 1 to 30, startData_id 21 and limit 10, the inner query picks 20
	 * down to 11 and the list holds 11 to 20. A startData_id of 0 or less returns the latest limit
	 * rows. order_id is not copied into the items.
	 */
	public List<ChatMessage> queryList(long startData_id,int limit,String channel,String orderId) throws SQLException {
		List<ChatMessage> dataList = new ArrayList<ChatMessage>();
		ChatMessage item = null;
		SQLiteDatabase mDB = DatabaseHelper.getInstance(this.context).getWritableDatabase();
		long _id = 0;
		String channelStr = null;
		String isSendSucc = "";
		String isReaded = "";
		String chatType = null;
		String chatContent = null;
		String sender = null;
		String time = null;
		String querySql = null;
		if(startData_id > 0){
			querySql = "select * from (select * from chatmessage where order_id = ? and channel = ? and " 
					+"_id < " + startData_id+" order by _id desc limit "+limit +") order by _id";
		}else{
			querySql = "select * from (select * from chatmessage where order_id = ? and channel = ?  order by _id desc limit "+limit +") order by _id";
		}
		// String.valueOf turns a null orderId or channel into the text "null".
		Cursor cursor = mDB.rawQuery(querySql, new String[]{String.valueOf(orderId), String.valueOf(channel)});
		if(cursor != null){
			while (cursor.moveToNext()) {
				_id = cursor.getLong(cursor.getColumnIndex("_id"));
				Log.i("test","编号是："+_id);
				channelStr = cursor.getString(cursor.getColumnIndex("channel"));
				isSendSucc = cursor.getString(cursor.getColumnIndex("isSendSucc"));
				isReaded  = cursor.getString(cursor.getColumnIndex("isReaded"));
				chatType = cursor.getString(cursor.getColumnIndex("chatType"));
				chatContent = cursor.getString(cursor.getColumnIndex("chatContent"));
				sender = cursor.getString(cursor.getColumnIndex("sender"));
				time = cursor.getString(cursor.getColumnIndex("time"));
				item = new ChatMessage();
				item.set_id(_id);
				item.setChannel(channelStr);		
				item.setIsSendSucc(isSendSucc);
				item.setIsReaded(isReaded);
				item.setChatType(chatType);
				item.setChatContent(chatContent);
				item.setSender(sender);
				item.setTime(time);
				dataList.add(item);
			}
			cursor.close();
		}
		return dataList;
	}

	/**
	 * Returns 0 without querying when the channel or order id is empty. Otherwise it returns the
	 * number of rows where isReaded is 0 for that pair.
	 */
	public int unReadCount(String channel,String orderId) throws SQLException{
		if(StringUtils.isEmpty(channel) || StringUtils.isEmpty(orderId)){
			return 0;
		}else{
			SQLiteDatabase mDB = DatabaseHelper.getInstance(this.context).getWritableDatabase();
			String querySql = "select * from chatmessage where channel = ?"
					+" and isReaded = 0 and order_id = ?";
			Cursor cursor = mDB.rawQuery(querySql, new String[]{channel, orderId});
			int count = 0;
			if(cursor != null){
				if(cursor.getCount() > 0){
					count = cursor.getCount();
				}
				cursor.close();
			}
			return count;
		}
	}

	/**
	 * Marks every message of the channel and order as read, so unReadCount returns 0 for that pair
	 * afterwards.
	 */
	public void updateReadStatus(String channel,String orderId) throws SQLException{

		SQLiteDatabase mDB = DatabaseHelper.getInstance(this.context).getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("isReaded", TRUE_STR);
		String whereClause = " channel = ? and order_id = ?";
		mDB.update("chatmessage", cv, whereClause, new String[]{channel,orderId});
	}

}
