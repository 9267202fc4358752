/*
 * Shows one order's description and the list of its responders, and lets the publisher cancel the
 * order or confirm it done. onCreate reads the order id from the "id" extra, requests the order
 * details, wires the two buttons and registers a receiver for "ott_process" push broadcasts.
 * Cancelling, confirming and cash payment each post one request, and on success call jumpToDetai,
 * which opens OrderDetailsActivity and finishes this screen. The details response sets fee,
 * adapter and data and clears isInit. Those fields decide whether confirming needs payment, and
 * whether onResume and the receiver can refresh the list.
 */
package com.tallanor.helpeach.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.duowan.mobile.netroid.NetroidError;
import com.google.gson.Gson;
import com.tallanor.helpeach.BaseApplication;
import com.tallanor.helpeach.R;
import com.tallanor.helpeach.adapter.FollowerAdapter;
import com.tallanor.helpeach.dialog.ConfirmDialog;
import com.tallanor.helpeach.dialog.CustomDialog;
import com.tallanor.helpeach.fragment.AdFragment;
import com.tallanor.helpeach.network.CommonListener;
import com.tallanor.helpeach.network.CommonRequest;
import com.tallanor.helpeach.network.NetworkClient;
import com.tallanor.helpeach.network.RequestConstants;
import com.tallanor.helpeach.network.req.ApplyReq;
import com.tallanor.helpeach.network.req.BaseReq;
import com.tallanor.helpeach.network.req.GetOrderDetailsReq;
import com.tallanor.helpeach.network.req.PayReq;
import com.tallanor.helpeach.network.resp.ApplyResp;
import com.tallanor.helpeach.network.resp.GetOrderDetailsResp;
import com.tallanor.helpeach.network.resp.PayResp;
import com.tallanor.helpeach.ott.OTTConstants;
import com.tallanor.helpeach.ott.OrderMessageBean;
import com.tallanor.helpeach.ott.ParseUtil;
import com.tallanor.helpeach.ott.PushMessage;
import com.tallanor.helpeach.ott.PushMessageBean;
import com.tallanor.helpeach.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 协助方列表
 *
 */
public class HelperActivity extends BaseTitleActivity {

    /**
     * Created and registered once in registerBroadcastReceiver; the null check in onDestroy only
     * unregisters it if that happened.
     */
    private ChatReceiver chatReceiver;

    private FollowerAdapter adapter = null;

    /**
     * Followers from the last successful details response; onResume and ChatReceiver hand this
     * list back to the adapter when refreshing.
     */
    private List<GetOrderDetailsResp.Follower> data = null;

    private TextView description;

    private ListView helperList;

    /**
     * Parsed from the details response and 0 until it arrives, so confirming before the list loads
     * takes the no-payment branch.
     */
    private int fee;//订单费用

    /**
     * Every request here carries this id, and it is forwarded as "order_id" to PayActivity and
     * OrderDetailsActivity.
     */
    private String id;//订单id

    /**
     * Stays true until the details request succeeds; while true the adapter is still null, so
     * onResume must not touch it.
     */
    private boolean isInit = true;

    private ConfirmDialog confirmDialog;

    private CustomDialog customDialog;

    private AlertDialog alertDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help_activity);

        initTitleBar("响应方", null, R.drawable.btn_back_selector,
                null, NO_RES_ID);

        addAdView();

        description = (TextView) findViewById(R.id.help_description);
        helperList = (ListView) findViewById(R.id.data_list);

        // Has to be read before serDataByNet, which puts it into the details request.
        id = getIntent().getStringExtra("id");

        //http请求数据
        serDataByNet();

        initClick();

        // Registered last, so order pushes can arrive while the details request is still in
        // flight; ChatReceiver checks adapter for null for that reason.
        registerBroadcastReceiver();
    }

    /**
     * 注册广播接收器，用于接收订单推送消息
     */
    private void registerBroadcastReceiver() {
        // Guards against a second registration of the same receiver if this method ran again.
        if (chatReceiver == null) {
            chatReceiver = new ChatReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("ott_process");
            // Only broadcasters holding OTTConstants.BROADCAST_PERMISSION can deliver to this
            // receiver.
            registerReceiver(chatReceiver, intentFilter, OTTConstants.BROADCAST_PERMISSION, null);
        }
    }

    /**
     * 添加广告
     */
    private void addAdView() {
        AdFragment fragment = new AdFragment();
        Bundle bundle = new Bundle();
        // The ad fragment gets its slot name through its arguments under the key "AD_ID".
        bundle.putString("AD_ID", "publisher");
        fragment.setArguments(bundle);
        getFragmentManager().beginTransaction().add(R.id.layout_ad_content, fragment).commit();
    }

    private void initClick() {
        findViewById(R.id.cancel_task).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog is built on each tap and stored in the field, so the inner listener
                // dismisses the dialog that was just shown.
                confirmDialog = new ConfirmDialog();
                confirmDialog.init(getResources().getString(R.string.cancel_order_tip), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cancelTask();
                        confirmDialog.dismiss();
                    }
                });
                confirmDialog.show(getSupportFragmentManager(), "dialog");
            }
        });

        findViewById(R.id.confirm_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                confirmDialog = new ConfirmDialog();
                confirmDialog.init("确认完成任务?", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // With fee 0 the order is completed at once with ApplyReq type "2"; with
                        // fee 30 the payment dialog opens instead, titled "付款金额30元".
                        if (fee <= 0) {//金额为零，直接确认完成
                            confirmComplete();
                        } else {//否则弹出支付对话框
                            initDialog();
                        }

                        // Dismissal happens right after the request is queued or the payment
                        // dialog is shown, not after any server reply.
                        confirmDialog.dismiss();
                    }
                });
                confirmDialog.show(getSupportFragmentManager(), "dialog");

            }
        });
    }

    /**
     * Sends ApplyReq with type "1". On success it opens the order details and finishes; on a
     * server-side failure it shows the server's message and stays here. onError just defers to
     * CommonListener's default handling.
     */
    private void cancelTask() {
        //发布方取消订单
        BaseReq req = new ApplyReq(BaseApplication.getAccessToken(this), id, "1");
        CommonRequest request = new CommonRequest(this, req, new CommonListener<JSONObject>(this, true) {

            @Override
            public void onSuccess(JSONObject response) {
                ApplyResp resp = new Gson().fromJson(response.toString(), ApplyResp.class);
                if (resp.isSuccess()) {

                    jumpToDetai(HelperActivity.this, null, id);

                } else {
                    ToastUtils.showToast(HelperActivity.this, resp.getMessage());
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
     * 确认完成订单
     * 调用ApplyReq，type=2
     */
    private void confirmComplete() {
        // Same success and failure handling as cancelTask. The only difference is type "2", which
        // is sent when no payment is due.
        BaseReq req = new ApplyReq(BaseApplication.getAccessToken(this), id, "2");
        CommonRequest request = new CommonRequest(this, req, new CommonListener<JSONObject>(this, true) {

            @Override
            public void onSuccess(JSONObject response) {
                ApplyResp resp = new Gson().fromJson(response.toString(), ApplyResp.class);
                if (resp.isSuccess()) {

                    jumpToDetai(HelperActivity.this, null, id);

                } else {
                    ToastUtils.showToast(HelperActivity.this, resp.getMessage());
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
     * http请求数据
     */
    private void serDataByNet() {
        // Loads the order by id. A successful reply fills fee, the description text, the adapter
        // and data, and then clears isInit so later refreshes are allowed.
        BaseReq req = new GetOrderDetailsReq(BaseApplication.getAccessToken(this), id);
        CommonRequest request = new CommonRequest(this, req, new CommonListener<JSONObject>(this, false) {

            @Override
            public void onSuccess(JSONObject response) {
                GetOrderDetailsResp resp = new Gson().fromJson(response.toString(), GetOrderDetailsResp.class);
                if (resp.isSuccess()) {
                    // The fee must be an integer string: "30" gives 30, while "30.5" or an empty
                    // value would make Integer.parseInt throw.
                    fee = Integer.parseInt(resp.getData().getFee());
                    description.setText(resp.getData().getContent());
                    // The adapter is built from the whole response; data keeps the follower list
                    // separately for later setData calls.
                    adapter = new FollowerAdapter(HelperActivity.this, resp);
                    data = resp.getData().getFollowers();
                    helperList.setAdapter(adapter);
                    isInit = false;
                } else {
                    ToastUtils.showToast(HelperActivity.this, resp.getMessage());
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
     * 初始化支付对话框
     */
    private void initDialog() {
        /**
         * 当面支付监听器
         */
        View.OnClickListener leftClick = new View.OnClickListener() {
            // Cash path: queues the payment request and closes the dialog at once; the jump to
            // details waits for the payment reply.
            public void onClick(View view) {
                payByCash(id);
                customDialog.dismiss();
            }
        };

        /**
         * 在线支付监听器
         */
        View.OnClickListener rightClick = new View.OnClickListener() {
            // Online path: payment is handed to PayActivity with the order id under "order_id".
            // This activity stays open, so onResume refreshes the list when the user returns.
            public void onClick(View view) {
                Intent intent = new Intent(HelperActivity.this, PayActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("order_id", id);
                intent.putExtras(bundle);
                startActivity(intent);
                customDialog.dismiss();
            }
        };

        customDialog = new CustomDialog();
        customDialog.init("付款金额" + fee + "元", "当面支付", "线上支付",
                R.mipmap.ico_pay, leftClick, rightClick);

        customDialog.show(getSupportFragmentManager(), "dialog");
    }

    /**
     * 当面支付
     */
    private void payByCash(String order_id) {
        // Marks the payment as cash via RequestConstants.PAY_TYPE_CASH. A successful reply shows
        // "支付成功" before opening the order details.
        BaseReq req = new PayReq(BaseApplication.getAccessToken(getApplicationContext()), order_id, RequestConstants.PAY_TYPE_CASH);
        CommonRequest request = new CommonRequest(this, req, new CommonListener<JSONObject>(this, true) {
            @Override
            public void onSuccess(JSONObject response) {
                PayResp resp = new Gson().fromJson(response.toString(), PayResp.class);
                if (resp.isSuccess()) {
                    ToastUtils.showToast(HelperActivity.this, "支付成功");

                    jumpToDetai(HelperActivity.this, null, id);
                } else {
                    ToastUtils.showToast(HelperActivity.this, resp.getMessage());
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
     * Chooses the order id to open. A non-null bean's order id wins; otherwise the first varargs
     * value is used; with neither, an empty string is sent. For example, jumpToDetai(this, null,
     * "42") opens details for "42". It always finishes this activity after starting
     * OrderDetailsActivity with ORDER_TYPE_FROM_MAP.
     */
    private void jumpToDetai(Context context, OrderMessageBean bean, String ... orderId) {
        // This local hides the id field, so the bean or argument value, not the field, decides
        // which order opens.
        String id = "";
        if (bean != null) {
            id = bean.getOrderId();
        } else {
            if (orderId != null && orderId.length > 0) {
                id = orderId[0];
            }
        }
        Bundle bundle = new Bundle();
        bundle.putString("order_id", id);
        bundle.putInt("order_type", OrderDetailsActivity.ORDER_TYPE_FROM_MAP);
        Intent intent = new Intent(this, OrderDetailsActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-applies the stored follower list once the first load is done, for example after
        // returning from PayActivity.
        if (!isInit) {
            adapter.setData(data);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy so no broadcast reaches a destroyed activity.
        if (chatReceiver != null) {
            unregisterReceiver(chatReceiver);
        }
        super.onDestroy();
    }

    /**
     * 订单状态及聊天推送通知
     */
    class ChatReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Walks the whole batch of push messages before acting. Order-type messages replace
            // bean, so the last one in the batch wins, and any chat message sets the
            // unread-refresh flag.
            if (intent.getAction().equals("ott_process")) {
                ArrayList<PushMessage> dataList = intent.getParcelableArrayListExtra("ott_process");
                OrderMessageBean bean = null;
                boolean isNeedProcessUnRead = false;
                for (PushMessage pushMessage : dataList) {
                    PushMessageBean pushMessageBean = null;
                    try {
                        pushMessageBean = ParseUtil.parseBean(pushMessage);
                        // Numeric types up to 10 are treated as order messages: "3" is cast to
                        // OrderMessageBean, while "11" is only compared with TYPE_CHAT_TYPE. A
                        // type that is not a number makes parseInt throw.
                        if (Integer.parseInt(pushMessageBean.getType()) <= 10) {
                            bean = (OrderMessageBean) pushMessageBean;
                        } else {
                            if (OTTConstants.TYPE_CHAT_TYPE.equals(pushMessageBean.getType())) {
                                isNeedProcessUnRead = true;
                            }
                        }
                    } catch (JSONException e) {
                        Log.e(HelpWaitingActivity.class.getName(), e.getMessage());
                        // A JSONException on any message abandons the whole batch, so neither the
                        // list refresh nor the jump happens.
                        return;
                    }
                }

                // 列表数据尚未加载时不刷新
                if (isNeedProcessUnRead && adapter != null) {
                    adapter.setData(data);
                    adapter.notifyDataSetChanged();
                }

                // Each of the five listed order types leads to the same jump to details; any other
                // order type leaves the screen unchanged.
                if (bean != null) {
                    if (OTTConstants.TYPE_APPLY_CANCEL.equals(bean.getType())) {
                        jumpToDetai(context, bean);
                    } else if (OTTConstants.TYPE_APPLY_COMPLETE.equals(bean.getType())) {
                        jumpToDetai(context, bean);
                    } else if (OTTConstants.TYPE_PAY_COMPLETE.equals(bean.getType())) {
                        jumpToDetai(context, bean);
                    } else if (OTTConstants.TYPE_ORDER_CANCEL.equals(bean.getType())) {
                        jumpToDetai(context, bean);
                    } else if (OTTConstants.TYPE_ORDER_COMPLETE.equals(bean.getType())) {
                        jumpToDetai(context, bean);
                    }
                }
            }
        }
    }

}
