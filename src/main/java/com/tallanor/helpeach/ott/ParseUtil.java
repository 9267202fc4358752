/*
 * Turns a push payload's JSON text into a typed message bean chosen by its "type" field, and turns
 * a chat bean into a ChatMessage database model. The question, other-device-login and chat types
 * each read their own required keys; any other type is treated as an order message. The message id
 * always comes from the PushMessage, not from the JSON.
 */
package com.tallanor.helpeach.ott;

import com.tallanor.helpeach.database.model.ChatMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class ParseUtil {

    public static PushMessageBean parseBean(PushMessage pushMessage) throws JSONException {

        // Throws JSONException if the text is not a JSON object; getString below also throws when
        // a required key is missing, so the whole parse fails rather than returning a partial
        // bean.
        JSONObject object = new JSONObject(pushMessage.getMsg());

        PushMessageBean bean;
        String type = object.getString("type");
        if (type.equals(OTTConstants.TYPE_QUESTION_ANSWER) || type.equals(OTTConstants.TYPE_QUESTION_VIEW)) {// 问题消息
            String question_id = object.getString("question_id");
            String message = object.getString("message");
            return new QuestionMessageBean(type, message, question_id, String.valueOf(pushMessage.getMid()));
        } else if (type.equals(OTTConstants.TYPE_OTHER_DEVICE_LOGIN)) { // 登出消息
            String message = object.getString("message");
            // Besides the message, a logout payload must carry an access_token.
            return new LogoutMessageBean(type, message, object.getString("access_token"), String.valueOf(pushMessage.getMid()));

        } else if (type.equals(OTTConstants.TYPE_CHAT_TYPE)) {// 聊天

            String messageType = object.getString("message_type");
            String content = object.getString("content");
            String channel = object.getString("channel");
            String order_id = object.getString("order_id");

            // "time" is the only optional key; when absent the bean gets an empty string.
            String time = "";
            if (object.has("time")) {
                time = object.getString("time");
            }
            bean = new ChatMessageBean(type, messageType, content, channel, "" + pushMessage.getMid(), order_id, time);

        } else {// 其他订单消息
            // Fallback for every unrecognised type, so a payload of an unknown type that lacks
            // order_id, is_sender or message throws.
            String orderId = object.getString("order_id");
            String isSender = object.getString("is_sender");
            String message = object.getString("message");
            bean = new OrderMessageBean(type, message, orderId, isSender, "" + pushMessage.getMid());
        }

        return bean;
    }

    /**
     * Overload selected by argument type; it copies fields only and throws nothing of its own.
     */
    public static ChatMessage parseBean(ChatMessageBean chatMessageBean) {

        ChatMessage chatMessage = new ChatMessage();
        chatMessage.setChannel(chatMessageBean.getChannel());
        chatMessage.setChatContent(chatMessageBean.getContent());
        chatMessage.setChatType(chatMessageBean.getMessageType());
        // The sender is read back from the channel set above, so it equals the channel and depends
        // on setChannel running first.
        chatMessage.setSender(chatMessage.getChannel());
        chatMessage.setTime(chatMessageBean.getTime());
        chatMessage.setOrder_id(chatMessageBean.getOrder_id());
        return chatMessage;
    }
}
