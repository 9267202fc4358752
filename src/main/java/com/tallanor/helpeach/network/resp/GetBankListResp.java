/*
 * Bank list response whose data wraps a list of this same class, so one type serves as both the
 * whole response and each list entry, an entry carrying just its bank_name.
 */
package com.tallanor.helpeach.network.resp;

import java.util.List;

public class GetBankListResp extends BaseResp {
    private Data data;

    private String bank_name;

    public String getBank_name() {
        return bank_name;
    }

    public void setBank_name(String bank_name) {
        this.bank_name = bank_name;
    }

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public class Data{
        private List<GetBankListResp> banks;

        public List<GetBankListResp> getBanks() {
            return banks;
        }

        public void setBanks(List<GetBankListResp> banks) {
            this.banks = banks;
        }
    }
}
