/*
 * Hosts a web page in a WebView and exposes an InnerH5Bridge to its script as the global __bridge,
 * forwarding onStart and onResume to that bridge. Pages open further pages through openForResult
 * and pass one string each way in the intent extra "data". onActivityResult sorts returns three
 * ways: a G.EXIT result closes this page too, scan and photo results go to the setOnUploadComplete
 * callback, and any other return is copied in for getData before the page's JavaScript
 * onActivityResult is called. Permission answers are forwarded to Permission.
 */
package com.torlavik.apk_framework.base;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.torlavik.apk_framework.R;
import com.torlavik.apk_framework.data.Constant;
import com.torlavik.apk_framework.data.G;
import com.torlavik.apk_framework.event.CompleteResult;
import com.torlavik.apk_framework.event.OnEventComplete;
import com.torlavik.apk_framework.h5.InnerH5Bridge;
import com.torlavik.apk_framework.lib.Permission;
import com.torlavik.apk_framework.lib.ValidateType;
import com.torlavik.apk_framework.photo.PhotoFactory;
import com.torlavik.apk_framework.widget.Dialog;

/**
 * 内嵌H5页面的Activity,页面通过__bridge调用手机功能
 */
public class BaseInnerH5Activity extends AppCompatActivity {
    private WebView webView;
    private TextView console;    //调试日志
    /**
     * Created in onCreate, so onStart, onResume and reload rely on onCreate having run first,
     * which the activity lifecycle ensures.
     */
    private InnerH5Bridge bridge;
    private OnEventComplete onUploadComplete;    //拍照、扫描的回调

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_h5);
        console = findViewById(R.id.console);
        // The console is shown only in debug mode, but updateConsoleLogs appends to it either way.
        if (G.showDebugBar())
            console.setVisibility(View.VISIBLE);
        String title = getIntent().getStringExtra("title");
        setTitle(ValidateType.NULL.check(title) ? G.getAppName() : title);

        webView = findViewById(R.id.webview);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        // The int cast truncates the configured size, e.g. 15.8 becomes 15.
        webSettings.setDefaultFontSize((int) G.getConfig().getNormalFontSize());
        bridge = new InnerH5Bridge(this);
        // Pages reach native code through this exact global name, so renaming it breaks every page
        // that calls __bridge.
        webView.addJavascriptInterface(bridge, "__bridge");
        // Returning true stops this WebView from loading that URL; false lets it load here with
        // __bridge still attached.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //其他网站的页面不在这里打开,以免得到__bridge
                return Dialog.isOtherSite(view.getUrl(), url);
            }
        });

        //页面地址: 没有时为首页地址,设置了调试地址时为调试地址
        String url = getIntent().getStringExtra("url");
        // A blank url counts as missing too, because ValidateType.NULL trims before checking.
        if (ValidateType.NULL.check(url))
            url = G.getDebugHomeUrl() != null ? G.getDebugHomeUrl() : G.getHomeUrl();
        webView.loadUrl(Dialog.getAssetPath(url));
    }

    @Override
    protected void onStart() {
        super.onStart();
        bridge.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        bridge.onResume();
    }

    public WebView getWebView() {
        return webView;
    }

    //通知页面刷新
    public void reload() {
        // Re-runs the bridge's resume handling so the page can refresh without the activity
        // actually pausing.
        bridge.onResume();
    }

    //退出程序: 打开的页面收到G.EXIT后也退出
    public void quit() {
        // The opener receives G.EXIT as resultCode and its onActivityResult calls quit too, so the
        // whole stack of pages closes one by one.
        setResult(G.EXIT);
        finish();
    }

    public void updateConsoleLogs(final String content) {
        Log.d("console", content);
        // TextView changes must run on the UI thread, and this may be called from another thread,
        // such as a JavaScript bridge call.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                console.append(content + "\n");
            }
        });
    }

    public void setOnUploadComplete(OnEventComplete onEventComplete) {
        onUploadComplete = onEventComplete;
    }

    public void setBarColor(String color) {
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(color)));
    }

    //设置数据,页面关闭时回传给打开它的页面
    public void setData(String data) {
        // Stored in both places so getData on this page sees it and the opener receives it on
        // close; a later call replaces both.
        getIntent().putExtra("data", data);
        setResult(RESULT_OK, new Intent().putExtra("data", data));
    }

    public String getData() {
        return getIntent().getStringExtra("data");
    }

    public void open(String title, String url, String data) {
        // G.EXIT as request code makes onActivityResult skip the normal return branch, while a
        // G.EXIT result still closes this page.
        openForResult(G.EXIT, title, url, data);
    }

    public void openForResult(int requestCode, String title, String url, String data) {
        Intent intent = new Intent(this, G.getInnerH5Activity());
        // Blank title or data are left out, so the new page falls back to the app name and its
        // getData returns null.
        if (!ValidateType.NULL.check(title))
            intent.putExtra("title", title);
        intent.putExtra("url", url);
        if (!ValidateType.NULL.check(data))
            intent.putExtra("data", data);
        startActivityForResult(intent, requestCode);
    }

    //回到首页,关闭其上的页面
    public void jumpHomeActivity(String title, String url, String data) {
        Intent intent = new Intent(this, G.getHomeActivityClass());
        // CLEAR_TOP closes every activity above the home activity in the task.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        intent.putExtra("data", data);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Checked before the request code, so an exiting child closes this page whatever it was
        // opened for.
        if (resultCode == G.EXIT) {
            quit();
        } else if (requestCode == Constant.REQUEST_CODE_SCAN || requestCode == Constant.REQUEST_CODE_PHOTO) {
            String result = PhotoFactory.getResult(this, requestCode, resultCode, data);
            if (result != null && onUploadComplete != null)
                onUploadComplete.complete(new CompleteResult(result));
        } else if (requestCode != G.EXIT) {
            //openForResult打开的页面返回: 数据由getData读取
            if (data != null && data.hasExtra("data"))
                getIntent().putExtra("data", data.getStringExtra("data"));
            // The page must define a global onActivityResult function; e.g. request 5 returning
            // RESULT_OK (-1) runs onActivityResult(5, -1);.
            webView.loadUrl(String.format("javascript: onActivityResult(%d, %d);", requestCode, resultCode));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The test shows a waiting action runs only for Permission's own request code with a
        // grant.
        Permission.onRequestPermissionsResult(requestCode, grantResults);
    }
}
