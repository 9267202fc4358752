package com.tallanor.helpeach.network.resp;

/**
 * What an order or question costs and the user's balance; both amounts are numeric strings that
 * the caller parses as double.
 */
public class PayinfoResp extends BaseResp {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private String order_content;
        /**
         * Double.parseDouble throws NullPointerException for null and NumberFormatException for
         * non-numeric text.
         */
        private String total_fee;
        private String balance;

        public String getOrder_content() {
            return order_content;
        }

        public String getTotal_fee() {
            return total_fee;
        }

        public String getBalance() {
            return balance;
        }
    }
}
