/*
 * Paged question list reply: data carries one page of Questions plus the total page and item
 * counts, both as strings.
 */
package com.tallanor.helpeach.network.resp;

import com.tallanor.helpeach.model.Questions;

import java.util.List;

public class QuestionResp extends BaseResp {
    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public class Data{
        private String total_pages;
        private String total_count;

        private List<Questions> question_lists;

        /**
         * The accessors are named getQuestions and setQuestions although the field is
         * question_lists, so anything that maps by field name sees question_lists while code using
         * the bean sees questions.
         */
        public List<Questions> getQuestions() {
            return question_lists;
        }

        public void setQuestions(List<Questions> questions) {
            this.question_lists = questions;
        }

        public String getTotal_pages() {
            return total_pages;
        }

        public void setTotal_pages(String total_pages) {
            this.total_pages = total_pages;
        }

        public String getTotal_count() {
            return total_count;
        }

        public void setTotal_count(String total_count) {
            this.total_count = total_count;
        }
    }
}
