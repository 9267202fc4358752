/*
 * Drives the profile screens of the app under test end to end: each test signs in, reaches a
 * screen through taps or its click handlers, changes something, then checks both the texts the
 * screen shows and the profile the server stores, fetched over the API. The field me holds the
 * profile screen that myProfile opens, and it is reassigned when that screen is recreated, so
 * headSource and later assertions act on the current instance. Editors are saved with their
 * title's right button, after which the profile screen must be on top again. Some tests first
 * prepare data directly through the API or the backend before any screen opens.
 */
package com.tallanor.helpeach.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.tallanor.helpeach.AppTest;
import com.tallanor.helpeach.BaseApplication;
import com.tallanor.helpeach.R;
import com.tallanor.helpeach.dialog.LabelEditDialog;
import com.tallanor.helpeach.model.Topics;
import com.tallanor.helpeach.start.AppRunner;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

/** My profile and its editors, the head picture, another user's profile and my circle. */
public class ProfileJobsTest extends AppTest {

    /**
     * Set only by myProfile and by the recreate in the gallery test; headSource reads it, so
     * myProfile must run before headSource.
     */
    private UserCenterActivity me;

    /** Signs in and opens my profile from the drawer, as the user does. */
    private UserCenterActivity myProfile() {
        IndexActivity index = signedIn("13800000001", "secret1", "小明");
        click(index, R.id.personal_info_container);
        me = app.waitFor(UserCenterActivity.class, 5000);
        app.run(500);
        return me;
    }

    /** Saves an editor with its title's right button and waits for the profile to reload. */
    private void save(Activity editor) {
        click(editor, R.id.layout_title_right);
        // The returned screen is not kept: later checks read me, so each editor is expected to
        // return to that same profile instance.
        app.waitFor(UserCenterActivity.class, 5000);
        app.run(500);
    }

    /** The server's profile of the signed-in user. */
    private JsonObject serverProfile() {
        // Uses the token the app stored at sign-in, so it reads the profile of the user signed in
        // through the screens.
        return api("/api/v1/user/get_user_info", "access_token", BaseApplication.getAccessToken(context))
                .getAsJsonObject("data");
    }

    /** Taps a source in the head picture popup. */
    private void headSource(int id) {
        // The popup is looked up as the latest popup window of the whole app, so the source button
        // is found in the popup that headerClick just showed.
        me.headerClick(view(me, R.id.civ_portrait));
        shadowOf(AppRunner.app()).getLatestPopupWindow().getContentView().findViewById(id).performClick();
    }

    private void addLabel(UserLabelEditActivity editor, String text) {
        // The label dialog is a plain fragment, so it is found through getFragmentManager under
        // the tag "edit", not through the support manager.
        editor.onAddClick(null);
        app.run(300);
        LabelEditDialog dialog = (LabelEditDialog) editor.getFragmentManager().findFragmentByTag("edit");
        dialog.getInput().setText(text);
        dialog.getView().findViewById(R.id.sure_button).performClick();
        app.run(300);
    }

    private static void assertShows(Activity screen, String... texts) {
        // The failure message lists every text on screen; containsAll ignores order and extra
        // texts.
        assertTrue(texts(screen).toString(), texts(screen).containsAll(Arrays.asList(texts)));
    }

    @Test
    public void myProfileShowsTheServersInfo() {
        IndexActivity index = signedIn("13800000001", "secret1", "小明");
        // Set before opening the profile: a stored "12.5" must be shown with two decimals, as
        // "12.50元".
        backend.setBalance("13800000001", "12.5");
        // Sex "2" is expected to show as "女" and group_id "2" as "社区邻里圈" in the assertion below.
        api("/api/v1/user", "access_token", BaseApplication.getAccessToken(context), "sex", "2",
                "signature", "乐于助人", "group_id", "2",
                "label", Collections.singletonList(Collections.singletonMap("label_content", "跑腿")));
        click(index, R.id.personal_info_container);
        UserCenterActivity profile = app.waitFor(UserCenterActivity.class, 5000);
        app.run(500);
        assertShows(profile, "小明", "当前活动积分 0", "北京市", "女", "乐于助人", "12.50元", "社区邻里圈", "跑腿");
    }

    @Test
    public void nicknameSexAndSignatureAreSavedAndShown() {
        myProfile().nickNameClick(null);
        UserNicknameEditActivity nick = app.waitFor(UserNicknameEditActivity.class, 5000);
        type(nick, R.id.etNickname, "大明");
        save(nick);
        me.sexClick(null);
        UserSexEditActivity sex = app.waitFor(UserSexEditActivity.class, 5000);
        click(sex, R.id.toggleButton); // a new user's sex is secret: turn that off first
        click(sex, R.id.tvWoman);
        save(sex);
        me.signatureClick(null);
        UserSignatureEditActivity sig = app.waitFor(UserSignatureEditActivity.class, 5000);
        type(sig, R.id.etSignature, "助人为乐");
        save(sig);
        assertShows(me, "大明", "女", "助人为乐");
        // The "女" picked on screen is stored as "2", the same value the first test sends to get
        // "女" shown.
        assertEquals("2", serverProfile().get("sex").getAsString());
    }

    @Test
    public void labelsAreAddedRemovedAndSaved() {
        myProfile().labelClick(null);
        UserLabelEditActivity labels = app.waitFor(UserLabelEditActivity.class, 5000);
        addLabel(labels, "跑腿");
        addLabel(labels, "摄影");
        // The first label is the first child of the first row inside lineaLables; tapping it
        // removes 跑腿 before the save.
        TextView first = (TextView) ((ViewGroup) ((ViewGroup) view(labels, R.id.lineaLables)).getChildAt(0)).getChildAt(0);
        assertEquals("跑腿", first.getText().toString());
        first.performClick();
        save(labels);
        assertShows(me, "摄影");
        // Only 摄影 survives the save, so the removed label must not appear anywhere on the profile.
        assertFalse(texts(me).contains("跑腿"));
    }

    @Test
    public void emptyOrSensitiveNicknameAndLabelAreRefused() {
        myProfile().nickNameClick(null);
        UserNicknameEditActivity nick = app.waitFor(UserNicknameEditActivity.class, 5000);
        // Only spaces count as an empty nickname and get the empty-nickname toast.
        type(nick, R.id.etNickname, "  ");
        click(nick, R.id.layout_title_right);
        assertEquals(context.getString(R.string.input_error_nickname_null), lastToast());
        type(nick, R.id.etNickname, "赌博大王");
        click(nick, R.id.layout_title_right);
        assertEquals("您输入的文字描述包含敏感词汇", lastToast());
        // Neither refused save leaves the editor; app.back then returns to the profile held in me.
        assertSame(nick, app.top());
        app.back();
        me.labelClick(null);
        UserLabelEditActivity labels = app.waitFor(UserLabelEditActivity.class, 5000);
        addLabel(labels, "");
        assertEquals(context.getString(R.string.input_error_label_null), lastToast());
        addLabel(labels, "诈骗");
        assertEquals("您输入的文字描述包含敏感词汇", lastToast());
        // Neither refused label was added, so the counter still reads 0 out of the limit of 10.
        assertEquals("标签 0/10", ((TextView) view(labels, R.id.tvLabelAmount)).getText().toString());
        // The refused edits never reach the server: the nickname is still the one used at sign-in.
        assertEquals("小明", serverProfile().get("nickname").getAsString());
    }

    @Test
    public void presetHeadPictureIsSavedAndANewVisitStartsAtTheFirst() {
        myProfile();
        HeadPictureSelectActivity pick;
        synchronized (backend) { // a slow server: Save tapped before the pictures have come saves nothing
            headSource(R.id.btnHead);
            pick = app.waitFor(HeadPictureSelectActivity.class, 5000);
            click(pick, R.id.layout_title_right);
        }
        // The Save tapped inside the block left the picker open.
        assertSame(pick, app.top());
        app.run(500);
        ((GridView) view(pick, R.id.gvWomann)).performItemClick(null, 1, 0);
        save(pick);
        // Grid position 1 is the second woman picture, stored as avatar_f_2.
        assertTrue(serverProfile().get("headimgurl").getAsString().endsWith("/files/avatar_f_2.png"));
        // a second visit shows the first man picture ticked, and Save stores that one
        headSource(R.id.btnHead);
        pick = app.waitFor(HeadPictureSelectActivity.class, 5000);
        app.run(500);
        // On the second visit Save is tapped with no pick, and the first man picture (avatar_m_1)
        // is what gets stored.
        save(pick);
        assertTrue(serverProfile().get("headimgurl").getAsString().endsWith("/files/avatar_m_1.png"));
    }

    @Test
    public void photoFromTheGalleryIsUploadedAsTheHeadPictureThoughTheScreenTurnsDuringTheCrop() throws Exception {
        myProfile();
        File picked = new File(context.getCacheDir(), "picked.jpg");
        // A known text is written so the upload can be compared byte for byte when it is fetched
        // back from the server.
        Files.write(picked.toPath(), "a picked photo".getBytes("UTF-8"));
        headSource(R.id.btnPhoto);
        // the gallery and the crop are outside the app: their results come back as the system hands them
        ShadowActivity.IntentForResult gallery = shadowOf(me).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
        // The gallery's result carries the picked file's URI, and the screen must answer it by
        // starting the crop on that same URI.
        shadowOf(me).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        ShadowActivity.IntentForResult crop = shadowOf(me).getNextStartedActivityForResult();
        assertEquals(Uri.fromFile(picked), crop.intent.getData());
        // The crop's output file is named by its EXTRA_OUTPUT URI; no crop app runs, so the test
        // fills that file with the picked bytes itself.
        File output = new File(((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        output.getParentFile().mkdirs();
        Files.copy(picked.toPath(), output.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        Bitmap cropped = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
        me = (UserCenterActivity) app.recreate(); // the recreated screen takes the crop's result
        app.run(500);
        // The crop result goes to the recreated instance under the request code the first instance
        // used.
        shadowOf(me).callOnActivityResult(crop.requestCode, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
        // assertSame: the portrait must show the very bitmap returned in the "data" extra.
        assertSame(cropped, ((BitmapDrawable) ((ImageView) view(me, R.id.civ_portrait)).getDrawable()).getBitmap());
        // Polls at most 50 times with 100 ms runs, about 5 s, for the upload toast.
        for (int i = 0; i < 50 && !"上传头像成功".equals(lastToast()); i++) {
            app.run(100);
        }
        assertEquals("上传头像成功", lastToast());
        String url = serverProfile().get("headimgurl").getAsString();
        // The stored URL must serve the text written earlier, so the uploaded file carries the
        // picked photo's content.
        try (InputStream in = new URL(url).openStream()) {
            assertEquals("a picked photo", new String(in.readAllBytes(), "UTF-8"));
        }
    }

    @Test
    public void anotherUsersProfileOpensFromACommentRow() {
        backend.addUser("13800000002", "secret2", "小红");
        String hers = token("13800000002", "secret2");
        api("/api/v1/user", "access_token", hers, "sex", "2", "signature", "有事找我",
                "label", Collections.singletonList(Collections.singletonMap("label_content", "搬家")));
        // 小红's comment on topic 2 gives that topic a comment row whose head opens her profile.
        api("/api/v1/topic/comment", "access_token", hers, "topic_id", "2", "content", "我也是");
        IndexActivity index = signedIn("13800000001", "secret1", "小明");
        click(index, R.id.title_container);
        TopicActivity topics = app.waitFor(TopicActivity.class, 5000);
        app.run(500);
        ListView list = view(topics, R.id.lsTopic);
        // Rows that are not Topics are skipped; only the row whose topic id is "2" is clicked.
        for (int i = 0; i < list.getCount(); i++) {
            Object row = list.getItemAtPosition(i);
            if (row instanceof Topics && ((Topics) row).getTopic_id().equals("2")) {
                list.performItemClick(null, i, 0);
            }
        }
        TopicDetailsActivity topic = app.waitFor(TopicDetailsActivity.class, 5000);
        app.run(500);
        ListView comments = view(topic, R.id.listView);
        // The row is built from the adapter rather than from laid-out children; skipping the
        // header views makes it the first comment, hers.
        View row = comments.getAdapter().getView(comments.getHeaderViewsCount(), null, comments);
        row.findViewById(R.id.civHeader).performClick();
        UserCenterOtherActivity her = app.waitFor(UserCenterOtherActivity.class, 5000);
        app.run(500);
        assertShows(her, "小红", "女", "有事找我", "搬家");
    }

    @Test
    public void myCircleIsPickedAndSaved() {
        myProfile().quanClick(null);
        MyCircleActivity circle = app.waitFor(MyCircleActivity.class, 5000);
        app.run(500);
        ((ListView) view(circle, R.id.lsMyCircle)).performItemClick(null, 2, 0);
        save(circle);
        // List position 2 is the third circle, 写字楼互助圈, which the server stores as group_id "3".
        assertShows(me, "写字楼互助圈");
        assertEquals("3", serverProfile().get("group_id").getAsString());
    }
}
