/*
 * Side menu for the index screen: its rows open other screens, and every resume refreshes the city
 * label, reloads the user's profile and recomputes a notice dot. The profile request runs
 * asynchronously and, on success, fills the nickname, points, avatar and rating, and keeps the
 * share string that the share row later passes on. The dot compares a stored yyyyMMdd date with
 * today, and tapping the topic row stores today so the dot stays hidden until the date changes. A
 * city picked in the city screen comes back through onActivityResult and is saved app-wide before
 * the label is updated.
 */
package com.tallanor.helpeach.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.tallanor.helpeach.BaseApplication;
import com.tallanor.helpeach.PreferencesHelper;
import com.tallanor.helpeach.R;
import com.tallanor.helpeach.activity.AccountSecurityActivity;
import com.tallanor.helpeach.activity.CitySelectActivity;
import com.tallanor.helpeach.activity.IndexActivity;
import com.tallanor.helpeach.activity.PublishHistoryActivity;
import com.tallanor.helpeach.activity.SettingActivity;
import com.tallanor.helpeach.activity.ShareAndRecommendActivity;
import com.tallanor.helpeach.activity.TopicActivity;
import com.tallanor.helpeach.activity.TransactActivity;
import com.tallanor.helpeach.activity.UserCenterActivity;
import com.tallanor.helpeach.activity.question.QuestionActivity;
import com.tallanor.helpeach.database.model.City;
import com.tallanor.helpeach.dialog.ConfirmDialog;
import com.tallanor.helpeach.imageloader.DisplayOpitionFactory;
import com.tallanor.helpeach.network.CommonListener;
import com.tallanor.helpeach.network.CommonRequest;
import com.tallanor.helpeach.network.NetworkClient;
import com.tallanor.helpeach.network.req.BaseReq;
import com.tallanor.helpeach.network.req.GetUserInfoReq;
import com.tallanor.helpeach.network.resp.GetUserInfoResp;
import com.tallanor.helpeach.utils.Logger;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;

import org.json.JSONObject;

public class MenuFragment extends Fragment implements OnClickListener {
	/**
	 * Only results carrying this request code are handled in onActivityResult; other codes fall
	 * through unchanged.
	 */
	private static final int REQUEST_CODE_SELECT_CITY = 1101;
	private TextView tvLocationName;
	private TextView tvNickname;
	private IndexActivity activity;
	private TextView tvPoint;
	private ImageView civAvatar;
	private RatingBar ratingBar;
	private String time;
	private ImageView ivDot;
	/**
	 * Filled from long division in noticeIsvisible, so it only ever holds whole days.
	 */
	private double dayCount;
	/**
	 * Null until the first successful profile response; the share row passes whatever it holds at
	 * tap time.
	 */
	private String shared;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast means this fragment can only be attached to IndexActivity; any other host
		// throws ClassCastException here.
		this.activity = (IndexActivity) activity;
	}

	@Override
	public void onResume() {
		super.onResume();
		// onResume runs after onCreateView, so the view fields are already bound; re-reading the
		// city here picks up a city saved while another screen was in front.
		tvLocationName.setText(BaseApplication.getCity(getActivity()).getCityName());
		// Passing false asks the listener not to show its progress dialog for this background
		// refresh.
		getUserinfo(false);
		noticeIsvisible();
		Logger.i(this, "==============MenuFragment onResume()");
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		Logger.i(this, "==============MenuFragment setUserVisibleHint() " + isVisibleToUser);

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.menu_fragment, container, false);
		view.findViewById(R.id.change_city_container).setOnClickListener(this);
		view.findViewById(R.id.personal_info_container).setOnClickListener(this);
		view.findViewById(R.id.ser_history_container).setOnClickListener(this);
		view.findViewById(R.id.response_history_container).setOnClickListener(this);
		view.findViewById(R.id.order_center_container).setOnClickListener(this);
		view.findViewById(R.id.title_container).setOnClickListener(this);
		view.findViewById(R.id.account_security_container).setOnClickListener(this);
		view.findViewById(R.id.setting_container).setOnClickListener(this);
		view.findViewById(R.id.question_container).setOnClickListener(this);
		view.findViewById(R.id.share_container).setOnClickListener(this);
		// These fields are only assigned here, and onResume, onClick and refreshView all rely on
		// them being set first.
		tvLocationName = (TextView) view.findViewById(R.id.location_name);
		tvNickname = (TextView) view.findViewById(R.id.tvNickname);
		tvPoint = (TextView) view.findViewById(R.id.cur_score);
		civAvatar = (ImageView) view.findViewById(R.id.avator);
		ratingBar = (RatingBar) view.findViewById(R.id.seek_bar);
		ivDot = (ImageView) view.findViewById(R.id.ivDot);
		return view;
	}

	/**
	 * On confirm, clears the question first-open flag, opens QuestionActivity and then dismisses
	 * the dialog; the message states that each answer viewed costs one yuan.
	 */
	private void showNotifyDialog() {
		final ConfirmDialog dialog = new ConfirmDialog();
		dialog.init("用户每查看一条答案,需支付一元。平台不承担退款义务。", -1, new OnClickListener() {

			@Override
			public void onClick(View v) {
				PreferencesHelper.setQuestionFirstOpen(getActivity(), false);
				startActivity(new Intent(getActivity(), QuestionActivity.class));
				dialog.dismiss();
			}
		});
		dialog.show(getFragmentManager(), "question");
	}

	/**
	 * Also stores the formatted day in the time field; the yyyyMMdd pattern keeps only the date,
	 * so two calls on the same day give the same string.
	 */
	private String getSystemTime() {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		time = formatter.format(curDate);
		return time;
	}

	// Shows the dot when at least one day has passed since the stored date
	private void noticeIsvisible() {
		String formerTime = PreferencesHelper.getSystemTime(getActivity());
		String currentTime = getSystemTime();

		// Parsing both strings with the date-only pattern puts each at midnight, so the
		// millisecond difference counts calendar days rather than elapsed hours.
		SimpleDateFormat myFormatter = new SimpleDateFormat("yyyyMMdd");
		Date formerDate = null;
		try {
			formerDate = myFormatter.parse(formerTime);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		Date currentDate = null;
		try {
			currentDate = myFormatter.parse(currentTime);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		GregorianCalendar cal1 = new GregorianCalendar();
		GregorianCalendar cal2 = new GregorianCalendar();
		cal1.setTime(formerDate);
		cal2.setTime(currentDate);
		// Example: a stored day one day before today gives 86,400,000 ms divided by 86,400,000, so
		// 1 and the dot shows; the same day gives 0 and it stays hidden.
		dayCount = (cal2.getTimeInMillis() - cal1.getTimeInMillis()) / (1000L * 3600L * 24L);
		if ((int) dayCount >= 1) {
			ivDot.setVisibility(View.VISIBLE);
			// The preference mirrors the dot's state so it can be read outside this fragment.
			PreferencesHelper.setNoticeVisible(getActivity(), true);
		} else {
			ivDot.setVisibility(View.INVISIBLE);
			PreferencesHelper.setNoticeVisible(getActivity(), false);
		}
	}

	@Override
	public void onClick(View view) {
		// One bundle is created per tap; only the branches that need extras write into it.
		Bundle bundle = new Bundle();
		int id = view.getId();
		switch (id) {
		case R.id.title_container:
			// Saving today's date makes the next noticeIsvisible compute 0 days, so the dot stays
			// hidden until a later day.
			ivDot.setVisibility(View.GONE);
			PreferencesHelper.saveSystemTime(getActivity(), getSystemTime());
			PreferencesHelper.setNoticeVisible(getActivity(), false);
			startActivity(new Intent(getActivity(), TopicActivity.class));
			break;
		case R.id.change_city_container:
			startActivityForResult(new Intent(getActivity(), CitySelectActivity.class), REQUEST_CODE_SELECT_CITY);
			break;
		case R.id.personal_info_container:
			startActivity(new Intent(getActivity(), UserCenterActivity.class));
			break;
		case R.id.ser_history_container:
			Intent intent = new Intent(getActivity(), PublishHistoryActivity.class);
			// Both history rows open the same activity; the "publish" value 1 here and 2 below is
			// the only thing that tells them apart.
			bundle.putInt("publish", 1);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case R.id.response_history_container:
			Intent intent1 = new Intent(getActivity(), PublishHistoryActivity.class);
			bundle.putInt("publish", 2);
			intent1.putExtras(bundle);
			startActivity(intent1);
			break;
		case R.id.order_center_container:
			startActivity(new Intent(getActivity(), TransactActivity.class));
			break;
		case R.id.question_container:
			startActivity(new Intent(getActivity(), QuestionActivity.class));
			break;
		case R.id.account_security_container:
			startActivity(new Intent(getActivity(), AccountSecurityActivity.class));
			break;
		case R.id.setting_container:
			startActivity(new Intent(getActivity(), SettingActivity.class));
			break;
		case R.id.share_container:
			Intent intent2 = new Intent(getActivity(), ShareAndRecommendActivity.class);
			// If the profile has not loaded yet, this puts a null string under "shared".
			bundle.putString("shared", shared);
			intent2.putExtras(bundle);
			startActivity(intent2);
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker does not return RESULT_OK, so the stored city and the label stay as
		// they were.
		if (requestCode == REQUEST_CODE_SELECT_CITY && resultCode == Activity.RESULT_OK) {
			Bundle bundle = data.getExtras();
			// Both keys must be present; the City built from them is saved through BaseApplication
			// so the next onResume reads the same city back.
			if (bundle.containsKey("city_code") && bundle.containsKey("city_name")) {
				String cityCode = bundle.getString("city_code");
				String cityName = bundle.getString("city_name");

				City city = new City();
				city.setCityCode(cityCode);
				city.setCityName(cityName);
				BaseApplication.setCity(getActivity(), city);
				tvLocationName.setText(city.getCityName());
			}
		}

	}

	/**
	 * Sends a profile request with the stored access token on the shared request queue; the
	 * callback arrives later, so the views keep their old values until it completes.
	 */
	private void getUserinfo(boolean showDialog) {
		final String access_token = BaseApplication.getAccessToken(getActivity());

		BaseReq req = new GetUserInfoReq(access_token);
		CommonRequest request = new CommonRequest(getActivity(), req, new CommonListener<JSONObject>(getActivity(), showDialog) {

			@Override
			public void onSuccess(JSONObject jsonObject) {
				GetUserInfoResp resp = new Gson().fromJson(jsonObject.toString(), GetUserInfoResp.class);
				// A response whose success flag is false leaves shared and every view unchanged.
				if (resp.isSuccess()) {
					GetUserInfoResp.UserInfo info = resp.getData();
					shared = info.getShared();
					refreshView(info);
				}
			}

		});
		NetworkClient.getInstance(getActivity()).getRequestQueue().add(request);
	}

	private void refreshView(GetUserInfoResp.UserInfo info) {
		tvNickname.setText(info.getNickname());
		tvPoint.setText(info.getPoint());
		ImageLoader.getInstance().displayImage(info.getHeadimgurl(), civAvatar, DisplayOpitionFactory.sHeaderDisplayOption);
		// The listener is set again on each refresh and opens the same screen as the personal info
		// row.
		civAvatar.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), UserCenterActivity.class));
			}
		});
		ratingBar.setRating(info.getScore());
	}
}
