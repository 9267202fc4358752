/*
 * Shows the user's order history in four swipeable tabs, covering either the orders they published
 * or those they responded to, as chosen by the "publish" int extra (1 means published).
 * SectionsPagerAdapter builds one PublishHistoryFagment per page and passes it the page index and
 * that same flag. tabLinearLayout holds the tab labels, whose colour follows the current page. Tab
 * taps move the pager and recolour, swipes recolour through the indicator's page-change listener,
 * and the flag also selects the title and the ad slot id.
 */
package com.tallanor.helpeach.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tallanor.helpeach.R;
import com.tallanor.helpeach.fragment.AdFragment;
import com.tallanor.helpeach.fragment.PublishHistoryFagment;
import com.tallanor.helpeach.widget.UnderlinePageIndicator;

public class PublishHistoryActivity extends BaseTitleActivity {
	/**
	 * 1 for published history and any other value for response history; read from the "publish"
	 * extra and passed to every page fragment.
	 */
	private int history;
	/**
	 * The {@link android.support.v4.view.PagerAdapter} that will provide
	 * fragments for each of the sections. We use a
	 * {@link FragmentPagerAdapter} derivative, which will keep every
	 * loaded fragment in memory. If this becomes too memory intensive, it
	 * may be best to switch to a
	 * {@link android.support.v4.app.FragmentStatePagerAdapter}.
	 */
	SectionsPagerAdapter mSectionsPagerAdapter;

	/**
	 * The {@link ViewPager} that will host the section contents.
	 */
	ViewPager mViewPager;
	UnderlinePageIndicator mPagerTabStrip;
	public LayoutInflater inflater;
	private LinearLayout mLinearLayout;


	private TextView tvPublish, tvProgress, tvFinish, tvCancle;

	public static final String TAB_PUBLISH = "tab_publish";
	public static final String TAB_PROGRESS = "tab_progress";
	public static final String TAB_FINISH = "tab_finish";
	public static final String TAB_CANCLE = "tab_cancle";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publish_history);

		history = getIntent().getExtras().getInt("publish");
		initView();
		addAdView();
	}

	/**
	 * 添加广告界面
	 */
	private void addAdView() {
		AdFragment adFragment = new AdFragment();
		Bundle arguments = new Bundle();
		// The ad slot id follows the same flag, so the two history screens can show different ads.
		if (history == 1) {
			//我的发布
			arguments.putString("AD_ID", "publish_history");
		} else {
			//我的响应
			arguments.putString("AD_ID", "response_history");
		}
		adFragment.setArguments(arguments);
		getFragmentManager().beginTransaction().add(R.id.layout_ad_content, adFragment).commit();
	}

	private void initView() {
		if (history == 1) {
			initTitleBar(getString(R.string.publish_history), null, R.drawable.btn_back_selector, null, NO_RES_ID);
		} else {
			initTitleBar(getString(R.string.response_history), null, R.drawable.btn_back_selector, null, NO_RES_ID);
		}
		mViewPager = (ViewPager) findViewById(R.id.pager);
		mPagerTabStrip = (UnderlinePageIndicator) findViewById(R.id.indicator);
		mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
		// Set up the ViewPager with the sections adapter.
		mViewPager.setAdapter(mSectionsPagerAdapter);
		// With four pages, a limit of 4 keeps all three other pages alive, so switching tabs does
		// not rebuild their fragments.
		mViewPager.setOffscreenPageLimit(4);
		mSectionsPagerAdapter.notifyDataSetChanged();

		// The indicator is bound to the pager, and the page-change callbacks below are registered
		// on the indicator.
		mPagerTabStrip.setViewPager(mViewPager);

		mLinearLayout = (LinearLayout) findViewById(R.id.tabLinearLayout);
		// Only mLinearLayout is needed here, so the first tab can be coloured before the label
		// views are looked up.
		setIndicatorViewSelected(0);

		tvPublish = (TextView) findViewById(R.id.tvPublish);
		tvProgress = (TextView) findViewById(R.id.tvProgress);
		tvFinish = (TextView) findViewById(R.id.tvFinish);
		tvCancle = (TextView) findViewById(R.id.tvCancle);

		// 当页面切换时改变标签文字颜色
		mPagerTabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				setIndicatorViewSelected(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

		setIndicatorViewSelected(0);

		// Each label sets the pager page and recolours directly. Its index must match its child
		// position in tabLinearLayout: publish 0, progress 1, finish 2, cancel 3.
		tvPublish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mViewPager.setCurrentItem(0);
				setIndicatorViewSelected(0);
			}
		});
		tvProgress.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mViewPager.setCurrentItem(1);
				setIndicatorViewSelected(1);
			}
		});
		tvFinish.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mViewPager.setCurrentItem(2);
				setIndicatorViewSelected(2);
			}
		});
		tvCancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mViewPager.setCurrentItem(3);
				setIndicatorViewSelected(3);
			}
		});

	}

	/**
	 * Colours the child at pos blue and every other child black. Each child of tabLinearLayout
	 * must be a TextView or the cast fails, and a pos outside the child range leaves every tab
	 * black.
	 */
	private void setIndicatorViewSelected(int pos) {
		for (int i = 0; i < mLinearLayout.getChildCount(); i++) {
			if (i == pos) {
				TextView tv = (TextView) mLinearLayout.getChildAt(i);
				tv.setTextColor(getResources().getColor(R.color.txt_blue));
			} else {
				TextView tv = (TextView) mLinearLayout.getChildAt(i);
				tv.setTextColor(getResources().getColor(R.color.black_000000));
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	public class SectionsPagerAdapter extends FragmentPagerAdapter {

		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {

			// FragmentPagerAdapter calls getItem only when no fragment exists yet for a position,
			// so these arguments are fixed at creation: "no" is the tab index and "history" the
			// publish/response flag.
			Fragment fragment = new PublishHistoryFagment();
			Bundle args = new Bundle();
			args.putInt("no", position);
			args.putInt("history", history);
			fragment.setArguments(args);

			return fragment;

		}

		@Override
		public int getCount() {
			// Must match the four tab labels and the indices used by the click handlers.
			return 4;
		}

	}

	@Override
	protected void titleLeftButtonEvent() {
		// The left title button just closes the screen, and the right one does nothing.
		finish();
	}

	@Override
	protected void titleRightButtonEvent() {

	}


}
