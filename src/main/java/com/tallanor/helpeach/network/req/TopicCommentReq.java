/*
 * Builds the POST request that comments on a topic, optionally as a reply, holding the token,
 * topic id, text and two optional ids.
 */
package com.tallanor.helpeach.network.req;

import android.text.TextUtils;

import com.duowan.mobile.netroid.Request;
import com.google.gson.annotations.Expose;

/**
 * 话题的评论
 */
public class TopicCommentReq extends BaseReq {

    @Expose
    private String access_token;
    @Expose
    private String topic_id;
    @Expose
    private String content;
    @Expose
    private String comment_id;
    @Expose
    private String reply_user_id;

    public TopicCommentReq(String token, String topicId, String content, String commentId, String replyId) {
        super("https://m.service.example/api/v1/topic/comment", Request.Method.POST);
        this.access_token = token;
        this.topic_id = topicId;
        this.content = content;
        // A null or empty commentId or replyId leaves its field null instead of storing an empty
        // string; for example, replyId "" keeps reply_user_id null.
        if (!TextUtils.isEmpty(commentId))
            this.comment_id = commentId;
        if (!TextUtils.isEmpty(replyId))
            this.reply_user_id = replyId;
    }

}
