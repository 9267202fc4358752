/*
 * Handles the first step of password recovery: the user enters a phone number, requests an SMS
 * code, and then submits the code for checking. Both buttons validate the number with
 * InputCheckUtils before any request is made. A successful send starts a 60-second countdown that
 * keeps the send button disabled, and onDestroy cancels that timer. A successful verification
 * opens ResetPasswordActivity with the phone number and closes this screen.
 */
package com.tallanor.helpeach.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.Gson;
import com.tallanor.helpeach.R;
import com.tallanor.helpeach.network.CommonListener;
import com.tallanor.helpeach.network.CommonRequest;
import com.tallanor.helpeach.network.NetworkClient;
import com.tallanor.helpeach.network.RequestConstants;
import com.tallanor.helpeach.network.req.BaseReq;
import com.tallanor.helpeach.network.req.GetCodeReq;
import com.tallanor.helpeach.network.req.VerifyMsgCodeReq;
import com.tallanor.helpeach.network.resp.GetCodeResp;
import com.tallanor.helpeach.network.resp.VerifyMsgCodeResp;
import com.tallanor.helpeach.utils.InputCheckUtils;
import com.tallanor.helpeach.utils.ToastUtils;

import org.json.JSONObject;

public class VerifyMsgCodeActivity extends BaseTitleActivity {

	private EditText etUserName;
	private EditText etMsgCode;
	/**
	 * Kept in a field so onDestroy can cancel it; it stays null until the first code is sent
	 * successfully.
	 */
	private CountDownTimer cd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_verify_msg_code);
		initView();
	}

	private void initView() {
		initTitleBar(getString(R.string.retrieve_password), "", R.drawable.btn_back_blue_selector, null, NO_RES_ID);
		etUserName = (EditText) findViewById(R.id.etUserName);
		etMsgCode = (EditText) findViewById(R.id.etCode);
	}

	public void getMsgOnClick(View v) {
		String phone = getTextNoSpace(etUserName);
		if (!InputCheckUtils.isMobile(phone)) {
			ToastUtils.showToast(getApplicationContext(), getString(R.string.input_error_msg_mobile));
		} else {
			getMsgCode(phone);
		}
	}

	private void getMsgCode(String phone) {
		// The message type tags this code request as one for password retrieval.
		BaseReq req = new GetCodeReq(phone, RequestConstants.MSG_TYPE_RETRIEVE_PASSWORD);
		CommonRequest request = new CommonRequest(this, req, new CommonListener<JSONObject>(this, true) {

			@Override
			public void onSuccess(JSONObject jsonObject) {
				GetCodeResp resp = new Gson().fromJson(jsonObject.toString(), GetCodeResp.class);
				if (resp.isSuccess()) {
					ToastUtils.showToast(VerifyMsgCodeActivity.this, getString(R.string.message_send_success));
					// The countdown starts only after the server confirms the send, so a failed
					// request leaves the button usable.
					startGetMsgCountDown();
				} else {
					ToastUtils.showToast(VerifyMsgCodeActivity.this, resp.getMessage());
				}
			}
		});
		NetworkClient.getInstance(this).getRequestQueue().add(request);
	}

	private void startGetMsgCountDown() {
		final Button btnGetMsgCode = (Button) findViewById(R.id.btnSendMsg);
		// The button stays disabled for the whole countdown, so no second code can be requested
		// until onFinish re-enables it.
		btnGetMsgCode.setEnabled(false);
		cd = new CountDownTimer(60000, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
				// Integer division floors the remaining time; for example 59400 ms left shows 59.
				btnGetMsgCode.setText(millisUntilFinished / 1000 + "秒后重发");
			}

			@Override
			public void onFinish() {
				btnGetMsgCode.setEnabled(true);
				btnGetMsgCode.setText("获取验证码");
			}
		};
		cd.start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops further ticks from updating the button after the activity is gone; the
		// null check covers screens where no code was ever sent.
		if (cd != null) {
			cd.cancel();
		}
	}

	public void nextStepOnClick(View v) {
		// The phone number is final so the verify callback can pass this same number to the next
		// screen.
		final String phone = getTextNoSpace(etUserName);
		if (!InputCheckUtils.isMobile(phone)) {
			ToastUtils.showToast(getApplicationContext(), getString(R.string.input_error_msg_mobile));
		} else {
			String code = getTextNoSpace(etMsgCode);
			// The code format is checked locally first, so badly formed codes never reach the
			// network.
			if (!InputCheckUtils.checkMsgCode(code)) {
				ToastUtils.showToast(getApplicationContext(), getString(R.string.input_error_msg_code));
			} else {
				verifyMsgCode(phone, code);
			}
		}
	}

	private void verifyMsgCode(final String phone, String code) {
		BaseReq req = new VerifyMsgCodeReq(phone, code);
		CommonRequest request = new CommonRequest(this, req, new CommonListener<JSONObject>(this, true) {

			@Override
			public void onSuccess(JSONObject jsonObject) {
				VerifyMsgCodeResp resp = new Gson().fromJson(jsonObject.toString(), VerifyMsgCodeResp.class);
				if (resp.isSuccess()) {
					Intent intent = new Intent(VerifyMsgCodeActivity.this, ResetPasswordActivity.class);
					// The verified number travels under the "phone" key, and finish removes this
					// step from the back stack.
					intent.putExtra("phone", phone);
					startActivity(intent);
					finish();
				} else {
					ToastUtils.showToast(VerifyMsgCodeActivity.this, resp.getMessage());
				}
			}
		});
		NetworkClient.getInstance(this).getRequestQueue().add(request);

	}
}
