/*
 * Shows one question and its answer, taken from the intent extras question and answer, and asks
 * whether it solved the problem. Tapping no opens FeedBackActivity and tapping yes opens
 * SettingActivity; both then finish this screen.
 */
package com.tallanor.helpeach.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.tallanor.helpeach.R;

/**问答详情
 */
public class RobotDetailsActivity extends BaseTitleActivity {
	private Button btnNo, btnYes;
    private TextView tvQuestion, tvAnswer;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_robot_details);
		initView();
	}
	private void initView() {
		initTitleBar(getString(R.string.online_robot), null, R.drawable.btn_back_selector, null, NO_RES_ID);
		String answer = getIntent().getExtras().getString("answer");
		String question = getIntent().getExtras().getString("question");
		btnNo = (Button) findViewById(R.id.btnNo);
		btnYes = (Button) findViewById(R.id.btnYes);
		tvQuestion = (TextView) findViewById(R.id.tvQuestion);
		tvAnswer = (TextView) findViewById(R.id.tvAnswer);
		tvQuestion.setText(question);
		tvAnswer.setText(answer);
	}


	/**  
	 * 没有解决
	 * @param v
	 */
	public void no(View v){
		Intent intent = new Intent();
		intent.setClass(this, FeedBackActivity.class);
		// With CLEAR_TOP, if the feedback screen is already in the task, every activity above it
		// is closed before it comes to the front.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	/**
	 * 解决了
	 * @param v
	 */
	public void yes(View v){
		Intent intent = new Intent();
		intent.setClass(this, SettingActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// CLEAR_TOP does the same for the settings screen, so answering yes closes any activities
		// stacked above it.
		startActivity(intent);
		finish();
	}

}
