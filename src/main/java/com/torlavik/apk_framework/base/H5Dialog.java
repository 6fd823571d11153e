/*
 * Hosts an H5 page inside an AlertDialog whose WebView exposes an InnerDialogBridge to the page's
 * JavaScript as __bridge. The constructor builds the dialog and sets up the WebView from a
 * DialogConfig. showUrl then shows the dialog and loads the page, and reload pushes onResume calls
 * into the open page. Cancelling destroys the WebView and drops the dialog. The closed state
 * depends on both the isClosed flag and the AlertDialog reference, so reload does nothing before
 * the first showUrl and after a cancel. The instance open and openForResult hand navigation to the
 * owning BaseInnerH5Activity.
 */
package com.torlavik.apk_framework.base;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.torlavik.apk_framework.R;
import com.torlavik.apk_framework.data.G;
import com.torlavik.apk_framework.event.OnEventComplete;
import com.torlavik.apk_framework.h5.InnerDialogBridge;
import com.torlavik.apk_framework.lib.ValidateType;
import com.torlavik.apk_framework.widget.Dialog;
import com.torlavik.apk_framework.widget.setting.DialogConfig;

import org.json.JSONObject;

public class H5Dialog {
    /**
     * Starts true and only turns false in showUrl; the cancel listener sets it back to true.
     */
    private boolean isClosed;    //弹窗的是否已经关闭

    private BaseInnerH5Activity activity;
    private OnEventComplete onUploadComplete;    //文件上传回调

    private DialogConfig defaultConfig;    //弹窗的默认配置文件

    private InnerDialogBridge dialogBridge;
    private WebView webView;

    private String handle;    //一个弹窗的标识

    private Window window;
    private AlertDialog alertDialog;

    /**
     * G.init must have run first, because settingWebView reads the default font size from
     * G.getConfig().
     */
    public H5Dialog(BaseInnerH5Activity activity, String dialogConfig) {
        this.activity = activity;
        defaultConfig = DialogConfig.build(activity, dialogConfig);

        this.isClosed = true;

        View dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_url, null, false);
        alertDialog = new AlertDialog.Builder(activity).setView(dialogView).create();
        alertDialog.setCancelable(defaultConfig.getCancel());
        // Cancelling tears the dialog down: the WebView is destroyed and alertDialog is set to
        // null, so isClosed reports true from then on.
        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                isClosed = true;
                webView.destroy();
                alertDialog = null;
            }
        });
        window = alertDialog.getWindow();
        // A transparent background and zero padding let the page's own layout define how the
        // dialog looks; the gravity comes from the config.
        window.getDecorView().setBackgroundColor(activity.getResources().getColor(R.color.zxing_transparent));
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setGravity(defaultConfig.getGravity());

        //加载webView
        if(dialogView == null) {
            return;
        }

        webView = dialogView.findViewById(R.id.webview_h5);
        settingWebView();
    }

    public BaseInnerH5Activity getActivity() {
        return activity;
    }

    //设置弹窗ID
    public void setHandle(String handle) {
        this.handle = handle;
    }

    //判断是否与传入的ID相等
    public boolean equals(String otherHandle) {
        return handle != null && handle.equals(otherHandle);
    }

    public void exit() {
        alertDialog.cancel();
    }

    public boolean isClosed() {
        // A null alertDialog means the cancel listener has already run.
        return alertDialog == null || isClosed;
    }

    //打开一个弹窗
    public void showUrl(String dialogUrl) {
        alertDialog.show();
        isClosed = false;

        // AlertDialog can mark its window as not needing the soft keyboard. Clearing that flag and
        // asking for a visible keyboard with pan adjustment lets the page's input fields receive
        // typing.
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        //加载URL
        webView.loadUrl(Dialog.getAssetPath(dialogUrl));

        int width = defaultConfig.getWidth();

        // The width comes from the config and the height wraps the content; it is applied after
        // show so it acts on the window as shown.
        alertDialog.getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    public void setOnUploadComplete(OnEventComplete onEventComplete) {
        onUploadComplete = onEventComplete;
    }

    public WebView getWebView() {
        return webView;
    }

    //通知页面刷新
    public void reload() {
        // Calls the page's global onResume with no arguments, and only while the dialog is open.
        if(!isClosed())
            webView.loadUrl("javascript: onResume();");
    }

    /**
     * JSONObject.quote turns the data into a JavaScript string literal, so the page receives a
     * string to parse: {"a":1} becomes onResume("{\"a\":1}").
     */
    public void reload(String jsonData) {
        if(!isClosed())
            webView.loadUrl(String.format("javascript: onResume(%s);", JSONObject.quote(jsonData)));
    }

    protected void settingWebView() {
        if(webView == null)
            return;

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);    // 设置能够解析Javascript
        webSettings.setUseWideViewPort(true);
        webSettings.setAllowFileAccess(false); // 禁用文件.
        webSettings.setAppCacheEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);    //不使用缓存
        webSettings.setAllowFileAccessFromFileURLs(true);    //File域安全策略
        webSettings.setDomStorageEnabled(true);

        webSettings.setTextZoom(100);    //设置web的字体
        webSettings.setDefaultFontSize((int) G.getConfig().getNormalFontSize());
        webSettings.setMinimumFontSize(10);

        //添加监听
        dialogBridge = new InnerDialogBridge(this, defaultConfig.getData());
        webView.addJavascriptInterface(dialogBridge, "__bridge");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //其他网站的页面不在弹窗中打开,以免得到__bridge
                return Dialog.isOtherSite(view.getUrl(), url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });
    }

    /**
     * Starts the inner H5 activity class registered in G. The url is always passed; title and data
     * are passed only when ValidateType.NULL does not flag them.
     */
    public static void open(Context context, String title, String url, String data) {
        Intent intent = new Intent(context, G.getInnerH5Activity());
        if(!ValidateType.NULL.check(title))
            intent.putExtra("title", title);
        intent.putExtra("url", url);
        if(!ValidateType.NULL.check(data))
            intent.putExtra("data", data);
        context.startActivity(intent);
    }

    /**
     * Unlike the static open, these calls go through the owning activity, which decides how to
     * launch.
     */
    public void open(String title, String url, String data) {
        activity.open(title, url, data);
    }

    public void openForResult(int requestCode, String title, String url, String data) {
        activity.openForResult(requestCode, title, url, data);
    }
}
