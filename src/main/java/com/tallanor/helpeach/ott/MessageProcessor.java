/*
 * Acts on push messages using an app Context. process() handles only other-device-login messages:
 * it parses each one and, when the login came from somewhere else, sends the user to LoginActivity
 * and stops ChatService and LocationService. The remaining handlers store chat messages, store and
 * broadcast question messages, or post an order notification. Each skips its work when a matching
 * screen is already on top, as reported by getTopActivityName. setNotification picks the screen a
 * tap opens from the order id and the sender flag, and every notification reuses NOTIFITY_ID.
 */
package com.tallanor.helpeach.ott;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.tallanor.helpeach.BaseApplication;
import com.tallanor.helpeach.PreferencesHelper;
import com.tallanor.helpeach.R;
import com.tallanor.helpeach.activity.BaseActivity;
import com.tallanor.helpeach.activity.ChatActivity;
import com.tallanor.helpeach.activity.HelpGuideActivity;
import com.tallanor.helpeach.activity.HelpWaitingActivity;
import com.tallanor.helpeach.activity.LoginActivity;
import com.tallanor.helpeach.activity.OrderDetailsActivity;
import com.tallanor.helpeach.database.dao.ChatMessageDao;
import com.tallanor.helpeach.database.dao.QuestionMessageDao;
import com.tallanor.helpeach.service.LocationService;
import com.tallanor.helpeach.utils.CommonUtils;
import com.tallanor.helpeach.utils.Logger;
import com.tallanor.helpeach.utils.ToastUtils;

import java.sql.SQLException;
import java.util.List;

import org.json.JSONException;

public class MessageProcessor {

    /**
     * Every notification from setNotification uses this id, so each new one replaces the previous
     * one; it is also the PendingIntent request code.
     */
    public static final int NOTIFITY_ID = 1;
    /**
     * Used by ChatService as both the broadcast action and the extra key for lists of PushMessage.
     */
    public static final String INTENT_KEY = "ott_process";

    /**
     * Messages of any other type are ignored here. A parse failure is logged and the message is
     * dropped.
     */
    public void process(Context context, PushMessage message) {
        if(message.getType().equals(OTTConstants.TYPE_OTHER_DEVICE_LOGIN)) {
            LogoutMessageBean logoutMessageBean;
            try {
                logoutMessageBean = (LogoutMessageBean) ParseUtil.parseBean(message);
                processOtherDeviceLogin(context, logoutMessageBean);
            } catch (JSONException e) {
                Logger.e(this, e);
            }
        }
    }

    /**
     * Matching access tokens mean this device made the newer login, so nothing happens. Otherwise
     * isServiceStop is set before stopService so that ChatService's error() schedules no reconnect
     * while the socket is torn down. NEW_TASK is needed to start an activity from a non-activity
     * Context, and CLEAR_TASK removes the existing back stack.
     */
    private void processOtherDeviceLogin(Context context, LogoutMessageBean bean) {
        if (PreferencesHelper.getAccessToken(context).equals(bean.getAccess_token())) {
            Logger.d(this,"你顶掉了别认的账号");
        } else {
            Intent intentLogin = new Intent(context, LoginActivity.class);

            if(BaseApplication.getCity(context)!=null){
                intentLogin.putExtra(LoginActivity.EXTRA_CITY, BaseApplication.getCity(context));
            }
            intentLogin.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intentLogin);

            ChatService.isServiceStop = true;
            context.stopService(new Intent(context, ChatService.class));
            context.stopService(new Intent(context, LocationService.class));
            ToastUtils.showToast(context.getApplicationContext(), "你的账号在其它地方登录，请重新登录");
        }
    }

    /**
     * Stores chat messages only while ChatActivity is not in front; a database error is logged and
     * the batch is dropped.
     */
    private void processChat(Context context, List<ChatMessageBean> chatBean) {
        if (!getTopActivityName(context).equals(ChatActivity.class.getName())) {
            try {
                ChatMessageDao.getInstance(context).insert(chatBean);
            } catch (SQLException e) {
                Log.e(ChatReceiver.class.getName(), e.getMessage());
            }
        }
    }

    /**
     * Dispatches on the bean type. Each branch posts a notification unless one of its listed
     * screens is on top. Cancel-order and time-out pass false, so their notifications open
     * nothing. Branches that pass isSender route by role, and the others open
     * OrderDetailsActivity.
     */
    private void processOrderState(Context context, OrderMessageBean bean) {
        if (OTTConstants.TYPE_CANCEL_ORDER.equals(bean.getType())) {
            if (!getTopActivityName(context).equals(HelpGuideActivity.class.getName())) {
                setNotification(context, bean.getMessage(), bean.getOrderId(), false, null);
            }
        } else if (OTTConstants.TYPE_CANCEL_EXE_ORDER.equals(bean.getType())) {
            if (!getTopActivityName(context).equals(HelpGuideActivity.class.getName())
                    && !getTopActivityName(context).equals(HelpWaitingActivity.class.getName())) {
                setNotification(context, bean.getMessage(), bean.getOrderId(), true, bean.getIsSender());
            }
        } else if (OTTConstants.TYPE_ORDER_TIME_OUT.equals(bean.getType())) {
            if (!getTopActivityName(context).equals(HelpGuideActivity.class.getName())
                    && !getTopActivityName(context).equals(HelpWaitingActivity.class.getName())
                    && !getTopActivityName(context).equals(ChatActivity.class.getName())) {
                setNotification(context, bean.getMessage(), bean.getOrderId(), false, null);
            }
        } else if (OTTConstants.TYPE_APPLY_CANCEL.equals(bean.getType())) {
            if (!getTopActivityName(context).equals(HelpGuideActivity.class.getName())
                    && !getTopActivityName(context).equals(HelpWaitingActivity.class.getName())
                    && !getTopActivityName(context).equals(ChatActivity.class.getName())) {
                setNotification(context, bean.getMessage(), bean.getOrderId(), true, null);
            }
        } else if (OTTConstants.TYPE_APPLY_COMPLETE.equals(bean.getType())) {
            if (!getTopActivityName(context).equals(HelpGuideActivity.class.getName())
                    && !getTopActivityName(context).equals(HelpWaitingActivity.class.getName())
                    && !getTopActivityName(context).equals(ChatActivity.class.getName())) {
                setNotification(context, bean.getMessage(), bean.getOrderId(), true, null);
            }
        } else if (OTTConstants.TYPE_PAY_COMPLETE.equals(bean.getType())) {
            if (!getTopActivityName(context).equals(HelpGuideActivity.class.getName())
                    && !getTopActivityName(context).equals(HelpWaitingActivity.class.getName())
                    && !getTopActivityName(context).equals(ChatActivity.class.getName())) {
                setNotification(context, bean.getMessage(), bean.getOrderId(), true, null);
                // With isSender "0", pay-complete also stops a running LocationService, as do
                // order-cancel, order-complete and get-order-complete. This step sits inside the
                // top-screen check, so it is skipped whenever the notification is.
                if (bean.getIsSender().equals("0")) {
                    if (CommonUtils.isServiceRunning(context, LocationService.class.getName())) {
                        context.stopService(new Intent(context, LocationService.class));
                    }
                }
            }
        } else if (OTTConstants.TYPE_ORDER_CANCEL.equals(bean.getType())) {
            if (!getTopActivityName(context).equals(HelpGuideActivity.class.getName())
                    && !getTopActivityName(context).equals(HelpWaitingActivity.class.getName())
                    && !getTopActivityName(context).equals(ChatActivity.class.getName())) {
                setNotification(context, bean.getMessage(), bean.getOrderId(), true, null);
                if (bean.getIsSender().equals("0")) {
                    if (CommonUtils.isServiceRunning(context, LocationService.class.getName())) {
                        context.stopService(new Intent(context, LocationService.class));
                    }
                }
            }
        } else if (OTTConstants.TYPE_ORDER_COMPLETE.equals(bean.getType())) {
            if (!getTopActivityName(context).equals(HelpGuideActivity.class.getName())
                    && !getTopActivityName(context).equals(HelpWaitingActivity.class.getName())
                    && !getTopActivityName(context).equals(ChatActivity.class.getName())) {
                setNotification(context, bean.getMessage(), bean.getOrderId(), true, null);
                if (bean.getIsSender().equals("0")) {
                    if (CommonUtils.isServiceRunning(context, LocationService.class.getName())) {
                        context.stopService(new Intent(context, LocationService.class));
                    }
                }
            }
        } else if (OTTConstants.TYPE_GET_ORDER.equals(bean.getType())) {
            if (!getTopActivityName(context).equals(HelpGuideActivity.class.getName())
                    && !getTopActivityName(context).equals(HelpWaitingActivity.class.getName())) {
                setNotification(context, bean.getMessage(), bean.getOrderId(), true, bean.getIsSender());
            }
        } else if (OTTConstants.TYPE_GET_ORDER_COMPLETE.equals(bean.getType())) {
            if (!getTopActivityName(context).equals(HelpGuideActivity.class.getName())
                    && !getTopActivityName(context).equals(HelpWaitingActivity.class.getName())) {
                setNotification(context, bean.getMessage(), bean.getOrderId(), true, bean.getIsSender());
                if (bean.getIsSender().equals("0")) {
                    if (CommonUtils.isServiceRunning(context, LocationService.class.getName())) {
                        context.stopService(new Intent(context, LocationService.class));
                    }
                }
            }
        }
    }

    /**
     * Saves the question, then broadcasts it under the "data" extra to receivers of the
     * QuestionReceiver action.
     */
    private void processQuestionMessage(Context context, QuestionMessageBean bean) {
        QuestionMessageDao.getInstance(context).add(bean);

        Intent intent = new Intent(BaseActivity.QuestionReceiver.INTENT_ACTION_QUESTION);
        intent.putExtra("data", bean);
        context.sendBroadcast(intent);
    }

    /**
     * getRunningTasks(1) returns at most the front task; callers compare the class name of its top
     * activity with full class names. An empty result gives "", which matches no screen, so
     * callers then notify.
     */
    private String getTopActivityName(Context context) {
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = am.getRunningTasks(1);

        if (runningTaskInfos != null && !runningTaskInfos.isEmpty()) {
            ComponentName topActivity = runningTaskInfos.get(0).topActivity;
            return topActivity.getClassName();
        }
        return "";
    }

    /**
     * Tap target: nothing when isNeedSetIntent is false, OrderDetailsActivity when isSender is
     * null, HelpGuideActivity for "0" and HelpWaitingActivity for "1", each with the order id
     * under "orderId"; any other isSender gives nothing. For example, get-order with isSender "1"
     * and order "42" opens HelpWaitingActivity with orderId "42".
     */
    private void setNotification(Context context, String content, String orderId, boolean isNeedSetIntent, String isSender) {
        // 获取NotificationManager实例
        NotificationManager mNotifyMgr = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        // 定义Intent
        Intent intent = null;
        if (isNeedSetIntent) {
            if (isSender == null) {
                intent = new Intent(context, OrderDetailsActivity.class);
                intent.putExtra(OrderDetailsActivity.EXTRA_ORDER_ID, orderId);

            } else {
                if (isSender.equals("0")) {
                    intent = new Intent(context, HelpGuideActivity.class);
                    intent.putExtra("orderId", orderId);

                } else if (isSender.equals("1")) {
                    intent = new Intent(context, HelpWaitingActivity.class);
                    intent.putExtra("orderId", orderId);
                }
            }
        }

        // 通知启动声音
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        Notification mNotification;

        // 构造builder
        NotificationCompat.Builder builder = new NotificationCompat.Builder(
                context);
        // 设置标题
        builder.setSmallIcon(R.mipmap.notification_ico).setContentTitle("互帮")
                // 设置内容
                .setContentText(content).setAutoCancel(true).setSound(soundUri);

        if (intent != null) {
            // FLAG_UPDATE_CURRENT with the fixed request code replaces the extras of an existing
            // matching PendingIntent, so a tap opens the newest order.
            PendingIntent pendingIntent = PendingIntent.getActivity(context,
                    NOTIFITY_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            builder.setContentIntent(pendingIntent);

        } else {
            // With no target, the content intent wraps an empty Intent and is marked immutable, so
            // its Intent cannot be filled in by whoever sends it.
            PendingIntent pendingIntent = PendingIntent
                    .getActivity(context, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE);

            builder.setContentIntent(pendingIntent);
        }

        // 绑定Notification，发送通知请求
        mNotification = builder.build();
        mNotifyMgr.notify(NOTIFITY_ID, mNotification);
    }
}
