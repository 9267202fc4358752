/*
 * Lets the user rate one order and describe it, then posts the comment. onCreate reads the access
 * token and the "orderId" extra, and initView inflates a single rating-and-text entry into
 * linearAdd. The title bar's right button, 完成, screens the text with SensitivewordFilter before
 * publishComment sends it. On a successful response the activity returns RESULT_OK to its caller
 * and closes.
 */
package com.tallanor.helpeach.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;

import com.google.gson.Gson;
import com.tallanor.helpeach.BaseApplication;
import com.tallanor.helpeach.R;
import com.tallanor.helpeach.network.CommonListener;
import com.tallanor.helpeach.network.CommonRequest;
import com.tallanor.helpeach.network.NetworkClient;
import com.tallanor.helpeach.network.req.BaseReq;
import com.tallanor.helpeach.network.req.PublishCommentReq;
import com.tallanor.helpeach.network.resp.BaseResp;
import com.tallanor.helpeach.utils.SensitivewordFilter;
import com.tallanor.helpeach.utils.ToastUtils;

import org.json.JSONObject;

public class PublishCommentActivity extends BaseTitleActivity {
	
	private LinearLayout layoutAdd;
	private RatingBar rbComments; // 星评
	private EditText etComments; // 评论
	private String access_token;
	private String order_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment);

		access_token = BaseApplication.getAccessToken(this);
		order_id = getIntent().getExtras().getString("orderId");

		initView();

	}

	private void initView() {
		initTitleBar("评价", "", R.drawable.btn_back_selector, "完成", NO_RES_ID);
		layoutAdd = (LinearLayout) findViewById(R.id.linearAdd);
		addView();
	}

	@Override
	protected void titleRightButtonEvent() {
		super.titleRightButtonEvent();
		SensitivewordFilter filter = SensitivewordFilter.getInstance(this);
		// The trimmed text is checked, but the untrimmed text is what gets published; a match
		// keeps the user in the editor with focus on the field.
		boolean contain = filter.isContaintSensitiveWord(etComments.getText().toString().trim(), 1);
		if (contain) {
			ToastUtils.showToast(this, "您输入的文字描述包含敏感词汇");
			etComments.requestFocus();
		} else {
			// The score is sent as text from String.valueOf(float), so a rating of 4 stars becomes
			// "4.0".
			publishComment(access_token, order_id, etComments.getText().toString(), String.valueOf(rbComments.getRating()));
		}
	}

	private View addView() {
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		View commentView = LayoutInflater.from(this).inflate(R.layout.list_item_comment, null);
		commentView.setLayoutParams(lp);

		rbComments = (RatingBar) commentView.findViewById(R.id.ratingBar);
		etComments = (EditText) commentView.findViewById(R.id.etComment);

		rbComments.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
				// Dragging the bar down to zero snaps it back to one star, so the user cannot
				// leave it empty by dragging.
				if (rating == 0) {
					ratingBar.setRating(1);
				}
			}
		});
		layoutAdd.addView(commentView);

		return commentView;
	}

	private void publishComment(String access_token, String order_id, String content, String score) {
		BaseReq req = new PublishCommentReq(access_token, order_id, content, score);
		CommonRequest commonRequest = new CommonRequest(this, req, new CommonListener<JSONObject>(this, true) {
			@Override
			public void onSuccess(JSONObject jsonObject) {
				BaseResp baseResp = new Gson().fromJson(jsonObject.toString(), BaseResp.class);
				if (baseResp.isSuccess()) {
					// This callback handles success only; otherwise it does nothing more, and the
					// screen stays open with the user's input.
					setResult(RESULT_OK);
					finish();
				}
			}
		});

		NetworkClient.getInstance(this).getRequestQueue().add(commonRequest);
	}

}
