/*
 * Background service that keeps the Baidu location client running, saves each fix's latitude and
 * longitude to preferences, and uploads the saved position to the server every 10 seconds. The
 * first fix starts the upload loop through the handler; each handled message uploads and then
 * reschedules itself while isRunning is true. onDestroy clears isRunning, stops the client and
 * drops pending messages, which ends the loop. Each upload reads the latest saved coordinates, not
 * the fix that triggered it.
 */
package com.tallanor.helpeach.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.duowan.mobile.netroid.NetroidError;
import com.tallanor.helpeach.BaseApplication;
import com.tallanor.helpeach.PreferencesHelper;
import com.tallanor.helpeach.network.CommonListener;
import com.tallanor.helpeach.network.CommonRequest;
import com.tallanor.helpeach.network.NetworkClient;
import com.tallanor.helpeach.network.req.BaseReq;
import com.tallanor.helpeach.network.req.UpdateLocationReq;
import com.tallanor.helpeach.utils.Logger;

import org.json.JSONObject;

/**
 * 功能:定位服务
 */

public class LocationService extends Service {

    /**
     * Delay between uploads in milliseconds: 10 * 1000 = 10000.
     */
    public static final int LOCATION_REFRESH_TIME = 10 * 1000; // 10秒上传一次
    private static final int MSG_WHAT_UPLOAD_LOCATION = 1101;


    private LocationClient mLocationClient = null;
    Handler mHander;

    boolean isRunning = false;

    /**
     * Ensures only the first fix starts the loop; later fixes just update the saved coordinates.
     */
    private boolean isFirst = true;

    @Override
    public void onCreate() {
        super.onCreate();
        isRunning = true;
        initLocation();
        mLocationClient.start();

        mHander = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Checked so a message already being handled after onDestroy does not reschedule.
                if (isRunning) {
                    uploadLocation();
                    //定时循环上传定位信息
                    mHander.sendEmptyMessageDelayed(MSG_WHAT_UPLOAD_LOCATION, LOCATION_REFRESH_TIME);
                }
            }
        };
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // 如果Service被终止
        // 当资源允许情况下，重启service
        return Service.START_STICKY;
    }

    private void initLocation() {
        mLocationClient = new LocationClient(getApplicationContext());
        MyLocationListener mMyLocationListener = new MyLocationListener();
        mLocationClient.registerLocationListener(mMyLocationListener);
        LocationClientOption option = new LocationClientOption();
        // High-accuracy mode with GPS on; the address is requested for the log line and
        // coordinates come as bd09ll.
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setOpenGps(true);
        option.setIsNeedAddress(true);
        option.setCoorType("bd09ll");
        // Asks the client for a fix about every 10000 ms, matching the upload interval.
        int span = 10000;
        option.setScanSpan(span);
        mLocationClient.setLocOption(option);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Start-only service; binding returns no interface.
        return null;
    }

    @Override
    public void onDestroy() {
        isRunning = false;
        if (mLocationClient != null) {
            mLocationClient.stop();
            mLocationClient = null;
        }
        if (mHander != null) {
            mHander.removeMessages(MSG_WHAT_UPLOAD_LOCATION);
        }
        super.onDestroy();
    }

    /**
     * 实现定位回调监听
     */
    class MyLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            // Fixes that arrive after onDestroy are ignored.
            if (bdLocation == null||!isRunning) {
                return;
            }
            Logger.i("test", "LocationService 本地的位置是：" + bdLocation.getAddrStr());
            // Coordinates are saved as strings by concatenation; uploadLocation reads these same
            // preferences.
            PreferencesHelper.saveUserLatitude(LocationService.this,"" +bdLocation.getLatitude());
            PreferencesHelper.saveUserLogtitude(LocationService.this,"" +bdLocation.getLongitude());

            if(isFirst){
                isFirst=false;
                mHander.sendEmptyMessage(MSG_WHAT_UPLOAD_LOCATION);
            }
        }
    }


    /**
     * 上传本地的位置信息
     */
    private void uploadLocation() {

        // The request is built from the access token and the saved coordinate strings.
        BaseReq req = new UpdateLocationReq(BaseApplication.getAccessToken(this),PreferencesHelper.getUserLatitude(this),PreferencesHelper.getUserLogtitude(this));

        CommonRequest  request = new CommonRequest(this, req, new CommonListener<JSONObject>(this, false) {
            @Override
            public void onSuccess(JSONObject response) {
                Logger.d(this,"上传到本地成功：" + response.toString());
            }

            @Override
            public void onError(NetroidError error) {
                super.onError(error);
            }
        });

        // Queued on the shared request queue; the result arrives later in the listener and is not
        // awaited.
        NetworkClient.getInstance(this).getRequestQueue().add(request);
    }
}
