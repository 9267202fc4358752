/*
 * Main screen with a start-side drawer and one content fragment container. onCreate shows
 * LocalFragment, asks the server for an in-progress order and restarts ChatService. If the reply
 * holds an order id, a dialog offers to resume that order. The creator is sent to
 * HelpWaitingActivity and a follower to HelpGuideActivity, each with the "orderId" extra. The back
 * key on SerPlaceFragment returns to LocalFragment instead of leaving; otherwise it stops
 * ChatService and LocationService and then falls through to the default handling.
 */
package com.tallanor.helpeach.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;

import com.google.gson.Gson;
import com.tallanor.helpeach.BaseApplication;
import com.tallanor.helpeach.R;
import com.tallanor.helpeach.dialog.ConfirmDialog;
import com.tallanor.helpeach.fragment.LocalFragment;
import com.tallanor.helpeach.fragment.SerPlaceFragment;
import com.tallanor.helpeach.network.CommonListener;
import com.tallanor.helpeach.network.CommonRequest;
import com.tallanor.helpeach.network.NetworkClient;
import com.tallanor.helpeach.network.req.BaseReq;
import com.tallanor.helpeach.network.req.GetOnlineOrderReq;
import com.tallanor.helpeach.network.resp.BaseResp;
import com.tallanor.helpeach.network.resp.GetOrderDetailsResp;
import com.tallanor.helpeach.ott.ChatService;
import com.tallanor.helpeach.service.LocationService;
import com.tallanor.helpeach.utils.ToastUtils;

import org.json.JSONObject;

/**
 * 主界面
 */
public class IndexActivity extends BaseActivity {

    private DrawerLayout drawerLayout = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_index);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        initDrawerLayout();
        initViews();
        getOnlineOrder(BaseApplication.getAccessToken(this));

        // ChatService is stopped and then started again. isServiceStop is set to true before the
        // stop and reset to false before the start.
        ChatService.isServiceStop = true;
        stopService(new Intent(IndexActivity.this, ChatService.class));
        ChatService.isServiceStop = false;
        startService(new Intent(IndexActivity.this, ChatService.class));
    }

    /**
     * 初始化页面，设置默认显示的fragment
     */
    private void initViews() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Adds rather than replaces, because the container is empty on first creation.
        ft.add(R.id.content_container, new LocalFragment());
        ft.commit();
    }

    /**
     * 初始化抽屉布局，设置监听器，控制抽屉的开关
     */
    private void initDrawerLayout() {
        // Locked closed, so a swipe cannot open the drawer; only showNavigator opens it. The
        // listener unlocks it while open, so it can be swiped shut, and locks it again once
        // closed.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.START);

        drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(View drawerView) {
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.START);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.START);
            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });
    }

    /**
     * 打开侧边栏
     */
    public void showNavigator() {
        drawerLayout.openDrawer(Gravity.START);
    }

    /**
     * 关闭侧边栏
     */
    public void closeNavigator() {
        drawerLayout.closeDrawer(Gravity.START);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * 切换fragment
     */
    public void changeFragment(Fragment fragment, Bundle bundle) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment currentFragment = fm.findFragmentById(R.id.content_container);
        // Removes the current fragment explicitly before replace; this needs a fragment already in
        // the container, which initViews guarantees.
        ft.remove(currentFragment);
        if (bundle != null) {
            fragment.setArguments(bundle);
        }
        ft.replace(R.id.content_container, fragment);
        ft.commit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_container);
            // SerPlaceFragment counts as a sub-page: back returns to LocalFragment and consumes
            // the key, leaving the activity open.
            if (fragment instanceof SerPlaceFragment) {
                changeFragment(new LocalFragment(), null);
                return true;
            } else {
                // For any other fragment, both background services are stopped before the default
                // back handling runs.
                stopService(new Intent(IndexActivity.this, ChatService.class));
                stopService(new Intent(IndexActivity.this, LocationService.class));
            }
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    //获取在线订单请求
    private void getOnlineOrder(String access_token) {

        BaseReq req = new GetOnlineOrderReq(access_token);

        CommonRequest request = new CommonRequest(IndexActivity.this, req,
                new CommonListener<JSONObject>(IndexActivity.this, true) {

                    @Override
                    public void onSuccess(JSONObject response) {
                        // The reply is parsed twice, first as BaseResp to test success and then as
                        // GetOrderDetailsResp to read the order. A null order_id means no task is
                        // in progress, so no dialog appears.
                        BaseResp resp = new Gson().fromJson(response.toString(), BaseResp.class);
                        if (resp.isSuccess()) {
                            final GetOrderDetailsResp pResp = new Gson().fromJson(response.toString(), GetOrderDetailsResp.class);
                            System.out.println("在线订单。。。" + response.toString());
                            if (pResp.getData().getOrder_id() != null)
                                showTaskDialog(pResp);
                        } else {
                            ToastUtils.showToast(IndexActivity.this, resp.getMessage());
                        }
                    }
                });
        NetworkClient.getInstance(IndexActivity.this).getRequestQueue().add(request);
    }

    /**
     * On confirm, the current user id decides the route: creator goes to the publisher flow,
     * follower to the responder flow. A user who is neither only sees the dialog close.
     */
    public void showTaskDialog(final GetOrderDetailsResp pResp) {
        final ConfirmDialog dialog = new ConfirmDialog();
        dialog.initTask("进入任务", "您有正在进行中的任务，是否进入任务？", -1, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                String user_id = BaseApplication.getUserId(IndexActivity.this);

                if (pResp.getData().isCreator(user_id)) {//是其创建者
                    publisProcess(pResp.getData().getOrder_id());
                } else if (pResp.getData().isFollower(user_id)) {//是其跟随者
                    responseProcess(pResp.getData().getOrder_id());
                }
            }
        });
        dialog.show(getSupportFragmentManager(), "TaskDialog");
    }

    //发布方流程
    private void publisProcess(String mOrderId) {

        Intent intent = new Intent(this, HelpWaitingActivity.class);
        intent.putExtra("orderId", mOrderId);
        startActivity(intent);
    }

    //跟随者流程
    private void responseProcess(String mOrderId) {

        Intent intent = new Intent(this, HelpGuideActivity.class);
        intent.putExtra("orderId", mOrderId);
        startActivity(intent);
    }

}
