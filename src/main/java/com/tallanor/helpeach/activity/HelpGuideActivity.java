/*
 * Runs the navigation screen for one order, whose id comes from the launching intent's "orderId"
 * extra. Once the navigation engine reports a successful init, the order details are fetched and a
 * destination marker is drawn. When the order's required number equals its follower count, a route
 * is planned from the stored current position and guidance opens in MapGuideActivity; otherwise
 * the map is centered on the destination. A location client feeds the map's location layer and one
 * responder marker while the activity is started. A permission-guarded broadcast receiver reacts
 * to order push messages by refreshing the header, closing the screen or jumping to the order
 * details, and the title's right button offers deletion or cancellation depending on the order
 * state from the server.
 */
package com.tallanor.helpeach.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.TextOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.OverlayManager;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.navisdk.adapter.BNRouteGuideManager;
import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.baidu.navisdk.adapter.BaiduNaviManager;
import com.baidu.navisdk.util.common.StringUtils;
import com.duowan.mobile.netroid.NetroidError;
import com.google.gson.Gson;
import com.tallanor.helpeach.BaseApplication;
import com.tallanor.helpeach.R;
import com.tallanor.helpeach.dialog.CustomDialog;
import com.tallanor.helpeach.network.CommonListener;
import com.tallanor.helpeach.network.CommonRequest;
import com.tallanor.helpeach.network.NetworkClient;
import com.tallanor.helpeach.network.RequestConstants;
import com.tallanor.helpeach.network.req.ApplyReq;
import com.tallanor.helpeach.network.req.BaseReq;
import com.tallanor.helpeach.network.req.DeleteReq;
import com.tallanor.helpeach.network.req.GetOrderDetailsReq;
import com.tallanor.helpeach.network.resp.ApplyResp;
import com.tallanor.helpeach.network.resp.DeleteResp;
import com.tallanor.helpeach.network.resp.GetOrderDetailsResp;
import com.tallanor.helpeach.ott.OTTConstants;
import com.tallanor.helpeach.ott.OrderMessageBean;
import com.tallanor.helpeach.ott.ParseUtil;
import com.tallanor.helpeach.ott.PushMessage;
import com.tallanor.helpeach.ott.PushMessageBean;
import com.tallanor.helpeach.service.LocationService;
import com.tallanor.helpeach.utils.CommonUtils;
import com.tallanor.helpeach.utils.Logger;
import com.tallanor.helpeach.utils.ToastUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HelpGuideActivity extends BaseTitleActivity {

    /**
     * Message code the handler reacts to; the thread started in initHeader sends it after
     * HEADER_VISIBLE_TIME to hide the header.
     */
    private static final int HANDLER_HEADER = 2067;
    /**
     * Milliseconds the responder-count header stays visible before the handler hides it.
     */
    public static final int HEADER_VISIBLE_TIME = 2000;
    /**
     * Read once in onCreate and sent with every request on this screen; forwarded to
     * HelpSenderActivity under "orderId" and to OrderDetailsActivity under "order_id".
     */
    private String orderId;
    private View headerContainer;
    private View receiverHeader;
    RouteLine route = null;
    OverlayManager routeOverlay = null;

    MapView mapView = null;
    BaiduMap baiduMap = null;
    /**
     * Released in onDestroy when non-null.
     */
    RoutePlanSearch mSearch = null;
    /**
     * Created and registered at most once by registerBroadcastReceiver, and unregistered in
     * onDestroy.
     */
    private OrderReceiver orderReceiver;
    /**
     * Built on the first delete request and reused on later taps, while cancelDialog is rebuilt
     * every time initCancelDialog runs.
     */
    private CustomDialog customDialog = null;
    private CustomDialog cancelDialog = null;
    /**
     * Created on the first location fix and moved to each later fix by MyLocationListenner.
     */
    private Marker myLocationMarker;
    private LocationClient mLocClient;
    /**
     * Created while the activity is constructed on the main thread, so its messages run there;
     * this lets the background thread in initHeader hide the header without touching views itself.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == HANDLER_HEADER) {
                headerContainer.setVisibility(View.GONE);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_guide);
        orderId = getIntent().getStringExtra("orderId");
        // initView must run before initBaiduNavi: it creates baiduMap and the location client, and
        // the navi init success callback calls getOrderDetails, which draws on baiduMap.
        initView();
        registerBroadcastReceiver();
        // Order details load only through the navi init success callback, so if external storage
        // is not mounted and initDirs returns false, no details are fetched.
        initBaiduNavi();
    }

    private void initView() {
        // The right title button text leads to titleRightButtonEvent, which decides between
        // deleting and cancelling the order.
        initTitleBar("导航", null, NO_RES_ID, "取消任务", NO_RES_ID);
        headerContainer = findViewById(R.id.header_container);
        receiverHeader = findViewById(R.id.receiver_avator);
        initBaiduMap();
        initClick();
    }

    private void initBaiduNavi() {
        if (initDirs()) {
            initNavi();
        }
    }

    private void registerBroadcastReceiver() {
        if (orderReceiver == null) {
            orderReceiver = new OrderReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("ott_process");
            // Registered with OTTConstants.BROADCAST_PERMISSION, so only broadcasts from senders
            // holding that permission reach OrderReceiver.
            registerReceiver(orderReceiver, intentFilter, OTTConstants.BROADCAST_PERMISSION, null);
        }
    }

    private void initClick() {
        // Tapping the avatar opens HelpSenderActivity for the same order.
        receiverHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HelpGuideActivity.this, HelpSenderActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("orderId", orderId);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

    }

    /**
     * Shows the avatar container every time; the image is loaded only for a non-null, non-empty
     * URL, otherwise the ImageView keeps its current content.
     */
    private void updateHeaderView(String headerUrl) {
        receiverHeader.setVisibility(View.VISIBLE);
        ImageView imageView = (ImageView) findViewById(R.id.avator);
        if (headerUrl != null && StringUtils.isNotEmpty(headerUrl)) {
            ImageLoader.getInstance().displayImage(headerUrl, imageView);
        }
    }

    /**
     * Fetches the order and lays out the map from it: destination marker first, then either route
     * planning or centering, then the responder header.
     */
    private void getOrderDetails() {
        BaseReq req = new GetOrderDetailsReq(BaseApplication.getAccessToken(this), orderId);
        CommonRequest request = new CommonRequest(this, req, new CommonListener<JSONObject>(this, true) {
            @Override
            public void onSuccess(JSONObject json) {
                GetOrderDetailsResp resp = new Gson().fromJson(json.toString(), GetOrderDetailsResp.class);
                if (resp.isSuccess()) {
                    // Stored in fields so the receiver's TYPE_GET_ORDER_COMPLETE branch can plan
                    // the route later without refetching the coordinates.
                    lat = resp.getData().getLat();
                    lng = resp.getData().getLng();
                    addEndMarker(lat, lng);
                    // Required number arrives as a string and is parsed as an int. With number "3"
                    // and three followers the route is planned and the avatar shown; with two
                    // followers the map is just centered on the destination at zoom 19.
                    if (Integer.parseInt(resp.getData().getNumber()) == resp.getData().getFollowers().size()) {
                        routeplanToNavi(lat, lng);
                        updateHeaderView(resp.getData().getRequest_headimgurl());
                    } else {
                        LatLng selLatLng = new LatLng(Float.parseFloat(lat), Float.parseFloat(lng));
                        MapStatus mapStatus = new MapStatus.Builder().zoom(19).target(selLatLng).build();
                        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mapStatus);
                        baiduMap.animateMapStatus(mapStatusUpdate);
                    }
                    // Runs in both branches, so the header always reflects the latest follower
                    // count.
                    initHeader(resp.getData().getFollowers().size(), resp.getData().getNumber());
                } else {
                    ToastUtils.showToast(HelpGuideActivity.this, resp.getMessage());
                }

            }

            @Override
            public void onError(NetroidError error) {
                super.onError(error);
            }
        });
        NetworkClient.getInstance(this).getRequestQueue().add(request);
    }

    /**
     * number is the follower count and count the required count as a string. With count "5" and
     * number 3 the header shows 3 responded and 2 missing; when they are equal the success view
     * shows and LocationService is started. A non-numeric count throws NumberFormatException.
     */
    private void initHeader(int number, String count) {
        headerContainer.setVisibility(View.VISIBLE);
        int countNum = Integer.parseInt(count);
        if (countNum == number) {
            findViewById(R.id.responded_num).setVisibility(View.GONE);
            findViewById(R.id.unresponded_num).setVisibility(View.GONE);
            findViewById(R.id.responded_suc).setVisibility(View.VISIBLE);
            startLocationService();
        } else {
            findViewById(R.id.responded_num).setVisibility(View.VISIBLE);
            findViewById(R.id.unresponded_num).setVisibility(View.VISIBLE);
            findViewById(R.id.responded_suc).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.responded_num)).setText("已有" + number + "人响应");
            ((TextView) findViewById(R.id.unresponded_num)).setText("还差" + (countNum - number) + "人");
        }
        // Every call starts its own timer thread, so repeated refreshes each hide the header after
        // their own delay, counted from that call.
        new Thread() {
            @Override
            public void run() {
                try {
                    // An interruption is only printed; the message is still sent, so the header is
                    // hidden early rather than never.
                    sleep(HEADER_VISIBLE_TIME);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Message msg = new Message();
                msg.what = HANDLER_HEADER;
                handler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * Starts LocationService only when CommonUtils reports it is not running, so repeated header
     * refreshes do not send further start requests.
     */
    private void startLocationService() {
        if (!CommonUtils.isServiceRunning(HelpGuideActivity.this, LocationService.class.getName())) {
            Intent intent = new Intent(HelpGuideActivity.this, LocationService.class);
            startService(intent);
        }
    }

    /**
     * Adds a drop-animated marker and a text label at the same point. Each call adds new overlays
     * without removing earlier ones; a null or non-numeric coordinate makes Double.valueOf throw.
     */
    private void addEndMarker(String lat, String lng) {
        LatLng ll = new LatLng(Double.valueOf(lat), Double.valueOf(lng));
        BitmapDescriptor bd = BitmapDescriptorFactory.fromResource(R.mipmap.me_coord_orange);
        MarkerOptions mo = new MarkerOptions().position(ll).icon(bd).animateType(MarkerOptions.MarkerAnimateType.drop).title("目的地");
        baiduMap.addOverlay(mo);
        OverlayOptions textOption = new TextOptions().bgColor(0x88FFC600).fontSize(24).fontColor(0xFFFFFFFF).text("目的地").position(ll);
        baiduMap.addOverlay(textOption);
    }

    /**
     * Creates and configures the location client without starting it; onStart starts it, so fixes
     * arrive only while the activity is started.
     */
    private void initBaiduMap() {
        mapView = (MapView) findViewById(R.id.bmapView);
        baiduMap = mapView.getMap();
        mLocClient = new LocationClient(this);
        mLocationListioner = new MyLocationListenner();
        mLocClient.registerLocationListener(mLocationListioner);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        // bd09ll matches the coordinate system the map draws in; the 1000 ms scan span asks for a
        // fix about once per second.
        option.setCoorType("bd09ll");
        option.setScanSpan(1000);
        mLocClient.setLocOption(option);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with the stop in onStop so location updates pause while the screen is not
        // visible.
        if (mLocClient != null) {
            mLocClient.start();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mLocClient != null) {
            mLocClient.stop();
        }
    }

    /**
     * The first call builds the delete dialog and its listeners; later calls show the same
     * instance again.
     */
    private void initDialog() {
        if (customDialog != null) {
            customDialog.show(getSupportFragmentManager(), "dialog");
        } else {
            View.OnClickListener leftClick = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    customDialog.dismiss();
                }
            };
            View.OnClickListener rightClick = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Confirming sends a DeleteReq for this order; on success the activity
                    // finishes with RESULT_OK so the caller can react.
                    BaseReq req = new DeleteReq(BaseApplication.getAccessToken(HelpGuideActivity.this), orderId);
                    CommonRequest request = new CommonRequest(HelpGuideActivity.this, req, new CommonListener<JSONObject>(HelpGuideActivity.this, true) {
                        @Override
                        public void onSuccess(JSONObject json) {
                            // Dismissed before the response is checked, so the dialog closes on
                            // both success and a server-side failure.
                            customDialog.dismiss();
                            DeleteResp resp = new Gson().fromJson(json.toString(), DeleteResp.class);
                            if (resp.isSuccess()) {
                                setResult(Activity.RESULT_OK);
                                finish();
                            } else {
                                ToastUtils.showToast(HelpGuideActivity.this, resp.getMessage());
                            }
                        }

                        @Override
                        public void onError(NetroidError error) {
                            super.onError(error);
                        }
                    });
                    NetworkClient.getInstance(HelpGuideActivity.this).getRequestQueue().add(request);
                }
            };
            customDialog = new CustomDialog();
            customDialog.init("确认取消任务?", "取消", "取消任务", R.mipmap.ico_cancel_jobs, leftClick, rightClick);
            customDialog.show(getSupportFragmentManager(), "dialog");
        }
    }

    /**
     * MapView lifecycle calls are forwarded here, as the Baidu map SDK expects them from the
     * hosting activity.
     */
    @Override
    protected void onPause() {
        mapView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        mapView.onResume();
        super.onResume();
    }

    /**
     * Releases the search object and map view, then unregisters the receiver registered in
     * onCreate.
     */
    @Override
    protected void onDestroy() {
        if (mSearch != null) {
            mSearch.destroy();
        }
        if (mapView != null) {
            mapView.onDestroy();
        }
        if(orderReceiver != null){
            unregisterReceiver(orderReceiver);
        }
        super.onDestroy();
    }

    /**
     * Refetches the order to read its current state: ORDER_STATUS_CREATE leads to the delete
     * dialog; any other state leads to the cancel-application dialog.
     */
    @Override
    protected void titleRightButtonEvent() {
        BaseReq req = new GetOrderDetailsReq(BaseApplication.getAccessToken(this), orderId);
        CommonRequest request = new CommonRequest(this, req, new CommonListener<JSONObject>(this, false) {
            @Override
            public void onSuccess(JSONObject json) {
                GetOrderDetailsResp resp = new Gson().fromJson(json.toString(), GetOrderDetailsResp.class);
                if (resp.isSuccess()) {
                    if (resp.getData().getState().equals(RequestConstants.ORDER_STATUS_CREATE)) {
                        initDialog();
                    } else {
                        initCancelDialog();
                    }
                } else {
                    ToastUtils.showToast(HelpGuideActivity.this, resp.getMessage());
                }
            }

            @Override
            public void onError(NetroidError error) {
                super.onError(error);
            }
        });
        NetworkClient.getInstance(this).getRequestQueue().add(request);
    }

    /**
     * Builds a new dialog on every call; confirming sends an ApplyReq with "1" and on success
     * leaves through jumpToDetai.
     */
    private void initCancelDialog() {
        View.OnClickListener leftListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelDialog.dismiss();
            }
        };
        View.OnClickListener rightClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BaseReq req = new ApplyReq(BaseApplication.getAccessToken(HelpGuideActivity.this), orderId, "1");
                CommonRequest request = new CommonRequest(HelpGuideActivity.this, req, new CommonListener<JSONObject>(HelpGuideActivity.this, true) {

                    @Override
                    public void onSuccess(JSONObject json) {
                        ApplyResp resp = new Gson().fromJson(json.toString(), ApplyResp.class);
                        if (resp.isSuccess()) {
                            jumpToDetai(orderId);
                        } else {
                            ToastUtils.showToast(HelpGuideActivity.this, resp.getMessage());
                        }
                    }

                    @Override
                    public void onError(NetroidError error) {
                        super.onError(error);
                    }
                });
                NetworkClient.getInstance(HelpGuideActivity.this).getRequestQueue().add(request);
            }
        };
        cancelDialog = new CustomDialog();
        cancelDialog.init(getString(R.string.cancel_order_tip), "取消", "撤销任务", R.mipmap.ico_cancel_jobs, leftListener, rightClickListener);
        cancelDialog.show(getSupportFragmentManager(), "dialog");
    }

    /**
     * Shared exit path: stops LocationService, force-quits any running guidance, opens
     * OrderDetailsActivity with ORDER_TYPE_FROM_MAP and finishes this screen.
     */
    private void jumpToDetai(String orderId) {
        stopService(new Intent(HelpGuideActivity.this, LocationService.class));
        BNRouteGuideManager.getInstance().forceQuitNaviWithoutDialog();
        Bundle bundle = new Bundle();
        bundle.putString("order_id", orderId);
        bundle.putInt("order_type", OrderDetailsActivity.ORDER_TYPE_FROM_MAP);
        Intent intent = new Intent(HelpGuideActivity.this, OrderDetailsActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
        finish();
    }

    // 定位
    private MyLocationListenner mLocationListioner;
    /**
     * Cleared on the first fix so map centering and marker creation happen once.
     */
    private boolean isFirstLoc = true; // 是否首次定位

    /**
     * Folder under the external storage root that initDirs creates and passes to the navigation
     * SDK as its working folder.
     */
    private static final String APP_FOLDER_NAME = "BNSDKDemo";
    /**
     * Set by initDirs; stays null when external storage is not mounted, in which case initNavi is
     * never called.
     */
    private String mSDCardPath = null;

    /**
     * Points the SDK at native libraries under the storage root, then starts an asynchronous init
     * whose listener drives the rest of the screen.
     */
    private void initNavi() {
        BaiduNaviManager.getInstance().setNativeLibraryPath(mSDCardPath + "/BaiduNaviSDK_SO");
        BaiduNaviManager.getInstance().init(this, mSDCardPath, APP_FOLDER_NAME, new BaiduNaviManager.NaviInitListener() {
            @Override
            public void onAuthResult(int status, String msg) {
                // Status 0 means key authentication succeeded; the resulting text is stored in
                // authinfo and logged on the UI thread.
                if (0 == status) {
                    authinfo = "key校验成功!";
                } else {
                    authinfo = "key校验失败, " + msg;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Logger.d(this, authinfo);
                    }
                });
            }

            @Override
            public void initSuccess() {
                // The only place getOrderDetails is called, so the map content depends on a
                // successful init.
                getOrderDetails();
            }

            @Override
            public void initStart() {
            }

            @Override
            public void initFailed() {
                // On failure only a toast is shown; no order details are loaded.
                Toast.makeText(HelpGuideActivity.this, "百度导航引擎初始化失败", Toast.LENGTH_SHORT).show();
            }
        }, null);
    }

    String authinfo = null;

    /**
     * Route-plan callback that keeps the start node and, when planning completes, passes it to
     * MapGuideActivity under ROUTE_PLAN_NODE.
     */
    public class DemoRoutePlanListener implements BaiduNaviManager.RoutePlanListener {

        private BNRoutePlanNode mBNRoutePlanNode = null;

        public DemoRoutePlanListener(BNRoutePlanNode node) {
            mBNRoutePlanNode = node;
        }

        @Override
        public void onJumpToNavigator() {
            Intent intent = new Intent(HelpGuideActivity.this, MapGuideActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable(ROUTE_PLAN_NODE, mBNRoutePlanNode);
            intent.putExtras(bundle);
            startActivity(intent);
        }

        /**
         * A failed plan is ignored, so the user stays on this screen without notice.
         */
        @Override
        public void onRoutePlanFailed() {
        }
    }

    /**
     * Bundle key under which the start route node is passed to MapGuideActivity.
     */
    public static final String ROUTE_PLAN_NODE = "routePlanNode";

    /**
     * Returns false only when storage is not mounted or mkdir throws; an existing folder is used
     * as is.
     */
    private boolean initDirs() {
        mSDCardPath = getSdcardDir();
        if (mSDCardPath == null) {
            return false;
        }
        File f = new File(mSDCardPath, APP_FOLDER_NAME);
        if (!f.exists()) {
            try {
                f.mkdir();
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    /**
     * Destination coordinates as strings, set by getOrderDetails and reused by the receiver for
     * later route planning.
     */
    String lat, lng;

    /**
     * Returns the external storage root only when its state is MEDIA_MOUNTED, otherwise null.
     */
    private String getSdcardDir() {
        if (Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
            return Environment.getExternalStorageDirectory().toString();
        }
        return null;
    }

    /**
     * Does nothing if either destination string is null or empty. The start comes from the
     * position stored in BaseApplication; both points are converted from bd09ll to GCJ02 because
     * the route nodes are declared as GCJ02.
     */
    private void routeplanToNavi(String lat, String lng) {
        if (!TextUtils.isEmpty(lat) && !TextUtils.isEmpty(lng)) {
            double s_lat = Double.parseDouble(BaseApplication.getLatitude(this));
            double s_lng = Double.parseDouble(BaseApplication.getLogtitude(this));
            double e_lat = Double.parseDouble(lat);
            double e_lng = Double.parseDouble(lng);
            Logger.d(this, "============== s_lat = " + s_lat + " s_lng = " + s_lng);
            Logger.d(this, "============== elat = " + e_lat + " elng = " + e_lng);
            BDLocation slocation = new BDLocation();
            slocation.setLatitude(s_lat);
            slocation.setLongitude(s_lng);
            BDLocation elocation = new BDLocation();
            elocation.setLatitude(e_lat);
            elocation.setLongitude(e_lng);
            slocation = LocationClient.getBDLocationInCoorType(slocation, "bd09ll2gcj");
            elocation = LocationClient.getBDLocationInCoorType(elocation, "bd09ll2gcj");
            BNRoutePlanNode sNode = new BNRoutePlanNode(slocation.getLongitude(), slocation.getLatitude(), "百度大厦", null, BNRoutePlanNode.CoordinateType.GCJ02);
            BNRoutePlanNode eNode = new BNRoutePlanNode(elocation.getLongitude(), elocation.getLatitude(), "北京天安门", null, BNRoutePlanNode.CoordinateType.GCJ02);
            if (sNode != null && eNode != null) {
                List<BNRoutePlanNode> list = new ArrayList<BNRoutePlanNode>();
                list.add(sNode);
                list.add(eNode);
                // The list holds start then destination; the listener receives the start node to
                // forward when guidance opens.
                BaiduNaviManager.getInstance().launchNavigator(this, list, 1, true, new DemoRoutePlanListener(sNode));
            }
        }

    }

    /**
     * Feeds each fix into the map's location layer; the first fix also centers the map and creates
     * the responder marker.
     */
    public class MyLocationListenner implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // Fixes that arrive before the map exists, or null fixes, are dropped.
            if (location == null || baiduMap == null)
                return;
            LatLng ll = new LatLng(location.getLatitude(), location.getLongitude());
            // Accuracy comes from the fix radius; the direction is fixed at 100 rather than taken
            // from the fix.
            MyLocationData locData = new MyLocationData.Builder().accuracy(location.getRadius()).direction(100).latitude(location.getLatitude()).longitude(location.getLongitude()).build();
            baiduMap.setMyLocationData(locData);
            if (isFirstLoc) {
                isFirstLoc = false;
                MapStatusUpdate update = MapStatusUpdateFactory.newLatLng(ll);
                baiduMap.animateMapStatus(update);
                OverlayOptions myOverlay = new MarkerOptions().position(ll).icon(BitmapDescriptorFactory.fromResource(R.mipmap.responder));
                myLocationMarker = (Marker) baiduMap.addOverlay(myOverlay);
            }
            // Keeps the responder marker on the latest fix, including the first, right after it is
            // created.
            myLocationMarker.setPosition(ll);
        }

        public void onReceivePoi(BDLocation poiLocation) {
        }
    }

    /**
     * Handles the "ott_process" order broadcasts from the push channel; the extra carries a list
     * of push messages under the same key.
     */
    class OrderReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("ott_process")) {
                List<PushMessage> datas = intent.getParcelableArrayListExtra("ott_process");
                OrderMessageBean bean = null;
                // Keeps the last message in the list whose type parses to 10 or less. For types
                // "3", "12", "7" the bean comes from "7"; a parse error in any message abandons
                // the whole broadcast.
                for (PushMessage pushMessage : datas) {
                    try {
                        PushMessageBean pushMessageBean = ParseUtil.parseBean(pushMessage);
                        // Types compare as integers here but as strings against the OTTConstants
                        // values below.
                        if (Integer.parseInt(pushMessageBean.getType()) <= 10) {
                            bean = (OrderMessageBean) pushMessageBean;
                        }
                    } catch (JSONException e) {
                        Log.e(HelpWaitingActivity.class.getName(), e.getMessage());
                        return;
                    }
                }
                if (bean != null) {
                    // The order was cancelled: show the server text and close this screen.
                    if (OTTConstants.TYPE_CANCEL_ORDER.equals(bean.getType())) {
                        ToastUtils.showToast(context, bean.getMessage());
                        finish();
                    } else if (OTTConstants.TYPE_CANCEL_EXE_ORDER.equals(bean.getType())) {
                        ToastUtils.showToast(context, bean.getMessage());
                        BaseReq req = new GetOrderDetailsReq(BaseApplication.getAccessToken(HelpGuideActivity.this), orderId);
                        CommonRequest request = new CommonRequest(HelpGuideActivity.this, req, new CommonListener<JSONObject>(HelpGuideActivity.this, false) {
                            @Override
                            public void onSuccess(JSONObject json) {
                                GetOrderDetailsResp resp = new Gson().fromJson(json.toString(), GetOrderDetailsResp.class);
                                if (resp.isSuccess()) {
                                    if (Integer.parseInt(resp.getData().getNumber()) == resp.getData().getFollowers().size()) {
                                        updateHeaderView(resp.getData().getRequest_headimgurl());
                                    }
                                    initHeader(resp.getData().getFollowers().size(), resp.getData().getNumber());
                                } else {
                                    ToastUtils.showToast(HelpGuideActivity.this, resp.getMessage());
                                }
                            }

                            @Override
                            public void onError(NetroidError error) {
                                super.onError(error);
                            }
                        });
                        NetworkClient.getInstance(HelpGuideActivity.this).getRequestQueue().add(request);
                    } else if (OTTConstants.TYPE_APPLY_CANCEL.equals(bean.getType())) {
                        jumpToDetai(orderId);
                    } else if (OTTConstants.TYPE_APPLY_COMPLETE.equals(bean.getType())) {
                        jumpToDetai(orderId);
                    } else if (OTTConstants.TYPE_PAY_COMPLETE.equals(bean.getType())) {
                        jumpToDetai(orderId);
                        // Applies only when getIsSender is "0", and stops LocationService if
                        // CommonUtils reports it running.
                        if (bean.getIsSender().equals("0")) {
                            if (CommonUtils.isServiceRunning(HelpGuideActivity.this, LocationService.class.getName())) {
                                stopService(new Intent(HelpGuideActivity.this, LocationService.class));
                            }
                        }
                    } else if (OTTConstants.TYPE_ORDER_CANCEL.equals(bean.getType())) {
                        jumpToDetai(orderId);
                        if (bean.getIsSender().equals("0")) {
                            if (CommonUtils.isServiceRunning(HelpGuideActivity.this, LocationService.class.getName())) {
                                stopService(new Intent(HelpGuideActivity.this, LocationService.class));
                            }
                        }
                    } else if (OTTConstants.TYPE_ORDER_COMPLETE.equals(bean.getType())) {
                        jumpToDetai(orderId);
                        if (bean.getIsSender().equals("0")) {
                            if (CommonUtils.isServiceRunning(HelpGuideActivity.this, LocationService.class.getName())) {
                                stopService(new Intent(HelpGuideActivity.this, LocationService.class));
                            }
                        }
                    } else if (OTTConstants.TYPE_ORDER_TIME_OUT.equals(bean.getType())) {
                        jumpToDetai(orderId);
                    } else if (OTTConstants.TYPE_GET_ORDER.equals(bean.getType())) {
                        ToastUtils.showToast(context, bean.getMessage());
                        BaseReq req = new GetOrderDetailsReq(BaseApplication.getAccessToken(HelpGuideActivity.this), orderId);
                        CommonRequest request = new CommonRequest(HelpGuideActivity.this, req, new CommonListener<JSONObject>(HelpGuideActivity.this, false) {
                            @Override
                            public void onSuccess(JSONObject json) {
                                GetOrderDetailsResp resp = new Gson().fromJson(json.toString(), GetOrderDetailsResp.class);
                                if (resp.isSuccess()) {
                                    if (Integer.parseInt(resp.getData().getNumber()) == resp.getData().getFollowers().size()) {
                                        updateHeaderView(resp.getData().getRequest_headimgurl());
                                    }
                                    initHeader(resp.getData().getFollowers().size(), resp.getData().getNumber());
                                } else {
                                    ToastUtils.showToast(HelpGuideActivity.this, resp.getMessage());
                                }
                            }

                            @Override
                            public void onError(NetroidError error) {
                                super.onError(error);
                            }
                        });
                        NetworkClient.getInstance(HelpGuideActivity.this).getRequestQueue().add(request);
                    } else if (OTTConstants.TYPE_GET_ORDER_COMPLETE.equals(bean.getType())) {

                        // Refetches the order; when fully staffed it plans the route from the
                        // stored lat and lng, then refreshes the header and avatar.
                        ToastUtils.showToast(context, bean.getMessage());
                        BaseReq req = new GetOrderDetailsReq(BaseApplication.getAccessToken(HelpGuideActivity.this), orderId);
                        CommonRequest request = new CommonRequest(HelpGuideActivity.this, req, new CommonListener<JSONObject>(HelpGuideActivity.this, false) {
                            @Override
                            public void onSuccess(JSONObject json) {
                                GetOrderDetailsResp resp = new Gson().fromJson(json.toString(), GetOrderDetailsResp.class);
                                if (resp.isSuccess()) {
                                    if (Integer.parseInt(resp.getData().getNumber()) == resp.getData().getFollowers().size()) {
                                        routeplanToNavi(lat, lng);
                                    }
                                    initHeader(resp.getData().getFollowers().size(), resp.getData().getNumber());
                                    updateHeaderView(resp.getData().getRequest_headimgurl());
                                } else {
                                    ToastUtils.showToast(HelpGuideActivity.this, resp.getMessage());
                                }
                            }

                            @Override
                            public void onError(NetroidError error) {
                                super.onError(error);
                            }
                        });
                        NetworkClient.getInstance(HelpGuideActivity.this).getRequestQueue().add(request);

                        // When getIsSender is "0", starts LocationService if it is not yet
                        // running, independently of the refetch result.
                        if (bean.getIsSender().equals("0")) {
                            if (!CommonUtils.isServiceRunning(HelpGuideActivity.this, LocationService.class.getName())) {
                                startService(new Intent(HelpGuideActivity.this, LocationService.class));
                            }
                        }
                    }

                }

            }
        }
    }

}
