/*
 * Shows the first-run guide as text pages in a ViewPager, one page per string resource in PAGES.
 * The start button is visible only while the last page is selected. Pressing it stores that the
 * app has been opened, then finishes with RESULT_OK.
 */
package com.tallanor.helpeach.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tallanor.helpeach.PreferencesHelper;
import com.tallanor.helpeach.R;

/**
 * 首次启动的引导页。最后一页的按钮记下已打开过，并以 RESULT_OK 回到 LoadingActivity；
 * 返回键则是 RESULT_CANCELED，LoadingActivity 随之结束。
 */
public class GuideActivity extends BaseActivity {

    /**
     * The array order is the page order, and its last entry decides where the start button
     * appears, through PAGES.length - 1.
     */
    private static final int[] PAGES = {R.string.screen_guide_page1, R.string.screen_guide_page2,
            R.string.screen_guide_page3};

    private View btnStart;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        btnStart = findViewById(R.id.btnStart);
        ViewPager pager = (ViewPager) findViewById(R.id.guide_pager);
        pager.setAdapter(new GuideAdapter());
        pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // With three pages, position 2 shows the button and positions 0 and 1 hide it.
                // This runs only when the page changes, so before the first swipe the button keeps
                // its state from the layout.
                btnStart.setVisibility(position == PAGES.length - 1 ? View.VISIBLE : View.GONE);
            }
        });
    }

    public void startOnClick(View v) {
        // The flag is written before setResult and finish, so it is stored whenever this screen
        // returns RESULT_OK.
        PreferencesHelper.setFirstOpen(this, false);
        setResult(Activity.RESULT_OK);
        finish();
    }

    private class GuideAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return PAGES.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page is the TextView itself, which instantiateItem also returns as the key, so
            // identity comparison is enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            TextView page = new TextView(GuideActivity.this);
            page.setGravity(Gravity.CENTER);
            page.setTextSize(20);
            page.setText(PAGES[position]);
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view that instantiateItem added, so pages leave the container when the
            // pager drops them.
            container.removeView((View) object);
        }
    }
}
