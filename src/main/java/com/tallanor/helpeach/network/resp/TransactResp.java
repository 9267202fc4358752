/*
 * Paged transaction order reply: data holds one page of TransactOrderLists in order_lists, and the
 * total page and item counts as strings.
 */
package com.tallanor.helpeach.network.resp;

import com.tallanor.helpeach.model.TransactOrderLists;

import java.util.List;

public class TransactResp extends BaseResp{
    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public class Data{
        /**
         * Both counts are strings; for example total_pages "4" must be parsed to an int before a
         * loop or comparison can use it.
         */
        private String total_pages;
        private String total_count;

        private List<TransactOrderLists> order_lists;

        public List<TransactOrderLists> getOrder_lists() {
            return order_lists;
        }

        public void setOrder_lists(List<TransactOrderLists> order_lists) {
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
