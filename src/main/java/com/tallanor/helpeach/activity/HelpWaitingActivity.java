/*
 * Waits for someone to respond to the requester's order. On start it registers a receiver for
 * "ott_process" broadcasts and queries the current followers once. A non-empty follower list, or a
 * push saying the order was taken, moves to HelperActivity. A time-out or cancel push, or a
 * confirmed cancel by the user, moves to OrderDetailsActivity. Any other push for this order
 * triggers another follower query, and the receiver is removed in onDestroy.
 */
package com.tallanor.helpeach.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.tallanor.helpeach.BaseApplication;
import com.tallanor.helpeach.R;
import com.tallanor.helpeach.dialog.ConfirmDialog;
import com.tallanor.helpeach.network.CommonListener;
import com.tallanor.helpeach.network.CommonRequest;
import com.tallanor.helpeach.network.NetworkClient;
import com.tallanor.helpeach.network.req.ApplyReq;
import com.tallanor.helpeach.network.req.BaseReq;
import com.tallanor.helpeach.network.req.FollowerReq;
import com.tallanor.helpeach.network.resp.ApplyResp;
import com.tallanor.helpeach.network.resp.FollowerResp;
import com.tallanor.helpeach.ott.OTTConstants;
import com.tallanor.helpeach.ott.OrderMessageBean;
import com.tallanor.helpeach.ott.ParseUtil;
import com.tallanor.helpeach.ott.PushMessage;
import com.tallanor.helpeach.ott.PushMessageBean;
import com.tallanor.helpeach.utils.ToastUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发布方等待响应：订单已有响应者时进入 HelperActivity（订单 id 放在 "id" 下）；
 * 推送 9/10 表示有人抢单，3/7 表示订单超时或已取消，其余订单推送则重新查询响应者。
 */
public class HelpWaitingActivity extends BaseTitleActivity {

    private String orderId;

    private OrderReceiver orderReceiver;

    private ConfirmDialog confirmDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_waiting);
        initTitleBar("等待响应", null, R.drawable.btn_back_selector, null, NO_RES_ID);
        // Read from the "orderId" extra, although this screen passes it on under "id" or
        // "order_id".
        orderId = getIntent().getStringExtra("orderId");
        // When "time" is present it is shown as minutes after the tip; when it is empty the
        // layout's text stays.
        String time = getIntent().getStringExtra("time");
        if (!TextUtils.isEmpty(time)) {
            ((TextView) findViewById(R.id.tvWaitTip)).setText(getString(R.string.screen_help_waiting_tip)
                    + "\n响应时间：" + time + "分钟");
        }
        orderReceiver = new OrderReceiver();
        // Registered with OTTConstants.BROADCAST_PERMISSION, so only senders holding that
        // permission reach the receiver. Registering before the first query means a push sent
        // while that query runs is still caught.
        registerReceiver(orderReceiver, new IntentFilter("ott_process"), OTTConstants.BROADCAST_PERMISSION, null);
        getFollowers();
    }

    /**
     * 查询响应者，已有人响应即进入响应方列表
     */
    private void getFollowers() {
        BaseReq req = new FollowerReq(BaseApplication.getAccessToken(this), orderId);
        CommonRequest request = new CommonRequest(this, req, new CommonListener<JSONObject>(this, false) {
            @Override
            public void onSuccess(JSONObject response) {
                FollowerResp resp = new Gson().fromJson(response.toString(), FollowerResp.class);
                if (resp.isSuccess()) {
                    // One follower is enough. An empty or missing list leaves the user waiting,
                    // with no message.
                    if (resp.getData() != null && resp.getData().getFollowers() != null
                            && !resp.getData().getFollowers().isEmpty()) {
                        jumpToHelper();
                    }
                } else {
                    ToastUtils.showToast(HelpWaitingActivity.this, resp.getMessage());
                }
            }
        });
        NetworkClient.getInstance(this).getRequestQueue().add(request);
    }

    public void cancelOnClick(View v) {
        // A new dialog is made on each click. It is kept in a field so that the confirm listener
        // can dismiss it.
        confirmDialog = new ConfirmDialog();
        confirmDialog.init(getString(R.string.cancel_order_tip), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelTask();
                confirmDialog.dismiss();
            }
        });
        confirmDialog.show(getSupportFragmentManager(), "dialog");
    }

    private void cancelTask() {
        BaseReq req = new ApplyReq(BaseApplication.getAccessToken(this), orderId, "1");
        CommonRequest request = new CommonRequest(this, req, new CommonListener<JSONObject>(this, true) {
            @Override
            public void onSuccess(JSONObject response) {
                ApplyResp resp = new Gson().fromJson(response.toString(), ApplyResp.class);
                if (resp.isSuccess()) {
                    // Only a successful cancel leaves for the order details; a failure shows the
                    // server message and stays on this screen.
                    jumpToDetail();
                } else {
                    ToastUtils.showToast(HelpWaitingActivity.this, resp.getMessage());
                }
            }
        });
        NetworkClient.getInstance(this).getRequestQueue().add(request);
    }

    private void jumpToHelper() {
        // Both the follower query and a push, or two pushes, can lead here. This check stops a
        // second screen from being started once finish has been called.
        if (isFinishing()) {
            return;
        }
        Intent intent = new Intent(this, HelperActivity.class);
        intent.putExtra("id", orderId);
        startActivity(intent);
        finish();
    }

    private void jumpToDetail() {
        if (isFinishing()) {
            return;
        }
        // The order id goes under "order_id" together with ORDER_TYPE_FROM_MAP as "order_type".
        Bundle bundle = new Bundle();
        bundle.putString("order_id", orderId);
        bundle.putInt("order_type", OrderDetailsActivity.ORDER_TYPE_FROM_MAP);
        Intent intent = new Intent(this, OrderDetailsActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        // orderReceiver is null only if onCreate stopped before assigning it, so the check avoids
        // unregistering a receiver that was never registered.
        if (orderReceiver != null) {
            unregisterReceiver(orderReceiver);
        }
        super.onDestroy();
    }

    /**
     * 本订单的推送
     */
    class OrderReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The broadcast carries a list of PushMessage parcelables under the same "ott_process"
            // key as its action.
            ArrayList<PushMessage> dataList = intent.getParcelableArrayListExtra("ott_process");
            if (dataList == null) {
                return;
            }
            OrderMessageBean bean = null;
            // Every message is parsed. A later match for this order replaces an earlier one, so
            // only the last matching message in the batch is acted on. Messages that fail to parse
            // are logged and skipped.
            for (PushMessage pushMessage : dataList) {
                try {
                    PushMessageBean pushMessageBean = ParseUtil.parseBean(pushMessage);
                    if (pushMessageBean instanceof OrderMessageBean
                            && orderId != null && orderId.equals(((OrderMessageBean) pushMessageBean).getOrderId())) {
                        bean = (OrderMessageBean) pushMessageBean;
                    }
                } catch (JSONException e) {
                    Log.e(HelpWaitingActivity.class.getName(), e.getMessage());
                }
            }
            if (bean == null) {
                return;
            }
            String type = bean.getType();
            // Any type not listed in these two branches, including null, falls through to a fresh
            // follower query.
            if (OTTConstants.TYPE_GET_ORDER.equals(type) || OTTConstants.TYPE_GET_ORDER_COMPLETE.equals(type)) {
                jumpToHelper();
            } else if (OTTConstants.TYPE_ORDER_TIME_OUT.equals(type) || OTTConstants.TYPE_ORDER_CANCEL.equals(type)) {
                ToastUtils.showToast(HelpWaitingActivity.this, bean.getMessage());
                jumpToDetail();
            } else {
                getFollowers();
            }
        }
    }
}
