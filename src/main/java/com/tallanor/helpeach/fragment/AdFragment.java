/*
 * Shows an auto-scrolling banner of ads fetched from the server for the page id passed in
 * ARG_AD_ID. onCreateView starts the request; on success the ads are stored and initView builds
 * one indicator per ad, binds BannerAdapter to the ViewPager and starts a timer. The adapter
 * reports 100 fake pages and maps each to an ad by position % adsSize, so the pager keeps looping.
 * The timer advances mBannerPosition unless a touch is in progress, onPageSelected keeps that
 * position and the indicators in step with swipes, and tapping an ad opens its url in
 * CommonWebViewActivity.
 */
package com.tallanor.helpeach.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.tallanor.helpeach.BaseApplication;
import com.tallanor.helpeach.R;
import com.tallanor.helpeach.activity.CommonWebViewActivity;
import com.tallanor.helpeach.model.Ads;
import com.tallanor.helpeach.network.CommonListener;
import com.tallanor.helpeach.network.CommonRequest;
import com.tallanor.helpeach.network.NetworkClient;
import com.tallanor.helpeach.network.req.AdsReq;
import com.tallanor.helpeach.network.req.BaseReq;
import com.tallanor.helpeach.network.resp.AdsResp;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class AdFragment extends Fragment {

	/**
	 * Argument key whose value is sent as the page id of the ads request.
	 */
	public static final String ARG_AD_ID = "AD_ID";
    private static final String TAG = "MainActivity";

	private String mAdId;

	/**
	 * BannerAdapter holds this same list, so clearing and refilling it in onSuccess changes what
	 * the adapter shows.
	 */
	private List<Ads> ads = new ArrayList<>();

	private ViewPager mBanner;
	private List<ImageView> mIndicators = new ArrayList<>();
	private BannerAdapter mBannerAdapter;
	private Timer mTimer = new Timer();
    private LinearLayout mIndicatorLayout;
	
	/**
	 * Current fake page, written by the timer task and by onPageSelected.
	 */
	private int mBannerPosition = 0;
	/**
	 * Page count the adapter reports; each page shows ad position % adsSize, e.g. with 3 ads page
	 * 7 shows ad 1.
	 */
	private final int FAKE_BANNER_SIZE = 100;
	/**
	 * Number of ads from the last successful load; 0 before any load and when the server sends
	 * none.
	 */
	private int adsSize = 0;
	private FrameLayout mFrameLayout;
	CommonRequest request;

    public AdFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mAdId = getArguments().getString(ARG_AD_ID);
        }
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ad, container, false);
        getAds(mAdId,view);
        return view;
    }
    
    
    /**
     * Set while a finger is down or moving on the banner; the timer task skips its step while it
     * is true.
     */
    private boolean mIsUserTouched = false;
    /**
     * Called on each successful ad load, once per view; it replaces the indicators of an earlier
     * view and starts this view's timer.
     */
    private void initView(View view) {
        mIndicatorLayout = (LinearLayout) view.findViewById(R.id.addLinear);
        mIndicators.clear();
        for (int i = 0; i < adsSize; i++) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            // Stops when the fragment was detached before the response arrived, since inflating
            // the indicator needs the activity.
            if(getActivity() == null){
                return ;
            }

            View view_ad = LayoutInflater.from(getActivity()).inflate(R.layout.layout_ads_imageview,null);
            ImageView imageView = (ImageView) view_ad.findViewById(R.id.indicator);
            view_ad.setLayoutParams(lp);
            mIndicatorLayout.addView(view_ad);
            mIndicators.add(imageView);
        }
        mBanner = (ViewPager) view.findViewById(R.id.banner);
        mFrameLayout = (FrameLayout) view.findViewById(R.id.frame);
        // Hides the banner area when the server returns no ads; with nothing to page through it
        // sets no adapter and starts no timer.
        if(adsSize == 0){
            mFrameLayout.setVisibility(View.GONE);
            return;
        }else{
            mFrameLayout.setVisibility(View.VISIBLE);
        }
        mBannerAdapter = new BannerAdapter(getActivity(),ads);
        mBanner.setAdapter(mBannerAdapter);
        mBanner.setOnPageChangeListener(mBannerAdapter);
        mBanner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {

                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE:
                        mIsUserTouched = true;
                        break;

                    case MotionEvent.ACTION_UP:
                        mIsUserTouched = false;
                        break;

                    default:
                        break;
                }
                // Returning false leaves the event to the ViewPager, so manual swiping still
                // works.
                return false;
            }
        });
        // Page 0 and page adsSize both show ad 0, so the first indicator matches the page the
        // pager opens on.
        if (mIndicators.size() > 0) {
            mIndicators.get(0).setImageResource(R.mipmap.ic_indicator_checked);
        }


        // First scroll after 4 s, then every 5 s. onDestroyView cancels the timer, and a TimerTask
        // can be scheduled only once, so each view starts a new timer with a task of its own.
        mTimer.cancel();
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                mTimerTask.run();
            }
        }, 4000, 5000);

    }
    
    /**
     * Maps a fake page to its ad index, unchecks every indicator and checks that one; e.g. with 4
     * ads, page 9 checks indicator 1.
     */
    private void setIndicator(int position) {
    	if(adsSize != 0){
    		position = position % adsSize;
    	}
    	for (ImageView imageView : mIndicators) {
			imageView.setImageResource(R.mipmap.ic_indicator_unchecked);
		}
    	if(mIndicators.size() != 0){
    		mIndicators.get(position).setImageResource(R.mipmap.ic_indicator_checked);
    	}
    }

    /**
     * One shared body that each new timer's task delegates to; it advances the fake page and moves
     * the pager on the UI thread.
     */
    private TimerTask mTimerTask = new TimerTask() {

        @Override
        public void run() {
            if (!mIsUserTouched) {
                // Wraps at FAKE_BANNER_SIZE; from 98 it becomes 99, which the UI step below sends
                // back near the start.
                mBannerPosition = (mBannerPosition + 1) % FAKE_BANNER_SIZE;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On the last fake page it jumps back without animation, to the page near
                        // the start that shows the same ad, instead of moving further.
                        if (mBannerPosition == FAKE_BANNER_SIZE - 1) {
                            mBanner.setCurrentItem(mBannerPosition % adsSize, false);
                        } else {
                            mBanner.setCurrentItem(mBannerPosition);
                        }
                    }
                });
            }
        }
    };
    
    @Override
    public void onDestroyView() {
        // The timer and the adapter belong to this view; a new view loads its ads and starts its
        // own, so neither runs on with the ad count of a later load.
        mTimer.cancel();
        mBannerAdapter = null;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Cancelled here as well for the case where no view teardown came first; cancelling a
        // Timer that is already cancelled has no effect.
        mTimer.cancel();
        super.onDestroy();
    }

    @Override
	public void onStop() {
		super.onStop();
		// Cancels the request that getAds queued; each onCreateView replaces it with a new one.
		request.cancel();
	}
    
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
    
    

    @Override
    public void onDetach() {
        super.onDetach();
    }
    
    /**
     * Pager adapter and page listener in one: it builds a page for each fake position from its ads
     * list, and on selection it hands the position back to mBannerPosition and the indicators.
     */
    private class BannerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {

        private LayoutInflater mInflater;

        private List<Ads> ads;

        public BannerAdapter(Context context, List<Ads> ads) {
            this.mInflater = LayoutInflater.from(context);
            this.ads = ads;
        }

        @Override
        public int getCount() {
            return FAKE_BANNER_SIZE;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // initView sets the adapter only when there are ads, and onDestroyView drops it with
            // its view, so adsSize is never 0 here.
            position = position % adsSize;
            View view = mInflater.inflate(R.layout.layout_ads, container, false);
            ImageView imageView = (ImageView) view.findViewById(R.id.image);
            if (!TextUtils.isEmpty(ads.get(position).getPath())) {
                ImageLoader.getInstance().displayImage(ads.get(position).getPath(), imageView);
            }
            // The ad index is captured per page so that a tap opens the ad this page shows.
            final int pos = position;
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	Intent intent = new Intent(getActivity(),CommonWebViewActivity.class);
                    intent.putExtra("title", "详情");
                    intent.putExtra("url", ads.get(pos).getUrl());
                    
                    startActivity(intent);
                }
            });
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        /**
         * Runs after each pager update and keeps the current item off the first and last fake
         * pages, so swiping can go on in both directions. From page 0 it jumps to page adsSize,
         * which shows ad 0 as well; e.g. with 3 ads, page 0 becomes page 3.
         */
        @Override
        public void finishUpdate(ViewGroup container) {
            int position = mBanner.getCurrentItem();
            if (position == 0) {
                position = adsSize;
                mBanner.setCurrentItem(position, false);
            } else if (position == FAKE_BANNER_SIZE - 1) {
                // The page near the start that shows the same ad as the last page.
                position = position % adsSize;
                mBanner.setCurrentItem(position, false);
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Keeps the timer in step with manual swipes, so the next automatic step starts from
            // the page the user left.
            mBannerPosition = position;
            setIndicator(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }
    
    /**
	 * 得到广告
	 */
	private void getAds(String advertisement_page,View view) {

		// The request carries the app's access token and the page id; the view passed in is the
		// one initView fills when the response succeeds.
		String access_token = BaseApplication.getAccessToken(getActivity());
		BaseReq req = new AdsReq(access_token, advertisement_page);

		request = new CommonRequest(getActivity(), req,
				new CommonListener<JSONObject>(getActivity(),
						false) {

					@Override
					public void onSuccess(JSONObject response) {
						// A response whose isSuccess is false leaves the earlier ads and views as
						// they were.
						AdsResp resp = new Gson().fromJson(response.toString(), AdsResp.class);
						if (resp.isSuccess()) {
							ads.clear();
							List<Ads> adsLists = resp.getData().getAdvertisements();
							// adsSize is set before initView, which uses it to build the
							// indicators and to choose whether the banner is shown.
							adsSize = adsLists.size();
							ads.addAll(adsLists);
							initView(view);
							// Null when no adapter has been made since the last view teardown,
							// e.g. after an empty list; otherwise the pager rebuilds its pages
							// from the refilled list.
							if (mBannerAdapter != null) {
								mBannerAdapter.notifyDataSetChanged();
							}
						}
					}
				});

		// The request goes on NetworkClient's shared queue, and its result comes back through the
		// listener above.
		NetworkClient.getInstance(getActivity()).getRequestQueue().add(request);

	}
   

}
