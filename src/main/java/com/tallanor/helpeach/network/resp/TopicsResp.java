/*
 * Paged topic list reply: data holds one page of Topics in topic_lists, together with the current
 * page, the total item count and the total page count, all as strings. Each getter and setter only
 * reads or writes its own field.
 */
package com.tallanor.helpeach.network.resp;

import com.tallanor.helpeach.model.Topics;

import java.util.List;

public class TopicsResp extends BaseResp  {

    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public class Data{
        private List<Topics> topic_lists;
        /**
         * current_page tells which page this list is; because it and total_pages are strings (for
         * example "2" of "5"), both need parsing before they can be compared.
         */
        private String current_page;
        private String total_count;
        private String total_pages;
        private String getCurrent_page;

        public List<Topics> getTopic_lists() {
            return topic_lists;
        }

        public void setTopic_lists(List<Topics> topic_lists) {
            this.topic_lists = topic_lists;
        }

        public String getCurrent_page() {
            return current_page;
        }

        public void setCurrent_page(String current_page) {
            this.current_page = current_page;
        }

        public String getTotal_count() {
            return total_count;
        }

        public void setTotal_count(String total_count) {
            this.total_count = total_count;
        }

        public String getTotal_pages() {
            return total_pages;
        }

        public void setTotal_pages(String total_pages) {
            this.total_pages = total_pages;
        }
    }
}
