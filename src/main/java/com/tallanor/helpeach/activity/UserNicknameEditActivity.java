/*
 * Edits the user's nickname. The current value arrives through the intent, and the field gets a
 * length-limiting text watcher with a limit of ten. The title bar's save button rejects empty text
 * and text flagged by SensitivewordFilter with a toast. Anything else goes to the server in a
 * UserinfoEditReq whose only non-null fields are the token and the nickname, and a successful
 * response ends the screen with RESULT_OK.
 */
package com.tallanor.helpeach.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import com.google.gson.Gson;
import com.tallanor.helpeach.BaseApplication;
import com.tallanor.helpeach.R;
import com.tallanor.helpeach.network.CommonListener;
import com.tallanor.helpeach.network.CommonRequest;
import com.tallanor.helpeach.network.NetworkClient;
import com.tallanor.helpeach.network.req.BaseReq;
import com.tallanor.helpeach.network.req.UserinfoEditReq;
import com.tallanor.helpeach.network.resp.BaseResp;
import com.tallanor.helpeach.utils.SensitivewordFilter;
import com.tallanor.helpeach.utils.TextWatcherFactory;
import com.tallanor.helpeach.utils.ToastUtils;

import org.json.JSONObject;

public class UserNicknameEditActivity extends BaseTitleActivity {
	private EditText etNickname;
	public static final String EXTRA_NICKNAME = "nickname";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_nickname_edit);
		String nickname = getIntent().getExtras().getString(EXTRA_NICKNAME);
		// initView must run before setText, because etNickname is only looked up there.
		initView();
		etNickname.setText(nickname);
	}

	private void initView() {
		initTitleBar("昵称", "", R.drawable.btn_back_selector, "保存", NO_RES_ID);
		etNickname = (EditText) findViewById(R.id.etNickname);
		etNickname.addTextChangedListener(TextWatcherFactory.limitedLengthTextWatcher(getApplicationContext(), 10,
				getString(R.string.input_error_nickname)));
	}

	@Override
	protected void titleRightButtonEvent() {
		super.titleRightButtonEvent();
		String nickname = getTextNoSpace(etNickname);
		// The empty check runs on the result of getTextNoSpace, not on the raw field text, so the
		// same value is checked, filtered and sent.
		if (TextUtils.isEmpty(nickname)) {
			ToastUtils.showToast(getApplicationContext(), getString(R.string.input_error_nickname_null));
		} else {
			boolean isContainSensitiveWord = SensitivewordFilter.getInstance(this).isContaintSensitiveWord(nickname, 2);
			if (isContainSensitiveWord) {
				ToastUtils.showToast(this, "您输入的文字描述包含敏感词汇");
				// Focus goes back to the field so the flagged text can be corrected before saving
				// again.
				etNickname.requestFocus();
			} else {
				changeNickname(nickname);
			}
		}
	}

	public void changeNickname(String nickname) {
		String access_token = BaseApplication.getAccessToken(getApplicationContext());
		BaseReq req = new UserinfoEditReq(access_token, null, nickname, null, null, null, null);

		CommonRequest request = new CommonRequest(getApplicationContext(), req, new CommonListener<JSONObject>(
				UserNicknameEditActivity.this, true) {

			@Override
			public void onSuccess(JSONObject jsonObject) {
				BaseResp resp = new Gson().fromJson(jsonObject.toString(), BaseResp.class);
				// On failure the server message is shown and the screen stays open for another
				// try.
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
