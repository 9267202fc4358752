/*
 * Shows a web page whose address comes from the "url" extra, passed through NetworkClient.resolve,
 * under a title taken from the "title" extra. JavaScript is enabled, and the back key first walks
 * back through the page history before it leaves the screen.
 */
package com.tallanor.helpeach.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tallanor.helpeach.R;
import com.tallanor.helpeach.network.NetworkClient;

/**
 * 通用网页：标题为 "title"，内容为 "url" 指向的网页。
 */
public class CommonWebViewActivity extends BaseTitleActivity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_webview);
        initTitleBar(getIntent().getStringExtra("title"), null, R.drawable.btn_back_selector, null, NO_RES_ID);
        webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        // Links open inside this screen rather than in a browser.
        webView.setWebViewClient(new WebViewClient());
        String url = getIntent().getStringExtra("url");
        // With no "url" extra nothing is loaded and the page stays blank.
        if (url != null) {
            webView.loadUrl(NetworkClient.resolve(url));
        }
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
