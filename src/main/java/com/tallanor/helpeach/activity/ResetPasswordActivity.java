/*
 * Lets a user set a new password for the phone number passed in the EXTRA_PHONE extra. If that
 * extra is missing, onCreate shows a system error toast and finishes the activity.
 * resetPasswordOnClick checks the password rule and the confirmation, hashes the password with MD5
 * and calls resetPassword. resetPassword queues the request on the shared NetworkClient queue and
 * closes the screen when the server reports success.
 */
package com.tallanor.helpeach.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.google.gson.Gson;
import com.tallanor.helpeach.R;
import com.tallanor.helpeach.network.CommonListener;
import com.tallanor.helpeach.network.CommonRequest;
import com.tallanor.helpeach.network.NetworkClient;
import com.tallanor.helpeach.network.req.BaseReq;
import com.tallanor.helpeach.network.req.ResetPasswordReq;
import com.tallanor.helpeach.network.resp.BaseResp;
import com.tallanor.helpeach.utils.InputCheckUtils;
import com.tallanor.helpeach.utils.MD5;
import com.tallanor.helpeach.utils.ToastUtils;

import org.json.JSONObject;

/***
 * 重置密码
 */
public class ResetPasswordActivity extends BaseTitleActivity {
	/**
	 * The caller must put the phone number under this key; without it, onCreate finishes the
	 * activity at once.
	 */
	public static final String EXTRA_PHONE="phone";
	private EditText etPassword,etPasswordConfirm;
	private String mPhone;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset_password);
		initView();
		Bundle bundle =getIntent().getExtras();
		// getExtras can return null when the intent carries no extras, so the null check has to
		// come before containsKey.
		if(bundle!=null&&bundle.containsKey(EXTRA_PHONE)){
			mPhone = bundle.getString(EXTRA_PHONE);
		}else{
			ToastUtils.showToast(getApplicationContext(), getString(R.string.error_msg_system));
			finish();
		}
	}
	
	private void initView(){
		initTitleBar(getString(R.string.retrieve_password), null, R.drawable.btn_back_blue_selector, null, NO_RES_ID);
		etPassword = (EditText)findViewById(R.id.etPassword);
		etPasswordConfirm = (EditText)findViewById(R.id.etPasswordConfirm);	
	}
	
	/***
	 * 重置密码
	 */
	public void resetPasswordOnClick(View v){
		String password = getTextNoSpace(etPassword);
		if(!InputCheckUtils.checkPassword(password)){
			ToastUtils.showToast(getApplicationContext(),getString(R.string.input_error_msg_password));
			return;
		}
		
		//确认密码
		String passwordConfirm = getTextNoSpace(etPasswordConfirm);
		// The match is checked only after the password passes checkPassword, so a password that
		// breaks the rule reports that error first.
		if(!password.equals(passwordConfirm)){
			ToastUtils.showToast(getApplicationContext(),getString(R.string.input_error_msg_password_differ));
			return;
		}
	
		//密码加密
		String passwordEncrypt = MD5.MD5(password);
		// mPhone is the value read from the extra in onCreate.
		resetPassword(mPhone,passwordEncrypt);
	}
	
	/**
	 * 重置密码请求
	 * @param phone
	 * @param password
	 */
	private void resetPassword(String phone,String password){
		 BaseReq req =new ResetPasswordReq(phone, password);
		 CommonRequest request = new CommonRequest(this, req, new CommonListener<JSONObject>(this,true) {
			@Override
			public void onSuccess(JSONObject response) {
				// Only the success flag and the message are needed here, so the reply is parsed as
				// BaseResp.
				BaseResp resp =new Gson().fromJson(response.toString(), BaseResp.class);
				if(resp.isSuccess()){
					ToastUtils.showToast(ResetPasswordActivity.this, "密码修改成功");
					finish();
				}else{
					ToastUtils.showToast(ResetPasswordActivity.this, resp.getMessage());
				}
			}
		});
		NetworkClient.getInstance(this).getRequestQueue().add(request);
	}
}
