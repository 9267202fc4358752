package com.tallanor.helpeach;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.tallanor.helpeach.activity.IndexActivity;
import com.tallanor.helpeach.backend.Backend;
import com.tallanor.helpeach.database.DatabaseHelper;
import com.tallanor.helpeach.database.dao.ChatMessageDao;
import com.tallanor.helpeach.database.dao.CityDao;
import com.tallanor.helpeach.database.dao.QuestionMessageDao;
import com.tallanor.helpeach.database.dao.SearchHistoryDao;
import com.tallanor.helpeach.database.dao.SearchQuestionHistoryDao;
import com.tallanor.helpeach.database.dao.SensitiveWordsDao;
import com.tallanor.helpeach.network.NetworkClient;
import com.tallanor.helpeach.start.AppRunner;
import com.tallanor.helpeach.start.AppStart;
import com.tallanor.helpeach.utils.ExitAppUtils;
import com.tallanor.helpeach.utils.SensitivewordFilter;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Base of the job tests: the app runs in its host as a user runs it, against the backend stand-in,
 * with the device located in Beijing (an open city of the stand-in).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected static final Backend backend = Backend.shared().pointAppHere();

    /** Process-wide singletons of the app, which outlive one test's Application. */
    private static final Class<?>[] SINGLETONS = {DatabaseHelper.class, CityDao.class, ChatMessageDao.class,
            SensitiveWordsDao.class, SearchHistoryDao.class, SearchQuestionHistoryDao.class,
            QuestionMessageDao.class, NetworkClient.class, BaseApplication.class, SensitivewordFilter.class,
            ExitAppUtils.class};

    protected AppRunner app;
    protected Context context;

    @Before
    public void startHost() throws Exception {
        // Each test gets a new Application, but statics survive, so singletons are nulled to be
        // rebuilt for it. Final fields and primitives are left alone: null can't be set on them
        // this way.
        for (Class<?> type : SINGLETONS) {
            for (Field field : type.getDeclaredFields()) {
                int m = field.getModifiers();
                if (Modifier.isStatic(m) && !Modifier.isFinal(m) && !field.getType().isPrimitive()) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        backend.reset();
        AppStart.locateDevice(39.9042, 116.4074, "北京市", "131");
        context = AppRunner.app();
        // the reset also cleared the storage paths (RECORDER_PATH...) this test's Application set: set them again
        java.lang.reflect.Method initPath = BaseApplication.class.getDeclaredMethod("initPath");
        initPath.setAccessible(true);
        initPath.invoke(context);
        // A null stream means tests print no screens.
        app = new AppRunner(null);
    }

    @After
    public void stopHost() {
        app.shutdown();
    }

    /** The launcher activity, started as the home screen starts it. */
    protected Activity launch() {
        return app.launch(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
    }

    /** Starts one of the app's screens with the given intent extras, as the screen before it would. */
    protected <T extends Activity> T open(Class<T> type, Intent extras) {
        // A given Intent is reused and gets its class set, so the caller's Intent is changed.
        Intent intent = extras == null ? new Intent() : extras;
        intent.setClass(context, type);
        app.launch(intent);
        return app.top(type);
    }

    /** A registered user who signs in: the saved login makes the splash log in and open the main screen. */
    protected IndexActivity signedIn(String phone, String password, String nickname) {
        backend.addUser(phone, password, nickname);
        // Skipping the guide and saving the login sends the splash screen straight to logging in.
        PreferencesHelper.setFirstOpen(context, false);
        PreferencesHelper.saveLoginInfo(context, phone, password);
        launch();
        // This fails if the main screen is not on top within 20 s.
        return app.waitFor(IndexActivity.class, 20000);
    }

    /** Another user's request to the backend stand-in, as the app sends it (POST of a JSON body). */
    protected static JsonObject api(String path, Object... keysAndValues) {
        Map<String, Object> body = new LinkedHashMap<>();
        // Arguments come in key/value pairs. An odd count or a non-String key throws, and
        // LinkedHashMap keeps the order given.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            body.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(backend.httpBase() + path).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = c.getOutputStream()) {
                out.write(new Gson().toJson(body).getBytes(StandardCharsets.UTF_8));
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // For an error status getInputStream throws, which surfaces as the AssertionError
            // below.
            try (InputStream in = c.getInputStream()) {
                in.transferTo(bytes);
            }
            return new Gson().fromJson(bytes.toString(StandardCharsets.UTF_8), JsonObject.class);
        } catch (java.io.IOException e) {
            throw new AssertionError("backend stand-in: " + path, e);
        }
    }

    /** Logs a user in through the API and returns its access token. */
    protected static String token(String phone, String password) {
        JsonObject resp = api("/users/sign_in.json", "phone", phone, "password",
                com.tallanor.helpeach.utils.MD5.MD5(password));
        // A reply without data or access_token throws here.
        return resp.getAsJsonObject("data").get("access_token").getAsString();
    }

    /** Checks that a web screen loaded a page of the backend stand-in, and that the stand-in answers it with 200. */
    protected static void assertLoadsServedPage(Activity page) throws java.io.IOException {
        String url = org.robolectric.Shadows.shadowOf((android.webkit.WebView) view(page, R.id.webView)).getLastLoadedUrl();
        // The URL is the failure message, so a mismatch shows what was loaded.
        org.junit.Assert.assertTrue(url, url.startsWith(backend.httpBase() + "/"));
        org.junit.Assert.assertEquals(200, ((HttpURLConnection) new URL(url).openConnection()).getResponseCode());
    }

    @SuppressWarnings("unchecked")
    protected static <V extends View> V view(Activity activity, int id) {
        View v = activity.findViewById(id);
        // The failure message names the missing view by its resource entry name.
        assertNotNull("no view " + activity.getResources().getResourceEntryName(id), v);
        return (V) v;
    }

    protected void type(Activity activity, int id, String text) {
        ((TextView) view(activity, id)).setText(text);
    }

    /** Taps a view and lets the app answer. */
    protected void click(Activity activity, int id) {
        view(activity, id).performClick();
        app.run(300);
    }

    /** Taps the OK (right) button of the dialog shown under the given tag, and lets the app answer. */
    protected void confirm(android.support.v4.app.FragmentActivity activity, String tag) {
        android.support.v4.app.Fragment dialog = activity.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull("no dialog " + tag, dialog);
        dialog.getView().findViewById(R.id.dialog_right).performClick();
        app.run(300);
    }

    /** Runs a screen's android:onClick handler (e.g. {@code act(() -> login.loginOnClick(null))}) and lets the app answer. */
    protected void act(Runnable handler) {
        handler.run();
        app.run(300);
    }

    /** Lets the app run until the given toast shows (e.g. the server's answer), or fails after 5 s. */
    protected void waitToast(String expected) {
        long end = System.currentTimeMillis() + 5000;
        // This polls every 100 ms. The latest toast is compared, so an identical one shown earlier
        // passes at once.
        while (!expected.equals(lastToast()) && System.currentTimeMillis() < end) {
            app.run(100);
        }
        org.junit.Assert.assertEquals(expected, lastToast());
    }

    /** Types a phone and password on the login screen and taps its login button. */
    protected void logIn(final com.tallanor.helpeach.activity.LoginActivity login, String phone, String password) {
        type(login, R.id.etUserName, phone);
        type(login, R.id.etPassword, password);
        // The handler is called with a null view, as in act's example.
        act(() -> login.loginOnClick(null));
    }

    protected static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The texts a screen shows. */
    protected static List<String> texts(Activity activity) {
        return AppRunner.texts(activity.getWindow().getDecorView(), new java.util.ArrayList<String>());
    }
}
