/*
 * Base for the app's activities. Each instance joins the ExitAppUtils singleton in onCreate and
 * leaves it in onDestroy, reports resume and pause to Umeng analytics and Bugtags, and passes
 * touch events to Bugtags. Two broadcast receivers exist only between onResume and onPause, so
 * only the foreground activity reacts to question notices or to a logout broadcast. The logout
 * receiver replaces the whole task with the login screen, and the question receiver shows a toast.
 */
package com.tallanor.helpeach.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.Window;
import android.widget.TextView;

import com.bugtags.library.Bugtags;
import com.tallanor.helpeach.BaseApplication;
import com.tallanor.helpeach.ott.OTTConstants;
import com.tallanor.helpeach.ott.QuestionMessageBean;
import com.tallanor.helpeach.utils.ExitAppUtils;
import com.tallanor.helpeach.utils.ToastUtils;
import com.umeng.analytics.MobclickAgent;

public class BaseActivity extends FragmentActivity {

	private BaseActivity.QuestionReceiver mQuestionReceiver;
	private BaseActivity.LogoutReceiver mLogoutReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, and subclasses set their
		// layouts after super.onCreate returns.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		ExitAppUtils.getInstance().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ExitAppUtils.getInstance().delActivity(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		Bugtags.onResume(this);
		// New receiver objects are created on every resume. Because of the permission argument,
		// only senders holding OTTConstants.BROADCAST_PERMISSION reach them.
		mQuestionReceiver = new BaseActivity.QuestionReceiver();
		IntentFilter questionFilter = new IntentFilter();
		questionFilter.addAction(QuestionReceiver.INTENT_ACTION_QUESTION);
		registerReceiver(mQuestionReceiver, questionFilter, OTTConstants.BROADCAST_PERMISSION, null);
		
		mLogoutReceiver = new LogoutReceiver();
		 IntentFilter logoutFilter = new IntentFilter();
		 logoutFilter.addAction(LogoutReceiver.INTENT_ACTION_LOGOUT);
		 registerReceiver(mLogoutReceiver, logoutFilter, OTTConstants.BROADCAST_PERMISSION, null);


		
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		Bugtags.onPause(this);
		// Pairs with the registration in onResume, so the receivers are held only while the
		// activity is in the foreground.
		if (mQuestionReceiver != null) {
			unregisterReceiver(mQuestionReceiver);
		}
		if(mLogoutReceiver != null){
	   		 unregisterReceiver(mLogoutReceiver);
	   	 }


	}
	

	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		Bugtags.onDispatchTouchEvent(this, ev);
		return super.dispatchTouchEvent(ev);
	}


	  //发送广播返回登录
	   public class LogoutReceiver extends BroadcastReceiver {
		   
		   /** Action常量：退出启动action **/
			public static final String INTENT_ACTION_LOGOUT = "com.tallanor.helpeach.LogoutReceiver.logout";

			@Override
			public void onReceive(Context aContext, Intent aIntent) {
				 // Uses the enclosing activity's context to start the login screen. NEW_TASK with
				 // CLEAR_TASK removes every activity already in the task, and the saved city is
				 // passed on under "city" when one is set.
				 Intent intentLogin = new Intent(aContext, LoginActivity.class);
					if (BaseApplication.getCity(getApplicationContext()) != null) {
			    		intentLogin.putExtra("city", BaseApplication.getCity(getApplicationContext()));
					}
			    intentLogin.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			    startActivity(intentLogin);
			}
	   }
	/**
	 * 广播 我的提问回答/采纳）
	 * 
	 */
	public class QuestionReceiver extends BroadcastReceiver {
		/** Action常量：提问消息action **/
		public static final String INTENT_ACTION_QUESTION = "com.tallanor.helpeach.QuestionReceiver.question";

		@Override
		public void onReceive(Context aContext, Intent aIntent) {
			// Expects a QuestionMessageBean under "data"; if the extra is missing, getType throws
			// NullPointerException. The comparison starts from the constant, so a null type falls
			// to the accepted-answer toast, the same as any type other than TYPE_QUESTION_ANSWER.
			QuestionMessageBean bean = aIntent.getParcelableExtra("data");
			if (OTTConstants.TYPE_QUESTION_ANSWER.equals(bean.getType())) {
				ToastUtils.showCustomToast(aContext, "您的百问提问有了新的回答，请查看");
			} else {
				ToastUtils.showCustomToast(aContext, "您的百问回答被采纳，请查看");
			}
		}
	}
	
	/**
	 * Trims only leading and trailing whitespace, so " a b " becomes "a b".
	 */
	public String getTextNoSpace(TextView view) {
		return view.getText().toString().trim();
	}
	
}
