package com.tallanor.helpeach.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tallanor.helpeach.activity.PayActivity;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * WeChat's pay result entry: hands WeChat's answer back to PayActivity as the int extra "code"
 * (0 paid, -1 failed, -2 cancelled), which PayActivity reads in onStart, and closes.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // handleIntent hands WeChat's answer to onResp below. finish only marks this activity to
        // close, so it never shows a screen of its own.
        WXAPIFactory.createWXAPI(this, null).handleIntent(getIntent(), this);
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        Intent intent = new Intent(this, PayActivity.class);
        intent.putExtra("code", resp.errCode);
        // Together these flags bring back the PayActivity already open through onNewIntent,
        // instead of stacking a second one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }
}
