/*
 * Edits the user's signature. The current text comes from the intent, and the field gets a
 * length-limiting text watcher with a limit of 25. The title bar's save button runs the text
 * through SensitivewordFilter. Flagged text is refused with a toast; anything else goes to the
 * server in a UserinfoEditReq carrying only the token and the signature. A successful response
 * finishes with RESULT_OK.
 */
package com.tallanor.helpeach.activity;

import android.app.Activity;
import android.os.Bundle;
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

public class UserSignatureEditActivity extends BaseTitleActivity {
	private EditText etSignature;
	public static final String EXTRA_SIGNATURE = "nickname";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_signature_edit);
		initView();
		// The field must be found in initView before the intent's text can be put into it.
		etSignature.setText(getIntent().getExtras().getString(EXTRA_SIGNATURE));
	}

	private void initView() {
		initTitleBar("签名", "", R.drawable.btn_back_selector, "保存", NO_RES_ID);
		etSignature = (EditText) findViewById(R.id.etSignature);
		etSignature.addTextChangedListener(TextWatcherFactory.limitedLengthTextWatcher(this, 25,
				getString(R.string.input_error_sinature)));
	}

	@Override
	protected void titleRightButtonEvent() {
		super.titleRightButtonEvent();
		// There is no empty check before the filter, so an empty signature goes through the filter
		// and, if not flagged, is sent to the server.
		String signature = getTextNoSpace(etSignature);
		SensitivewordFilter filter = SensitivewordFilter.getInstance(this);
		// This uses the one-argument form of the filter call, while the nickname and label screens
		// pass a second argument of 2.
		boolean isContainSensitiveWord = filter.isContaintSensitiveWord(signature);
		if (isContainSensitiveWord) {
				ToastUtils.showToast(this, "您输入的文字描述包含敏感词汇");
				etSignature.requestFocus();
		}else{
			changeSignature(signature);
		}
	}

	public void changeSignature(String signature) {
		String access_token = BaseApplication.getAccessToken(getApplicationContext());
		BaseReq req = new UserinfoEditReq(access_token, null, null, null, signature, null, null);

		CommonRequest request = new CommonRequest(getApplicationContext(), req, new CommonListener<JSONObject>(
				UserSignatureEditActivity.this, true) {

			@Override
			public void onSuccess(JSONObject jsonObject) {
				BaseResp resp = new Gson().fromJson(jsonObject.toString(), BaseResp.class);
				// A failed response leaves the screen open and shows the server message instead.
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
