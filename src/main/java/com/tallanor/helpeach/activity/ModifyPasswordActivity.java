/*
 * Changes the signed-in user's password with an SMS code, then forces a fresh login. getMsgOnClick
 * disables the send button and starts a 60-second countdown before the code request goes out, so
 * the timer field is already set when a failed send cancels it. modifyPasswordOnclick validates
 * the new password, its confirmation and the code. It then sends the stored username as the phone
 * number, an MD5 hash of the password and the code. A successful change clears the session, stops
 * the chat and location services and opens LoginActivity in a cleared task; a failure shows the
 * server's message and leaves the user on this screen.
 */
package com.tallanor.helpeach.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.tallanor.helpeach.BaseApplication;
import com.tallanor.helpeach.PreferencesHelper;
import com.tallanor.helpeach.R;
import com.tallanor.helpeach.network.CommonListener;
import com.tallanor.helpeach.network.CommonRequest;
import com.tallanor.helpeach.network.NetworkClient;
import com.tallanor.helpeach.network.RequestConstants;
import com.tallanor.helpeach.network.req.BaseReq;
import com.tallanor.helpeach.network.req.GetCodeReq;
import com.tallanor.helpeach.network.req.ModifyPasswordReq;
import com.tallanor.helpeach.network.resp.BaseResp;
import com.tallanor.helpeach.ott.ChatService;
import com.tallanor.helpeach.service.LocationService;
import com.tallanor.helpeach.utils.InputCheckUtils;
import com.tallanor.helpeach.utils.MD5;
import com.tallanor.helpeach.utils.ToastUtils;

import org.json.JSONObject;

public class ModifyPasswordActivity extends BaseTitleActivity {

    private Button btnSendMessage;
    private EditText etConfirmPsswd, etNewPsswd, etMessage;
    private TextView tvPhone;
    /**
     * Resend timer. startCountDown sets it, and getMsgOnClick calls startCountDown before each
     * code request, so the failure branch in sendMessageCode can cancel it.
     */
    private CountDownTimer cd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_password);
        initView();
    }

    private void initView() {
        initTitleBar("修改密码", "", R.drawable.btn_back_selector, "", NO_RES_ID);
        etMessage = (EditText) findViewById(R.id.etMeaasge);
        etNewPsswd = (EditText) findViewById(R.id.etNewPassword);
        etConfirmPsswd = (EditText) findViewById(R.id.etConfirmPassword);
        btnSendMessage = (Button) findViewById(R.id.btnSendMsg);
        tvPhone = (TextView) findViewById(R.id.tvPhone);
        // The phone shown here is the stored username; getMsgOnClick later sends the code request
        // to this displayed text.
        tvPhone.setText(PreferencesHelper.getUsername(this).toString());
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
            // Stops the countdown so it no longer touches this screen's button after the activity
            // is destroyed.
            cd.cancel();
        }
    }

    /**
     * 修改新密码请求
     */
    private void modifyPsswd(String phone, String password, String code) {
        BaseReq req = new ModifyPasswordReq(phone, password, code);
        CommonRequest request = new CommonRequest(this, req, new CommonListener<JSONObject>(this, true) {
            @Override
            public void onSuccess(JSONObject json) {
                BaseResp resp = new Gson().fromJson(json.toString(), BaseResp.class);
                if (resp.isSuccess() == true) {
                    Toast.makeText(getApplicationContext(), "修改密码成功", Toast.LENGTH_SHORT).show();
                    // 清除用户信息
                    BaseApplication.logout(ModifyPasswordActivity.this);
                    ChatService.isServiceStop = true;
                    stopService(new Intent(ModifyPasswordActivity.this, ChatService.class));
                    stopService(new Intent(ModifyPasswordActivity.this, LocationService.class));
                    Intent intent = new Intent();
                    // The city is forwarded only when one is stored; a null value leaves the extra
                    // unset.
                    if (BaseApplication.getCity(getApplicationContext()) != null) {
                        intent.putExtra("city", BaseApplication.getCity(getApplicationContext()));
                    }
                    //清空任务栈后打开登录页
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.setClass(ModifyPasswordActivity.this, LoginActivity.class);
                    startActivity(intent);
                    // Ends this activity as well, alongside the task clearing requested by the
                    // flags.
                    finish();
                } else {
                    ToastUtils.showToast(ModifyPasswordActivity.this, resp.getMessage());
                }
            }
        });
        NetworkClient.getInstance(this).getRequestQueue().add(request);
    }

    /**
     * 获取验证码请求
     */
    private void sendMessageCode(String phone) {
        BaseReq req = new GetCodeReq(phone, RequestConstants.MSG_TYPE_MODIFY_PASSWD);
        CommonRequest request = new CommonRequest(this, req, new CommonListener<JSONObject>(this, true) {
            @Override
            public void onSuccess(JSONObject json) {
                BaseResp resp = new Gson().fromJson(json.toString(), BaseResp.class);
                if (resp.isSuccess()) {
                    // The countdown is already running from getMsgOnClick, so success only needs a
                    // toast.
                    ToastUtils.showToast(ModifyPasswordActivity.this, getString(R.string.message_send_success));
                } else {
                    ToastUtils.showToast(ModifyPasswordActivity.this, resp.getMessage());
                    // Ends the countdown started in getMsgOnClick and resets the button, so the
                    // user can request another code immediately.
                    cd.cancel();
                    btnSendMessage.setEnabled(true);
                    btnSendMessage.setText("获取验证码");
                }
            }
        });
        NetworkClient.getInstance(this).getRequestQueue().add(request);
    }

    /**
     * 修改密码
     */
    public void modifyPasswordOnclick(View v) {
        if (checkInput()) {
            // The confirmation field is hashed. checkInput has already required it to equal the
            // new password after trimming, so either field would give the same value here.
            modifyPsswd(PreferencesHelper.getUsername(this).toString(), MD5.MD5(etConfirmPsswd.getText().toString().trim()), etMessage.getText().toString().trim());
        }
    }

    /**
     * 获取短信验证码
     */
    public void getMsgOnClick(View v) {
        // Order matters: the timer must exist before sendMessageCode, whose failure branch calls
        // cd.cancel().
        startCountDown();
        sendMessageCode(tvPhone.getText().toString());
    }


    private boolean checkInput() {
        boolean result = false;
        // Checks run in order and stop at the first failure, each with its own toast: password
        // format, then a match with the confirmation, then a non-empty code. The code is tested
        // only for emptiness here, not for its format.
        if (!InputCheckUtils.checkPassword(etNewPsswd.getText().toString().trim())) {
            ToastUtils.showToast(getApplicationContext(), getString(R.string.input_error_msg_password));
        } else if (!etNewPsswd.getText().toString().trim().equals(etConfirmPsswd.getText().toString().trim())) {
            ToastUtils.showToast(getApplicationContext(), getString(R.string.input_error_msg_password_differ));
        } else if (TextUtils.isEmpty(etMessage.getText().toString().trim())) {
            Toast.makeText(this, getString(R.string.input_error_msg_code), Toast.LENGTH_SHORT).show();
        } else {
            result = true;
        }
        return result;
    }
}
