/*
 * Tests the app's push path end to end against the test backend. The push service stores incoming
 * chats as unread and records the highest message id, so after an outage it fetches the missed
 * chat once. Order and question events reach open screens through permission-guarded broadcasts,
 * and otherwise become notifications or toasts. A sign-in on another device ends the session, and
 * the location service reports the helper's position while an order runs. Each test signs in, acts
 * through backend API calls, lets the app run for set times, then checks.
 */
package com.tallanor.helpeach.ott;

import static com.tallanor.helpeach.activity.ChatJobsTest.orderTakenBy;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PermissionInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.tallanor.helpeach.AppTest;
import com.tallanor.helpeach.BaseApplication;
import com.tallanor.helpeach.PreferencesHelper;
import com.tallanor.helpeach.R;
import com.tallanor.helpeach.activity.HelpGuideActivity;
import com.tallanor.helpeach.activity.HelperActivity;
import com.tallanor.helpeach.activity.IndexActivity;
import com.tallanor.helpeach.activity.LoginActivity;
import com.tallanor.helpeach.activity.OrderDetailsActivity;
import com.tallanor.helpeach.database.dao.ChatMessageDao;
import com.tallanor.helpeach.database.dao.QuestionMessageDao;
import com.tallanor.helpeach.service.LocationService;
import com.tallanor.helpeach.start.AppRunner;
import com.tallanor.helpeach.start.AppStart;

import org.junit.Test;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

/** The push service (ott.ChatService), the notices it brings (ChatReceiver, MessageProcessor) and the location service. */
public class PushJobsTest extends AppTest {

    @Test
    public void pushServiceReconnectsAndFetchesWhatItMissedOnce() throws Exception {
        signedIn("13800000001", "secret1", "小明");
        assertNotNull(app.service(ChatService.class));
        String[] order = orderTakenBy("13800000002", "小红");
        chat(order, "第一条");
        app.run(1500);
        assertEquals(1, unread(order));
        // The highest message id stored so far; recovering from the outage must raise it by
        // exactly one, for the second chat.
        String maxId = PreferencesHelper.getMaxMsgId(context);

        backend.pushOutage(true);
        try {
            chat(order, "第二条");
            app.run(4500); // the service tries again and cannot connect: it fetches nothing meanwhile
            assertEquals(1, unread(order));
        } finally {
            backend.pushOutage(false);
        }
        // Polls in 200 ms steps for up to ten seconds of wall time, because the test does not set
        // when the reconnect happens.
        long end = System.currentTimeMillis() + 10000;
        while (unread(order) < 2 && System.currentTimeMillis() < end) {
            app.run(200);
        }
        // One more second lets a duplicate delivery show, so a count of 2 means the missed chat
        // was fetched only once.
        app.run(1000);
        assertEquals(2, unread(order));
        assertEquals(Long.parseLong(maxId) + 1, Long.parseLong(PreferencesHelper.getMaxMsgId(context)));
    }

    @Test
    public void orderStatesAndChatsReachTheOpenOrderAndTheNotice() throws Exception {
        signedIn("13800000001", "secret1", "小明");
        String[] order = orderTakenBy("13800000002", "小红");
        HelperActivity task = open(HelperActivity.class, new Intent().putExtra("id", order[0]));
        app.run(1500);
        // the open screen's receivers take broadcasts only from holders of the app's signature permission
        int screenReceivers = 0;
        for (ShadowApplication.Wrapper receiver : shadowOf(AppRunner.app()).getRegisteredReceivers()) {
            // Only receivers whose class is in the activity package are checked and counted;
            // others registered on the app are ignored.
            if (receiver.broadcastReceiver.getClass().getName().startsWith("com.tallanor.helpeach.activity.")) {
                assertEquals(OTTConstants.BROADCAST_PERMISSION, receiver.broadcastPermission);
                screenReceivers++;
            }
        }
        assertEquals(3, screenReceivers); // the question and logout receivers of every screen, and the order's
        assertEquals(PermissionInfo.PROTECTION_SIGNATURE, context.getPackageManager()
                .getPermissionInfo(OTTConstants.BROADCAST_PERMISSION, 0).protectionLevel);
        // Before any chat the first row's unread icon is hidden; one chat from the helper makes it
        // visible.
        assertEquals(View.GONE, unreadMark(task).getVisibility());
        chat(order, "在吗");
        app.run(1500);
        assertEquals(View.VISIBLE, unreadMark(task).getVisibility());

        // The helper's token (order[1]) applies with type 2; the open order screen leads to
        // OrderDetailsActivity, and after going back the notice carries the helper's name.
        api("/api/v1/order/apply", "access_token", order[1], "order_id", order[0], "type", "2");
        app.waitFor(OrderDetailsActivity.class, 5000);
        app.back();
        app.waitFor(IndexActivity.class, 3000);
        // Notices are read back by ChatReceiver's single id, so a later notice under that id
        // replaces the earlier one.
        Notification notice = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(ChatReceiver.NOTIFITY_ID);
        assertEquals("小红申请完成任务", shadowOf(notice).getContentText());
        // Sending the notice's PendingIntent must open the details of the same order, passed in
        // the order_id extra.
        notice.contentIntent.send();
        OrderDetailsActivity details = app.waitFor(OrderDetailsActivity.class, 3000);
        assertEquals(order[0], details.getIntent().getStringExtra("order_id"));

        // a notice with no screen to open (an order nobody answered in time) cannot be filled in by another app
        api("/api/v1/order", "access_token", BaseApplication.getAccessToken(context), "content", "帮我搬箱子",
                "lat", "39.9042", "lng", "116.4074", "city_code", "131", "number", "1", "fee", "5");
        // Moving the backend clock ten minutes lets the new order time out unanswered, which
        // produces the cancel notice.
        backend.advanceClock(10 * 60000);
        app.run(1500);
        notice = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(ChatReceiver.NOTIFITY_ID);
        assertEquals("求助超时无人响应，订单已取消", shadowOf(notice).getContentText());
        // An immutable PendingIntent cannot have its Intent filled in by the code that sends it.
        assertTrue(shadowOf(notice.contentIntent).isImmutable());
    }

    @Test
    public void questionAnswerIsToldAndLoginElsewhereEndsTheSession() throws Exception {
        signedIn("13800000001", "secret1", "小明");
        // The new question's id comes back under data.question_id; a second user then answers it
        // with their own token.
        String questionId = api("/api/v1/question", "access_token", BaseApplication.getAccessToken(context),
                "content", "附近哪里能修车", "description", "自行车爆胎了")
                .getAsJsonObject("data").get("question_id").getAsString();
        backend.addUser("13800000002", "secret2", "小红");
        api("/api/v1/answer", "access_token", token("13800000002", "secret2"), "question_id", questionId,
                "content", "路口就有");
        app.run(1500);
        // The toast uses a custom layout, so its text is read from the textView inside its view.
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.textView);
        assertEquals("您的百问提问有了新的回答，请查看", toast.getText().toString());
        assertTrue(QuestionMessageDao.getInstance(context).hasUnReadMessage(questionId));

        token("13800000001", "secret1"); // the same account signs in on another phone
        // Signing in again as the same account makes the push send the app to LoginActivity with a
        // toast, and the push service is stopped.
        app.waitFor(LoginActivity.class, 5000);
        assertEquals("你的账号在其它地方登录，请重新登录", lastToast());
        assertNull(app.service(ChatService.class));
    }

    @Test
    public void locationServiceSendsTheHelpersPositionUntilTheOrderStops() throws Exception {
        signedIn("13800000001", "secret1", "小明");
        backend.addUser("13800000002", "secret2", "小红");
        String publisher = token("13800000002", "secret2");
        // The second user publishes the order and the signed-in user grabs it, so the signed-in
        // user is the helper whose position is sent.
        String orderId = api("/api/v1/order", "access_token", publisher, "content", "帮我搬箱子", "lat", "39.9042",
                "lng", "116.4074", "city_code", "131", "number", "1", "fee", "5")
                .getAsJsonObject("data").get("order_id").getAsString();
        api("/api/v1/orders/grab", "access_token", BaseApplication.getAccessToken(context), "order_id", orderId);
        AppStart.locateDevice(39.9100, 116.4000, "北京市", "131"); // the helper is on the way
        app.launch(new Intent(context, HelpGuideActivity.class).putExtra("orderId", orderId));
        app.run(2500);
        assertNotNull(app.service(LocationService.class));
        // 39.9100 is stored as the string "39.91", and the publisher reads the same lat and lng
        // back for the order.
        assertEquals("39.91", PreferencesHelper.getUserLatitude(context));
        JsonObject seen = api("/api/v1/order/get_location", "access_token", publisher, "order_id", orderId)
                .getAsJsonObject("data").getAsJsonArray("locations").get(0).getAsJsonObject();
        assertEquals("39.91", seen.get("lat").getAsString());
        assertEquals("116.4", seen.get("lng").getAsString());

        // The publisher applies with type 1, and within 1.5 s LocationService is no longer
        // running.
        api("/api/v1/order/apply", "access_token", publisher, "order_id", orderId, "type", "1");
        app.run(1500);
        assertNull(app.service(LocationService.class));
    }

    /** The helper (order[1]) writes to the signed-in publisher. */
    private void chat(String[] order, String text) {
        // The chat is sent on the signed-in user's stored channel key, tied to order[0].
        api("/api/v1/chat", "access_token", order[1], "content", text, "type", "message",
                "channel", PreferencesHelper.getChannelKey(context), "order_id", order[0]);
    }

    private int unread(String[] order) throws Exception {
        // Counts the stored unread chat messages of order[0], with order[2] as the other key of
        // the lookup.
        return ChatMessageDao.getInstance(context).unReadCount(order[2], order[0]);
    }

    private static View unreadMark(HelperActivity task) {
        // Reads the unread icon from the first laid-out row of data_list; getChildAt returns null
        // until the list has laid out a row, which the earlier run gives.
        ListView followers = view(task, R.id.data_list);
        return followers.getChildAt(0).findViewById(R.id.un_read_icon);
    }
}
