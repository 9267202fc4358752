package com.tallanor.helpeach.network.resp;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * The signed-in user's own profile, wallet balance and labels.
 */
public class GetUserInfoResp extends BaseResp {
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
        /**
         * Text, since it goes straight to TextView.setText.
         */
        private String point;
        /**
         * Kept as text, like point, and not parsed here.
         */
        private String balance;
        private String headimgurl;
        /**
         * May be null when the user has no labels.
         */
        private List<Label> label;
        /**
         * The share text handed to ShareAndRecommendActivity.
         */
        private String shared;
        /**
         * The user's rating, shown on a RatingBar.
         */
        private float score;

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

        public String getPoint() {
            return point;
        }

        public String getBalance() {
            return balance;
        }

        public String getHeadimgurl() {
            return headimgurl;
        }

        public List<Label> getLabel() {
            return label;
        }

        public String getShared() {
            return shared;
        }

        /**
         * 0.0 when the field is absent, which is Java's float default.
         */
        public float getScore() {
            return score;
        }
    }

    /**
     * Also sent back inside UserinfoEditReq, whose Gson only writes @Expose fields.
     */
    public static class Label {
        @Expose
        private String label_content;

        public String getLabel_content() {
            return label_content;
        }

        public void setLabel_content(String label_content) {
            this.label_content = label_content;
        }
    }
}
