/*
 * Drives the ad banner of the topic screens on a signed-in session. On the topic board a ViewPager
 * shows three ads, moves on one page per timer tick, and opens the tapped ad's page in the web
 * view screen. The topic details screen gets no ads, so its frame is hidden and the pager has no
 * adapter. Page indexes are compared modulo 3 because the pager's pages cycle through the three
 * ads, and index 99 is valid.
 */
package com.tallanor.helpeach.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.tallanor.helpeach.AppTest;
import com.tallanor.helpeach.R;
import com.tallanor.helpeach.activity.CommonWebViewActivity;
import com.tallanor.helpeach.activity.TopicActivity;
import com.tallanor.helpeach.activity.TopicDetailsActivity;
import com.tallanor.helpeach.model.Topics;

import org.junit.Test;

/** The ad banner (AdFragment) of the topic screens: topic_hall has three ads, topic_detail none. */
public class AdFragmentTest extends AppTest {

    @Test
    public void theBannerPagesOnItsTimerAndOpensTheTappedAd() {
        signedIn("13800000001", "secret1", "小明");
        TopicActivity board = open(TopicActivity.class, null);
        app.run(1000);
        ViewPager banner = view(board, R.id.banner);
        assertEquals(View.VISIBLE, view(board, R.id.frame).getVisibility());
        assertEquals(3, ((ViewGroup) view(board, R.id.addLinear)).getChildCount());
        // Before any tick the shown page holds the first ad; 4.5 s of run time later one tick has
        // passed, so page % 3 is 1.
        assertEquals(0, banner.getCurrentItem() % 3);
        app.run(4500);
        assertEquals(1, banner.getCurrentItem() % 3);
        // The page the pager shows now, as its adapter makes it (Robolectric draws no scroll).
        ((View) banner.getAdapter().instantiateItem(banner, banner.getCurrentItem())).performClick();
        Intent page = app.waitFor(CommonWebViewActivity.class, 5000).getIntent();
        // Page index 1 modulo 3 opens ad_2, so index 0 is ad 1 and the URL is built on the
        // backend's HTTP base.
        assertEquals(backend.httpBase() + "/pages/ad_2", page.getStringExtra("url"));
    }

    @Test
    public void noAdsHideTheBannerAndTheLastPageLoopsToTheSameAd() {
        signedIn("13800000001", "secret1", "小明");
        Intent topic = new Intent().putExtra("topic", new Gson().fromJson(
                "{topic_id:'3',category_name:'话题',content:'c',comment_count:'0'}", Topics.class));
        TopicDetailsActivity details = open(TopicDetailsActivity.class, topic);
        app.run(1000);
        assertEquals(View.GONE, view(details, R.id.frame).getVisibility());
        // With no ads the adapter is never set, so the pager stays null-adapted as well as hidden.
        assertNull(((ViewPager) view(details, R.id.banner)).getAdapter());
        app.back();

        TopicActivity board = open(TopicActivity.class, null);
        app.run(1000);
        ViewPager banner = view(board, R.id.banner);
        // Jumping without animation to page 99 shows 99 % 3 = 0, the same ad as page 0.
        banner.setCurrentItem(99, false);
        assertEquals(99 % 3, banner.getCurrentItem() % 3);
        // the timer's tick from page 98 (ad 3) reaches the last page: it shows ad 1, the ad of page 99
        banner.setCurrentItem(98, false);
        app.run(4500);
        assertEquals(99 % 3, banner.getCurrentItem() % 3);
    }
}
