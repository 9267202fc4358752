package com.iflytek.cloud;

import android.content.Context;

/**
 * Stand-in for the iFlytek MSC SpeechUtility: the stand-in engine needs no set-up.
 */
public class SpeechUtility {

    private SpeechUtility() {
    }

    public static SpeechUtility createUtility(Context context, String params) {
        return new SpeechUtility();
    }
}
