/*
 * Reply to a bank card query: data holds the card number, holder name, bank name and balance as
 * four strings. Each getter and setter only stores or returns its field unchanged.
 */
package com.tallanor.helpeach.network.resp;

public class QueryBankResp extends BaseResp {
    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public class Data{
        private String unionpay_card;
        private String unionpay_name;
        private String unionpay_bankname;
        /**
         * The balance is a String, not a number, so any arithmetic on it needs a parse first, and
         * that parse must handle a null or blank value.
         */
        private String balance;

        public String getUnionpay_card() {
            return unionpay_card;
        }

        public void setUnionpay_card(String unionpay_card) {
            this.unionpay_card = unionpay_card;
        }

        public String getUnionpay_name() {
            return unionpay_name;
        }

        public void setUnionpay_name(String unionpay_name) {
            this.unionpay_name = unionpay_name;
        }

        public String getUnionpay_bankname() {
            return unionpay_bankname;
        }

        public void setUnionpay_bankname(String unionpay_bankname) {
            this.unionpay_bankname = unionpay_bankname;
        }

        public String getBalance() {
            return balance;
        }

        public void setBalance(String balance) {
            this.balance = balance;
        }
    }
}
