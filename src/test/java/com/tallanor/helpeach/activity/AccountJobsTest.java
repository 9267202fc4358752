/*
 * Drives the app's account flows from start to finish against the in-test backend. The flows are
 * the first run through the guide, a saved login whose located city is not offered, backing out of
 * the splash, login checks, registration and password reset by SMS code, the main screen's drawer,
 * and the prompt for an order already under way. Each test seeds state through PreferencesHelper,
 * the backend or its API before launch, then waits for the screen it expects and checks toasts,
 * views and saved preferences. loginScreen reaches the login screen as a returning user without a
 * saved login does. pick taps a city row by name in CitySelectActivity's list.
 */
package com.tallanor.helpeach.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.widget.ListView;
import android.widget.TextView;

import com.tallanor.helpeach.AppTest;
import com.tallanor.helpeach.PreferencesHelper;
import com.tallanor.helpeach.R;
import com.tallanor.helpeach.database.model.City;
import com.tallanor.helpeach.start.AppStart;

import java.util.List;

import org.junit.Test;

/** Start, city, log in, register, forgotten password and the main screen, run as a user runs them. */
public class AccountJobsTest extends AppTest {

    @Test
    public void firstRunShowsTheGuideThenTheLoginScreen() throws Exception {
        // the server's city list holds an entry with no name (so no pinyin): the other cities still load
        java.lang.reflect.Field store = backend.getClass().getDeclaredField("store");
        // The backend's private store field is read by reflection. The chain below reaches the
        // JSON the server answers from and appends the nameless city to the cities array of the
        // fourth province (index 3).
        store.setAccessible(true);
        java.lang.reflect.Field data = store.getType().getDeclaredField("data");
        data.setAccessible(true);
        com.google.gson.JsonObject nameless = new com.google.gson.JsonObject();
        nameless.addProperty("city_code", "999");
        nameless.addProperty("name", "");
        ((com.google.gson.JsonObject) data.get(store.get(backend))).getAsJsonArray("provinces").get(3)
                .getAsJsonObject().getAsJsonArray("cities").add(nameless);
        // Launch comes after the change, so the city download during start already carries the
        // nameless entry.
        launch();
        GuideActivity guide = app.waitFor(GuideActivity.class, 10000);
        guide.startOnClick(view(guide, R.id.btnStart));
        LoginActivity login = app.waitFor(LoginActivity.class, 20000);
        // Non-empty versions show that both the city list and the sensitive-word list were fetched
        // and recorded during the first start.
        assertTrue(!PreferencesHelper.getCityVersion(context).isEmpty());
        assertTrue(!PreferencesHelper.getSensitiveWordVersion(context).isEmpty());
        // Reaching the login screen within 20 s with Beijing saved (code 131) and shown in the
        // title shows the nameless entry did not stop the other cities from loading.
        assertEquals("131", PreferencesHelper.getCityCode(context));
        assertEquals("北京市", ((TextView) view(login, R.id.tv_title_left)).getText().toString());
    }

    @Test
    public void savedLoginLocatedNowhereOpenAsksForACityThenOpensTheMainScreen() {
        // The device is placed in a city (佛山市, 138) that the app does not offer, so the saved
        // login cannot go straight to the main screen and must first ask for a city.
        AppStart.locateDevice(23.02, 113.12, "佛山市", "138");
        backend.addUser("13800000001", "secret1", "小明");
        // With first open cleared the guide is skipped, and the saved login lets the app sign in
        // by itself after a city is chosen.
        PreferencesHelper.setFirstOpen(context, false);
        PreferencesHelper.saveLoginInfo(context, "13800000001", "secret1");
        launch();
        CitySelectActivity select = app.waitFor(CitySelectActivity.class, 20000);
        assertEquals("请选择城市", lastToast());
        List<String> shown = texts(select);
        // The letter headers B, G and S sit among the city names; the list of shown texts becomes
        // the failure message.
        assertTrue(shown.toString(), shown.containsAll(java.util.Arrays.asList("B", "北京市", "G", "广州市", "S", "上海市")));
        // The headers are visible on screen, but the adapter holds five entries.
        assertEquals(5, ((ListView) view(select, R.id.lvCity)).getAdapter().getCount());
        pick(select, "上海市");
        app.waitFor(IndexActivity.class, 10000);
        // Picking 上海市 both opens the main screen and saves its code, 289.
        assertEquals("289", PreferencesHelper.getCityCode(context));
    }

    @Test
    public void backOnTheSplashLeavesTheAppForGood() {
        // Both list versions are set as well, so the splash has nothing to download first.
        PreferencesHelper.setFirstOpen(context, false); // a returning user: the lists came on an earlier start
        PreferencesHelper.saveCityVersion(context, "1");
        PreferencesHelper.saveSensitiveWordVersion(context, "1");
        launch();
        app.back();
        // Three seconds of looper time let any delayed move to the next screen fire; a null top
        // activity means the app has no screen left.
        app.run(3000);
        assertNull(app.top());
    }

    @Test
    public void logInNeedsACityAWellFormedPhoneAndTheRightPassword() {
        AppStart.locateDevice(23.02, 113.12, "佛山市", "138");
        backend.addUser("13800000002", "secret2", "小红");
        final LoginActivity login = loginScreen();
        type(login, R.id.etUserName, "13800000002");
        type(login, R.id.etPassword, "secret2");
        // The click handler is called directly through act with a null view. The city check fails
        // first, even though the phone and password here are valid.
        act(() -> login.loginOnClick(null));
        assertEquals(context.getString(R.string.please_select_city), lastToast());

        // The title's left part opens city selection; picking 杭州市 returns to the same login
        // screen, which shows and saves it (179).
        click(login, R.id.layout_title_left);
        pick(app.waitFor(CitySelectActivity.class, 5000), "杭州市");
        app.waitFor(LoginActivity.class, 5000);
        assertEquals("杭州市", ((TextView) view(login, R.id.tv_title_left)).getText().toString());
        assertEquals("179", PreferencesHelper.getCityCode(context));

        // A ten-digit number is refused as a malformed phone. The toast is read at once with
        // lastToast, unlike the wrong password below, which is awaited with waitToast.
        type(login, R.id.etUserName, "1380000000");
        act(() -> login.loginOnClick(null));
        assertEquals(context.getString(R.string.input_error_msg_mobile), lastToast());
        type(login, R.id.etUserName, "13800000002");
        type(login, R.id.etPassword, "abc");
        act(() -> login.loginOnClick(null));
        assertEquals(context.getString(R.string.input_error_msg_password), lastToast());
        // A well-formed but wrong password gets past the local checks. The error comes back as a
        // toast and the login screen stays on top.
        type(login, R.id.etPassword, "wrong99");
        act(() -> login.loginOnClick(null));
        waitToast("密码错误");
        assertTrue(app.top() == login);

        type(login, R.id.etPassword, "secret2");
        act(() -> login.loginOnClick(null));
        app.waitFor(IndexActivity.class, 10000);
        assertEquals("13800000002", PreferencesHelper.getUsername(context));
        // The stored password is the MD5 of the typed one, as computed by the app's MD5 helper.
        assertEquals(com.tallanor.helpeach.utils.MD5.MD5("secret2"), PreferencesHelper.getPassword(context));
    }

    @Test
    public void registerWithTheSmsCodeThenLogIn() throws Exception {
        LoginActivity login = loginScreen();
        // The title's right part opens registration.
        click(login, R.id.layout_title_right);
        final RegisterActivity register = app.waitFor(RegisterActivity.class, 5000);
        // The agreement opens in the shared web view screen; its title text and the served page
        // are checked before going back.
        act(() -> register.readRuleOnClick(null));
        CommonWebViewActivity rule = app.waitFor(CommonWebViewActivity.class, 5000);
        assertTrue(texts(rule).contains(context.getString(R.string.user_service_agreement)));
        assertLoadsServedPage(rule);
        app.back();
        app.waitFor(RegisterActivity.class, 5000);

        type(register, R.id.etUserName, "13800000003");
        act(() -> register.getMsgOnClick(null));
        waitToast(context.getString(R.string.message_send_success));
        // The code is the one the backend last sent to this phone with "1" as the second argument.
        // The reset flow below asks with "2".
        type(register, R.id.etCode, backend.lastSmsCode("13800000003", "1"));
        type(register, R.id.etNickname, "小刚");
        type(register, R.id.etPassword, "secret3");
        // Refusals come in order: the confirmation must match, then the agreement box must be
        // ticked. Only the third call registers.
        type(register, R.id.etPasswordConfirm, "secret4");
        act(() -> register.registerOnclick(null));
        assertEquals(context.getString(R.string.input_error_msg_password_differ), lastToast());
        type(register, R.id.etPasswordConfirm, "secret3");
        act(() -> register.registerOnclick(null));
        assertEquals(context.getString(R.string.please_agree_user_service_rule), lastToast());
        click(register, R.id.cb_agree_rule);
        act(() -> register.registerOnclick(null));
        // Success returns to a login screen, so the variable is reassigned to the one now on top.
        login = app.waitFor(LoginActivity.class, 10000);
        assertEquals("注册成功", lastToast());

        logIn(login, "13800000003", "secret3");
        app.waitFor(IndexActivity.class, 10000);
    }

    @Test
    public void forgottenPasswordIsResetWithTheSmsCode() {
        backend.addUser("13800000004", "oldpass", "小李");
        LoginActivity login = loginScreen();
        act(() -> login.forgetPasswordOnClick(null));
        final VerifyMsgCodeActivity verify = app.waitFor(VerifyMsgCodeActivity.class, 5000);
        type(verify, R.id.etUserName, "13800000004");
        act(() -> verify.getMsgOnClick(null));
        waitToast(context.getString(R.string.message_send_success));
        String code = backend.lastSmsCode("13800000004", "2");
        // The wrong code is chosen to differ from the real one: 111111 if the sent code is 000000,
        // otherwise 000000.
        type(verify, R.id.etCode, code.equals("000000") ? "111111" : "000000");
        act(() -> verify.nextStepOnClick(null));
        waitToast("验证码错误");
        assertTrue(app.top() == verify);
        // The real code passes and moves on to the reset screen.
        type(verify, R.id.etCode, code);
        act(() -> verify.nextStepOnClick(null));
        final ResetPasswordActivity reset = app.waitFor(ResetPasswordActivity.class, 10000);
        type(reset, R.id.etPassword, "newpass");
        type(reset, R.id.etPasswordConfirm, "newpass");
        act(() -> reset.resetPasswordOnClick(null));
        app.waitFor(LoginActivity.class, 10000);
        assertEquals("密码修改成功", lastToast());

        // After the reset the old password is refused by the server and only the new one opens the
        // main screen.
        logIn(login, "13800000004", "oldpass");
        waitToast("密码错误");
        logIn(login, "13800000004", "newpass");
        app.waitFor(IndexActivity.class, 10000);
    }

    @Test
    public void mainScreenDrawerShowsTheUserAndLeadsToTheAreas() {
        IndexActivity index = signedIn("13800000005", "secret5", "小王");
        // The title bar belongs to the fragment in content_container, so its left button is found
        // through the fragment's own view.
        Fragment local = index.getSupportFragmentManager().findFragmentById(R.id.content_container);
        local.getView().findViewById(R.id.layout_title_left).performClick();
        app.run(300);
        assertTrue(((DrawerLayout) view(index, R.id.drawer_layout)).isDrawerOpen(Gravity.START));
        // The nickname fills in after the drawer opens, so the test polls in 100 ms steps for up
        // to 5 s before asserting.
        long end = System.currentTimeMillis() + 5000;
        while (!"小王".equals(((TextView) view(index, R.id.tvNickname)).getText().toString())
                && System.currentTimeMillis() < end) {
            app.run(100);
        }
        assertEquals("小王", ((TextView) view(index, R.id.tvNickname)).getText().toString());
        assertEquals("北京市", ((TextView) view(index, R.id.location_name)).getText().toString());

        // rows and areas are parallel arrays: the drawer row at index i must open the screen at
        // the same index.
        int[] rows = {R.id.personal_info_container, R.id.ser_history_container, R.id.order_center_container,
                R.id.title_container, R.id.question_container, R.id.account_security_container,
                R.id.setting_container, R.id.share_container, R.id.change_city_container};
        Class<?>[] areas = {UserCenterActivity.class, PublishHistoryActivity.class, TransactActivity.class,
                TopicActivity.class, com.tallanor.helpeach.activity.question.QuestionActivity.class,
                AccountSecurityActivity.class, SettingActivity.class, ShareAndRecommendActivity.class,
                CitySelectActivity.class};
        for (int i = 0; i < rows.length; i++) {
            click(index, rows[i]);
            app.waitFor(areas[i].asSubclass(android.app.Activity.class), 5000);
            // Every area but the last is closed with back. The city screen opened by the last row
            // stays open so a city can be picked from it.
            if (i < rows.length - 1) {
                app.back();
                app.waitFor(IndexActivity.class, 5000);
            }
        }
        pick(app.top(CitySelectActivity.class), "广州市");
        app.waitFor(IndexActivity.class, 5000);
        assertEquals("广州市", ((TextView) view(index, R.id.location_name)).getText().toString());
        // Picking 广州市 updates the drawer's location and saves code 257.
        assertEquals("257", PreferencesHelper.getCityCode(context));
    }

    @Test
    public void anOrderInProgressOffersToEnterTheTask() {
        backend.addUser("13800000006", "secret6", "小赵");
        // The order is created through the API before launch, so when the saved login signs in,
        // the user already has an order under way.
        String orderId = api("/api/v1/order", "access_token", token("13800000006", "secret6"), "content", "帮我取快递",
                "lat", "39.9042", "lng", "116.4074", "city_code", "131", "fee", "5", "number", "1")
                .getAsJsonObject("data").get("order_id").getAsString();
        PreferencesHelper.setFirstOpen(context, false);
        PreferencesHelper.saveLoginInfo(context, "13800000006", "secret6");
        launch();
        IndexActivity index = app.waitFor(IndexActivity.class, 20000);
        // The TaskDialog fragment appears some time after the main screen, so the test polls for
        // it for up to 5 s.
        long end = System.currentTimeMillis() + 5000;
        while (index.getSupportFragmentManager().findFragmentByTag("TaskDialog") == null
                && System.currentTimeMillis() < end) {
            app.run(100);
        }
        confirm(index, "TaskDialog");
        // Confirming the dialog opens the waiting screen for the same order, passed as the orderId
        // extra.
        HelpWaitingActivity waiting = app.waitFor(HelpWaitingActivity.class, 5000);
        assertEquals(orderId, waiting.getIntent().getStringExtra("orderId"));
    }

    /** The login screen as a returning user without a saved login reaches it: through the splash. */
    private LoginActivity loginScreen() {
        // No login is saved here, so after the splash the app stops at the login screen.
        PreferencesHelper.setFirstOpen(context, false);
        launch();
        return app.waitFor(LoginActivity.class, 20000);
    }

    private void pick(CitySelectActivity select, String name) {
        ListView list = view(select, R.id.lvCity);
        // Each adapter item is cast to City and compared by name. The first match is clicked with
        // a freshly built row view for its position, followed by 300 ms of looper time.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(((City) list.getAdapter().getItem(i)).getCityName())) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                app.run(300);
                return;
            }
        }
        // A name absent from the list fails the test instead of silently doing nothing.
        throw new AssertionError("no city " + name);
    }
}
