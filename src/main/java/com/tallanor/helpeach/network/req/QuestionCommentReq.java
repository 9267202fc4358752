/*
 * Builds the POST request that comments on a question, optionally as a reply, holding the token,
 * question id, text and two optional ids.
 */
package com.tallanor.helpeach.network.req;

import android.text.TextUtils;

import com.duowan.mobile.netroid.Request;
import com.google.gson.annotations.Expose;

/**
 * 回答的评论
 */
public class QuestionCommentReq extends BaseReq {

    @Expose
    private String access_token;
    @Expose
    private String question_id;
    @Expose
    private String content;
    @Expose
    private String comment_id;
    @Expose
    private String reply_user_id;

    public QuestionCommentReq(String token, String questionId, String content, String commentId, String replyId) {
        super("https://m.service.example/api/v1/question/comment", Request.Method.POST);
        this.access_token = token;
        this.question_id = questionId;
        this.content = content;
        // A null or empty commentId or replyId leaves its field null instead of storing an empty
        // string; for example, commentId "" keeps comment_id null.
        if (!TextUtils.isEmpty(commentId))
            this.comment_id = commentId;
        if (!TextUtils.isEmpty(replyId))
            this.reply_user_id = replyId;
    }

}
