package com.tallanor.helpeach.model;

import java.util.List;

/**
 * A comment on an order, topic or question, with the replies under it.
 */
public class Comment {
    /**
     * The field names match the server's JSON keys, which Gson matches by name, so renaming a
     * field stops it from being filled.
     */
    private String comment_id;
    private String user_id;
    private String nickname;
    private String headimgurl;
    private String content;
    private String time;
    /**
     * Iterated without a null check, so the server sends [] when there are no replies.
     */
    private List<Reply> reply_lists;

    public String getComment_id() {
        return comment_id;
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

    public List<Reply> getReply_lists() {
        return reply_lists;
    }

    /**
     * A reply under a comment; reply_user_nickname is empty when it answers the comment itself.
     */
    public static class Reply {
        private String user_id;
        private String nickname;
        /**
         * Test for empty text, not for null, to tell a direct reply from an answer to another
         * reply.
         */
        private String reply_user_nickname;
        private String content;

        public String getUser_id() {
            return user_id;
        }

        public String getNickname() {
            return nickname;
        }

        public String getReply_user_nickname() {
            return reply_user_nickname;
        }

        public String getContent() {
            return content;
        }
    }
}
