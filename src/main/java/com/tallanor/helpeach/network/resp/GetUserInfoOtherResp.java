/*
 * Another user's profile arrives in data as a UserInfo with nested Label entries. The class has
 * only getters, so every value comes from deserialization.
 */
package com.tallanor.helpeach.network.resp;

import java.util.List;

/**
 * Another user's public profile (no balance, points or score).
 */
public class GetUserInfoOtherResp extends BaseResp {
    private UserInfo data;

    public UserInfo getData() {
        return data;
    }

    public static class UserInfo {
        private String nickname;
        /**
         * "1" male, "2" female, "3" secret.
         */
        private String sex;
        private String signature;
        private String group_id;
        private String group_name;
        private String headimgurl;
        /**
         * May be null when the user has no labels.
         */
        private List<Label> label;

        public String getNickname() {
            return nickname;
        }

        public String getSex() {
            return sex;
        }

        public String getSignature() {
            return signature;
        }

        public String getGroup_id() {
            return group_id;
        }

        public String getGroup_name() {
            return group_name;
        }

        public String getHeadimgurl() {
            return headimgurl;
        }

        /**
         * Returns the stored list itself, not a copy, so a null list reaches the caller unchanged.
         */
        public List<Label> getLabel() {
            return label;
        }
    }

    public static class Label {
        private String label_content;

        public String getLabel_content() {
            return label_content;
        }
    }
}
