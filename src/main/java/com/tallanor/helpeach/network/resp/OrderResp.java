package com.tallanor.helpeach.network.resp;

/**
 * The id of a newly published help order.
 */
public class OrderResp extends BaseResp {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private String order_id;

        /**
         * Null when the JSON carries no "order_id", since Gson leaves it unset.
         */
        public String getOrder_id() {
            return order_id;
        }
    }
}
