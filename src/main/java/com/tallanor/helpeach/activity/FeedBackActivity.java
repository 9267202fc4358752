/*
 * Sends feedback text plus an optional email. submitOnClick requires the content, builds a
 * FeedbackReq with the access token, and adds it to the shared request queue. A successful
 * response thanks the user and closes the screen; a failed one shows the server message and leaves
 * the input in place.
 */
package com.tallanor.helpeach.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.google.gson.Gson;
import com.tallanor.helpeach.BaseApplication;
import com.tallanor.helpeach.R;
import com.tallanor.helpeach.network.CommonListener;
import com.tallanor.helpeach.network.CommonRequest;
import com.tallanor.helpeach.network.NetworkClient;
import com.tallanor.helpeach.network.req.BaseReq;
import com.tallanor.helpeach.network.req.FeedbackReq;
import com.tallanor.helpeach.network.resp.BaseResp;
import com.tallanor.helpeach.utils.ToastUtils;

import org.json.JSONObject;

/**
 * 意见反馈：内容（必填）与邮箱
 */
public class FeedBackActivity extends BaseTitleActivity {

    private EditText etContent, etEmail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        initTitleBar("意见反馈", null, R.drawable.btn_back_selector, null, NO_RES_ID);
        etContent = (EditText) findViewById(R.id.etContent);
        etEmail = (EditText) findViewById(R.id.etEmail);
    }

    public void submitOnClick(View v) {
        String content = getTextNoSpace(etContent);
        // Only the content is required. An empty content field stops here with a prompt, and no
        // request is sent.
        if (TextUtils.isEmpty(content)) {
            ToastUtils.showToast(this, "请输入反馈内容");
            return;
        }
        // The email is not checked and is passed on even when empty.
        BaseReq req = new FeedbackReq(BaseApplication.getAccessToken(this), content, getTextNoSpace(etEmail));
        CommonRequest request = new CommonRequest(this, req, new CommonListener<JSONObject>(this, true) {
            @Override
            public void onSuccess(JSONObject response) {
                // The JSON is parsed again from its string form into BaseResp, and only the
                // success flag and message are read.
                BaseResp resp = new Gson().fromJson(response.toString(), BaseResp.class);
                if (resp.isSuccess()) {
                    ToastUtils.showToast(FeedBackActivity.this, "感谢您的反馈");
                    finish();
                } else {
                    ToastUtils.showToast(FeedBackActivity.this, resp.getMessage());
                }
            }
        });
        NetworkClient.getInstance(this).getRequestQueue().add(request);
    }
}
