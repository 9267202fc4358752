/*
 * Paged response for publish history: data holds one page of PublishHistory entries in
 * order_lists, plus the total page and item counts. Each getter and setter only reads or writes
 * its own field.
 */
package com.tallanor.helpeach.network.resp;

import com.tallanor.helpeach.model.PublishHistory;

import java.util.List;

public class PublishHistoryResp extends BaseResp {
    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public class Data{
        /**
         * Both counts are kept as strings, so a numeric check such as total_pages "3" against a
         * page index needs a parse first.
         */
        private String total_pages;
        private String total_count;

        private List<PublishHistory> order_lists;

        public List<PublishHistory> getOrder_lists() {
            return order_lists;
        }

        public void setOrder_lists(List<PublishHistory> order_lists) {
            this.order_lists = order_lists;
        }

        public String getTotal_pages() {
            return total_pages;
        }

        public void setTotal_pages(String total_pages) {
            this.total_pages = total_pages;
        }

        public String getTotal_count() {
            return total_count;
        }

        public void setTotal_count(String total_count) {
            this.total_count = total_count;
        }
    }
}
