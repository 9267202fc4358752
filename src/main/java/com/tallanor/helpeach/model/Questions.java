package com.tallanor.helpeach.model;

/**
 * One question of the question hall ("百问").
 */
public class Questions {
    /**
     * The question id.
     */
    private String id;
    /**
     * Every field except has_unread comes from JSON by key name; when a boolean key is missing it
     * stays false.
     */
    private String user_id;
    private String nickname;
    private String headimgurl;
    /**
     * The title.
     */
    private String content;
    private String description;
    private String time;
    /**
     * How many answers it has.
     */
    private String number;
    /**
     * Separate from number, which counts answers.
     */
    private String comment_count;
    /**
     * true while the question is open.
     */
    private boolean state;
    /**
     * true once the reward has been paid.
     */
    private boolean paid;
    /**
     * true once a best answer has been chosen.
     */
    private boolean is_best;
    /**
     * Set on the client from the local unread store, not sent by the server.
     */
    private boolean has_unread;

    public String getId() {
        return id;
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

    public String getDescription() {
        return description;
    }

    public String getTime() {
        return time;
    }

    public String getNumber() {
        return number;
    }

    public String getComment_count() {
        return comment_count;
    }

    /**
     * true means open, so a closed question reads false.
     */
    public boolean isState() {
        return state;
    }

    public boolean isPaid() {
        return paid;
    }

    public boolean is_best() {
        return is_best;
    }

    public boolean isHas_unread() {
        return has_unread;
    }

    /**
     * The only setter; the client fills it after parsing.
     */
    public void setHas_unread(boolean has_unread) {
        this.has_unread = has_unread;
    }
}
