/*
 * Covers the helper's side of the app: the help-nearby list with its time filter and random-offer
 * dialog, the trading hall by state, keyword search with history, and retrying a failed load-more.
 * It also covers order details with comments, replies, a complaint and a refused grab, then
 * grabbing, navigating and cancelling a task, finishing and rating it, and refusing the
 * publisher's cancel request. Orders come from a second user made by publisher() and posted
 * through publish at a Beijing location; order reads one back to check server state. dialog,
 * dialogText and clickDialog work on dialog fragments found by tag, pickTab drives the
 * ExpandTabView drop-down, and shows asserts that every given text is on screen.
 */
package com.tallanor.helpeach.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.tallanor.helpeach.AppTest;
import com.tallanor.helpeach.BaseApplication;
import com.tallanor.helpeach.PreferencesHelper;
import com.tallanor.helpeach.R;
import com.tallanor.helpeach.start.AppRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Helping others: help nearby, the trading hall and its search, order details, the helper's task and navigation, rating. */
public class HelpJobsTest extends AppTest {

    /** A user publishes an order near the device in Beijing, as the publish screen sends it. */
    static String publish(String token, String content, int number, int fee, int waitTime) {
        // Count, fee and wait time go out as strings, while address_type is sent as the number 1.
        JsonObject r = api("/api/v1/order", "access_token", token, "content", content, "lat", "39.9050",
                "lng", "116.4080", "address_type", 1, "number", String.valueOf(number), "fee", String.valueOf(fee),
                "distance", "2000", "wait_time", String.valueOf(waitTime), "city_code", "131",
                "address_name", "天安门", "address_info", "北京市东城区", "pay_type", "1");
        return r.getAsJsonObject("data").get("order_id").getAsString();
    }

    static JsonObject order(String token, String orderId) {
        return api("/api/v1/order/info", "access_token", token, "order_id", orderId).getAsJsonObject("data");
    }

    /** The open dialog fragment with the tag, or null. */
    static DialogFragment dialog(Activity activity, String tag) {
        DialogFragment d = (DialogFragment) ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag(tag);
        // Null covers a missing fragment, one without a dialog and one whose dialog is no longer
        // showing, so assertNull on it also passes for a closed dialog.
        return d == null || d.getDialog() == null || !d.getDialog().isShowing() ? null : d;
    }

    static String dialogText(Activity activity, String tag) {
        // dialog returns null when nothing is open, so this fails with an exception when the
        // tagged dialog is not showing.
        return ((TextView) dialog(activity, tag).getView().findViewById(R.id.dialog_message)).getText().toString();
    }

    void clickDialog(Activity activity, String tag, int buttonId) {
        dialog(activity, tag).getView().findViewById(buttonId).performClick();
        app.run(500);
    }

    /** Opens a tab of the screen's ExpandTabView and picks the row with the given text in its drop-down. */
    void pickTab(Activity activity, int tab, String text) {
        ((ViewGroup) view(activity, R.id.expandtab_view)).getChildAt(tab).performClick();
        app.run(200);
        // The drop-down is the app's latest popup window; its content's first child is a panel
        // whose first child is the list.
        ViewGroup panel = (ViewGroup) ((ViewGroup) shadowOf(AppRunner.app()).getLatestPopupWindow().getContentView()).getChildAt(0);
        ListView list = (ListView) panel.getChildAt(0);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Every item equal to the text is clicked, since the scan goes on after a match.
            if (text.equals(list.getAdapter().getItem(i))) {
                list.performItemClick(null, i, i);
            }
        }
        app.run(800);
    }

    static void shows(Activity activity, String... wanted) {
        List<String> shown = texts(activity);
        assertTrue(activity.getClass().getSimpleName() + " shows " + shown, shown.containsAll(Arrays.asList(wanted)));
    }

    String publisher() {
        backend.addUser("13900000001", "secret1", "小红");
        return token("13900000001", "secret1");
    }

    @Test
    public void helpNearbyFiltersByTimeOffersARandomOneAndPages() {
        String a = publisher();
        publish(a, "帮我搬箱子", 1, 10, 30);
        IndexActivity index = signedIn("13800000001", "secret1", "小明");
        // The first-open flag for help orders is cleared, so the list opens without its first-time
        // extras.
        PreferencesHelper.setHelpOrderFirstOpen(context, false);
        index.findViewById(R.id.help_other).performClick();
        HelpOrdersActivity help = app.waitFor(HelpOrdersActivity.class, 5000);
        app.run(1000);
        // The default filter (5 minutes) leaves out an order that waits 30: nothing found says so.
        assertEquals(View.VISIBLE, view(help, R.id.noHistory).getVisibility());
        assertEquals("没有搜寻到帮助", dialogText(help, "random"));
        // The dialog's right button closes it. The list then shows the 30-minute order, so the
        // button widens what is listed.
        clickDialog(help, "random", R.id.dialog_right);
        app.run(1000);
        assertNull(dialog(help, "random"));
        shows(help, "帮我搬箱子");
        // The 60-minute tab lists it; ten of them fill page 1, and an empty page 2 adds nothing and asks nothing.
        for (int i = 0; i < 9; i++) {
            publish(a, "帮我搬箱子" + i, 1, 10, 30);
        }
        pickTab(help, 0, "60分钟");
        ListView list = view(help, R.id.lsTransact);
        // Nine more orders make ten, which fill page 1 of the wrapped adapter.
        assertEquals(10, ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount());
        assertNull(dialog(help, "random"));
        // Asking for page 2 directly returns nothing new: the count stays 10 and neither the
        // random dialog nor the empty mark appears.
        help.onLoadMore();
        app.run(1000);
        assertEquals(10, ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount());
        assertNull(dialog(help, "random"));
        assertEquals(View.GONE, view(help, R.id.noHistory).getVisibility());
        // A row opens the order.
        list.performItemClick(null, list.getHeaderViewsCount() + 9, 0);
        OrderDetailsActivity details = app.waitFor(OrderDetailsActivity.class, 3000);
        app.run(1000);
        shows(details, "帮我搬箱子");
    }

    @Test
    public void tradingHallByStateAndSearchByKeywordWithHistory() {
        String a = publisher();
        publish(a, "帮我搬箱子", 1, 10, 5);
        publish(a, "帮我买咖啡", 1, 10, 5);
        IndexActivity index = signedIn("13800000001", "secret1", "小明");
        index.findViewById(R.id.layout_title_right).performClick();
        TransactActivity hall = app.waitFor(TransactActivity.class, 5000);
        app.run(1000);
        // First the finished orders: none yet.
        assertEquals(View.VISIBLE, view(hall, R.id.noHistory).getVisibility());
        // Tab 1 switches from finished orders to 已发布, which lists both published orders.
        pickTab(hall, 1, "已发布");
        shows(hall, "帮我搬箱子", "帮我买咖啡");

        click(hall, R.id.layout_title_right);
        TransactSearchActivity search = app.waitFor(TransactSearchActivity.class, 3000);
        // With no keyword typed, the search only shows a toast and lists nothing.
        search.keywordSearch(null);
        app.run(500);
        assertEquals("请输入搜索关键字", lastToast());
        assertFalse(texts(search).contains("帮我搬箱子"));
        type(search, R.id.etKeyword, "咖啡");
        search.keywordSearch(null);
        app.run(1000);
        shows(search, "帮我买咖啡");
        assertFalse(texts(search).contains("帮我搬箱子"));
        // The keyword is kept: the next search offers it and a tap puts it back.
        app.back();
        click(app.top(TransactActivity.class), R.id.layout_title_right);
        search = app.waitFor(TransactSearchActivity.class, 3000);
        ListView history = view(search, R.id.lsSearch);
        // The kept keyword is the history list's first item, and tapping it fills the keyword
        // field.
        assertEquals("咖啡", history.getAdapter().getItem(0));
        history.performItemClick(null, 0, 0);
        assertEquals("咖啡", ((TextView) view(search, R.id.etKeyword)).getText().toString());
    }

    @Test
    public void aLoadMoreThatFailsIsAskedAgainOnEachOrderList() {
        String a = publisher();
        // Eleven orders are one more than the page of ten, so each list needs a second page for
        // the last one.
        for (int i = 0; i < 11; i++) {
            publish(a, "帮我搬箱子" + i, 1, 10, 5);
        }
        signedIn("13800000001", "secret1", "小明");
        PreferencesHelper.setHelpOrderFirstOpen(context, false);
        loadMoreFailsThenAll(open(HelpOrdersActivity.class, null));
        TransactActivity hall = open(TransactActivity.class, null);
        pickTab(hall, 1, "已发布");
        loadMoreFailsThenAll(hall);
        TransactSearchActivity search = open(TransactSearchActivity.class, null);
        type(search, R.id.etKeyword, "帮我");
        // The search screen is run for a keyword before the shared check, so its list has results
        // to page.
        act(() -> search.keywordSearch(null));
        loadMoreFailsThenAll(search);
    }

    /** The list shows page 1 (10 orders); a tap on "more" fails with the network down, the next one brings the 11th. */
    private void loadMoreFailsThenAll(Activity screen) {
        app.run(1000);
        ListView list = view(screen, R.id.lsTransact);
        HeaderViewListAdapter rows = (HeaderViewListAdapter) list.getAdapter();
        assertEquals(10, rows.getWrappedAdapter().getCount());
        String server = System.getProperty("helpeach.server");
        System.setProperty("helpeach.server", "http://127.0.0.1:9");
        try {
            // The load-more footer is the last row of the header adapter. A view is built for it
            // and its footer content is clicked while the server points at an unused port.
            rows.getView(rows.getCount() - 1, null, list).findViewById(R.id.xlistview_footer_content).performClick();
            app.run(1000);
        } finally {
            System.setProperty("helpeach.server", server);
        }
        // With the server restored, the same footer tap loads the eleventh order, so the failed
        // request did not stop further loading.
        rows.getView(rows.getCount() - 1, null, list).findViewById(R.id.xlistview_footer_content).performClick();
        app.run(1000);
        assertEquals(11, rows.getWrappedAdapter().getCount());
    }

    @Test
    public void orderDetailsCommentsRepliesComplaintsAndARefusedGrab() {
        String a = publisher();
        String id = publish(a, "帮我搬箱子", 1, 10, 5);
        api("/api/v1/order/comment", "access_token", a, "order_id", id, "content", "谁来帮帮我");
        signedIn("13800000001", "secret1", "小明");
        OrderDetailsActivity details = open(OrderDetailsActivity.class, new Intent().putExtra("order_id", id));
        app.run(1000);
        shows(details, "帮我搬箱子", "小红", "开始抢单");
        ListView list = view(details, R.id.listView);
        ListAdapter comments = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        assertTrue(AppRunner.texts(comments.getView(0, null, list), new ArrayList<String>()).contains("谁来帮帮我"));
        // A sensitive comment is refused; a plain one and a reply go to the server.
        type(details, R.id.etComment, "赌博");
        click(details, R.id.btnComment);
        assertEquals(context.getString(R.string.input_error_sensitive), lastToast());
        type(details, R.id.etComment, "我来帮你");
        click(details, R.id.btnComment);
        app.run(500);
        assertEquals("发表成功", lastToast());
        // The new comment adds a row at once, making two.
        assertEquals(2, comments.getCount());
        comments.getView(1, null, list).findViewById(R.id.tvReply).performClick();
        type(details, R.id.etComment, "马上到");
        click(details, R.id.btnComment);
        app.run(500);
        // The reply is checked on the server. The entry at index 1 is the publisher's first
        // comment, and its reply list holds the reply.
        JsonObject c = api("/api/v1/order/comments", "access_token", a, "order_id", id).getAsJsonObject("data");
        JsonObject replied = c.getAsJsonArray("comment_lists").get(1).getAsJsonObject();
        assertEquals("谁来帮帮我", replied.get("content").getAsString());
        assertTrue(replied.get("reply_lists").toString().contains("马上到"));
        // Someone else takes the order first: the server refuses this grab.
        backend.addUser("13700000001", "secret1", "小刚");
        // Another user takes the order first, so this grab is refused and the confirm dialog shows
        // the refusal.
        api("/api/v1/orders/grab", "access_token", token("13700000001", "secret1"), "order_id", id);
        click(details, R.id.btnEnter);
        assertEquals("订单已被抢", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.confirm_txt)).getText());
        // After 2.5 s the details screen is still on top and the order still has only the one
        // follower.
        app.run(2500);
        assertEquals(details, app.top());
        assertEquals(1, order(a, id).getAsJsonArray("followers").size());
        // A complaint about the order.
        click(details, R.id.layout_title_right);
        ComplainActivity complain = app.waitFor(ComplainActivity.class, 3000);
        type(complain, R.id.etContent, "发布者态度不好");
        complain.submitOnClick(null);
        app.run(800);
        assertEquals("投诉已提交", lastToast());
        app.waitFor(OrderDetailsActivity.class, 2000);
    }

    @Test
    public void grabNavigateAndCancelTheTask() {
        String a = publisher();
        // The order needs two helpers, so the first grab leaves the team one short.
        String id = publish(a, "帮我搬箱子", 2, 10, 5);
        signedIn("13800000001", "secret1", "小明");
        OrderDetailsActivity details = open(OrderDetailsActivity.class, new Intent().putExtra("order_id", id));
        app.run(1000);
        click(details, R.id.btnEnter);
        HelpGuideActivity guide = app.waitFor(HelpGuideActivity.class, 5000);
        app.run(1000);
        shows(guide, "还差1人");
        // The second helper completes the team: the push starts the navigation to the order's place.
        backend.addUser("13700000001", "secret1", "小刚");
        String c = token("13700000001", "secret1");
        // The second helper's grab completes the team, and the resulting push opens the
        // navigation.
        api("/api/v1/orders/grab", "access_token", c, "order_id", id);
        app.waitFor(MapGuideActivity.class, 5000);
        app.back();
        guide = app.waitFor(HelpGuideActivity.class, 2000);
        // Under way, "cancel" asks the others; the user backs out.
        click(guide, R.id.layout_title_right);
        app.run(500);
        // While the team is complete, cancel shows the tip dialog, and its left button backs out.
        assertEquals(context.getString(R.string.cancel_order_tip), dialogText(guide, "dialog"));
        clickDialog(guide, "dialog", R.id.dialog_left);
        // The other helper leaves, the order waits again: now "cancel" withdraws at once.
        api("/api/v1/order/delete", "access_token", c, "order_id", id);
        app.run(1000);
        click(guide, R.id.layout_title_right);
        app.run(500);
        assertEquals("确认取消任务?", dialogText(guide, "dialog"));
        clickDialog(guide, "dialog", R.id.dialog_right);
        app.run(1000);
        assertTrue(guide.isFinishing() || guide.isDestroyed());
        assertFalse(app.top() instanceof OrderDetailsActivity);
        assertEquals(0, order(a, id).getAsJsonArray("followers").size());
    }

    @Test
    public void helpersTaskAsksToFinishThenRatesThePublisher() {
        String a = publisher();
        String id = publish(a, "帮我搬箱子", 1, 0, 5);
        signedIn("13800000001", "secret1", "小明");
        // The latest message id before the grab. The loop waits up to 10 s for it to change, which
        // marks the push as handled.
        String seen = PreferencesHelper.getMaxMsgId(context);
        api("/api/v1/orders/grab", "access_token", BaseApplication.getAccessToken(context), "order_id", id);
        // The push that the team is complete comes before the user opens the task.
        long end = System.currentTimeMillis() + 10000;
        while (seen.equals(PreferencesHelper.getMaxMsgId(context)) && System.currentTimeMillis() < end) {
            app.run(100);
        }
        app.run(300);
        // The team is complete: the guide goes straight on to the navigation.
        app.launch(new Intent(context, HelpGuideActivity.class).putExtra("orderId", id));
        app.waitFor(MapGuideActivity.class, 5000);
        app.back();
        HelpGuideActivity guide = app.waitFor(HelpGuideActivity.class, 2000);
        click(guide, R.id.receiver_avator);
        HelpSenderActivity sender = app.waitFor(HelpSenderActivity.class, 3000);
        app.run(800);
        shows(sender, "帮我搬箱子", "小红");
        // Call the publisher (the dialer, outside the app) and chat with him.
        view(sender, R.id.phone).performClick();
        // The dial intent is only peeked, leaving it in the queue; the phone number is the
        // publisher's.
        Intent dial = shadowOf(AppRunner.app()).peekNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13900000001", dial.getDataString());
        click(sender, R.id.tts);
        app.waitFor(ChatActivity.class, 3000);
        app.back();
        sender = app.waitFor(HelpSenderActivity.class, 2000);
        // The confirm button asks first; the right button sends the finish request, after which
        // the order's state reads "5".
        click(sender, R.id.confirm_btn);
        clickDialog(sender, "dialog", R.id.dialog_right);
        OrderDetailsActivity details = app.waitFor(OrderDetailsActivity.class, 3000);
        app.run(800);
        assertEquals("5", order(a, id).get("state").getAsString());
        // The publisher agrees: the push shows the finished order, and the helper rates the publisher.
        api("/api/v1/order/reply_apply", "access_token", a, "order_id", id, "result", "1");
        app.run(1500);
        details = app.top(OrderDetailsActivity.class);
        shows(details, "评价发布者");
        click(details, R.id.btnEnter);
        PublishCommentActivity rate = app.waitFor(PublishCommentActivity.class, 3000);
        ((RatingBar) view(rate, R.id.ratingBar)).setRating(4);
        type(rate, R.id.etComment, "赌博");
        click(rate, R.id.layout_title_right);
        // A text with a sensitive word is refused before sending; the clean one is saved on the
        // follower as be_evaluation_content.
        assertEquals("您输入的文字描述包含敏感词汇", lastToast());
        type(rate, R.id.etComment, "人很好");
        click(rate, R.id.layout_title_right);
        details = app.waitFor(OrderDetailsActivity.class, 3000);
        app.run(800);
        JsonObject f = order(a, id).getAsJsonArray("followers").get(0).getAsJsonObject();
        assertEquals("人很好", f.get("be_evaluation_content").getAsString());
        assertFalse(texts(details).contains("评价发布者"));
    }

    @Test
    public void thePublishersCancelRequestMovesTheHelpersTaskOnAndTheHelperRefuses() {
        String a = publisher();
        String id = publish(a, "帮我搬箱子", 1, 0, 5);
        signedIn("13800000001", "secret1", "小明");
        // The signed-in user grabs the order through the API with the app's own token.
        api("/api/v1/orders/grab", "access_token", BaseApplication.getAccessToken(context), "order_id", id);
        open(HelpSenderActivity.class, new Intent().putExtra("orderId", id));
        app.run(800);
        // The publisher's apply with type 1 reaches the helper and brings up order details showing
        // the respond area.
        api("/api/v1/order/apply", "access_token", a, "order_id", id, "type", "1");
        OrderDetailsActivity details = app.waitFor(OrderDetailsActivity.class, 5000);
        app.run(1000);
        assertEquals(View.VISIBLE, view(details, R.id.layout_respond).getVisibility());
        // The right button refuses: the order's state reads "4" and the first responder's result
        // is false.
        click(details, R.id.btnRight);
        app.run(800);
        JsonObject o = order(a, id);
        assertEquals("4", o.get("state").getAsString());
        assertFalse(o.getAsJsonArray("responders").get(0).getAsJsonObject().get("result").getAsBoolean());
        shows(app.top(), "不同意取消任务");
    }
}
