package com.tallanor.helpeach.network.resp;

/**
 * Login result: the token sent as access_token afterwards, the user id and the push channel key.
 */
public class LoginResp extends BaseResp {
    private Data data;

    /**
     * Null whenever the JSON has no "data" object, since Gson leaves absent fields unset.
     */
    public Data getData() {
        return data;
    }

    public static class Data {
        private String access_token;
        private String user_id;
        /**
         * The user's own push channel key (socket "sub" and the offline fetch).
         */
        private String channel;

        public String getAccess_token() {
            return access_token;
        }

        public String getUser_id() {
            return user_id;
        }

        public String getChannel() {
            return channel;
        }
    }
}
