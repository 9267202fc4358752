package com.tallanor.helpeach.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.tallanor.helpeach.AppTest;
import com.tallanor.helpeach.BaseApplication;
import com.tallanor.helpeach.R;
import com.tallanor.helpeach.dialog.PayDialog;
import com.tallanor.helpeach.start.AppRunner;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.time.Duration;

import org.junit.Test;

/** Paying the helpers: the publisher agrees to the finish request and pays online through the billing stand-ins. */
public class PayJobsTest extends AppTest {

    /**
     * Both unpaid answers must leave pay_status at 0 and keep the pay screen on top. Only a paid
     * WeChat answer followed by markPaid moves the app to the finished order.
     */
    @Test
    public void publisherPaysOnlineOnlyWhenTheBillingServiceSaysPaid() {
        signedIn("13800000001", "secret1", "小明");
        String mine = BaseApplication.getAccessToken(context);
        String id = HelpJobsTest.publish(mine, "帮我搬箱子", 1, 10, 5);
        backend.addUser("13900000001", "secret1", "小红");
        String helper = token("13900000001", "secret1");
        api("/api/v1/orders/grab", "access_token", helper, "order_id", id);
        api("/api/v1/order/apply", "access_token", helper, "order_id", id, "type", "2");
        OrderDetailsActivity details = open(OrderDetailsActivity.class, new Intent().putExtra("order_id", id));
        app.run(1000);
        // Agreeing to finish a paid order asks for the payment first.
        click(details, R.id.btnLeft);
        PayDialog dialog = (PayDialog) details.getSupportFragmentManager().findFragmentByTag("pay_dialog");
        dialog.getView().findViewById(R.id.dialog_right).performClick();
        PayActivity pay = app.waitFor(PayActivity.class, 3000);
        app.run(1000);
        HelpJobsTest.shows(pay, "帮我搬箱子", "10.00元");
        // Alipay and WeChat answer unpaid: the screen says so and stays.
        click(pay, R.id.tvAlipay);
        app.run(1000);
        assertEquals("支付失败", lastToast());
        click(pay, R.id.tvWeixinPay);
        app.run(500);
        assertEquals("微信取消支付", lastToast());
        assertEquals(pay, app.top());
        // Two unpaid answers from two channels still leave the server at 0, so nothing was
        // recorded on the way.
        assertEquals(0, payStatus(mine, id));
        // WeChat answers paid and the billing service tells the server: the app moves on to the finished order.
        WXAPIFactory.answerNextPaid();
        view(pay, R.id.tvWeixinPay).performClick();
        long end = System.currentTimeMillis() + 5000;
        // Idles the main looper in 40 ms steps until the app starts another screen, or for at most
        // 5 s. markPaid runs only after that, so the server learns of the payment after the app
        // has acted on WeChat's answer.
        while (shadowOf(AppRunner.app()).peekNextStartedActivity() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
        }
        backend.markPaid(id);
        details = app.waitFor(OrderDetailsActivity.class, 5000);
        app.run(1000);
        assertEquals(1, payStatus(mine, id));
        HelpJobsTest.shows(details, "已完成", "评价响应者");
        // The helper's balance receives the full 10.00 the pay screen showed.
        assertEquals("10.00", backend.balance("13900000001"));
    }

    /**
     * Queries with pay_type "4". The tests read 0 as unpaid and 1 as paid.
     */
    static int payStatus(String token, String id) {
        JsonObject r = api("/api/v1/order/pay_query", "access_token", token, "order_id", id, "pay_type", "4");
        return r.getAsJsonObject("data").get("pay_status").getAsInt();
    }
}
