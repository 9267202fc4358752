/*
 * Holds the server's answer for one question: the question and its answer list, filled by
 * deserialization into the nested OrderDetails and Answer types and read through getters.
 * OrderDetails also answers two role checks for a given user id: isCreator compares it with the
 * question's user_id, and isAnswer scans the answers for one with that user_id. Both give false
 * instead of failing when the fields they read are missing.
 */
package com.tallanor.helpeach.network.resp;

import com.tallanor.helpeach.model.Questions;

import java.util.List;

/**
 * One question with all its answers.
 */
public class GetQuestionDetailsResp extends BaseResp {
    private OrderDetails data;

    public OrderDetails getData() {
        return data;
    }

    public static class OrderDetails {
        private Questions question;
        /**
         * Sent as [] when there are no answers; size() is called on it unchecked.
         */
        private List<Answer> answer_lists;

        public Questions getQuestion() {
            return question;
        }

        public List<Answer> getAnswer_lists() {
            return answer_lists;
        }

        /**
         * Whether the user asked this question.
         */
        public boolean isCreator(String userId) {
            // Each null guard turns a missing question or question user_id into false, and a null
            // userId also gives false because equals(null) is false by contract.
            return question != null && question.getUser_id() != null && question.getUser_id().equals(userId);
        }

        /**
         * Whether the user has answered this question.
         */
        public boolean isAnswer(String userId) {
            // A null list counts as no answers. The loop returns at the first match, so a user
            // with several answers still gives true.
            if (answer_lists != null) {
                for (Answer answer : answer_lists) {
                    // Reads the private field directly, which Java allows because Answer is nested
                    // in the same top-level class; answers with a null user_id are skipped.
                    if (answer.user_id != null && answer.user_id.equals(userId)) {
                        return true;
                    }
                }
            }
            return false;
        }
    }

    public static class Answer {
        private String answer_id;
        private String user_id;
        private String nickname;
        private String headimgurl;
        private String time;
        private String content;
        /**
         * true for the answer chosen as best.
         */
        private boolean is_best;

        public String getAnswer_id() {
            return answer_id;
        }

        public String getUser_id() {
            return user_id;
        }

        public String getNickname() {
            return nickname;
        }

        public String getHeadimgurl() {
            return headimgurl;
        }

        public String getTime() {
            return time;
        }

        public String getContent() {
            return content;
        }

        public boolean is_best() {
            return is_best;
        }
    }
}
