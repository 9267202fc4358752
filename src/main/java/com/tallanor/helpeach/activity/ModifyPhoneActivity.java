/*
 * Second step of the phone change. It collects a new number and an SMS code sent to that number,
 * then submits the old number, the new number, the code and the access token together. The old
 * number arrives as the "oldPhone" extra from ModifyOldPhoneActivity. The resend countdown starts
 * only once the server confirms the code was sent. A successful change logs the user out, stops
 * the chat and location services and opens LoginActivity in a fresh task; a failure shows the
 * server's message.
 */
package com.tallanor.helpeach.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.tallanor.helpeach.BaseApplication;
import com.tallanor.helpeach.R;
import com.tallanor.helpeach.network.CommonListener;
import com.tallanor.helpeach.network.CommonRequest;
import com.tallanor.helpeach.network.NetworkClient;
import com.tallanor.helpeach.network.RequestConstants;
import com.tallanor.helpeach.network.req.BaseReq;
import com.tallanor.helpeach.network.req.GetCodeReq;
import com.tallanor.helpeach.network.req.ModifyPhoneReq;
import com.tallanor.helpeach.network.resp.BaseResp;
import com.tallanor.helpeach.ott.ChatService;
import com.tallanor.helpeach.service.LocationService;
import com.tallanor.helpeach.utils.InputCheckUtils;
import com.tallanor.helpeach.utils.ToastUtils;

import org.json.JSONObject;

public class ModifyPhoneActivity extends BaseTitleActivity {

    private Button btnSendMessage, btnNext;
    private EditText etPhone, etMessage;
    /**
     * The number verified on the previous screen; it is sent as the first field of the change
     * request.
     */
    private String old_phone;
    private String old_code;
    private CountDownTimer cd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_phone);
        // Requires the activity to be started with extras; without them getExtras() returns null
        // and this line throws.
        old_phone = getIntent().getExtras().getString("oldPhone");
        initView();
    }

    private void initView() {
        initTitleBar("手机号更换", "", R.drawable.btn_back_selector, "", NO_RES_ID);
        btnNext = (Button) findViewById(R.id.btnNext);
        etPhone = (EditText) findViewById(R.id.etNewPhone);
        etMessage = (EditText) findViewById(R.id.etMeaasge);
        btnSendMessage = (Button) findViewById(R.id.btnSendMsg);
    }

    public void nextOnclick(View v) {
        if (checkInput()) {
            // Sends the new number and code read through getTextNoSpace, after checkInput has
            // validated the trimmed text of both fields.
            modifyPhone(getTextNoSpace(etPhone), getTextNoSpace(etMessage));
        }
    }

    public void getMsgOnClick(View v) {
        // Requests a code for whatever number is typed; the mobile-format check in checkInput
        // applies only to nextOnclick. The server's reply decides whether the countdown starts.
        sendMessageCode(etPhone.getText().toString().trim());
    }


    /**
     * 更换手机请求
     */
    private void modifyPhone(String new_phone, String new_code) {
        String access_toekn = BaseApplication.getAccessToken(this);
        BaseReq req = new ModifyPhoneReq(old_phone, new_phone, new_code, access_toekn);
        CommonRequest request = new CommonRequest(this, req, new CommonListener<JSONObject>(this, true) {
            @Override
            public void onSuccess(JSONObject json) {
                BaseResp resp = new Gson().fromJson(json.toString(), BaseResp.class);
                // On success the session ends because the account's number has been replaced; the
                // login screen opens in a cleared task.
                if (resp.isSuccess()) {
                    Toast.makeText(getApplicationContext(), "修改手机号成功", Toast.LENGTH_SHORT).show();
                    BaseApplication.logout(ModifyPhoneActivity.this);
                    ChatService.isServiceStop = true;
                    stopService(new Intent(ModifyPhoneActivity.this, ChatService.class));
                    stopService(new Intent(ModifyPhoneActivity.this, LocationService.class));
                    Intent intent = new Intent();
                    // The stored city, when present, is passed to the login screen as the "city"
                    // extra; a null value is skipped.
                    if (BaseApplication.getCity(getApplicationContext()) != null) {
                        intent.putExtra("city", BaseApplication.getCity(getApplicationContext()));
                    }
                    //清空任务栈后打开登录页
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.setClass(ModifyPhoneActivity.this, LoginActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    // toString() is called on the server message, so this branch expects a
                    // non-null message in a failed response.
                    ToastUtils.showToast(ModifyPhoneActivity.this, resp.getMessage().toString());
                }

            }
        });
        NetworkClient.getInstance(this).getRequestQueue().add(request);
    }

    /**
     * 倒计时
     */
    private void startCountDown() {
        btnSendMessage.setEnabled(false);
        //倒计时60秒
        cd = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                btnSendMessage.setText(millisUntilFinished / 1000 + "秒后重发");
            }

            @Override
            public void onFinish() {
                btnSendMessage.setEnabled(true);
                btnSendMessage.setText("获取验证码");
            }
        };
        cd.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (cd != null) {
            // Null check needed: cd is only created after a code request the server confirms.
            cd.cancel();
        }
    }

    /**
     * 获取验证码请求
     */
    private void sendMessageCode(String phone) {
        BaseReq req = new GetCodeReq(phone, RequestConstants.MSG_TYPE_MODIFY_PHONE);
        CommonRequest request = new CommonRequest(this, req, new CommonListener<JSONObject>(this, true) {
            @Override
            public void onSuccess(JSONObject json) {
                BaseResp resp = new Gson().fromJson(json.toString(), BaseResp.class);
                // The countdown starts only after a confirmed send; on failure the button is
                // re-enabled with its original label.
                if (resp.isSuccess()) {
                    startCountDown();
                    ToastUtils.showToast(ModifyPhoneActivity.this, getString(R.string.message_send_success));
                } else {
                    ToastUtils.showToast(ModifyPhoneActivity.this, resp.getMessage());
                    btnSendMessage.setEnabled(true);
                    btnSendMessage.setText("获取验证码");
                }
            }
        });
        NetworkClient.getInstance(this).getRequestQueue().add(request);
    }

    private boolean checkInput() {
        boolean result = false;
        // Stops at the first failure: mobile-number format first, then code format, each with its
        // own toast.
        if (!InputCheckUtils.isMobile(etPhone.getText().toString().trim())) {
            ToastUtils.showToast(getApplicationContext(), getString(R.string.input_error_msg_mobile));
        } else if (!InputCheckUtils.checkMsgCode(etMessage.getText().toString().trim())) {
            ToastUtils.showToast(getApplicationContext(), getString(R.string.input_error_msg_code));
        } else {
            result = true;
        }
        return result;
    }
}
