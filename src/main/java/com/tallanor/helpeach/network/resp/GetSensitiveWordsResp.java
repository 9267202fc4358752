package com.tallanor.helpeach.network.resp;

/**
 * The sensitive word list and its version; the list is null or empty when nothing changed.
 */
public class GetSensitiveWordsResp extends BaseResp {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private String[] sensitive_words;
        private String sensitive_words_version;

        /**
         * Returns the array itself, not a copy, so changes a caller makes show in this response.
         */
        public String[] getSensitive_words() {
            return sensitive_words;
        }

        public String getSensitive_words_version() {
            return sensitive_words_version;
        }
    }
}
