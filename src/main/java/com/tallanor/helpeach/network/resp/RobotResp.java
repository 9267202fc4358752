/*
 * Field names match the JSON keys data, tips, question and answer, so renaming any field breaks
 * the name-based mapping.
 */
package com.tallanor.helpeach.network.resp;

import java.util.List;

/**
 * Answer of RobotReq (/api/v1/tips): the robot's question and answer pairs,
 * {"status":200,"message":"ok","data":{"tips":[{"question":"...","answer":"..."}]}}.
 */
public class RobotResp extends BaseResp {

    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        /**
         * This is null when the tips key is absent. An empty JSON array gives an empty list.
         */
        private List<Tip> tips;

        public List<Tip> getTips() {
            return tips;
        }
    }

    public static class Tip {
        private String question;
        private String answer;

        public String getQuestion() {
            return question;
        }

        public String getAnswer() {
            return answer;
        }
    }
}
