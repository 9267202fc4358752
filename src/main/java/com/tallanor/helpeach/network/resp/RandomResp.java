package com.tallanor.helpeach.network.resp;

import com.tallanor.helpeach.model.HelpOrders;

/**
 * One randomly picked help order; an empty order_id means none was found.
 */
public class RandomResp extends BaseResp {
    /**
     * Null when no data object is sent, which differs from the empty order_id case.
     */
    private HelpOrders data;

    public HelpOrders getData() {
        return data;
    }
}
