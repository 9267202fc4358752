/*
 * Sets up process-wide services when the app starts (speech, maps, crash reporting, image loading)
 * and creates the folders for recordings and chat files. It also keeps the session token, user id
 * and chosen city in static fields that act as an in-memory cache over PreferencesHelper: setters
 * write both, getters fall back to preferences only when the cached value is empty or null, and
 * logout clears both. Latitude and longitude are reread from preferences on every call.
 */
package com.tallanor.helpeach;

import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.mapapi.SDKInitializer;
import com.bugtags.library.Bugtags;
import com.iflytek.cloud.SpeechUtility;
import com.tallanor.helpeach.database.model.City;
import com.tallanor.helpeach.imageloader.DisplayOpitionFactory;
import com.tallanor.helpeach.utils.CommonUtils;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;

public class BaseApplication extends Application {

    /**
     * Static, so shared by every component in the process; each mirrors a value held in
     * PreferencesHelper.
     */
    private static String sAccessToken;
    private static String sUserId;
    private static City sCity;
    private static String lat;
    private static int refreshHeight;
    private static String lng;

    public static String CHAT_FILE_PATH;
    public static String RECORDER_PATH;

    @Override
    public void onCreate() {
        super.onCreate();
        SpeechUtility.createUtility(this, "appid=" + Consts.SPEECH_APPID);
        SDKInitializer.initialize(this);
        initImageLoader();
        initPath();
        Bugtags.start("YOUR_BUGTAGS_APP_KEY", this, 0);
        // 133 dp converted to pixels for this screen's density; until onCreate runs,
        // getRefreshHeight returns 0.
        refreshHeight = CommonUtils.dip2px(this, 133);

    }
    private void initPath() {
        // Both paths stay null until this runs; they sit under external storage when it is
        // mounted, otherwise under app-private storage.
        RECORDER_PATH = getSDPath() + "/.helpeach/recorderpath";
        CHAT_FILE_PATH = getSDPath() + "/.helpeach/chatfilepath";
        if (!new File(RECORDER_PATH).exists()) {
            new File(RECORDER_PATH).mkdirs();
        }
        if (!new File(CHAT_FILE_PATH).exists()) {
            new File(CHAT_FILE_PATH).mkdirs();
        }
    }
    public String getSDPath() {
        File sdDir = null;
        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
        if (sdCardExist) {
            sdDir = Environment.getExternalStorageDirectory();// 获取根目录
        } else {
            sdDir = getFilesDir();
        }
        return sdDir.getAbsolutePath();
    }
    public static void setCity(Context context, City city) {
        sCity = city;
        PreferencesHelper.saveCityInfo(context, city.getCityCode(), city.getCityName());
    }

    /**
     * Returns null when no city code is stored; a null result is not cached, so each such call
     * rereads preferences.
     */
    public static City getCity(Context context) {
        if (sCity == null) {
            sCity = PreferencesHelper.getCityInfo(context);
        }
        return sCity;
    }

    public static int getRefreshHeight() {
        Log.i("test", "结果是" + refreshHeight);
        return refreshHeight;
    }

    public static void setUserInfo(Context context, String accessToken, String user_id) {
        sAccessToken = accessToken;
        sUserId = user_id;
        PreferencesHelper.saveUserInfo(context, accessToken, user_id);
    }

    /**
     * An empty string also triggers the reload, and the result is an empty string when preferences
     * hold no token.
     */
    public static String getAccessToken(Context context) {
        if (TextUtils.isEmpty(sAccessToken)) {
            sAccessToken = PreferencesHelper.getAccessToken(context);
        }
        return sAccessToken;
    }

    /**
     * No caching here: the field only keeps the last value read, and every call goes back to
     * preferences.
     */
    public static String getLatitude(Context context) {
        lat = PreferencesHelper.getUserLatitude(context);
        return lat;
    }

    public static String getLogtitude(Context context) {
        lng = PreferencesHelper.getUserLogtitude(context);
        return lng;
    }

    public static String getUserId(Context context) {
        if (TextUtils.isEmpty(sUserId)) {
            sUserId = PreferencesHelper.getUserId(context);
        }
        return sUserId;
    }

    /**
     * Must run before any image is displayed; weak references let bitmaps be collected under
     * memory pressure, and only one decoded size per image is kept in memory.
     */
    private void initImageLoader() {
        DisplayImageOptions defaultDisplayOptions = DisplayOpitionFactory.sDefaultDisplayOption;
        ImageLoaderConfiguration config =
                new ImageLoaderConfiguration.Builder(getApplicationContext())
                        .defaultDisplayImageOptions(defaultDisplayOptions)
                        .memoryCache(new WeakMemoryCache())
                        .denyCacheImageMultipleSizesInMemory()
                        .build();
        ImageLoader.getInstance().init(config);
    }

    /**
     * Clears the cached token and id plus the stored login name, password digest, token and id;
     * city and location stay stored.
     */
    public static void logout(Context context) {
        sAccessToken = null;
        sUserId = null;
        PreferencesHelper.clearLoginInfo(context);
        PreferencesHelper.clearUserInfo(context);
    }
}
