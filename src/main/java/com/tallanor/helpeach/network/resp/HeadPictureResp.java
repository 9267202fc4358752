package com.tallanor.helpeach.network.resp;

import com.tallanor.helpeach.model.HeadPicture;

import java.util.List;

/**
 * The stock avatars: the first five are male, the next five female, so at least ten are needed.
 */
public class HeadPictureResp extends BaseResp {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private List<HeadPicture> avatars;

        /**
         * Returned as is. Callers must check the size before reading indexes up to 9.
         */
        public List<HeadPicture> getAvatars() {
            return avatars;
        }
    }
}
