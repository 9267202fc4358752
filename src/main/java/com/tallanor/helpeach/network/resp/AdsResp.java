package com.tallanor.helpeach.network.resp;

import com.tallanor.helpeach.model.Ads;

import java.util.List;

/**
 * The ads of one page; an empty list hides the banner.
 */
public class AdsResp extends BaseResp {
    /**
     * Stays null when the JSON has no data key; read it only after isSuccess.
     */
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        /**
         * Read with size() without a null check, so the server sends [] when there are none.
         */
        private List<Ads> advertisements;

        public List<Ads> getAdvertisements() {
            return advertisements;
        }
    }
}
