/*
 * Shows the text passed in the "shared" extra and sends it through the system share chooser as
 * plain text.
 */
package com.tallanor.helpeach.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.tallanor.helpeach.R;
import com.tallanor.helpeach.utils.ToastUtils;

/**
 * 分享：显示菜单传来的 "shared" 文字，并可经系统分享发出
 */
public class ShareAndRecommendActivity extends BaseTitleActivity {

    private String shared;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_and_recommend);
        initTitleBar("分享", null, R.drawable.btn_back_selector, null, NO_RES_ID);
        // Null when the extra is absent, and the TextView then shows nothing.
        shared = getIntent().getStringExtra("shared");
        ((TextView) findViewById(R.id.tvShared)).setText(shared);
    }

    public void shareOnClick(View v) {
        // Empty or missing text stops here with a toast, and no share chooser opens.
        if (TextUtils.isEmpty(shared)) {
            ToastUtils.showToast(this, "暂无分享内容");
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, shared);
        startActivity(Intent.createChooser(intent, "分享"));
    }
}
