/*
 * Persists small settings and session data as string and boolean pairs in one private
 * SharedPreferences file, with a static save and get method per key. Every method opens the file
 * by name, and every write uses commit(), which writes to disk on the calling thread and returns
 * only when done. Getters supply a default when a key is absent: an empty string for most values,
 * "-1" for the message id, and true for every first-open flag and the notice flag. BaseApplication
 * caches the token, user id and city on top of these methods and calls both clear methods on
 * logout.
 */
package com.tallanor.helpeach;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.tallanor.helpeach.database.model.City;
import com.tallanor.helpeach.utils.MD5;

/**
 * 本地存储
 */
public class PreferencesHelper {

    /**
     * Shared by every method here; changing it would leave all earlier stored values unreadable.
     */
    private final static String PREFERENCES_NAME = "com.iiseeuu.helpeach";

    /**
     * 最新的消息id
     */
    private static final String MAX_MSG_ID = "max_msg_id";

    /**
     * 消息ID默认值
     */
    public static final String MESSAGE_ID_DEFAULT = "-1";

    /**
     * The id is stored as text, so callers must parse it before comparing ids numerically.
     */
    public static void saveMaxMsgId(Context context, String maxMsgId) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        sp.edit().putString(MAX_MSG_ID, maxMsgId).commit();
    }

    public static String getMaxMsgId(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        return sp.getString(MAX_MSG_ID, MESSAGE_ID_DEFAULT);
    }

    private static final String CHANNEL_KEY = "channel_key";

    public static void saveChannelKey(Context context, String channelKey) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        sp.edit().putString(CHANNEL_KEY, channelKey).commit();
    }

    /**
     * Returns an empty string until saveChannelKey has run.
     */
    public static String getChannelKey(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        return sp.getString(CHANNEL_KEY, "");
    }

    /**
     * Coordinates are kept as strings; an empty string means no location has been saved.
     */
    private static final String USER_LATITUDE = "user_latitude";

    public static void saveUserLatitude(Context context, String lat) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        sp.edit().putString(USER_LATITUDE, lat).commit();
    }

    public static String getUserLatitude(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        return sp.getString(USER_LATITUDE, "");
    }
    /**
     * The key keeps this spelling; renaming it would orphan values already stored under it.
     */
    private static final String USER_LOGTITUDE = "user_logtitude";

    public static void saveUserLogtitude(Context context, String lng) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        sp.edit().putString(USER_LOGTITUDE, lng).commit();
    }

    public static String getUserLogtitude(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        return sp.getString(USER_LOGTITUDE, "");
    }

    private static final String USER_NAME = "username";
    private static final String PASSWORD = "password";

    /** Keeps the password only as its MD5 digest, the form the login request sends. */
    public static void saveLoginInfo(Context context, String username, String password) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        // Name and digest go into one edit, so a single commit writes both.
        sp.edit().putString(USER_NAME, username)
                .putString(PASSWORD, MD5.MD5(password))
                .commit();
    }

    public static String getUsername(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        return sp.getString(USER_NAME, "");
    }

    /**
     * Returns the stored digest, never the plain password, or an empty string when nothing is
     * saved.
     */
    public static String getPassword(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        return sp.getString(PASSWORD, "");
    }

    /**
     * Removes only the login name and password; token and user id are cleared separately by
     * clearUserInfo.
     */
    public static void clearLoginInfo(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        sp.edit().remove(USER_NAME).remove(PASSWORD).commit();
    }

    private static final String USER_ACCESS_TOKEN = "access_token";

    private static final String USER_ID = "user_id";

    /**
     * Token and id are written together in one commit, matching clearUserInfo, which removes the
     * same pair.
     */
    public static void saveUserInfo(Context context, String token, String userid) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        sp.edit().putString(USER_ACCESS_TOKEN, token).putString(USER_ID, userid).commit();
    }

    /**
     * Returns an empty string when absent, which BaseApplication.getAccessToken passes on
     * unchanged.
     */
    public static String getAccessToken(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        return sp.getString(USER_ACCESS_TOKEN, "");
    }

    public static String getUserId(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        return sp.getString(USER_ID, "");
    }

    /**
     * Keys for the remaining values; each must stay unique within the file, since all of them
     * share one namespace.
     */
    private static final String CITY_CODE = "city_code";
    private static final String CITY_NAME = "city_name";
    private static final String CITY_DATA_VERSION = "city_data_version";
    private static final String SENSITIVE_WORD_VERSION = "sensitive_word";
    private static final String FIRST_OPEN = "first_open";
    private static final String QUESTION_FIRST_OPEN = "question_first_open";
    private static final String HELP_FIRST_OPEN = "help_first_open";
    private static final String HELP_ME_FIRST_OPEN = "help_me_first";
    private static final String NOTICE_VISIBLE = "notice_visible";
    private static final String SYSTEM_TIME = "system_time";

    /**
     * Writes code and name together; getCityInfo treats the code as the marker that a city exists.
     */
    public static void saveCityInfo(Context context, String cityCode, String cityName) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        sp.edit().putString(CITY_CODE, cityCode).putString(CITY_NAME, cityName).commit();
    }

    public static String getCityCode(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        return sp.getString(CITY_CODE, "");
    }

    public static String getCityName(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        return sp.getString(CITY_NAME, "");
    }

    /**
     * Builds a City only when a non-empty code is stored, otherwise returns null. For example,
     * with only a code saved, the result has that code and an empty name.
     */
    public static City getCityInfo(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        City city = null;
        if (!TextUtils.isEmpty(sp.getString(CITY_CODE, ""))) {
            city = new City();
            city.setCityCode(sp.getString(CITY_CODE, ""));
            city.setCityName(sp.getString(CITY_NAME, ""));
        }
        return city;
    }

    /**
     * Version strings are stored as given; an empty result means none has been saved yet.
     */
    public static void saveSensitiveWordVersion(Context context, String version) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        sp.edit().putString(SENSITIVE_WORD_VERSION, version).commit();
    }

    public static String getSensitiveWordVersion(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        return sp.getString(SENSITIVE_WORD_VERSION, "");
    }

    public static void saveCityVersion(Context context, String version) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        sp.edit().putString(CITY_DATA_VERSION, version).commit();
    }

    /**
     * Same rule as the sensitive word version: empty until saveCityVersion runs.
     */
    public static String getCityVersion(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        return sp.getString(CITY_DATA_VERSION, "");
    }

    /**
     * Leaves the login name and password in place; logout pairs this with clearLoginInfo.
     */
    public static void clearUserInfo(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        sp.edit().remove(USER_ACCESS_TOKEN).remove(USER_ID).commit();
    }
    /**
     * Defaults to true when unset, so a fresh install reports a first open until this stores
     * false.
     */
    public static void setFirstOpen(Context context, boolean isFirstOpen) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        sp.edit().putBoolean(FIRST_OPEN, isFirstOpen).commit();
    }

    public static boolean isFirstOpen(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        return sp.getBoolean(FIRST_OPEN, true);
    }

    public static void setQuestionFirstOpen(Context context, boolean isQuestionFirstOpen) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        sp.edit().putBoolean(QUESTION_FIRST_OPEN, isQuestionFirstOpen).commit();
    }

    /**
     * Each screen flag is independent; setting one leaves the others at their own values.
     */
    public static boolean isQuestionFirstOpen(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        return sp.getBoolean(QUESTION_FIRST_OPEN, true);
    }

    public static void setHelpOrderFirstOpen(Context context, boolean isHelpOrderFirstOpen) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        sp.edit().putBoolean(HELP_FIRST_OPEN, isHelpOrderFirstOpen).commit();
    }

    public static boolean isHelpOrderFirstOpen(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        return sp.getBoolean(HELP_FIRST_OPEN, true);
    }

    /**
     * Uses its own key, separate from the help order flag, so the two first-open states never
     * share a value.
     */
    public static boolean isHelpMeFirstOpen(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        return sp.getBoolean(HELP_ME_FIRST_OPEN, true);
    }

    public static void setHelpMeOrderFirstOpen(Context context, boolean isHelpFirstOpen) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        sp.edit().putBoolean(HELP_ME_FIRST_OPEN, isHelpFirstOpen).commit();
    }

    public static void setNoticeVisible(Context context, boolean isVisible) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        sp.edit().putBoolean(NOTICE_VISIBLE, isVisible).commit();
    }

    /**
     * Returns true until false has been stored.
     */
    public static boolean isNoticVisible(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        return sp.getBoolean(NOTICE_VISIBLE, true);
    }

    public static void saveSystemTime(Context context, String systemTime) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        sp.edit().putString(SYSTEM_TIME, systemTime).commit();
    }
    /**
     * Stored as a string; before any save, a fixed default string is returned instead of an empty
     * one.
     */
    public static String getSystemTime(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        return sp.getString(SYSTEM_TIME, "20151010");
    }
}
