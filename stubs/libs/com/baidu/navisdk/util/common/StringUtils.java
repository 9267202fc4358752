package com.baidu.navisdk.util.common;

/**
 * Stand-in for the Baidu navi SDK's StringUtils, which the app uses as a plain string utility.
 */
public class StringUtils {

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }
}
