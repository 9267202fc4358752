/*
 * Receives broadcasts carrying push messages, parses them into typed beans and dispatches them.
 * Chat messages are saved to the local database unless the chat screen flag is set, a question
 * message is saved and rebroadcast within the app, and an order message raises a status
 * notification and sometimes stops the location service. onReceive does the parsing and sorting,
 * then calls the three process methods in the fixed order chat, question, order. Every
 * notification shares one id, so a new one replaces the last.
 */
package com.tallanor.helpeach.ott;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.tallanor.helpeach.R;
import com.tallanor.helpeach.activity.BaseActivity;
import com.tallanor.helpeach.activity.ChatActivity;
import com.tallanor.helpeach.activity.HelpGuideActivity;
import com.tallanor.helpeach.activity.HelpWaitingActivity;
import com.tallanor.helpeach.activity.OrderDetailsActivity;
import com.tallanor.helpeach.database.dao.ChatMessageDao;
import com.tallanor.helpeach.database.dao.QuestionMessageDao;
import com.tallanor.helpeach.service.LocationService;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class ChatReceiver extends BroadcastReceiver {

    /**
     * Used both as the broadcast action that onReceive accepts and as the extra key holding the
     * list of PushMessage parcelables.
     */
    public static final String INTENT_KEY = "ott_process";
    /**
     * The single id for every notification and the request code of order pending intents, so each
     * notification replaces the one before it.
     */
    public static final int NOTIFITY_ID = 1;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts with any other action are ignored; the same string is also the extra key read
        // on the next line.
        if (intent.getAction().equals(INTENT_KEY)) {
            Log.i("test", "系统定义的Receiver接收到消息");
            List<PushMessage> datas = intent.getParcelableArrayListExtra(INTENT_KEY);
            // An absent or empty list ends the broadcast with no work done.
            if (datas == null || datas.isEmpty() || datas.size() == 0) {
                return;
            }
            List<PushMessageBean> pushMessageBeans = new ArrayList<>();
            for (PushMessage data : datas) {
                // A message that fails JSON parsing is logged and skipped, and the rest of the
                // batch still goes on.
                try {
                    pushMessageBeans.add(ParseUtil.parseBean(data));
                } catch (JSONException e) {
                    Log.i(ChatReceiver.class.getName(), e.getMessage());
                }
            }
            // If every message failed to parse, there is nothing left to dispatch.
            if (pushMessageBeans == null || pushMessageBeans.isEmpty() || pushMessageBeans.size() == 0) {
                return;
            }
            // All chat messages are collected, but only one question bean and one order bean are
            // kept. A later one overwrites an earlier one, so of two order messages in one batch
            // only the second gets a notification.
            List<ChatMessageBean> chatBean = new ArrayList<>();
            OrderMessageBean orderMessageBean = null;
            QuestionMessageBean questionMessageBean = null;
            for (PushMessageBean msg : pushMessageBeans) {
                // The chat and question checks come first, and only then is the type read as an
                // integer. Types up to 10, or the disagree type, count as order messages, and any
                // other numeric type is dropped.
                if (OTTConstants.TYPE_CHAT_TYPE.equals(msg.getType())) {
                    // The cast relies on the parser returning a ChatMessageBean for this type; the
                    // casts in the next two branches make the same assumption.
                    chatBean.add((ChatMessageBean) msg);
                } else if (OTTConstants.TYPE_QUESTION_ANSWER.equals(msg.getType()) || OTTConstants.TYPE_QUESTION_VIEW.equals(msg.getType())) {
                    questionMessageBean = (QuestionMessageBean) msg;
                } else if (Integer.parseInt(msg.getType()) <= 10 || msg.getType().equals(OTTConstants.TYPE_ORDER_DISAGREE)) {
                    orderMessageBean = (OrderMessageBean) msg;
                }
            }

            if (chatBean != null && chatBean.size() > 0 && !chatBean.isEmpty()) {
                processChat(context, chatBean);
            }
            if (questionMessageBean != null) {
                processQuestionMessage(context, questionMessageBean);
            }
            if (orderMessageBean != null) {
                processOrderState(context, orderMessageBean);
            }
        }
    }

    /**
     * 处理聊天
     */
    private void processChat(Context context, List<ChatMessageBean> chatBean) {
        // Messages are stored only while ChatActivity.isRegisterRun is false; when it is true,
        // this receiver does not store them.
        if (!ChatActivity.isRegisterRun) {
            try {
                ChatMessageDao.getInstance(context).insert(chatBean);
            } catch (SQLException e) {
                // A failed insert is logged and the batch is dropped, with no retry.
                Log.e(ChatReceiver.class.getName(), e.getMessage());
            }
        }
    }

    /**
     * 处理订单消息
     */
    private void processOrderState(Context context, OrderMessageBean bean) {
        // Each branch decides whether the notification opens a screen. Cancel and time-out open
        // nothing, a null isSender opens order details, and the branches that forward isSender let
        // setNotification choose a help screen.
        if (OTTConstants.TYPE_CANCEL_ORDER.equals(bean.getType())) {
            setNotification(context, bean.getMessage(), bean.getOrderId(), false, null);
        } else if (OTTConstants.TYPE_CANCEL_EXE_ORDER.equals(bean.getType())) {
            setNotification(context, bean.getMessage(), bean.getOrderId(), true, bean.getIsSender());
        } else if (OTTConstants.TYPE_ORDER_TIME_OUT.equals(bean.getType())) {
            setNotification(context, bean.getMessage(), bean.getOrderId(), false, null);
        } else if (OTTConstants.TYPE_APPLY_CANCEL.equals(bean.getType())) {
            setNotification(context, bean.getMessage(), bean.getOrderId(), true, null);
            // Apply-cancel, apply-complete, pay-complete, order-cancel and order-complete also
            // stop LocationService after the notification is posted.
            context.stopService(new Intent(context, LocationService.class));
        } else if (OTTConstants.TYPE_APPLY_COMPLETE.equals(bean.getType())) {
            setNotification(context, bean.getMessage(), bean.getOrderId(), true, null);
            context.stopService(new Intent(context, LocationService.class));
        } else if (OTTConstants.TYPE_PAY_COMPLETE.equals(bean.getType())) {
            setNotification(context, bean.getMessage(), bean.getOrderId(), true, null);
            context.stopService(new Intent(context, LocationService.class));
        } else if (OTTConstants.TYPE_ORDER_CANCEL.equals(bean.getType())) {
            setNotification(context, bean.getMessage(), bean.getOrderId(), true, null);
            context.stopService(new Intent(context, LocationService.class));
        } else if (OTTConstants.TYPE_ORDER_COMPLETE.equals(bean.getType())) {
            setNotification(context, bean.getMessage(), bean.getOrderId(), true, null);
            context.stopService(new Intent(context, LocationService.class));
        } else if (OTTConstants.TYPE_GET_ORDER.equals(bean.getType())) {
            setNotification(context, bean.getMessage(), bean.getOrderId(), true, bean.getIsSender());
        } else if (OTTConstants.TYPE_GET_ORDER_COMPLETE.equals(bean.getType())) {
            setNotification(context, bean.getMessage(), bean.getOrderId(), true, bean.getIsSender());
        } else {
            // Any other type that reaches here is treated like a taken order and forwards
            // isSender, so an isSender value other than null, "0" or "1" posts a notification with
            // no target screen.
            setNotification(context, bean.getMessage(), bean.getOrderId(), true, bean.getIsSender());
        }
    }

    /**
     * 处理问题
     */
    private void processQuestionMessage(Context context, QuestionMessageBean bean) {
        // The bean is saved before the broadcast is sent, then the same bean travels under the
        // "data" extra to whatever listens for INTENT_ACTION_QUESTION.
        QuestionMessageDao dao = QuestionMessageDao.getInstance(context);
        dao.add(bean);
        Intent intent = new Intent(BaseActivity.QuestionReceiver.INTENT_ACTION_QUESTION);
        intent.putExtra("data", bean);
        context.sendBroadcast(intent);
    }

    /**
     * @description 判断程序处于前后台状态
     */
    public static boolean isBackground(Context context, String name) {

        // Starts as false, so if no running process has this app's package name the method reports
        // the app as in the foreground.
        boolean isBackground = false;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appInfos = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo appInfo : appInfos) {
            // The name parameter is only written to the log and does not affect the result.
            Log.i("test", "processName:" + appInfo.processName + "  [name]:" + name);
            if (appInfo.processName.equals(context.getPackageName())) {
                Log.i(context.getPackageName(),
                        "此appimportace =" + appInfo.importance + ",context.getClass().getName()="
                                + context.getClass().getName());
                // Any importance other than IMPORTANCE_FOREGROUND counts as background; for
                // example, a process at IMPORTANCE_VISIBLE makes the method return true.
                if (appInfo.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    Log.i(context.getPackageName(), "处于后台" + appInfo.processName);
                    isBackground = true;
                } else {
                    Log.i(context.getPackageName(), "处于前台" + appInfo.processName);
                    isBackground = false;
                }
                // Only the first process named after the package is checked.
                break;
            }
        }
        return isBackground;
    }

    // 获取栈顶Activity的类名
    private String getTopActivityName(Context context) {
        // Stays empty when the task list is null.
        String topActivityClassName = "";
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(android.content.Context.ACTIVITY_SERVICE);
        // Asking for at most one task, the most recent, makes index 0 below the top task.
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1);
        if (runningTaskInfos != null) {
            // This loop only logs; the result comes from the first task alone.
            for (ActivityManager.RunningTaskInfo taskInfo : runningTaskInfos) {
                Log.i("test", "----topActivity:" + taskInfo.topActivity.getClassName().toString() + "---baseActivity:"
                        + taskInfo.baseActivity.getClassName().toString());
            }
            topActivityClassName = (runningTaskInfos.get(0).topActivity).getClassName();
        }
        return topActivityClassName;
    }

    /**
     * 弹出Notification
     */
    private void setNotification(Context context, String content, String orderId, boolean isNeedSetIntent,
                                 String isSender) {

        NotificationManager manager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        // Remains null when isNeedSetIntent is false, or when isSender is neither null, "0" nor
        // "1"; the notification then gets an empty placeholder intent.
        Intent intent = null;

        if (isNeedSetIntent) {
            // A null isSender routes to order details with that activity's own extra key, while
            // "0" and "1" route to the two help screens with the plain "orderId" key.
            if (isSender == null) {
                intent = new Intent(context, OrderDetailsActivity.class);
                // NEW_TASK lets the activity start from the notification outside any existing
                // task, and CLEAR_TOP removes activities above an existing instance of it.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra(OrderDetailsActivity.EXTRA_ORDER_ID, orderId);
            } else if (isSender.equals("0")) {
                intent = new Intent(context, HelpGuideActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("orderId", orderId);
            } else if (isSender.equals("1")) {
                intent = new Intent(context, HelpWaitingActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("orderId", orderId);
            }
        }

        // Uses the device's default notification sound; setAutoCancel removes the notification
        // once it is tapped.
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.mipmap.notification_ico)
                .setContentTitle("互帮")
                .setContentText(content)
                .setAutoCancel(true)
                .setSound(soundUri);
        if (intent != null) {
            // Request code NOTIFITY_ID with FLAG_UPDATE_CURRENT reuses one pending intent and
            // overwrites its extras, so the shown notification always carries the latest order id.
            mBuilder.setContentIntent(PendingIntent.getActivity(context, NOTIFITY_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT));
        } else {
            // An empty Intent with request code 0 is used so that the builder still receives a
            // content intent.
            mBuilder.setContentIntent(PendingIntent.getActivity(context, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
        }


        // Posting with the fixed id replaces any notification this receiver showed before.
        manager.notify(NOTIFITY_ID, mBuilder.build());
    }

}
