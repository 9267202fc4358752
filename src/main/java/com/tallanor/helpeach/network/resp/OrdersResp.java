package com.tallanor.helpeach.network.resp;

import com.tallanor.helpeach.model.HelpOrders;

import java.util.List;

/**
 * Paged list of nearby help orders; total_pages is a string, as in the other paged responses.
 */
public class OrdersResp extends BaseResp {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private String total_pages;
        private List<HelpOrders> order_lists;

        public List<HelpOrders> getOrder_lists() {
            return order_lists;
        }

        /**
         * A string, so parse it as an integer before comparing it with a page number, and expect
         * null when it is absent.
         */
        public String getTotal_pages() {
            return total_pages;
        }
    }
}
