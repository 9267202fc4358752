package com.tallanor.helpeach.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    /**
     * Formats a time the server sends as digits (seconds since 1970, or milliseconds when it has
     * more than 10 digits) as "yyyy-MM-dd HH:mm". Anything else is returned as it is.
     */
    public static String formatTime(String time) {
        if (time == null || time.length() == 0 || !time.matches("\\d+")) {
            return time;
        }
        long value = Long.parseLong(time);
        // Ten digits or fewer are taken as seconds, so "60" becomes 60000 ms. A digit string
        // beyond the long range throws NumberFormatException from parseLong.
        if (time.length() <= 10) {
            value *= 1000;
        }
        // The time is shown in the device's default time zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(value));
    }
}
