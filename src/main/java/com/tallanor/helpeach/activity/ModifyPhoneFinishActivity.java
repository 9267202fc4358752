/*
 * Ends the session from a final phone-change screen. Its button logs out, raises ChatService's
 * stop flag and stops that service, then opens LoginActivity with CLEAR_TOP and NEW_TASK before
 * finishing itself.
 */
package com.tallanor.helpeach.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.tallanor.helpeach.BaseApplication;
import com.tallanor.helpeach.R;
import com.tallanor.helpeach.ott.ChatService;

public class ModifyPhoneFinishActivity extends BaseTitleActivity {
    private Button btnFinsh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_phone_next);
        initView();
    }
    private void initView() {
        initTitleBar("手机号更换", "", R.drawable.btn_back_selector, "", NO_RES_ID);
        btnFinsh = (Button) findViewById(R.id.btnNext);
        btnFinsh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseApplication.logout(ModifyPhoneFinishActivity.this);
                // Unlike the change screens, this handler stops only ChatService and passes no
                // city extra to the login screen.
                ChatService.isServiceStop = true;
                stopService(new Intent(ModifyPhoneFinishActivity.this, ChatService.class));
                Intent intent = new Intent();
                intent.setClass(ModifyPhoneFinishActivity.this, LoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            }
        });

    }
}
