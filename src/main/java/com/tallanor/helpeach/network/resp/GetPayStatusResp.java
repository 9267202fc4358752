package com.tallanor.helpeach.network.resp;

/**
 * Whether an online payment has arrived: pay_status 1 means paid.
 */
public class GetPayStatusResp extends BaseResp {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        /**
         * Stays 0 when the field is missing from the JSON, since Java ints default to 0.
         */
        private int pay_status;

        public int getPay_status() {
            return pay_status;
        }
    }
}
