/*
 * Splash screen that decides where the user goes next. On first launch it shows the guide and
 * waits for its result. Otherwise it makes sure the city list and sensitive-word list are stored
 * locally: it downloads them and holds start-up when either saved version is empty, or refreshes
 * them in the background when both are saved. Starting the app runs a two-second timer, a location
 * lookup and, when a username is saved, an automatic login side by side. Each of the three reports
 * back by setting a field and messaging mHandler, which picks the login, index or city screen only
 * once the timer has fired and both statuses are in.
 */
package com.tallanor.helpeach.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.duowan.mobile.netroid.NetroidError;
import com.google.gson.Gson;
import com.tallanor.helpeach.BaseApplication;
import com.tallanor.helpeach.PreferencesHelper;
import com.tallanor.helpeach.R;
import com.tallanor.helpeach.database.dao.CityDao;
import com.tallanor.helpeach.database.dao.SensitiveWordsDao;
import com.tallanor.helpeach.database.model.City;
import com.tallanor.helpeach.network.CommonListener;
import com.tallanor.helpeach.network.CommonRequest;
import com.tallanor.helpeach.network.NetworkClient;
import com.tallanor.helpeach.network.req.BaseReq;
import com.tallanor.helpeach.network.req.GetCitiesReq;
import com.tallanor.helpeach.network.req.GetSensitiveWordsReq;
import com.tallanor.helpeach.network.req.LoginReq;
import com.tallanor.helpeach.network.resp.GetOpenCityResp;
import com.tallanor.helpeach.network.resp.GetSensitiveWordsResp;
import com.tallanor.helpeach.network.resp.LoginResp;
import com.tallanor.helpeach.ott.ChatService;
import com.tallanor.helpeach.utils.Logger;
import com.tallanor.helpeach.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**  
 * 启动页面  
 */
public class LoadingActivity extends BaseActivity {

    /**
     * Sent after every status change. handleMessage never reads msg.what, so each message just
     * asks it to check the current statuses again.
     */
    private static final int MSG_WHAT = 110;
    /**
     * The two request codes let onActivityResult tell the city picker's reply from the guide's.
     */
    private static final int REQUEST_CODE_SELECT_CITY = 1001;
    private static final int REQUEST_CODE_GUIDE = 1002;

    /**
     * Both flags are set once their download response has been handled, whether the server
     * reported success or not. On the forced path, whichever handler finishes second sees both
     * flags true and calls startApp, so start-up waits for both lists.
     */
    private boolean cityStatus = false;
    private boolean sensitiveStatus = false;

    /**
     * Set by the delayed runnable in startApp. This keeps the splash on screen for at least two
     * seconds even when login and location answer sooner.
     */
    private boolean isTimeout = false;

    /**
     * NOT_BACK means no answer yet and blocks navigation. NOT_SELECTED is set when the user leaves
     * the city picker without choosing a city.
     */
    private static final int LOCATION_STATUS_NOT_BACK = 0;
    private static final int LOCATION_STATUS_SUCCESS = 1;
    private static final int LOCATION_STATUS_FAILED = 2;
    private static final int LOCATION_STATUS_NOT_SELECTED = 3;

    /**
     * UN_AUTO_LOGIN means no username was saved and no login was tried. The handler then opens the
     * login screen whatever the location status is.
     */
    private static final int LOGIN_STATUS_NOT_BACK = 0;
    private static final int LOGIN_STATUS_SUCCESS = 1;
    private static final int LOGIN_STATUS_FAILED = 2;
    private static final int LOGIN_STATUS_UN_AUTO_LOGIN = 3;

    private LocationClient mLocationClient;
    private BDLocationListener mLocationListener;
    /**
     * Holds the city found by location or picked by the user. It is passed as the "city" extra to
     * the next screen only when it is not null.
     */
    private City mCity;

    private int mLocationStatus = LOCATION_STATUS_NOT_BACK;
    private int mLoginStatus = LOGIN_STATUS_NOT_BACK;

    /**
     * Created on the main thread, so it uses the main looper. Status checks and navigation
     * therefore run on the UI thread, in the order the messages were sent.
     */
    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Worked example: login answers at 300 ms and location at 900 ms. Both messages arrive
            // while isTimeout is false and do nothing, and the timer's message at 2000 ms then
            // navigates. If location only answers at 3000 ms, the timer's message finds it
            // NOT_BACK, and the location callback's own message navigates instead.
            if (isTimeout && !isFinishing()) {
                Logger.d(LoadingActivity.this, "=====登录状态：" + mLoginStatus + ",定位状态：" + mLocationStatus);
                // Routing once both are in. No saved login leads to the login screen. Login
                // success with location success leads to the index screen. Login success with
                // location failure leads to city selection. Any other pair, such as a failed login
                // or no city selected, leads to the login screen.
                if(mLoginStatus != LOGIN_STATUS_NOT_BACK && mLocationStatus != LOCATION_STATUS_NOT_BACK){
                    if (mLoginStatus == LOGIN_STATUS_UN_AUTO_LOGIN) {
                        startLoginActivity();
                    } else if (mLoginStatus == LOGIN_STATUS_SUCCESS && mLocationStatus == LOCATION_STATUS_SUCCESS) {
                        startIndexActivity();
                    } else if (mLoginStatus == LOGIN_STATUS_SUCCESS && mLocationStatus == LOCATION_STATUS_FAILED) {
                        ToastUtils.showToast(getApplicationContext(), "请选择城市");
                        startSelectCityActivity();
                        // Returns before finish() so this activity stays alive to receive the
                        // picked city. The reply sets the location status and sends a new message,
                        // which reaches this block again with SUCCESS (index) or NOT_SELECTED
                        // (login).
                        return;
                    } else {
                        startLoginActivity();
                    }
                    finish();
                } 
            }
        }
    };
    
    /**
     * Only the first non-null fix is acted on. Later callbacks from the still-running client are
     * ignored, so the status and toast are not repeated.
     */
    private boolean isFirstLocation = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);

        // On first open the guide runs first, and data setup waits for its result in
        // onActivityResult.
        if (PreferencesHelper.isFirstOpen(this)) {
            startActivityForResult(new Intent(this, GuideActivity.class), REQUEST_CODE_GUIDE);
        } else {
            initDatabase();
        }
    }

    private void initDatabase() {
        // When both version strings are saved, the local tables were filled before. The app starts
        // at once and both lists refresh in the background with force false. If either is empty,
        // both are fetched with force true, and startApp is left to their callbacks.
        if (!TextUtils.isEmpty(PreferencesHelper.getSensitiveWordVersion(LoadingActivity.this))
                && !TextUtils.isEmpty(PreferencesHelper.getCityVersion(LoadingActivity.this))) {
            startApp();
            getCities(false);
            getSensitiveWords(false);
        } else {
            getCities(true);
            getSensitiveWords(true);
        }
    }

    private void startApp() {
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                isTimeout = true;
                mHandler.sendEmptyMessage(MSG_WHAT);
            }
        }, 2000);
        getLocation();
        // A saved username triggers an automatic login with the stored credentials. Without one,
        // the login status is set directly and a message is sent, so navigation still waits for
        // location and the timer.
        if (!TextUtils.isEmpty(PreferencesHelper.getUsername(LoadingActivity.this))) {
            String username = PreferencesHelper.getUsername(LoadingActivity.this);
            String password = PreferencesHelper.getPassword(LoadingActivity.this);

            login(username, password);
        } else {
            mLoginStatus = LOGIN_STATUS_UN_AUTO_LOGIN;
            mHandler.sendEmptyMessage(MSG_WHAT);
        }
    }

    private void startLoginActivity() {
        Intent intent = new Intent(this, LoginActivity.class);
        if (mCity != null) {
            // Same key LoginActivity reads as EXTRA_CITY.
            intent.putExtra("city", mCity);
        }
        startActivity(intent);
        finish();
    }

    private void startIndexActivity() {
        Intent intent = new Intent(this, IndexActivity.class);
        if (mCity != null) {
            intent.putExtra("city", mCity);
        }
        startActivity(intent);
        finish();
    }

    private void startSelectCityActivity() {
        Intent intent = new Intent(this, CitySelectActivity.class);
        // Started for a result so that the chosen city comes back to onActivityResult instead of
        // being lost.
        startActivityForResult(intent, REQUEST_CODE_SELECT_CITY);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_SELECT_CITY) {
            // The chosen city is saved app-wide as well as in mCity. A reply missing either key,
            // or a cancelled picker, sets NOT_SELECTED, which the handler routes to the login
            // screen.
            if (resultCode == RESULT_OK) {
                Bundle bundle = data.getExtras();
                if (bundle.containsKey("city_code") && bundle.containsKey("city_name")) {
                    String cityCode = bundle.getString("city_code");
                    String cityName = bundle.getString("city_name");
                    City city = new City();
                    city.setCityCode(cityCode);
                    city.setCityName(cityName);
                    BaseApplication.setCity(getApplicationContext(), city);
                    mCity = city;
                    mLocationStatus = LOCATION_STATUS_SUCCESS;
                    mHandler.sendEmptyMessage(MSG_WHAT);
                } else {
                    mLocationStatus = LOCATION_STATUS_NOT_SELECTED;
                    mHandler.sendEmptyMessage(MSG_WHAT); 
                }
            } else {
                mLocationStatus = LOCATION_STATUS_NOT_SELECTED;
                mHandler.sendEmptyMessage(MSG_WHAT);
            }
        } else if(requestCode == REQUEST_CODE_GUIDE) {
            if(resultCode == RESULT_OK) {
                // When the guide finishes with RESULT_OK, setup continues. Any other result closes
                // the splash.
                initDatabase();;
            } else {
                finish();
            }
        }
    }

    private void getLocation() {
        // A new client is made each time. onDestroy unregisters the listener and stops it.
        mLocationClient = new LocationClient(this);
        mLocationListener = new BDLocationListener() {

            @Override
            public void onReceiveLocation(BDLocation bdLocation) {
                if (bdLocation != null) {
                    Logger.d(LoadingActivity.this, "lat = " + bdLocation.getLatitude() + " lng = " + bdLocation.getLongitude()
                            + " cityCode = " + bdLocation.getCityCode() + " cityName = " + bdLocation.getCity() + " 精度 = "
                            + bdLocation.getRadius());
                }
                // A null fix is reported as FAILED. This check is not limited by isFirstLocation.
                if (bdLocation == null) {
                    mLocationStatus = LOCATION_STATUS_FAILED;
                    mHandler.sendEmptyMessage(MSG_WHAT);
                } else if(isFirstLocation){
                    isFirstLocation = false;
                    // Only GPS or network fixes count. Any other location type is treated as a
                    // failure.
                    if (bdLocation.getLocType() == BDLocation.TypeGpsLocation || bdLocation.getLocType() == BDLocation.TypeNetWorkLocation) {
                        final double latitude = bdLocation.getLatitude();
                        final double longitude = bdLocation.getLongitude();
                        
                        final String cityName = bdLocation.getCity();
                        final String cityCode = bdLocation.getCityCode();

                        // The detected city is accepted only if its code is in the open-city
                        // table. Otherwise the status is FAILED, which sends a logged-in user to
                        // city selection. The toast shows the detected city name in both cases.
                        if(isServiceCity(bdLocation.getCityCode())){
                            City city = new City();
                            city.setCityCode(cityCode);
                            city.setCityName(cityName);
                            BaseApplication.setCity(getApplicationContext(), city);
                            mCity = city;
                            mLocationStatus = LOCATION_STATUS_SUCCESS;
                            mHandler.sendEmptyMessage(MSG_WHAT);
                        } else {
                            mLocationStatus = LOCATION_STATUS_FAILED;
                            mHandler.sendEmptyMessage(MSG_WHAT); 
                        }
                        ToastUtils.showToast(getApplicationContext(), "当前城市" + cityName);
                    } else {
                        mLocationStatus = LOCATION_STATUS_FAILED;
                        mHandler.sendEmptyMessage(MSG_WHAT);
                    }
                } 
            }
        };
        mLocationClient.registerLocationListener(mLocationListener);
        LocationClientOption option = new LocationClientOption();
        // Asks for a high-accuracy fix with GPS on and address data requested, so the fix can
        // carry a city name and code. Coordinates come back in the bd09ll system.
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setOpenGps(true);
        option.setIsNeedAddress(true);
        option.setCoorType("bd09ll");
        mLocationClient.setLocOption(option);
        mLocationClient.start();
    }

    private void login(String userName, String passwordEncrypt) {
        ChatService.isServiceStop = true;
        stopService(new Intent(this, ChatService.class));
        // The stored password is passed to the request unchanged.
        BaseReq req = new LoginReq(userName, passwordEncrypt);
        CommonRequest request = new CommonRequest(this, req, new CommonListener<JSONObject>(this, false){

            @Override
            public void onSuccess(JSONObject response) {
                LoginResp resp = new Gson().fromJson(response.toString(), LoginResp.class);
                if (resp.isSuccess()) {
                    // On success the token and user id are stored app-wide, the channel key is
                    // saved and the max message id is reset to its default. A failed result or a
                    // network error sets FAILED, which the handler routes to the login screen.
                    BaseApplication.setUserInfo(getApplicationContext(), resp.getData().getAccess_token(), resp.getData().getUser_id());
                    PreferencesHelper.saveChannelKey(getApplicationContext(), resp.getData().getChannel());
                    PreferencesHelper.saveMaxMsgId(getApplicationContext(), PreferencesHelper.MESSAGE_ID_DEFAULT);
                    
                    mLoginStatus = LOGIN_STATUS_SUCCESS;
                    mHandler.sendEmptyMessage(MSG_WHAT);
                } else {
                    ToastUtils.showToast(LoadingActivity.this, resp.getMessage());
                    mLoginStatus = LOGIN_STATUS_FAILED;
                    mHandler.sendEmptyMessage(MSG_WHAT);
                }
            }
            
            @Override
            public void onError(NetroidError error) {
                super.onError(error);
                
                mLoginStatus = LOGIN_STATUS_FAILED;
                mHandler.sendEmptyMessage(MSG_WHAT);
            }
            
        });
        NetworkClient.getInstance(this).getRequestQueue().add(request);
    }
    
    private void getCities(final boolean force) {
        // Sends the currently stored city version, which is empty before the first successful
        // download.
        BaseReq req = new GetCitiesReq(PreferencesHelper.getCityVersion(getApplicationContext()));
        CommonRequest request = new CommonRequest(this, req,
                new CommonListener<JSONObject>(LoadingActivity.this, force, "正在初始化数据...") {

                    @Override
                    public void onSuccess(JSONObject response) {
                        GetOpenCityResp resp = new Gson().fromJson(response.toString(), GetOpenCityResp.class);
                        if (resp.isSuccess()) {
                            List<GetOpenCityResp.ProvinceInfo> list = resp.getData().getAll();
                            // Provinces are flattened into one City list, each city tagged with
                            // its province name. For example, provinces with 3 and 2 cities give 5
                            // rows. The table is refilled and the version saved only when the list
                            // is non-empty; an empty list keeps both as they were.
                            if (list != null && list.size() > 0) {
                                List<City> cities = new ArrayList<City>();
                                for (GetOpenCityResp.ProvinceInfo province : list) {
                                    for (GetOpenCityResp.CityInfo info : province.getCities()) {
                                        City cityTemp = new City(info);
                                        cityTemp.setProvinceName(province.getName());
                                        cities.add(cityTemp);
                                    }
                                }
                                CityDao.getInstance(getApplicationContext()).init(getApplicationContext(), cities);
                                PreferencesHelper.saveCityVersion(getApplicationContext(), resp.getData().getCity_version());
                            }
                            cityStatus = true;
                            if (force && sensitiveStatus) {
                                startApp();
                            }
                        } else {
                            ToastUtils.showToast(getApplicationContext(), resp.getMessage());
                            if (force) {
                            }
                            // A server-side failure still counts as done, so forced start-up goes
                            // on with whatever is stored.
                            cityStatus = true;
                            if (force && sensitiveStatus) {
                                startApp();
                            }
                        }
                    }

                    @Override
                    public void onError(NetroidError error) {
                        super.onError(error);
                        if (force) {
                        }
                    }
                });
        NetworkClient.getInstance(this).getRequestQueue().add(request);
    }

    private void getSensitiveWords(final boolean force) {
        BaseReq req = new GetSensitiveWordsReq(PreferencesHelper.getSensitiveWordVersion(getApplicationContext()));
        CommonRequest request = new CommonRequest(LoadingActivity.this, req,
                new CommonListener<JSONObject>(LoadingActivity.this, force, "正在初始化数据...") {

                    @Override
                    public void onSuccess(JSONObject response) {
                        GetSensitiveWordsResp resp = new Gson().fromJson(response.toString(), GetSensitiveWordsResp.class);
                        if (resp.isSuccess()) {
                            String[] arr = resp.getData().getSensitive_words();
                            // Same rule as for cities: words and version are stored only for a
                            // non-empty array, and a server failure still marks this step as done.
                            if (arr != null && arr.length > 0) {
                                SensitiveWordsDao.getInstance(getApplicationContext()).init(getApplicationContext(), arr);
                                PreferencesHelper.saveSensitiveWordVersion(getApplicationContext(), resp.getData()
                                        .getSensitive_words_version());
                            }
                            sensitiveStatus = true;
                            if (force && cityStatus) {
                                startApp();
                            }
                        } else {
                            sensitiveStatus = true;
                            if (force && cityStatus) {
                                startApp();
                            }
                        }
                    }

                    @Override
                    public void onError(NetroidError error) {
                        super.onError(error);
                        if (force) {
                        }
                    }
                });
        NetworkClient.getInstance(this).getRequestQueue().add(request);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the pending two-second runnable and any queued messages, so no screen is opened
        // after destruction.
        mHandler.removeCallbacksAndMessages(null);
        // The listener is unregistered and the client stopped only when a client exists and is
        // running.
        if (mLocationClient != null && mLocationClient.isStarted()) {
            if (mLocationListener != null) {
                mLocationClient.unRegisterLocationListener(mLocationListener);
            }
            mLocationClient.stop();
        }
    }
    
    private boolean isServiceCity(String cityCode){
        // Relies on the city table that getCities fills.
        return CityDao.getInstance(this).isOpenCity(cityCode);
    }
}
