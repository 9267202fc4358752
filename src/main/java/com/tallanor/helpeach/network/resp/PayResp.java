package com.tallanor.helpeach.network.resp;

/**
 * What the client needs to start an online payment: the Alipay order string for pay_type "3",
 * the WeChat request fields for "4". Cash and balance payments read only the envelope.
 */
public class PayResp extends BaseResp {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        /**
         * Only the field for the chosen pay_type is expected to be set, and the other may be null.
         */
        private AlipayInfo alipay_info;
        private WXPayInfo weixin_info;

        public AlipayInfo getAlipay_info() {
            return alipay_info;
        }

        public WXPayInfo getWeixin_info() {
            return weixin_info;
        }
    }

    public static class AlipayInfo {
        /**
         * The signed order string handed to PayTask.
         */
        private String order_info;

        public String getOrder_info() {
            return order_info;
        }
    }

    /**
     * Copied one to one into the WeChat PayReq; changing any of them breaks the signature.
     */
    public static class WXPayInfo {
        private String appid;
        private String partnerid;
        private String prepayid;
        /**
         * Maps to the packageValue field of the WeChat PayReq. "package" is a Java keyword, so the
         * field and its JSON key are package_value.
         */
        private String package_value;
        private String noncestr;
        /**
         * Kept as a string so it is copied into the request without conversion.
         */
        private String timestamp;
        private String sign;

        public String getAppid() {
            return appid;
        }

        public String getPartnerid() {
            return partnerid;
        }

        public String getPrepayid() {
            return prepayid;
        }

        public String getPackage_value() {
            return package_value;
        }

        public String getNoncestr() {
            return noncestr;
        }

        public String getTimestamp() {
            return timestamp;
        }

        public String getSign() {
            return sign;
        }
    }
}
