package com.umeng.analytics;

import android.content.Context;

/**
 * Stand-in for Umeng's MobclickAgent: analytics calls that do nothing.
 */
public class MobclickAgent {

    /**
     * Empty here; Umeng's agent records a session start.
     */
    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
