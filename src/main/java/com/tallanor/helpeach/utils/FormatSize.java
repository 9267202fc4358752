package com.tallanor.helpeach.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class FormatSize {

    /**
     * A byte count as kilobytes, megabytes or gigabytes with at most two decimals: "0K",
     * "12.5K", "3.02M", "1.1G".
     */
    public static String getFormatSize(double size) {
        // Anything under 1024 bytes stays in K: 512 bytes gives "0.5K".
        double value = size / 1024;
        String unit = "K";
        if (value >= 1024) {
            value /= 1024;
            unit = "M";
        }
        if (value >= 1024) {
            value /= 1024;
            unit = "G";
        }
        // The value is rounded to two places and trailing zeros are dropped. 2621440 bytes is
        // 2560K, then 2.50M, shown as "2.5M".
        return new BigDecimal(value).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString() + unit;
    }
}
