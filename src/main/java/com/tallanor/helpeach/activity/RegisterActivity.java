/*
 * Runs the sign-up screen: the user asks for an SMS code for a phone number, then enters a
 * nickname, the code and the password twice, accepts the service agreement and submits.
 * getMsgOnClick checks the phone and calls getMsgCode. If the server accepts, a countdown starts
 * that keeps the send button disabled. registerOnclick checks each field in order, hashes the
 * password with MD5 and hands it to register. Both requests go onto the shared NetworkClient
 * queue, and their CommonListener callbacks parse the JSON reply with Gson and show the server
 * message when it fails. onDestroy cancels the timer held in cd.
 */
package com.tallanor.helpeach.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.google.gson.Gson;
import com.tallanor.helpeach.R;
import com.tallanor.helpeach.network.CommonListener;
import com.tallanor.helpeach.network.CommonRequest;
import com.tallanor.helpeach.network.NetworkClient;
import com.tallanor.helpeach.network.RequestConstants;
import com.tallanor.helpeach.network.req.BaseReq;
import com.tallanor.helpeach.network.req.GetCodeReq;
import com.tallanor.helpeach.network.req.RegisterReq;
import com.tallanor.helpeach.network.resp.GetCodeResp;
import com.tallanor.helpeach.network.resp.RegisterResp;
import com.tallanor.helpeach.utils.InputCheckUtils;
import com.tallanor.helpeach.utils.MD5;
import com.tallanor.helpeach.utils.TextWatcherFactory;
import com.tallanor.helpeach.utils.ToastUtils;

import org.json.JSONObject;

/***
 * 用户注册页面
 */
public class RegisterActivity extends BaseTitleActivity {
	private CheckBox cbAgree;
	private EditText etNickname,etUserName,etPassword,etPasswordConfirm,etMsgCode;
	/**
	 * Holds only the most recent countdown, so that onDestroy has a timer it can cancel.
	 */
	private CountDownTimer cd;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		initView();
	}

	private void initView(){
		initTitleBar(getString(R.string.register), "", R.drawable.btn_back_blue_selector, null, NO_RES_ID);
		etUserName = (EditText)findViewById(R.id.etUserName);
		etNickname = (EditText)findViewById(R.id.etNickname);
		etNickname.addTextChangedListener(TextWatcherFactory.limitedLengthTextWatcher(this,10,getString(R.string.input_error_nickname)));//昵称字数限制10
		etMsgCode = (EditText)findViewById(R.id.etCode);
		etPassword = (EditText)findViewById(R.id.etPassword);
		etPasswordConfirm = (EditText)findViewById(R.id.etPasswordConfirm);
		cbAgree = (CheckBox)findViewById(R.id.cb_agree_rule);
	}
	
	/***
	 * 获取手机验证码
	 */
	public void getMsgOnClick(View v){
		String phone = getTextNoSpace(etUserName);
		// An empty number gets its own message before the format check, so the user is asked to
		// enter a number rather than told the number is malformed.
		if(TextUtils.isEmpty(phone)){
			ToastUtils.showToast(getApplicationContext(),getString(R.string.input_error_phone_null));
			return;
		}
		if(!InputCheckUtils.isMobile(phone)){
			ToastUtils.showToast(getApplicationContext(),getString(R.string.input_error_msg_mobile));
			return;
		}
		getMsgCode(phone);
	}
	
	/**
	 * 获取短信验证码请求
	 * @param phone mobile
	 */
	private void getMsgCode(String phone){
		 BaseReq req =new GetCodeReq(phone, RequestConstants.MSG_TYPE_REGISTER);
		 CommonRequest request = new CommonRequest(this, req, new CommonListener<JSONObject>(this,true) {
			@Override
			public void onSuccess(JSONObject response) {
				GetCodeResp resp =new Gson().fromJson(response.toString(), GetCodeResp.class);
				if(resp.isSuccess()){
					ToastUtils.showToast(RegisterActivity.this, getString(R.string.message_send_success));
					// The countdown starts only after the server reports success, so a failed send
					// leaves the button usable for another try.
					startGetMsgCountDown();
				}else{
					ToastUtils.showToast(RegisterActivity.this, resp.getMessage());
				}			
			}
		});
		NetworkClient.getInstance(this).getRequestQueue().add(request);
	}
	
	/**
	 * 开始获取短信计时器
	 */
	private void startGetMsgCountDown(){
		final Button btnGetMsgCode = (Button)findViewById(R.id.btnSendMsg);
		// The button stays disabled for the whole countdown, so the user can't ask for another
		// code until onFinish enables it again.
		btnGetMsgCode.setEnabled(false);
		
		cd = new CountDownTimer(60 * 1000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				// The remaining milliseconds are cut down to whole seconds; for example, 45,300 ms
				// left shows 45.
				btnGetMsgCode.setText((millisUntilFinished / 1000)+"秒后重发");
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
		if (cd != null) {
			// Cancelling stops onTick and onFinish from changing the button after the activity has
			// been destroyed.
			cd.cancel();
		}
	}

	/***
	 * 注册按钮
	 */
	public void registerOnclick(View v){
		// The fields are checked in screen order. The first one that fails shows its message and
		// stops the method, so nothing is sent until every check passes.
		String phone = getTextNoSpace(etUserName);
		if(!InputCheckUtils.isMobile(phone)){
			ToastUtils.showToast(getApplicationContext(),getString(R.string.input_error_msg_mobile));
			return;
		}
		
		String code = getTextNoSpace(etMsgCode);
		if(!InputCheckUtils.checkMsgCode(code)){
			ToastUtils.showToast(getApplicationContext(),getString(R.string.input_error_msg_code));
			return;
		}
		String nickName = getTextNoSpace(etNickname);
		if(TextUtils.isEmpty(nickName)){
			ToastUtils.showToast(this, "请输入昵称");
			return;
		}
		
		String password = getTextNoSpace(etPassword);
		if(!InputCheckUtils.checkPassword(password)){
			ToastUtils.showToast(getApplicationContext(),getString(R.string.input_error_msg_password));
			return;
		}
		
		//确认密码
		String passwordConfirm = getTextNoSpace(etPasswordConfirm);
		// The comparison uses the values returned by getTextNoSpace, and that same password value
		// is what gets hashed below.
		if(!password.equals(passwordConfirm)){
			ToastUtils.showToast(getApplicationContext(),getString(R.string.input_error_msg_password_differ));
			return;
		}
		
		if(!cbAgree.isChecked()){
			ToastUtils.showToast(getApplicationContext(),getString(R.string.please_agree_user_service_rule));
			return;
		}
		
		//密码加密
		String passwordEncrypt = MD5.MD5(password);
		// The request carries only the MD5 hash of the password, not the text the user typed.
		register(phone,nickName,code,passwordEncrypt);
	}
	
	/**
	 * 注册请求
	 * @param phone
	 * @param nickName
	 * @param code
	 * @param passwordEncrypt
	 */
	private void register(String phone,String nickName,String code,String passwordEncrypt){
		 BaseReq req =new RegisterReq(phone, nickName, code, passwordEncrypt);
		 CommonRequest request = new CommonRequest(this, req, new CommonListener<JSONObject>(this,true) {
			@Override
			public void onSuccess(JSONObject response) {
				RegisterResp resp =new Gson().fromJson(response.toString(), RegisterResp.class);
				if(resp.isSuccess()){
					ToastUtils.showToast(RegisterActivity.this, "注册成功");
					// On success this screen closes and returns the user to the activity that
					// started it.
					finish();
				}else{
					ToastUtils.showToast(RegisterActivity.this, resp.getMessage());
				}
			}
		});
		NetworkClient.getInstance(this).getRequestQueue().add(request);
	}
	
	/**
	 * 阅读用户服务协议
	 */
	public void readRuleOnClick(View v){
		// Opens the service agreement in the shared web view screen and passes its heading and
		// address under the keys title and url.
		Intent intent = new Intent(this,CommonWebViewActivity.class);
		intent.putExtra("title", getString(R.string.user_service_agreement));
		intent.putExtra("url", "http://m.appsite.example/protocols");
		startActivity(intent);
	}
}
