/*
 * Shows the account security screen, with the user's masked phone number and two rows that open
 * the password change and phone change activities.
 */
package com.tallanor.helpeach.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tallanor.helpeach.PreferencesHelper;
import com.tallanor.helpeach.R;

/**
 * @description 安全中心
 *
 */
public class AccountSecurityActivity extends BaseTitleActivity {
	private RelativeLayout relChangePssword, relChangePhone;
	private TextView tvPhone;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_security);
		initView();
	}
	private void initView() {
		initTitleBar("账户安全", "", R.drawable.btn_back_selector, "", NO_RES_ID);
		relChangePssword = (RelativeLayout) findViewById(R.id.relChangePssword);
		relChangePhone = (RelativeLayout) findViewById(R.id.relChangePhone);
		tvPhone = (TextView) findViewById(R.id.tvPhone);
		String phone = PreferencesHelper.getUsername(this);
		// Assumes the stored username is an 11-character phone number, so "13812345678" becomes
		// "138****5678". A username shorter than 11 characters throws
		// StringIndexOutOfBoundsException, and a null one throws NullPointerException. Characters
		// after the eleventh are dropped.
		tvPhone.setText(phone.substring(0, 3) + "****" +phone.substring(7, 11));
		relChangePssword.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(AccountSecurityActivity.this, ModifyPasswordActivity.class));
			}
		});
		relChangePhone.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						startActivity(new Intent(AccountSecurityActivity.this, ModifyOldPhoneActivity.class));
					}
				});
	}
}
