/*
 * Lets the user write a question title and an optional description, checks them, posts them to the
 * server, and then passes the new question on to payment. The title bar's right button triggers
 * postQuestion. After a successful post, the returned question id goes to PayActivity as an order
 * of type "question", and this screen closes.
 */
package com.tallanor.helpeach.activity.question;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import com.google.gson.Gson;
import com.tallanor.helpeach.BaseApplication;
import com.tallanor.helpeach.R;
import com.tallanor.helpeach.activity.BaseTitleActivity;
import com.tallanor.helpeach.activity.PayActivity;
import com.tallanor.helpeach.network.CommonListener;
import com.tallanor.helpeach.network.CommonRequest;
import com.tallanor.helpeach.network.NetworkClient;
import com.tallanor.helpeach.network.req.BaseReq;
import com.tallanor.helpeach.network.req.PostQuestionReq;
import com.tallanor.helpeach.network.resp.QuestionPostResp;
import com.tallanor.helpeach.utils.SensitivewordFilter;
import com.tallanor.helpeach.utils.TextWatcherFactory;
import com.tallanor.helpeach.utils.ToastUtils;

import org.json.JSONObject;

/**
 * 我要提问
 */
public class PostQuestionActivity extends BaseTitleActivity {
    private EditText etContent, etTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_question);
        initView();
    }

    private void initView() {
        initTitleBar("提出问题", null, R.drawable.btn_back_selector, "发布", NO_RES_ID);
        etTitle = (EditText) findViewById(R.id.etQuestionTitle);
        etContent = (EditText) findViewById(R.id.etQuestionContent);
        // Both fields get the same limit of 150 and the same message from TextWatcherFactory.
        etTitle.addTextChangedListener(TextWatcherFactory.limitedLengthTextWatcher(this, 150, "最大长度为150个字"));
        etContent.addTextChangedListener(TextWatcherFactory.limitedLengthTextWatcher(this, 150, "最大长度为150个字"));
    }

    @Override
    protected void titleRightButtonEvent() {
        super.titleRightButtonEvent();
        postQuestion();
    }

    /**
     * Checks run in order and stop at the first failure: an empty title, a sensitive word in the
     * title, then a sensitive word in a non-empty description. Only when all pass is the request
     * sent.
     */
    private void postQuestion() {
        // The title field supplies the request's content and the description field supplies its
        // desc.
        String content = getTextNoSpace(etTitle);
        String desc = getTextNoSpace(etContent);
        if (TextUtils.isEmpty(content)) {
            ToastUtils.showToast(getApplicationContext(), "请填写您的问题");
        } else if (SensitivewordFilter.getInstance(getApplicationContext()).isContaintSensitiveWord(content)) {
            ToastUtils.showToast(getApplicationContext(), getString(R.string.input_error_sensitive));
        } else if (!TextUtils.isEmpty(desc) && SensitivewordFilter.getInstance(getApplicationContext()).isContaintSensitiveWord(desc)) {
            ToastUtils.showToast(getApplicationContext(), getString(R.string.input_error_sensitive));
        } else {
            BaseReq req = new PostQuestionReq(BaseApplication.getAccessToken(getApplicationContext()), content, desc);
            CommonRequest request = new CommonRequest(PostQuestionActivity.this, req, new CommonListener<JSONObject>(this, true) {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    QuestionPostResp resp = new Gson().fromJson(jsonObject.toString(), QuestionPostResp.class);
                    if (resp.isSuccess()) {
                        ToastUtils.showToast(getApplicationContext(), "发布成功");
                        // The server's question id is what PayActivity receives as order_id.
                        String order_id = resp.getData().getQuestion_id();
                        pay(order_id);
                    } else {
                        ToastUtils.showToast(getApplicationContext(), resp.getMessage());
                    }
                }
            });
            NetworkClient.getInstance(getApplicationContext()).getRequestQueue().add(request);
        }
    }

    private void pay(String order_id) {
        Intent intent = new Intent(this, PayActivity.class);
        intent.putExtra("order_id", order_id);
        intent.putExtra("order_type", "question");
        startActivity(intent);
        // Finishing removes this form from the back stack, so leaving payment does not return to a
        // question that is already posted.
        finish();
    }
}
