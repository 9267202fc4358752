/*
 * Exercises the publisher's side of help orders: the app under test is driven through the home
 * map, the publish form, waiting, the task, rating and history, while the helper 小红 acts only
 * through API calls made with her own token. publisherAndHelper fills the helper field that grab
 * and order use, so any test calling those must call it first. publish creates orders directly
 * over the API with the app's stored token, and data asserts a status of 200 on each response
 * before handing back its data object. Each test then checks screen texts, toasts and the server's
 * order fields.
 */
package com.tallanor.helpeach.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.iflytek.cloud.ui.RecognizerDialog;
import com.tallanor.helpeach.AppTest;
import com.tallanor.helpeach.BaseApplication;
import com.tallanor.helpeach.R;
import com.tallanor.helpeach.fragment.LocalFragment;
import com.tallanor.helpeach.fragment.SerPlaceFragment;
import com.tallanor.helpeach.start.AppStart;
import com.tallanor.helpeach.widget.wheelview.WheelView;

import org.junit.Test;

/** The publisher's jobs: the home map, publishing a help order, waiting, the task, rating, history. */
public class PublishJobsTest extends AppTest {

    private static final String PHONE = "13800000001", PASSWORD = "secret1";

    /**
     * The helper's token; it stays null unless publisherAndHelper ran.
     */
    private String helper;

    /** The publisher signed in on the map, and a helper (小红) signed in through the API. */
    private void publisherAndHelper() {
        signedIn(PHONE, PASSWORD, "小明");
        backend.addUser("13800000002", "secret2", "小红");
        helper = token("13800000002", "secret2");
    }

    /** An order published as the app publishes it (the signed-in user's token). */
    private String publish(String fee, String number) {
        // Places the order at 39.904,116.407, the location the map shows after sign-in, with fee
        // and helper count passed as strings.
        return data(api("/api/v1/order", "access_token", BaseApplication.getAccessToken(context),
                "content", "请帮我把两箱书搬到楼下，谢谢大家", "lat", "39.904", "lng", "116.407", "city_code", "131",
                "fee", fee, "number", number)).get("order_id").getAsString();
    }

    private void grab(String orderId) {
        data(api("/api/v1/orders/grab", "access_token", helper, "order_id", orderId, "lat", "39.905", "lng", "116.408"));
    }

    private JsonObject order(String orderId) {
        // Reads the order with the helper's token.
        return data(api("/api/v1/order/info", "access_token", helper, "order_id", orderId));
    }

    private static JsonObject data(JsonObject resp) {
        // The failure message is the whole response, so a refused call shows the server's answer.
        assertEquals(resp.toString(), 200, resp.get("status").getAsInt());
        return resp.getAsJsonObject("data");
    }

    /** Taps a button of the dialog (support DialogFragment) the screen shows under the tag; its message. */
    private String tapDialog(Activity activity, String tag, int buttonId) {
        DialogFragment dialog = (DialogFragment) ((FragmentActivity) activity).getSupportFragmentManager()
                .findFragmentByTag(tag);
        // The message is read before the click, since the tapped button may close the dialog.
        String message = ((TextView) dialog.getView().findViewById(R.id.dialog_message)).getText().toString();
        dialog.getView().findViewById(buttonId).performClick();
        app.run(500);
        return message;
    }

    private void waitForText(Activity activity, String text) {
        // Polls at most 100 times with 100 ms runs, about 10 s, then fails listing every text on
        // screen.
        for (int i = 0; i < 100 && !texts(activity).contains(text); i++) {
            app.run(100);
        }
        assertTrue(texts(activity).toString(), texts(activity).contains(text));
    }

    @Test
    public void homeMapFindsAPlaceAndAsksForHelpThere() throws Exception {
        IndexActivity index = signedIn(PHONE, PASSWORD, "小明");
        // The home map shows the city name followed by latitude and longitude, each to three
        // decimals.
        waitForText(index, "北京市纬度39.904 经度116.407");
        click(index, R.id.address_name_container);
        Fragment search = index.getSupportFragmentManager().findFragmentById(R.id.content_container);
        assertTrue(search instanceof SerPlaceFragment);
        // typed quickly: the suggestions for "国" arrive while those for "国贸" are asked for
        ((EditText) search.getView().findViewById(R.id.input_txt)).setText("国");
        ((EditText) search.getView().findViewById(R.id.input_txt)).setText("国贸");
        app.run(1000);
        ListView list = (ListView) search.getView().findViewById(R.id.data_list);
        assertTrue(texts(index).toString(), texts(index).contains("国贸路"));
        // Position 1 is clicked with child 1 as its view, the row expected to hold 国贸路.
        list.performItemClick(list.getChildAt(1), 1, 0);
        app.run(1500);
        // Choosing a suggestion swaps the search fragment back to the map's LocalFragment.
        assertTrue(index.getSupportFragmentManager().findFragmentById(R.id.content_container) instanceof LocalFragment);
        waitForText(index, "国贸路");
        click(index, R.id.help_me);
        tapDialog(index, "version_dialog", R.id.dialog_right);
        HelpDetailActivity detail = app.waitFor(HelpDetailActivity.class, 5000);
        assertEquals("国贸路", detail.getIntent().getStringExtra("name"));
        // The chosen place reaches the publish form as "latitude,longitude".
        assertEquals("39.907,116.408", detail.getIntent().getStringExtra("location"));
        click(detail, R.id.tv_tip);
        assertLoadsServedPage(app.waitFor(CommonWebViewActivity.class, 5000));
    }

    @Test
    public void helpIsRefusedAtAPlaceOutsideTheSelectedCity() {
        IndexActivity index = signedIn(PHONE, PASSWORD, "小明");
        // Moves the device to Shanghai, city code "289", while the selected city stays the one
        // from sign-in.
        AppStart.locateDevice(31.2304, 121.4737, "上海市", "289");
        app.run(3500);
        click(index, R.id.move_to_local);
        // The coordinates are rounded to three decimals: 31.2304 shows as 31.230 and 121.4737 as
        // 121.474.
        waitForText(index, "上海市纬度31.230 经度121.474");
        click(index, R.id.help_me);
        tapDialog(index, "version_dialog", R.id.dialog_right);
        // The help request is refused with a toast and the map stays on top.
        assertEquals("需求位置不在当前所选城市", lastToast());
        assertTrue(app.top() instanceof IndexActivity);
    }

    @Test
    public void publishingAnOrderWaitsForHelpersThenShowsThem() {
        publisherAndHelper();
        Intent place = new Intent().putExtra("location", "39.904,116.407").putExtra("name", "地点一")
                .putExtra("info", "北京市某路1号");
        HelpDetailActivity detail = open(HelpDetailActivity.class, place);
        type(detail, R.id.help_description, "请帮我把两箱书搬到楼下，");
        // two dictations, the first one heard in two segments: each segment is kept once
        RecognizerDialog.setNextPhrase("今天下午", "三点之前");
        // Each dictation appends its text once, giving the content checked below.
        click(detail, R.id.tts);
        RecognizerDialog.setNextPhrase("就可以");
        click(detail, R.id.tts);
        click(detail, R.id.help_person_number_container);
        ((WheelView) view(detail, R.id.wheelview_person)).setCurrentItem(1);
        // Wheel item 1 is expected to mean 2 helpers, as checked against the order's number.
        click(detail, R.id.btn_complete);
        click(detail, R.id.help_per_pay_container);
        ((WheelView) view(detail, R.id.wheelview_fee)).setCurrentItem(5);
        // Wheel item 5 is expected to mean a fee of 5, as checked against the order's fee.
        click(detail, R.id.btn_complete);
        click(detail, R.id.confirm_btn);
        HelpWaitingActivity waiting = app.waitFor(HelpWaitingActivity.class, 5000);
        String orderId = waiting.getIntent().getStringExtra("orderId");
        JsonObject order = order(orderId);
        assertEquals("请帮我把两箱书搬到楼下，今天下午三点之前就可以", order.get("content").getAsString());
        assertEquals("2", order.get("number").getAsString());
        assertEquals("5", order.get("fee").getAsString());
        assertEquals("地点一", order.get("address_name").getAsString());

        app.run(1500);
        // The helper grabs only after the waiting screen has run for 1.5 s; that screen must then
        // move on to the task screen for the same order.
        grab(orderId);
        HelperActivity task = app.waitFor(HelperActivity.class, 8000);
        assertEquals(orderId, task.getIntent().getStringExtra("id"));
        waitForText(task, "小红");
    }

    @Test
    public void anEmptyOrSensitiveDescriptionIsNotPublished() {
        signedIn(PHONE, PASSWORD, "小明");
        HelpDetailActivity detail = open(HelpDetailActivity.class,
                new Intent().putExtra("location", "39.904,116.407").putExtra("name", "地点一").putExtra("info", "某路"));
        // With no description the form is refused before the sensitive-word check is reached.
        click(detail, R.id.confirm_btn);
        assertEquals("请输入描述文字", lastToast());
        type(detail, R.id.help_description, "谁能帮我买点毒品回来，今天晚上就要");
        click(detail, R.id.confirm_btn);
        assertEquals("您输入的文字描述包含敏感词汇", lastToast());
        app.run(1000);
        assertTrue(app.top() instanceof HelpDetailActivity);
        // A history count of "0" shows that neither refused attempt created an order.
        assertEquals("0", data(api("/api/v1/order/history", "access_token", BaseApplication.getAccessToken(context),
                "type", "1")).get("total_count").getAsString());
    }

    @Test
    public void publisherConfirmsCompletionAndPaysInCash() {
        publisherAndHelper();
        String orderId = publish("5", "1");
        grab(orderId);
        HelperActivity task = open(HelperActivity.class, new Intent().putExtra("id", orderId));
        waitForText(task, "小红");
        click(task, R.id.confirm_btn);
        tapDialog(task, "dialog", R.id.dialog_right);
        // The second dialog, under the same tag, states the amount: fee 5 for one helper gives
        // "付款金额5元", and its left button pays in cash.
        assertEquals("付款金额5元", tapDialog(task, "dialog", R.id.dialog_left));
        app.waitFor(OrderDetailsActivity.class, 5000);
        assertEquals("支付成功", lastToast());
        JsonObject paid = data(api("/api/v1/order/pay_query", "access_token", BaseApplication.getAccessToken(context),
                "order_id", orderId, "pay_type", "1"));
        assertEquals(1, paid.get("pay_status").getAsInt());
        assertEquals("1", paid.get("pay_type").getAsString());
        // After the cash payment the order's state is "6".
        assertEquals("6", order(orderId).get("state").getAsString());
    }

    @Test
    public void publisherRefusesAHelpersCancelRequestAndCancelsAnUnstartedOrder() {
        publisherAndHelper();
        String orderId = publish("0", "1");
        grab(orderId);
        open(HelperActivity.class, new Intent().putExtra("id", orderId));
        app.run(1500);
        // The helper asks to cancel with apply type "1"; the publisher's details screen must then
        // show the request.
        data(api("/api/v1/order/apply", "access_token", helper, "order_id", orderId, "type", "1"));
        OrderDetailsActivity details = app.waitFor(OrderDetailsActivity.class, 8000);
        waitForText(details, "小红发起了取消任务，是否同意");
        click(details, R.id.btnRight);
        waitForText(details, "不同意取消任务");
        // Refusing keeps the order in state "4".
        assertEquals("4", order(orderId).get("state").getAsString());

        String other = publish("0", "2");
        grab(other);
        HelperActivity task = open(HelperActivity.class, new Intent().putExtra("id", other));
        // The second order, for two helpers, is cancelled from the task screen; the server then
        // reports state "2".
        click(task, R.id.cancel_task);
        tapDialog(task, "dialog", R.id.dialog_right);
        waitForText(app.waitFor(OrderDetailsActivity.class, 5000), "已取消");
        assertEquals("2", order(other).get("state").getAsString());
    }

    @Test
    public void publisherRatesTheHelpersAfterCompletion() {
        publisherAndHelper();
        String orderId = publish("5", "1");
        grab(orderId);
        // Paying over the API finishes the order, so its details offer the rating button.
        data(api("/api/v1/order/pay", "access_token", BaseApplication.getAccessToken(context),
                "order_id", orderId, "pay_type", "1"));
        OrderDetailsActivity details = open(OrderDetailsActivity.class, new Intent().putExtra("order_id", orderId));
        waitForText(details, "评价响应者");
        click(details, R.id.btnEnter);
        ResponseCommentActivity rating = app.waitFor(ResponseCommentActivity.class, 5000);
        ((RatingBar) view(rating, R.id.ratingBar)).setRating(4);
        click(rating, R.id.layout_title_right);
        app.run(1000);
        // A rating without text is refused and the rating screen stays on top.
        assertEquals("请填写评价内容", lastToast());
        assertTrue(app.top() == rating);
        type(rating, R.id.etComment, "很准时，谢谢");
        click(rating, R.id.layout_title_right);
        app.waitFor(OrderDetailsActivity.class, 5000);
        assertEquals("评价响应人成功", lastToast());
        // The first follower of the order carries the score and the text just saved.
        JsonObject follower = order(orderId).getAsJsonArray("followers").get(0).getAsJsonObject();
        assertEquals("4", follower.get("evaluation_score").getAsString());
        assertEquals("很准时，谢谢", follower.get("evaluation_content").getAsString());
    }

    @Test
    public void historyPagesMyPublishedOrdersAndDeletesOne() {
        IndexActivity index = signedIn(PHONE, PASSWORD, "小明");
        // Eleven orders, one more than a page of ten, so the history needs a second page.
        for (int i = 0; i < 11; i++) {
            publish("0", "1");
        }
        click(index, R.id.ser_history_container);
        PublishHistoryActivity history = app.waitFor(PublishHistoryActivity.class, 5000);
        app.run(1500);
        // The pager's first page is found by the tag FragmentPagerAdapter gives it,
        // "android:switcher:" plus the pager id and ":0".
        Fragment page = history.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":0");
        ListView list = (ListView) page.getView().findViewById(R.id.lsPublishHistory);
        // The adapter count includes two rows that are not orders, so a count of 12 means 10
        // orders.
        assertEquals(10, list.getAdapter().getCount() - 2);
        // Tapping the list footer loads the next page, adding the eleventh order.
        page.getView().findViewById(R.id.xlistview_footer_content).performClick();
        app.run(1500);
        assertEquals(11, list.getAdapter().getCount() - 2);
        // Child 1 is the first order row after the header; its long click opens the "delete"
        // dialog, whose left button confirms.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, 0);
        app.run(300);
        tapDialog(history, "delete", R.id.dialog_left);
        app.run(1000);
        assertEquals("订单删除成功", lastToast());
        assertEquals(10, list.getAdapter().getCount() - 2);
        // The server's count of state "1" orders drops to 10 as well.
        assertEquals("10", data(api("/api/v1/order/history", "access_token", BaseApplication.getAccessToken(context),
                "type", "1", "state", "1")).get("total_count").getAsString());
    }
}
