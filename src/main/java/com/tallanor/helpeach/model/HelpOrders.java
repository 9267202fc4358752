package com.tallanor.helpeach.model;

/**
 * One order row of the lists (nearby orders, the trading hall, history); also the single order of
 * RandomResp.
 */
public class HelpOrders {
    /**
     * The field names are the server's JSON keys, which Gson matches by name, so renaming a field
     * leaves it null.
     */
    private String order_id;
    /**
     * The publisher's user id.
     */
    private String user_id;
    private String nickname;
    private String headimgurl;
    private String content;
    /**
     * Digits only; other text is not shown.
     */
    private String time;
    private String comment_count;
    /**
     * The publisher's rating; numeric when not empty.
     */
    private String score;

    public String getOrder_id() {
        return order_id;
    }

    public String getUser_id() {
        return user_id;
    }

    public String getNickname() {
        return nickname;
    }

    public String getHeadimgurl() {
        return headimgurl;
    }

    public String getContent() {
        return content;
    }

    public String getTime() {
        return time;
    }

    public String getComment_count() {
        return comment_count;
    }

    /**
     * May be empty; check that before parsing, because "4.5" parses but "" throws.
     */
    public String getScore() {
        return score;
    }
}
