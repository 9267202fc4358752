/*
 * Exercises chat inside an order between the signed-in publisher and one helper, whose side is
 * played through API calls. It covers text both ways, voice recording and playback, a gallery
 * picture, paged history, marked and resent failed texts, and a chat that arrives together with an
 * order-state push after an outage. Outgoing messages are checked on the push server through
 * lastPushed, which reads the last message kept for the helper's channel. Incoming ones are posted
 * to /api/v1/chat with the publisher's channel key. orderTakenBy reads the app's access token as
 * the publisher's, so a user must already be signed in when it is called.
 */
package com.tallanor.helpeach.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tallanor.helpeach.AppTest;
import com.tallanor.helpeach.BaseApplication;
import com.tallanor.helpeach.PreferencesHelper;
import com.tallanor.helpeach.R;
import com.tallanor.helpeach.adapter.ChatAdapter;
import com.tallanor.helpeach.database.dao.ChatMessageDao;
import com.tallanor.helpeach.start.AppRunner;
import com.tallanor.helpeach.utils.MD5;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Chat inside an order: the signed-in publisher and one helper, whose side is played through the API. */
public class ChatJobsTest extends AppTest {

    @Test
    public void publisherChatsWithTheHelperInTextVoiceAndPicture() throws Exception {
        signedIn("13800000001", "secret1", "小明");
        // order holds the order id, the helper's token and the helper's channel, in that order.
        String[] order = orderTakenBy("13800000002", "小红");
        HelperActivity task = open(HelperActivity.class, new Intent().putExtra("id", order[0]));
        app.run(1500);
        ListView followers = view(task, R.id.data_list);
        // The first row after the list headers is the helper's; its tts button opens the chat.
        followers.getChildAt(followers.getHeaderViewsCount()).findViewById(R.id.tts).performClick();
        ChatActivity chat = app.waitFor(ChatActivity.class, 5000);

        type(chat, R.id.input_txt, "我在楼下");
        click(chat, R.id.send_btn);
        app.run(1500);
        assertEquals("我在楼下", lastPushed(order[2]).get("content").getAsString());
        // The helper's reply is addressed to the publisher's channel key and the order, as the app
        // receives chats.
        api("/api/v1/chat", "access_token", order[1], "content", "好的马上到", "type", "message",
                "channel", PreferencesHelper.getChannelKey(context), "order_id", order[0]);
        app.run(1500);
        assertTrue(texts(chat).contains("好的马上到"));

        // voice: hold the button while the microphone fills the file the app gave the recorder
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2300, 0));
        click(chat, R.id.word_to_voice);
        view(chat, R.id.long_press_recorder).performLongClick();
        // The long press alone creates the recording file, and exactly one file is in the recorder
        // folder.
        File[] recorded = new File(BaseApplication.RECORDER_PATH).listFiles();
        assertEquals(1, recorded.length);
        // The file gets an AMR header, so there is something to upload when the button is
        // released.
        Files.write(recorded[0].toPath(), "#!AMR\n".getBytes(StandardCharsets.US_ASCII));
        // Lifting the finger ends the hold and starts the upload and send.
        view(chat, R.id.long_press_recorder).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        app.run(2000);
        JsonObject voice = lastPushed(order[2]);
        assertEquals("voice", voice.get("message_type").getAsString());
        assertTrue(voice.get("content").getAsString().matches("http://.*/files/u\\d+\\.amr"));
        // The 2300 ms duration goes out as "3", and the bubble reads "3s".
        assertEquals("3", voice.get("time").getAsString());
        row(chat, "3s").performClick();
        app.run(300);
        assertTrue(adapter(chat).mPlayer.isPlaying());
        // the helper's voice, whose file isn't there yet, streams from its URL: the tap doesn't hold
        // the screen while the stream loads (1.5 s), and the voice plays once it has loaded
        api("/api/v1/chat", "access_token", order[1], "content", backend.httpBase() + "/files/h1.amr", "type",
                "voice", "time", "4", "channel", PreferencesHelper.getChannelKey(context), "order_id", order[0]);
        app.run(3000);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(4000, 1500));
        // Under the paused looper the clock moves only when the test advances it. An unchanged
        // reading after the tap shows the tap returned without waiting out the 1.5 s preparation;
        // idleFor then advances exactly that time.
        long tapped = SystemClock.uptimeMillis();
        row(chat, "4s").performClick();
        assertEquals(tapped, SystemClock.uptimeMillis());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertTrue(adapter(chat).mPlayer.isPlaying());
        // with the recorder's folder gone nothing is recorded, so the release sends nothing (not the last file)
        int shown = adapter(chat).getCount();
        Files.delete(recorded[0].toPath());
        // The file and then its folder are deleted, leaving nowhere to record.
        Files.delete(recorded[0].toPath().getParent());
        view(chat, R.id.long_press_recorder).performLongClick();
        view(chat, R.id.long_press_recorder).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        app.run(1000);
        assertEquals(shown, adapter(chat).getCount());

        // picture: from the gallery, uploaded, its thumbnail sent
        click(chat, R.id.sel_image);
        // The picture choice is the photo button in the latest popup window shown by the app.
        shadowOf(AppRunner.app()).getLatestPopupWindow().getContentView().findViewById(R.id.btnPhoto).performClick();
        File picture = new File(context.getCacheDir(), "picture.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A 640×480 JPEG in the cache folder stands in for the gallery pick and is handed back
            // as the IMAGE_REQUEST_CODE result.
            Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(chat).callOnActivityResult(ChatActivity.IMAGE_REQUEST_CODE, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture)));
        app.run(2000);
        JsonObject image = lastPushed(order[2]);
        assertEquals("image", image.get("message_type").getAsString());
        // The pushed content is the uploaded picture's s_ file, the thumbnail.
        assertTrue(image.get("content").getAsString().matches("http://.*/files/s_u\\d+\\.jpg"));
    }

    @Test
    public void historyPagesFailedTextIsMarkedAndResent() throws Exception {
        signedIn("13800000001", "secret1", "小明");
        String[] order = orderTakenBy("13800000002", "小红");
        String self = PreferencesHelper.getChannelKey(context);
        // Eleven chats from the helper are one more than the first page holds.
        for (int i = 1; i <= 11; i++) {
            api("/api/v1/chat", "access_token", order[1], "content", "消息" + i, "type", "message",
                    "channel", self, "order_id", order[0]);
        }
        app.run(1500);
        assertEquals(11, ChatMessageDao.getInstance(context).unReadCount(order[2], order[0]));
        ChatActivity chat = open(ChatActivity.class, new Intent().putExtra("helperChannelKey", order[2])
                .putExtra("helperNickName", "小红").putExtra("selfChannelKey", self)
                .putExtra("selfNickName", "小明").putExtra("orderId", order[0]));
        // Opening the chat marks all of them read.
        assertEquals(0, ChatMessageDao.getInstance(context).unReadCount(order[2], order[0]));
        // Ten rows show at first; dragging the list down loads the eleventh.
        assertEquals(10, adapter(chat).getCount());
        pullDown((ListView) view(chat, R.id.data_list));
        assertEquals(11, adapter(chat).getCount());

        type(chat, R.id.input_txt, "去赌博吗");
        click(chat, R.id.send_btn);
        app.run(1500);
        assertEquals("消息发送失败", lastToast());
        // The bubble's parent row holds the self_error mark, shown for this text after the
        // send-failed toast.
        assertEquals(View.VISIBLE, ((View) row(chat, "去赌博吗").getParent()).findViewById(R.id.self_error).getVisibility());

        String server = System.getProperty("helpeach.server");
        // Nothing answers on port 9 of the local address, so the send fails on the network. The
        // finally block restores the server so the resend can reach it.
        System.setProperty("helpeach.server", "http://127.0.0.1:9"); // the network is down
        try {
            type(chat, R.id.input_txt, "到门口了");
            click(chat, R.id.send_btn);
            app.run(1500);
        } finally {
            System.setProperty("helpeach.server", server);
        }
        View failed = ((View) row(chat, "到门口了").getParent()).findViewById(R.id.self_error);
        assertEquals(View.VISIBLE, failed.getVisibility());
        assertFalse(lastPushed(order[2]).has("content")); // no chat has reached the helper
        // Tapping the mark resends the text. The helper then receives it, and the mark hides.
        failed.performClick();
        app.run(1500);
        assertEquals("到门口了", lastPushed(order[2]).get("content").getAsString());
        assertEquals(View.GONE, ((View) row(chat, "到门口了").getParent()).findViewById(R.id.self_error).getVisibility());
    }

    @Test
    public void aChatFetchedAfterAnOutageWithAnOrderStateIsKept() throws Exception {
        signedIn("13800000001", "secret1", "小明");
        String[] order = orderTakenBy("13800000002", "小红");
        String self = PreferencesHelper.getChannelKey(context);
        open(ChatActivity.class, new Intent().putExtra("helperChannelKey", order[2]).putExtra("selfChannelKey", self)
                .putExtra("orderId", order[0]));
        // While the outage holds, pushes do not reach the app. The chat and the order apply both
        // happen inside it and are fetched together once it ends.
        backend.pushOutage(true);
        try {
            api("/api/v1/chat", "access_token", order[1], "content", "做完了", "type", "message",
                    "channel", self, "order_id", order[0]);
            api("/api/v1/order/apply", "access_token", order[1], "order_id", order[0], "type", "2");
            app.run(1500);
        } finally {
            backend.pushOutage(false);
        }
        // both come in one fetch: the order screen opens and the chat is kept
        app.waitFor(OrderDetailsActivity.class, 15000);
        // The newest stored message for this helper and order is the chat sent during the outage.
        assertEquals("做完了", ChatMessageDao.getInstance(context).queryList(0, 10, order[2], order[0]).get(0).getChatContent());
    }

    /** An order of the signed-in user (published through the API) that another user has taken:
     *  {order id, the helper's token, the helper's channel}. */
    public static String[] orderTakenBy(String phone, String nickname) {
        String publisher = BaseApplication.getAccessToken(AppRunner.app());
        backend.addUser(phone, "secret9", nickname);
        // The helper signs in with the MD5 of its password, the form the app itself sends.
        JsonObject helper = api("/users/sign_in.json", "phone", phone, "password", MD5.MD5("secret9"))
                .getAsJsonObject("data");
        String orderId = api("/api/v1/order", "access_token", publisher, "content", "帮我取快递", "lat", "39.9042",
                "lng", "116.4074", "city_code", "131", "number", "1", "fee", "5")
                .getAsJsonObject("data").get("order_id").getAsString();
        // The helper grabs the order the publisher just posted, so it is taken before the chat
        // starts.
        api("/api/v1/orders/grab", "access_token", helper.get("access_token").getAsString(), "order_id", orderId);
        return new String[] {orderId, helper.get("access_token").getAsString(), helper.get("channel").getAsString()};
    }

    /** The inner JSON of the last message the push server sent (and kept) for a channel, as the offline fetch answers it. */
    private static JsonObject lastPushed(String channel) throws Exception {
        // The offline fetch URL asks for the channel's kept messages; this reads and parses its
        // JSON answer.
        try (InputStream in = new URL(backend.httpBase() + "/1/msg/get?k=" + channel + "&m=0").openStream()) {
            JsonArray msgs = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8))
                    .getAsJsonObject().getAsJsonObject("data").getAsJsonArray("msgs");
            // Each kept entry's msg field holds the inner message as a JSON string, so it is
            // parsed a second time.
            return JsonParser.parseString(msgs.get(msgs.size() - 1).getAsJsonObject().get("msg").getAsString())
                    .getAsJsonObject();
        }
    }

    /** A finger dragging the list down from near its top, as far as the screen goes. */
    private void pullDown(ListView list) {
        // The drag starts at y 20, moves in 40-pixel steps from 60 to 1000 (24 moves) and lifts at
        // 1000, then gives 300 ms for the load.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 20, 0));
        for (int y = 60; y <= 1000; y += 40) {
            list.dispatchTouchEvent(MotionEvent.obtain(0, y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, 100, 1000, 0));
        app.run(300);
    }

    private static ChatAdapter adapter(Activity chat) {
        // The list's adapter wraps ChatAdapter with headers, so it is unwrapped to reach the chat
        // rows and their player.
        return (ChatAdapter) ((HeaderViewListAdapter) ((ListView) view(chat, R.id.data_list)).getAdapter()).getWrappedAdapter();
    }

    /** The shown chat bubble whose text starts with the given text. */
    private static TextView row(Activity chat, String text) {
        ListView list = view(chat, R.id.data_list);
        // Only laid-out child rows are searched. In each, the own and the other side's text are
        // checked, and hidden views are skipped.
        for (int i = 0; i < list.getChildCount(); i++) {
            for (int id : new int[] {R.id.self_content, R.id.other_content}) {
                TextView t = list.getChildAt(i).findViewById(id);
                if (t != null && t.getVisibility() == View.VISIBLE && t.getText().toString().startsWith(text)) {
                    return t;
                }
            }
        }
        throw new AssertionError("no bubble " + text + " in " + texts(chat));
    }
}
