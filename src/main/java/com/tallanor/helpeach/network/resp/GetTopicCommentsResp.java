package com.tallanor.helpeach.network.resp;

import com.tallanor.helpeach.model.Comment;

import java.util.List;

/**
 * The comments of a topic.
 */
public class GetTopicCommentsResp extends BaseResp {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        /**
         * Added to the adapter's list without a null check, so the server sends [] when empty.
         */
        private List<Comment> comment_lists;

        /**
         * Returns the stored list itself, not a copy, so changes by a caller affect this response.
         */
        public List<Comment> getComment_lists() {
            return comment_lists;
        }
    }
}
