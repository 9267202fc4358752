/*
 * Answers a typed question from a list of question-and-answer tips fetched again on each ask. The
 * request carries only the access token, and the matching happens on the device in findAnswer. The
 * question and the chosen answer are passed to RobotDetailsActivity. Each press sends a new
 * request and opens a new detail screen.
 */
package com.tallanor.helpeach.activity;

import android.content.Intent;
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
import com.tallanor.helpeach.network.req.RobotReq;
import com.tallanor.helpeach.network.resp.RobotResp;
import com.tallanor.helpeach.utils.ToastUtils;

import org.json.JSONObject;

/**
 * 在线机器人：RobotReq 取回服务器的问答，答案取与所提问题相同字最多的一条，交给 RobotDetailsActivity。
 */
public class RobotActivity extends BaseTitleActivity {

    private EditText etQuestion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_robot);
        initTitleBar(getString(R.string.online_robot), null, R.drawable.btn_back_selector, null, NO_RES_ID);
        etQuestion = (EditText) findViewById(R.id.etQuestion);
    }

    public void askOnClick(View v) {
        // Final so that the response listener can still read it when the answer arrives.
        final String question = getTextNoSpace(etQuestion);
        if (TextUtils.isEmpty(question)) {
            ToastUtils.showToast(this, "请输入您的问题");
            return;
        }
        BaseReq req = new RobotReq(BaseApplication.getAccessToken(this));
        CommonRequest request = new CommonRequest(this, req, new CommonListener<JSONObject>(this, true) {
            @Override
            public void onSuccess(JSONObject response) {
                RobotResp resp = new Gson().fromJson(response.toString(), RobotResp.class);
                if (resp.isSuccess()) {
                    Intent intent = new Intent(RobotActivity.this, RobotDetailsActivity.class);
                    intent.putExtra("question", question);
                    intent.putExtra("answer", findAnswer(resp, question));
                    startActivity(intent);
                } else {
                    ToastUtils.showToast(RobotActivity.this, resp.getMessage());
                }
            }
        });
        NetworkClient.getInstance(this).getRequestQueue().add(request);
    }

    /**
     * Scores each tip by counting the question's letter or digit characters that occur anywhere in
     * the tip's question, with a repeated character counted each time. For example, "AB1?" against
     * a tip "A1" scores 2: "A" and "1" count, "B" is absent and "?" is ignored.
     */
    private String findAnswer(RobotResp resp, String question) {
        String answer = "抱歉，暂时没有找到答案，您可以反馈给我们";
        if (resp.getData() == null || resp.getData().getTips() == null) {
            return answer;
        }
        int best = 0;
        for (RobotResp.Tip tip : resp.getData().getTips()) {
            if (tip.getQuestion() == null) {
                continue;
            }
            int score = 0;
            for (int i = 0; i < question.length(); i++) {
                char c = question.charAt(i);
                if (Character.isLetterOrDigit(c) && tip.getQuestion().indexOf(c) >= 0) {
                    score++;
                }
            }
            // Only a strictly higher score replaces the answer. Ties keep the earlier tip, and a
            // best score of 0 keeps the fallback text.
            if (score > best) {
                best = score;
                // The tip's answer is taken as is, even if it is null.
                answer = tip.getAnswer();
            }
        }
        return answer;
    }
}
