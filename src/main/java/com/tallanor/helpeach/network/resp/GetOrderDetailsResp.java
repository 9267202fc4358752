package com.tallanor.helpeach.network.resp;

import java.io.Serializable;
import java.util.List;

/**
 * One help order with its publisher, its followers (responders) and, while a cancel or finish
 * request is pending (state "4" or "5"), who started it and how the others answered. Also the
 * shape of the online-order answer, where data is {} when no order is in progress.
 */
public class GetOrderDetailsResp extends BaseResp {
    /**
     * The {} answer parses to an OrderDetails whose fields are all null, so test order_id rather
     * than data when checking whether an order is in progress.
     */
    private OrderDetails data;

    public OrderDetails getData() {
        return data;
    }

    /**
     * Every helper below compares user ids with equals and tolerates null fields, lists and ids
     * without throwing.
     */
    public static class OrderDetails {
        private String order_id;
        private String content;
        private String time;
        /**
         * Integer text such as "10"; parsed as int and as double by the screens.
         */
        private String fee;
        /**
         * How many helpers the order wants, as integer text.
         */
        private String number;
        /**
         * "1" published … "6" finished, see RequestConstants.
         */
        private String state;
        /**
         * "1" cash, anything else online.
         */
        private String pay_type;
        /**
         * The publisher's rating, numeric text.
         */
        private String score;
        private String lat;
        private String lng;
        private String address_name;
        private String address_info;
        /**
         * The publisher's push channel key.
         */
        private String channel;
        /**
         * The publisher's user id.
         */
        private String request_id;
        private String request_nickname;
        private String request_headimgurl;
        private String request_phone;
        /**
         * Sent as [] when nobody has answered; the screens call size() on it.
         */
        private List<Follower> followers;
        /**
         * Whoever asked to cancel or finish the order; null when no request is pending.
         */
        private Originator originator;
        /**
         * The answers given so far to the pending cancel or finish request.
         */
        private List<Responder> responders;

        public String getOrder_id() {
            return order_id;
        }

        public String getContent() {
            return content;
        }

        public String getTime() {
            return time;
        }

        public String getFee() {
            return fee;
        }

        public String getNumber() {
            return number;
        }

        public String getState() {
            return state;
        }

        public String getPay_type() {
            return pay_type;
        }

        public String getScore() {
            return score;
        }

        public String getLat() {
            return lat;
        }

        public String getLng() {
            return lng;
        }

        public String getAddress_name() {
            return address_name;
        }

        public String getAddress_info() {
            return address_info;
        }

        public String getChannel() {
            return channel;
        }

        public String getRequest_id() {
            return request_id;
        }

        public String getRequest_nickname() {
            return request_nickname;
        }

        public String getRequest_headimgurl() {
            return request_headimgurl;
        }

        public String getRequest_phone() {
            return request_phone;
        }

        public List<Follower> getFollowers() {
            return followers;
        }

        public Originator getOriginator() {
            return originator;
        }

        /**
         * Whether the user published this order.
         */
        public boolean isCreator(String userId) {
            // False when request_id is null; a null userId never matches, because equals(null) is
            // false.
            return request_id != null && request_id.equals(userId);
        }

        /**
         * Whether the user is one of the order's followers.
         */
        public boolean isFollower(String userId) {
            // Matches the same way as getFollower, so a follower with a null user_id never counts.
            return getFollower(userId) != null;
        }

        /**
         * Whether the user started the pending cancel or finish request.
         */
        public boolean isRequestor(String userId) {
            return originator != null && originator.user_id != null && originator.user_id.equals(userId);
        }

        /**
         * Whether anyone has refused the pending request.
         */
        public boolean isOtherDisagree() {
            // With null or no responders nobody has refused, so the result is false; one refusal
            // is enough, so results true, false, true give true.
            if (responders != null) {
                for (Responder responder : responders) {
                    if (!responder.result) {
                        return true;
                    }
                }
            }
            return false;
        }

        /**
         * The user's answer to the pending request, or null while the user has not answered.
         */
        public Responder getRespondState(String userId) {
            // Matches on user_id; if a user has several entries, the first one wins.
            if (responders != null) {
                for (Responder responder : responders) {
                    if (responder.user_id != null && responder.user_id.equals(userId)) {
                        return responder;
                    }
                }
            }
            return null;
        }

        /**
         * Whether the publisher has already rated the followers (their evaluation_score is set).
         */
        public boolean isEvaluationed() {
            // A single rated follower is enough to return true; null and "" both count as not
            // rated.
            if (followers != null) {
                for (Follower follower : followers) {
                    if (follower.evaluation_score != null && follower.evaluation_score.length() > 0) {
                        return true;
                    }
                }
            }
            return false;
        }

        /**
         * Whether this follower has already rated the publisher (be_evaluation_score is set).
         */
        public boolean isFollowEvaluationed(String userId) {
            Follower follower = getFollower(userId);
            // False both when the user is not a follower and when the score is null or empty.
            return follower != null && follower.be_evaluation_score != null
                    && follower.be_evaluation_score.length() > 0;
        }

        /**
         * A null userId finds nothing, because equals(null) is false.
         */
        private Follower getFollower(String userId) {
            if (followers != null) {
                for (Follower follower : followers) {
                    if (follower.user_id != null && follower.user_id.equals(userId)) {
                        return follower;
                    }
                }
            }
            return null;
        }
    }

    /**
     * A helper who took the order. Travels in a Bundle to ResponseCommentActivity.
     */
    public static class Follower implements Serializable {
        /**
         * Every field is a String, so the whole object can go in a Bundle; adding a field that is
         * not Serializable would break that.
         */
        private String user_id;
        private String nickname;
        private String headimgurl;
        private String phone;
        /**
         * The follower's push channel key, the chat peer.
         */
        private String channel;
        private String time;
        /**
         * The follower's rating, numeric text.
         */
        private String score;
        /**
         * The publisher's rating of this follower; empty until given.
         */
        private String evaluation_score;
        private String evaluation_content;
        /**
         * This follower's rating of the publisher; empty until given.
         */
        private String be_evaluation_score;
        private String be_evaluation_content;

        public String getUser_id() {
            return user_id;
        }

        public String getNickname() {
            return nickname;
        }

        public String getHeadimgurl() {
            return headimgurl;
        }

        public String getPhone() {
            return phone;
        }

        public String getChannel() {
            return channel;
        }

        public String getTime() {
            return time;
        }

        public String getScore() {
            return score;
        }

        public String getEvaluation_score() {
            return evaluation_score;
        }

        public String getEvaluation_content() {
            return evaluation_content;
        }

        public String getBe_evaluation_score() {
            return be_evaluation_score;
        }

        public String getBe_evaluation_content() {
            return be_evaluation_content;
        }
    }

    /**
     * The one who started the pending cancel or finish request.
     */
    public static class Originator {
        /**
         * OrderDetails.isRequestor reads user_id directly, since the nested classes can see each
         * other's private fields.
         */
        private String user_id;
        private String nickname;

        public String getNickename() {
            return nickname;
        }
    }

    /**
     * One answer to the pending request: result true agreed, false refused.
     */
    public static class Responder {
        private String user_id;
        /**
         * A missing result parses as false, which isOtherDisagree counts as a refusal.
         */
        private boolean result;

        public boolean isResult() {
            return result;
        }
    }
}
