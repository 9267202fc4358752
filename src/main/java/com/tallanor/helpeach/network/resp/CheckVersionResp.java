package com.tallanor.helpeach.network.resp;

/**
 * The newest published version. version is a versionCode as text and is parsed with
 * Integer.parseInt.
 */
public class CheckVersionResp extends BaseResp {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        /**
         * "15" parses to 15, but empty or non-integer text such as "1.2" makes Integer.parseInt
         * throw NumberFormatException.
         */
        private String version;
        private String content;
        private String download_url;

        public String getVersion() {
            return version;
        }

        public String getContent() {
            return content;
        }

        public String getDownload_url() {
            return download_url;
        }
    }
}
