/*
 * Drives the settings-area screens end to end against the test backend. Each test signs in its own
 * phone number, reaches a screen through the main screen's drawer with fromMenu, and calls the
 * screen's click handlers inside act. Results are checked in three places: the views' text, the
 * toasts and dialogs, and the backend or stored preferences. Some checks call the API directly
 * rather than going through the screens. Using distinct phone numbers keeps the accounts of
 * different tests apart.
 */
package com.tallanor.helpeach.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Environment;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tallanor.helpeach.AppTest;
import com.tallanor.helpeach.BaseApplication;
import com.tallanor.helpeach.PreferencesHelper;
import com.tallanor.helpeach.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** Settings, about, robot, feedback, share and account security, reached from the main screen's drawer. */
public class SettingsJobsTest extends AppTest {

    @Test
    public void settingsChecksTheVersionClearsTheCacheAndLogsOut() throws Exception {
        IndexActivity index = signedIn("13800000011", "secret1", "小明");
        File cache = ImageLoader.getInstance().getDiskCache().getDirectory();
        // The disk cache is emptied and one 2048-byte file is written into it, so the size label
        // reads exactly 2K when settings opens. mkdirs makes sure the directory exists before the
        // write.
        ImageLoader.getInstance().clearDiskCache();
        cache.mkdirs();
        Files.write(new File(cache, "picture").toPath(), new byte[2048]);
        final SettingActivity settings = fromMenu(index, R.id.setting_container, SettingActivity.class);
        assertEquals("2K", ((TextView) view(settings, R.id.tvCache)).getText().toString());

        // This first check runs before the backend's version is raised, so the up-to-date toast is
        // expected.
        act(() -> settings.updateClick(null));
        waitToast("已是最新版本");
        // Raising the backend's version to 2 with a change note makes the next check offer an
        // update. The dialog's message is that note, then CRLF, then the upgrade prompt, as
        // asserted below.
        backend.setAppVersion(2, "新增分享");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED); // no card: the update fails, and says so
        act(() -> settings.updateClick(null));
        confirm(settings, "version_dialog");
        waitToast("下载更新失败");
        // After a failed download, the version dialog must be closed rather than left open.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        act(() -> settings.updateClick(null));
        assertEquals("新增分享\r\n是否升级?", dialogText(settings, "version_dialog"));
        confirm(settings, "version_dialog");
        // the package is kept where no other app can replace it before the install
        File apk = new File(context.getFilesDir(), "updata.apk");
        // The download runs after the dialog is confirmed. This loop runs the app's looper in 100
        // ms slices for up to five seconds, until the file has some content.
        long end = System.currentTimeMillis() + 5000;
        while (apk.length() == 0 && System.currentTimeMillis() < end) {
            app.run(100);
        }
        assertTrue(apk.length() > 0);
        // The package must not also appear at the root of external storage.
        assertFalse(new File(Environment.getExternalStorageDirectory(), "updata.apk").exists());

        // Clearing through the confirm dialog must empty the directory filled above and reset the
        // label to 0K.
        act(() -> settings.clearClick(null));
        confirm(settings, "clearCache");
        assertEquals("0K", ((TextView) view(settings, R.id.tvCache)).getText().toString());
        assertEquals(0, cache.list().length);

        // The token is read before logout because logout blanks it. The final API call replays it
        // and expects status 401, which shows that the server also ended the session.
        String token = PreferencesHelper.getAccessToken(context);
        act(() -> settings.exitClick(null));
        confirm(settings, "ExitDialog");
        // Logout ends on the login screen, with the stored username, token and user id all blank.
        app.waitFor(LoginActivity.class, 10000);
        assertEquals("", PreferencesHelper.getUsername(context));
        assertEquals("", BaseApplication.getAccessToken(context)); // the old session is gone too
        assertEquals("", BaseApplication.getUserId(context));
        assertEquals(401, api("/api/v1/user/get_user_info", "access_token", token).get("status").getAsInt());
    }

    @Test
    public void aboutShowsTheVersionTheAgreementAndRecordsTheRecommender() throws Exception {
        IndexActivity index = signedIn("13800000012", "secret2", "小红");
        final SettingActivity settings = fromMenu(index, R.id.setting_container, SettingActivity.class);
        act(() -> settings.aboutClick(null));
        final AboutActivity about = app.waitFor(AboutActivity.class, 5000);
        // The label is the version_name string resource followed directly by 1.0, with nothing
        // added between them.
        assertEquals(context.getString(R.string.version_name) + "1.0",
                ((TextView) view(about, R.id.tvVersion)).getText().toString());
        act(() -> about.protcolClick(null));
        CommonWebViewActivity agreement = app.waitFor(CommonWebViewActivity.class, 5000);
        assertTrue(texts(agreement).contains("用户协议"));
        assertLoadsServedPage(agreement);
        // Going back from the agreement must return to the about screen.
        app.back();
        app.waitFor(AboutActivity.class, 5000);

        act(() -> about.recommendClick(null));
        final RecommendActivity recommend = app.waitFor(RecommendActivity.class, 5000);
        // Three submissions cover the recommender rules in order. A seven-digit number fails the
        // local mobile check, whose toast is already there when read. The user's own number is
        // refused by the server. Any other valid number binds and returns to about.
        type(recommend, R.id.etPhone, "1390000");
        act(() -> recommend.submitOnClick(null));
        assertEquals(context.getString(R.string.input_error_msg_mobile), lastToast());
        type(recommend, R.id.etPhone, "13800000012");
        act(() -> recommend.submitOnClick(null));
        waitToast("不能推荐自己");
        type(recommend, R.id.etPhone, "13900000000");
        act(() -> recommend.submitOnClick(null));
        app.waitFor(AboutActivity.class, 5000);
        assertEquals("推荐人绑定成功", lastToast());
    }

    @Test
    public void robotAnswersThenFeedbackIsSent() {
        IndexActivity index = signedIn("13800000013", "secret3", "小刚");
        final SettingActivity settings = fromMenu(index, R.id.setting_container, SettingActivity.class);
        act(() -> settings.robotClick(null));
        final RobotActivity robot = app.waitFor(RobotActivity.class, 5000);
        // The question must bring back the answer text the backend holds for it. The ten-second
        // wait on the details screen leaves room for the round trip.
        type(robot, R.id.etQuestion, "怎么提现");
        act(() -> robot.askOnClick(null));
        final RobotDetailsActivity details = app.waitFor(RobotDetailsActivity.class, 10000);
        assertEquals("在我的钱包绑定银行卡后，输入金额即可提现，金额不能超过余额。",
                ((TextView) view(details, R.id.tvAnswer)).getText().toString());

        // Answering no leads to feedback. An empty submit is refused straight away. With content
        // and an email it is sent, and the screen goes back to the robot.
        act(() -> details.no(null));
        final FeedBackActivity feedback = app.waitFor(FeedBackActivity.class, 5000);
        act(() -> feedback.submitOnClick(null));
        assertEquals("请输入反馈内容", lastToast());
        type(feedback, R.id.etContent, "提现到账太慢");
        type(feedback, R.id.etEmail, "xg@example.com");
        act(() -> feedback.submitOnClick(null));
        app.waitFor(RobotActivity.class, 10000);
        assertEquals("感谢您的反馈", lastToast());
    }

    @Test
    public void shareShowsTheTextOfTheUsersInfo() {
        IndexActivity index = signedIn("13800000014", "secret4", "小李");
        ShareAndRecommendActivity share = fromMenu(index, R.id.share_container, ShareAndRecommendActivity.class);
        // The expected share text is taken from the user-info API rather than written as a
        // literal. The test only requires that it holds the user's phone and that the screen shows
        // it unchanged.
        JsonObject info = api("/api/v1/user/get_user_info", "access_token", PreferencesHelper.getAccessToken(context));
        String shared = info.getAsJsonObject("data").get("shared").getAsString();
        assertTrue(shared.contains("13800000014"));
        assertEquals(shared, ((TextView) view(share, R.id.tvShared)).getText().toString());
    }

    @Test
    public void changePasswordWithTheSmsCodeThenLogInAgain() {
        IndexActivity index = signedIn("13800000015", "secret5", "小王");
        AccountSecurityActivity security = fromMenu(index, R.id.account_security_container, AccountSecurityActivity.class);
        // The phone is masked as the first three digits, four stars and the last four: 13800000015
        // becomes 138****0015.
        assertEquals("138****0015", ((TextView) view(security, R.id.tvPhone)).getText().toString());
        click(security, R.id.relChangePssword);
        final ModifyPasswordActivity modify = app.waitFor(ModifyPasswordActivity.class, 5000);
        act(() -> modify.getMsgOnClick(null));
        waitToast(context.getString(R.string.message_send_success));
        // Codes are read from the backend by phone and a type string. Type 4 is the password
        // change here. The other tests use 2 and 3 for the phone change and 5 for binding a card.
        String code = backend.lastSmsCode("13800000015", "4");
        type(modify, R.id.etNewPassword, "newpass5");
        type(modify, R.id.etConfirmPassword, "newpass5");
        // The wrong code is whichever of 000000 and 111111 differs from the real one. The
        // wrong-code toast is therefore certain even if the real code happens to be 000000.
        type(modify, R.id.etMeaasge, code.equals("000000") ? "111111" : "000000");
        act(() -> modify.modifyPasswordOnclick(null));
        waitToast("验证码错误");
        type(modify, R.id.etMeaasge, code);
        act(() -> modify.modifyPasswordOnclick(null));
        // A successful change sends the user to the login screen with the stored username blank.
        LoginActivity login = app.waitFor(LoginActivity.class, 10000);
        assertEquals("修改密码成功", lastToast());
        assertEquals("", PreferencesHelper.getUsername(context));

        // The old password must now be refused and the new one accepted.
        logIn(login, "13800000015", "secret5");
        waitToast("密码错误");
        logIn(login, "13800000015", "newpass5");
        app.waitFor(IndexActivity.class, 10000);
    }

    @Test
    public void changePhoneWithBothCodesThenLogInWithTheNewPhone() {
        IndexActivity index = signedIn("13800000016", "secret6", "小赵");
        AccountSecurityActivity security = fromMenu(index, R.id.account_security_container, AccountSecurityActivity.class);
        click(security, R.id.relChangePhone);
        final ModifyOldPhoneActivity old = app.waitFor(ModifyOldPhoneActivity.class, 5000);
        act(() -> old.getMsgOnClick(null));
        waitToast(context.getString(R.string.message_send_success));
        // Two codes are needed in sequence. Type 2 confirms the old number, and only once it
        // passes does the new-phone screen appear and request type 3 for the new number.
        String code = backend.lastSmsCode("13800000016", "2");
        type(old, R.id.etMeaasge, code.equals("000000") ? "111111" : "000000");
        act(() -> old.nextOnclick(null));
        waitToast("验证码错误");
        type(old, R.id.etMeaasge, code);
        act(() -> old.nextOnclick(null));

        final ModifyPhoneActivity modify = app.waitFor(ModifyPhoneActivity.class, 10000);
        type(modify, R.id.etNewPhone, "13900000016");
        act(() -> modify.getMsgOnClick(null));
        waitToast(context.getString(R.string.message_send_success));
        type(modify, R.id.etMeaasge, backend.lastSmsCode("13900000016", "3"));
        act(() -> modify.nextOnclick(null));
        LoginActivity login = app.waitFor(LoginActivity.class, 10000);
        assertEquals("修改手机号成功", lastToast());

        // The password is unchanged, so the new number with the old password must reach the main
        // screen.
        logIn(login, "13900000016", "secret6");
        app.waitFor(IndexActivity.class, 10000);
    }

    /** Opens the drawer from the main screen's title and taps one of its rows. */
    private <T extends Activity> T fromMenu(IndexActivity index, int row, Class<T> screen) {
        // Clicking the left title button of the fragment in content_container opens the drawer.
        index.getSupportFragmentManager().findFragmentById(R.id.content_container).getView()
                .findViewById(R.id.layout_title_left).performClick();
        // Runs the looper in 100 ms slices for up to five seconds, until the drawer shows a
        // nickname. Only then is the row tapped and the target screen awaited.
        long end = System.currentTimeMillis() + 5000;
        while (((TextView) view(index, R.id.tvNickname)).getText().length() == 0 && System.currentTimeMillis() < end) {
            app.run(100);
        }
        click(index, row);
        return app.waitFor(screen, 5000);
    }

    /**
     * A dialog fragment must be attached under the tag; its dialog_message view is read.
     */
    private static String dialogText(android.support.v4.app.FragmentActivity activity, String tag) {
        return ((TextView) activity.getSupportFragmentManager().findFragmentByTag(tag).getView()
                .findViewById(R.id.dialog_message)).getText().toString();
    }
}
