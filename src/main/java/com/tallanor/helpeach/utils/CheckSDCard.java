/*
 * Reports whether external storage is mounted; any other state, including read-only, gives false.
 */
package com.tallanor.helpeach.utils;

import android.os.Environment;

public class CheckSDCard {
    public static boolean hasSdcard() {
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }
}
