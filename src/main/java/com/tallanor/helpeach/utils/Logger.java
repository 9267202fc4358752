/*
 * Wraps android.util.Log and takes the tag from an object's or class's simple name; d and i log
 * only while the nested DEBUG flag is true, which it is set to, while e and w always log.
 */
package com.tallanor.helpeach.utils;

import android.util.Log;

public class Logger {

    /**
     * A Class gives its simple name; any other object recurses once with its class, and a null tag
     * throws at getClass.
     */
    private static String getTagName(Object tag){
        if(tag instanceof Class<?>){
            return ((Class<?>) tag).getSimpleName();
        }
        return getTagName(tag.getClass());
    }

    public static void d(Object tag, String msg){
        if(BuildConfig.DEBUG)
            Log.d(getTagName(tag), msg);
    }

    public static void e(Object tag,String msg){
        Log.e(getTagName(tag), msg);
    }

    public static void e(Object tag, String msg, Throwable throwable){
        Log.e(getTagName(tag), msg, throwable);
    }

    public static void e(Object tag, Throwable throwable){
        Log.e(getTagName(tag), "", throwable);
    }

    public static void i(Object tag, String msg){
        if(BuildConfig.DEBUG)
            Log.i(getTagName(tag), msg);
    }

    public static void w(Object tag, String msg){
        Log.w(getTagName(tag), msg);
    }

    class BuildConfig {
        public static final boolean DEBUG = true;
    }
}
