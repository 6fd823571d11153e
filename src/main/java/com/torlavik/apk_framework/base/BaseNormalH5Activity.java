/*
 * Shows the intent's "url" in a WebView built in code, with JavaScript on but no __bridge object,
 * so its pages cannot reach native features. Setting a plain WebViewClient keeps link clicks
 * loading inside this WebView rather than leaving the app.
 */
package com.torlavik.apk_framework.base;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.torlavik.apk_framework.widget.Dialog;

/**
 * 普通模式的H5页面: 显示intent的url,没有__bridge
 */
public class BaseNormalH5Activity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(Dialog.getAssetPath(getIntent().getStringExtra("url")));
    }
}
