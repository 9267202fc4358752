package com.tallanor.helpeach.model;

import java.io.Serializable;

/**
 * One notice-board topic. Passed to TopicDetailsActivity as an extra, hence Serializable.
 */
public class Topics implements Serializable {
    /**
     * Every field is a String, so the object can travel as an extra; a field that is not
     * Serializable would break that.
     */
    private String topic_id;
    /**
     * Compared with "公告" and "段子王" unchecked, so it must not be null.
     */
    private String category_name;
    private String content;
    private String comment_count;

    public String getTopic_id() {
        return topic_id;
    }

    public String getCategory_name() {
        return category_name;
    }

    public String getContent() {
        return content;
    }

    public String getComment_count() {
        return comment_count;
    }
}
