package com.tallanor.helpeach.model;

import com.google.gson.annotations.Expose;

/**
 * The publisher's rating of one follower, sent inside ResponseCommentReq; only @Expose fields are
 * written there.
 */
public class CommentList {
    @Expose
    private String user_id;
    @Expose
    private String comment;
    /**
     * Whole stars as text, "1" to "5".
     */
    @Expose
    private String score;

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    /**
     * Stars are sent as text, so 3 stars is "3".
     */
    public void setScore(String score) {
        this.score = score;
    }
}
