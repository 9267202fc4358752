/*
 * Lets the user write an answer to one question and post it; the question id comes from the
 * launching intent's extras, and the title bar's right button starts the send. The typed text is
 * checked for emptiness and then against the sensitive-word filter. Only then is a
 * QuestionAnswerReq with the access token, question id and text queued on the shared request
 * queue. A successful reply sets RESULT_OK and closes the screen; a refused one shows the server's
 * message and leaves the text in place for another try.
 */
package com.tallanor.helpeach.activity.question;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import com.google.gson.Gson;
import com.tallanor.helpeach.BaseApplication;
import com.tallanor.helpeach.R;
import com.tallanor.helpeach.activity.BaseTitleActivity;
import com.tallanor.helpeach.network.CommonListener;
import com.tallanor.helpeach.network.CommonRequest;
import com.tallanor.helpeach.network.NetworkClient;
import com.tallanor.helpeach.network.req.BaseReq;
import com.tallanor.helpeach.network.req.QuestionAnswerReq;
import com.tallanor.helpeach.network.resp.BaseResp;
import com.tallanor.helpeach.utils.SensitivewordFilter;
import com.tallanor.helpeach.utils.ToastUtils;

import org.json.JSONObject;

public class AnswerActivity extends BaseTitleActivity {
    public static final String EXTRA_QUESTION_ID = "question_id";
    private EditText etAnswer;

    private String mQuestionId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_answer_question);
        initView();
        // The extras bundle is read without a null check, so this screen must be started with
        // EXTRA_QUESTION_ID set.
        mQuestionId = getIntent().getExtras().getString(EXTRA_QUESTION_ID);

    }


    private void initView() {
        initTitleBar("我来回答", null, R.drawable.btn_back_selector, "发布", NO_RES_ID);
        etAnswer = (EditText) findViewById(R.id.etAnswer);
    }

    @Override
    protected void titleRightButtonEvent() {
        super.titleRightButtonEvent();
        answerQuestion();
    }

    private void answerQuestion() {

        String content = getTextNoSpace(etAnswer);
        if (TextUtils.isEmpty(content)) {
            ToastUtils.showToast(getApplicationContext(), "请填写您的答案");
        } else {
            // Text holding a sensitive word is stopped here with a toast, so no request is built
            // for it.
            if (SensitivewordFilter.getInstance(getApplicationContext()).isContaintSensitiveWord(content)) {
                ToastUtils.showToast(getApplicationContext(), getString(R.string.input_error_sensitive));
            } else {
                BaseReq req = new QuestionAnswerReq(BaseApplication.getAccessToken(getApplicationContext()), mQuestionId, content);
                CommonRequest request = new CommonRequest(this, req, new CommonListener<JSONObject>(this) {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        // The reply is parsed as BaseResp only to read its success flag and
                        // message.
                        BaseResp resp = new Gson().fromJson(jsonObject.toString(), BaseResp.class);
                        if (resp.isSuccess()) {
                            ToastUtils.showToast(getApplicationContext(), "发布成功");
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            ToastUtils.showToast(getApplicationContext(), resp.getMessage());
                        }
                    }
                });
                NetworkClient.getInstance(getApplicationContext()).getRequestQueue().add(request);
            }

        }

    }


}
