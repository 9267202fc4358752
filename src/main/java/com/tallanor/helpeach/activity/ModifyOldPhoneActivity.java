/*
 * Lets the signed-in user prove they own the current phone number before changing it. The number
 * is read from stored preferences as the username and shown read-only. getMsgOnClick asks the
 * server to text a code to that number. nextOnclick checks the typed code's format and then
 * submits the number, the code and the access token. Only when the server accepts the code does
 * this screen open ModifyPhoneActivity, passing the number under the extra key "oldPhone", which
 * that screen needs to build its change request.
 */
package com.tallanor.helpeach.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.tallanor.helpeach.BaseApplication;
import com.tallanor.helpeach.PreferencesHelper;
import com.tallanor.helpeach.R;
import com.tallanor.helpeach.network.CommonListener;
import com.tallanor.helpeach.network.CommonRequest;
import com.tallanor.helpeach.network.NetworkClient;
import com.tallanor.helpeach.network.req.BaseReq;
import com.tallanor.helpeach.network.req.GetCodeReq;
import com.tallanor.helpeach.network.req.ModifyOldCodeReq;
import com.tallanor.helpeach.network.resp.BaseResp;
import com.tallanor.helpeach.utils.InputCheckUtils;
import com.tallanor.helpeach.utils.ToastUtils;

import org.json.JSONObject;

public class ModifyOldPhoneActivity extends BaseTitleActivity {

    private Button btnSendMessage, btnNext;
    private EditText etMessage;
    private TextView tvPhone;
    /**
     * Current number, taken from the stored username in onCreate; it is reused for display, for
     * the code request and as the extra handed to the next screen.
     */
    private String phone;
    /**
     * Resend timer; it stays null until the first code request the server confirms, which is why
     * onDestroy checks it for null.
     */
    private CountDownTimer cd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_old_phone);
        // Must run before initView, which shows this value in tvPhone.
        phone = PreferencesHelper.getUsername(this).toString();
        initView();
    }

    private void initView() {
        initTitleBar("手机号更换", "", R.drawable.btn_back_selector, "", NO_RES_ID);
        btnNext = (Button) findViewById(R.id.btnNext);
        etMessage = (EditText) findViewById(R.id.etMeaasge);
        btnSendMessage = (Button) findViewById(R.id.btnSendMsg);
        tvPhone = (TextView) findViewById(R.id.tvPhone);
        tvPhone.setText(phone);
    }

    public void nextOnclick(View v) {
        if (checkInput()) {
            // Submits only when checkInput passes; otherwise checkInput has already shown a toast
            // and nothing is sent.
            modifyOldPhone(phone, etMessage.getText().toString());
        }
    }

    public void getMsgOnClick(View v) {
        // Goes straight to the server without disabling the button first; the countdown begins
        // only inside the success callback.
        sendMessageCode(phone);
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
            // Stops the timer so it no longer updates this screen's button after the activity is
            // gone.
            cd.cancel();
        }
    }

    /**
     * 获取验证码
     */
    private void sendMessageCode(String phone) {
        BaseReq req = new GetCodeReq(phone, "2");
        CommonRequest request = new CommonRequest(this, req, new CommonListener<JSONObject>(this, true) {
            @Override
            public void onSuccess(JSONObject json) {
                BaseResp resp = new Gson().fromJson(json.toString(), BaseResp.class);
                // The countdown starts only after the server confirms the send. On failure the
                // button is reset, so the user can retry at once.
                if (resp.isSuccess()) {
                    startCountDown();
                    ToastUtils.showToast(ModifyOldPhoneActivity.this, getString(R.string.message_send_success));
                } else {
                    ToastUtils.showToast(ModifyOldPhoneActivity.this, resp.getMessage());
                    btnSendMessage.setEnabled(true);
                    btnSendMessage.setText("获取验证码");
                }
            }
        });
        NetworkClient.getInstance(this).getRequestQueue().add(request);
    }

    /**
     * 修改原手机号的验证码请求
     */
    private void modifyOldPhone(String old_phone, String old_code) {
        String access_toekn = BaseApplication.getAccessToken(this);
        BaseReq req = new ModifyOldCodeReq(old_phone, old_code, access_toekn);
        CommonRequest request = new CommonRequest(this, req, new CommonListener<JSONObject>(this, true) {
            @Override
            public void onSuccess(JSONObject json) {
                BaseResp resp = new Gson().fromJson(json.toString(), BaseResp.class);
                // This screen stays in the back stack, and the new-number step opens on top of it
                // with the old number attached.
                if (resp.isSuccess()) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putString("oldPhone", phone);
                    intent.putExtras(bundle);
                    intent.setClass(ModifyOldPhoneActivity.this, ModifyPhoneActivity.class);
                    startActivity(intent);

                } else {
                    ToastUtils.showToast(ModifyOldPhoneActivity.this, resp.getMessage().toString());
                }

            }
        });
        NetworkClient.getInstance(this).getRequestQueue().add(request);
    }

    private boolean checkInput() {
        boolean result = true;
        // checkMsgCode judges the trimmed code; a rejected value shows the code error toast and
        // blocks submission.
        if (!InputCheckUtils.checkMsgCode(etMessage.getText().toString().trim())) {
            ToastUtils.showToast(getApplicationContext(), getString(R.string.input_error_msg_code));
            result = false;
        }
        return result;
    }
}
