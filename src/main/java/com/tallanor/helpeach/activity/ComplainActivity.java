/*
 * Sends a complaint about the order passed in the "order_id" extra. submitOnClick reads the text
 * with getTextNoSpace and builds a ComplainReq with the access token. It adds the request to the
 * shared request queue. A successful response closes the screen; a failed one shows the server
 * message and keeps the text for another try.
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
import com.tallanor.helpeach.network.req.ComplainReq;
import com.tallanor.helpeach.network.resp.BaseResp;
import com.tallanor.helpeach.utils.ToastUtils;

import org.json.JSONObject;

/**
 * 投诉订单 "order_id"
 */
public class ComplainActivity extends BaseTitleActivity {

    private EditText etContent;

    private String orderId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complain);
        initTitleBar("投诉", null, R.drawable.btn_back_selector, null, NO_RES_ID);
        etContent = (EditText) findViewById(R.id.etContent);
        // May be null when the extra is absent; it is handed to ComplainReq as is.
        orderId = getIntent().getStringExtra("order_id");
    }

    public void submitOnClick(View v) {
        String content = getTextNoSpace(etContent);
        // Empty input stops here with a prompt, and no request is sent.
        if (TextUtils.isEmpty(content)) {
            ToastUtils.showToast(this, "请输入投诉内容");
            return;
        }
        BaseReq req = new ComplainReq(BaseApplication.getAccessToken(this), content, orderId);
        CommonRequest request = new CommonRequest(this, req, new CommonListener<JSONObject>(this, true) {
            @Override
            public void onSuccess(JSONObject response) {
                // The JSON is parsed again from its string form into BaseResp, and only the
                // success flag and message are read.
                BaseResp resp = new Gson().fromJson(response.toString(), BaseResp.class);
                if (resp.isSuccess()) {
                    ToastUtils.showToast(ComplainActivity.this, "投诉已提交");
                    finish();
                } else {
                    ToastUtils.showToast(ComplainActivity.this, resp.getMessage());
                }
            }
        });
        NetworkClient.getInstance(this).getRequestQueue().add(request);
    }
}
