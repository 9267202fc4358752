package com.tallanor.helpeach.network.resp;

import java.util.List;

/**
 * Answer of FollowerReq (/api/v1/order/follower): the order's responders,
 * {"status":200,"message":"ok","data":{"followers":[...]}} with the items of GetOrderDetailsResp.
 */
public class FollowerResp extends BaseResp {

    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        /**
         * Null when data has no followers key; callers that need an empty list must check for it.
         */
        private List<GetOrderDetailsResp.Follower> followers;

        public List<GetOrderDetailsResp.Follower> getFollowers() {
            return followers;
        }
    }
}
