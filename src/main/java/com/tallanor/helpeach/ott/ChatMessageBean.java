/*
 * Holds a pushed chat message's fields, set once in the constructor and read through getters. type
 * and mId are kept in PushMessageBean.
 */
package com.tallanor.helpeach.ott;

/**
 * A pushed chat message (type 20); channel is the sender's channel key.
 */
public class ChatMessageBean extends PushMessageBean {

    private String messageType;
    private String content;
    private String channel;
    private String order_id;
    private String time;

    /**
     * The parameter order differs from the field order: channel comes before mId, and mId comes
     * before order_id. Positional callers must follow this signature exactly.
     */
    public ChatMessageBean(String type, String messageType, String content, String channel, String mId,
                           String order_id, String time) {
        super(type, mId);
        this.messageType = messageType;
        this.content = content;
        this.channel = channel;
        this.order_id = order_id;
        this.time = time;
    }

    public String getMessageType() {
        return messageType;
    }

    public String getContent() {
        return content;
    }

    public String getChannel() {
        return channel;
    }

    public String getOrder_id() {
        return order_id;
    }

    public String getTime() {
        return time;
    }
}
