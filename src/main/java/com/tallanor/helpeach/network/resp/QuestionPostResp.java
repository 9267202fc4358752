package com.tallanor.helpeach.network.resp;

/**
 * The id of a newly posted question, which goes on to payment.
 */
public class QuestionPostResp extends BaseResp {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private String question_id;

        /**
         * Null when the JSON has no "question_id", so check it before starting payment.
         */
        public String getQuestion_id() {
            return question_id;
        }
    }
}
