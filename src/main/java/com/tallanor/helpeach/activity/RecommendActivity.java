/*
 * Binds a referrer by phone number. submitOnClick checks the number with InputCheckUtils.isMobile,
 * sends a RecommendReq with the access token through the shared request queue, and closes the
 * screen on success. A failed response shows the server message and leaves the number in the
 * field.
 */
package com.tallanor.helpeach.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.google.gson.Gson;
import com.tallanor.helpeach.BaseApplication;
import com.tallanor.helpeach.R;
import com.tallanor.helpeach.network.CommonListener;
import com.tallanor.helpeach.network.CommonRequest;
import com.tallanor.helpeach.network.NetworkClient;
import com.tallanor.helpeach.network.req.BaseReq;
import com.tallanor.helpeach.network.req.RecommendReq;
import com.tallanor.helpeach.network.resp.BaseResp;
import com.tallanor.helpeach.utils.InputCheckUtils;
import com.tallanor.helpeach.utils.ToastUtils;

import org.json.JSONObject;

/**
 * 绑定推荐人：输入推荐人的手机号
 */
public class RecommendActivity extends BaseTitleActivity {

    private EditText etPhone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommend);
        initTitleBar("推荐人", null, R.drawable.btn_back_selector, null, NO_RES_ID);
        etPhone = (EditText) findViewById(R.id.etPhone);
    }

    public void submitOnClick(View v) {
        String phone = getTextNoSpace(etPhone);
        // An empty or malformed number stops here with the mobile input error string, and nothing
        // is sent.
        if (!InputCheckUtils.isMobile(phone)) {
            ToastUtils.showToast(this, getString(R.string.input_error_msg_mobile));
            return;
        }
        // Only the number the check accepted is sent, with the stored access token.
        BaseReq req = new RecommendReq(BaseApplication.getAccessToken(this), phone);
        CommonRequest request = new CommonRequest(this, req, new CommonListener<JSONObject>(this, true) {
            @Override
            public void onSuccess(JSONObject response) {
                // The JSON is parsed again from its string form into BaseResp, and only the
                // success flag and message are read.
                BaseResp resp = new Gson().fromJson(response.toString(), BaseResp.class);
                if (resp.isSuccess()) {
                    ToastUtils.showToast(RecommendActivity.this, "推荐人绑定成功");
                    finish();
                } else {
                    ToastUtils.showToast(RecommendActivity.this, resp.getMessage());
                }
            }
        });
        NetworkClient.getInstance(this).getRequestQueue().add(request);
    }
}
