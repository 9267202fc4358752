/*
 * Lets the user pick man, woman or secret and save the choice. mSex starts from the intent extra
 * and is changed by taps on the two labels and by the toggle. setViewBySex redraws the selection
 * mark after each change. The save button sends mSex in a UserinfoEditReq, and a successful
 * response finishes with RESULT_OK.
 */
package com.tallanor.helpeach.activity;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.gson.Gson;
import com.tallanor.helpeach.BaseApplication;
import com.tallanor.helpeach.R;
import com.tallanor.helpeach.network.CommonListener;
import com.tallanor.helpeach.network.CommonRequest;
import com.tallanor.helpeach.network.NetworkClient;
import com.tallanor.helpeach.network.RequestConstants;
import com.tallanor.helpeach.network.req.BaseReq;
import com.tallanor.helpeach.network.req.UserinfoEditReq;
import com.tallanor.helpeach.network.resp.BaseResp;
import com.tallanor.helpeach.utils.ToastUtils;

import org.json.JSONObject;

public class UserSexEditActivity extends BaseTitleActivity {

	/**
	 * Current choice, sent unchanged on save; it starts as the intent extra, so it may hold
	 * whatever value the caller passed.
	 */
	private String mSex;
	private ToggleButton toggleButton;
	public static final String EXTRA_SEX = "sex";
	private TextView tvWoman;
	private TextView tvMan;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSex = getIntent().getExtras().getString(EXTRA_SEX);
		setContentView(R.layout.activity_user_sex_edit);
		initView();
		setViewBySex();
	}

	private void initView() {
		initTitleBar("性别", "", R.drawable.btn_back_selector, "保存", NO_RES_ID);
		tvWoman = (TextView) findViewById(R.id.tvWoman);
		tvMan = (TextView) findViewById(R.id.tvMan);
		toggleButton = (ToggleButton) findViewById(R.id.toggleButton);
		toggleButton.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Checking the toggle marks the choice as secret; unchecking always falls back to
				// SEX_MAN, not to the value held before the toggle was checked.
				if (isChecked) {
					mSex = RequestConstants.SEX_SECRET;
				} else {
					mSex = RequestConstants.SEX_MAN;
				}
				setViewBySex();
			}
		});

		tvWoman.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// While the toggle is checked, taps on either label are ignored, so the secret
				// choice can only be left by unchecking the toggle.
				if (!toggleButton.isChecked()) {
					mSex = RequestConstants.SEX_WOMAN;
					setViewBySex();
				}
			}
		});

		tvMan.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!toggleButton.isChecked()) {
					mSex = RequestConstants.SEX_MAN;
					setViewBySex();
				}
			}
		});
	}

	private void setViewBySex() {
		// The same drawable is reused for whichever label is selected; setBounds is needed because
		// setCompoundDrawables draws nothing for a drawable without bounds.
		Drawable d = getResources().getDrawable(R.mipmap.icon_sex_select);
		d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		// A null or empty value changes nothing, so neither label shows the mark and the toggle
		// keeps its layout state.
		if (!TextUtils.isEmpty(mSex))
			if (RequestConstants.SEX_MAN.equals(mSex)) {
				tvMan.setCompoundDrawables(null, null, d, null);
				tvWoman.setCompoundDrawables(null, null, null, null);
			} else if (RequestConstants.SEX_WOMAN.equals(mSex)) {
				tvMan.setCompoundDrawables(null, null, null, null);
				tvWoman.setCompoundDrawables(null, null, d, null);
			} else {
				// Any value other than man or woman is treated as secret. setChecked(true) fires
				// the toggle listener when the state actually changes, which sets mSex to
				// SEX_SECRET and calls this method again. On that second pass the toggle is
				// already checked, so no listener fires and the recursion ends.
				tvMan.setCompoundDrawables(null, null, null, null);
				tvWoman.setCompoundDrawables(null, null, null, null);
				toggleButton.setChecked(true);
			}
	}

	@Override
	protected void titleRightButtonEvent() {
		super.titleRightButtonEvent();
		changeSex(mSex);
	}

	public void changeSex(String sex) {
		String access_token = BaseApplication.getAccessToken(getApplicationContext());
		// Only the sex field is filled besides the token, so the server receives just this one
		// profile change.
		BaseReq req = new UserinfoEditReq(access_token, null, null, sex, null, null, null);

		CommonRequest request = new CommonRequest(getApplicationContext(), req, new CommonListener<JSONObject>(
				UserSexEditActivity.this, true) {

			@Override
			public void onSuccess(JSONObject jsonObject) {
				BaseResp resp = new Gson().fromJson(jsonObject.toString(), BaseResp.class);
				if (resp.isSuccess()) {
					ToastUtils.showToast(getApplicationContext(), "修改成功");
					setResult(Activity.RESULT_OK);
					finish();
				} else {
					ToastUtils.showToast(getApplicationContext(), resp.getMessage());
				}
			}

		});

		NetworkClient.getInstance(getApplicationContext()).getRequestQueue().add(request);
	}
}
