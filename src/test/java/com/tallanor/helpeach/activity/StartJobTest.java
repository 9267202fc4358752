package com.tallanor.helpeach.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tallanor.helpeach.AppTest;
import com.tallanor.helpeach.PreferencesHelper;
import com.tallanor.helpeach.R;

import org.junit.Test;

/** The start: splash, first-run guide and data, then the login screen or, with a saved login, the main screen. */
public class StartJobTest extends AppTest {

    @Test
    public void firstRunShowsTheGuideThenTheLoginScreen() {
        launch();
        GuideActivity guide = app.waitFor(GuideActivity.class, 10000);
        guide.startOnClick(view(guide, R.id.btnStart));
        app.waitFor(LoginActivity.class, 20000);
        assertTrue(!PreferencesHelper.getCityVersion(context).isEmpty());
        assertEquals("131", PreferencesHelper.getCityCode(context));
    }

    @Test
    public void savedLoginOpensTheMainScreen() {
        signedIn("13800000001", "secret1", "小明");
    }
}
