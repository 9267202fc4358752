/*
 * Test screen that restarts ChatService when created and offers buttons to stop, start or restart
 * it, each time setting the service's static isServiceStop flag to match the request before
 * sending it.
 */
package com.tallanor.helpeach.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.tallanor.helpeach.R;
import com.tallanor.helpeach.ott.ChatService;

public class TestActivity extends BaseActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test);
		ChatService.isServiceStop = true;
		stopService(new Intent(TestActivity.this,
				ChatService.class));
		ChatService.isServiceStop = false;
		startService(new Intent(TestActivity.this,
				ChatService.class));
	}

	public void stop(View view) {
		ChatService.isServiceStop = true;
		stopService(new Intent(TestActivity.this,
				ChatService.class));
	}
	
	public void start(View view) {
		ChatService.isServiceStop = false;
		startService(new Intent(TestActivity.this,
				ChatService.class));
	}
	
	/**
	 * Same stop-then-start sequence as onCreate; the flag ends as false, matching the final start
	 * request.
	 */
	public void repeat(View view) {
		ChatService.isServiceStop = true;
		stopService(new Intent(TestActivity.this,
				ChatService.class));
		ChatService.isServiceStop = false;
		startService(new Intent(TestActivity.this,
				ChatService.class));
	}
	
}
