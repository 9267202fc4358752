/*
 * Wraps the server's circle list as data.groups, read through getData().getGroups(). Either level
 * is null when its key is absent from the JSON.
 */
package com.tallanor.helpeach.network.resp;

import com.tallanor.helpeach.model.Circles;

import java.util.List;

/**
 * The circles (groups) a user can join.
 */
public class MyCircleResp extends BaseResp {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private List<Circles> groups;

        public List<Circles> getGroups() {
            return groups;
        }
    }
}
