/*
 * Gives JavaScript running inside an H5Dialog's page access to native features through
 * @JavascriptInterface methods. Calls are passed on to the dialog, to the BaseInnerH5Activity that
 * hosts it, or to static helpers for configuration (G), key-value storage (SP), toasts (Tools) and
 * QR codes. WebView runs bridge methods on a background thread, so alert, reloadOpener and
 * closeDialog post their work to the UI thread. Methods that only read values or pass through to
 * helpers run directly. The string given at construction is what getData returns to the page.
 */
package com.torlavik.apk_framework.h5;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.Settings;
import android.webkit.JavascriptInterface;

import com.torlavik.apk_framework.base.BaseInnerH5Activity;
import com.torlavik.apk_framework.base.H5Dialog;
import com.torlavik.apk_framework.data.G;
import com.torlavik.apk_framework.lib.Tools;
import com.torlavik.apk_framework.local.SP;
import com.torlavik.apk_framework.plugins.qrcode.QRCode;
import com.torlavik.apk_framework.widget.Dialog;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.platformtools.Util;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class InnerDialogBridge {

    /**
     * Payload handed in by whoever created the bridge; getData returns it to the page and nothing
     * in this class changes it.
     */
    private String data;
    /**
     * Read from the dialog once in the constructor and kept for posting work to the UI thread and
     * reloading the opener.
     */
    private BaseInnerH5Activity activity;
    private Map<String, String> event;               //回调事件集合
    private H5Dialog dialog;                         //对话框
    /**
     * Side length in pixels of the square thumbnail attached to a WeChat share; width and height
     * are both scaled to it.
     */
    private static final int THUMB_SIZE = 150;       //微信缩略图大小

    public InnerDialogBridge(H5Dialog dialog, String data) {
        this.dialog = dialog;
        this.data = data;
        activity = dialog.getActivity();
        event = new HashMap<>();
    }

    /**
     * 提示
     * @param msg 消息
     */
    @JavascriptInterface
    public void alert(final String msg) {
        // Dialog.alert builds UI, but bridge methods run on a WebView background thread, so the
        // alert is posted to the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Dialog.alert(dialog.getActivity(), msg);
            }
        });
    }

    /**
     * 是否是开发模式
     * @return 是否
     */
    @JavascriptInterface
    public boolean isDebug() {
        // True exactly when G has a debug home URL; any non-null value counts as debug mode.
        return G.getDebugHomeUrl() != null;
    }

    /**
     * 获取接口地址
     */
    @JavascriptInterface
    public String getApiUrl(String api) {
        // replaceAll takes a regular expression, so the dot is escaped to match a literal '.';
        // "user.login" becomes "user/login", and the result is the base API URL + "user/login" +
        // ".html".
        api = api.replaceAll("\\.", "/");
        return String.format("%s%s.html", G.getConfig().getBaseApiUrl(), api);
    }

    /**
     * 获取二维码
     * @param content 二维码信息
     * @param width 宽度
     * @param height 高度
     * @return 二维码图片
     */
    @JavascriptInterface
    public String getQRCode(String content, int width, int height) {
        return QRCode.encode(content, width, height);
    }

    /**
     * 返回
     */
    @JavascriptInterface
    public void exit() {
        dialog.exit();
    }

    /**
     * 退出应用程序
     */
    @JavascriptInterface
    public void quit() {
        dialog.getActivity().quit();
    }

    /**
     * 获取Data数据
     * @return Data
     */
    @JavascriptInterface
    public String getData() {
        return data;
    }

    /**
     * 打开,可返回数据
     * @param requestCode 请求码
     * @param title 标题
     * @param url 网址
     * @param data 数据
     */
    @JavascriptInterface
    public void openForResult(int requestCode, String title, String url, String data) {
        dialog.openForResult(requestCode, title, url, data);
    }

    /**
     * 打开
     * @param title 标题
     * @param url 网址
     * @param data 数据
     */
    @JavascriptInterface
    public void open(String title, String url, String data) {
        dialog.open(title, url, data);
    }

    /**
     * 刷新上级
     */
    @JavascriptInterface
    public void reloadOpener() {
        // Reloads the activity that hosts this dialog rather than the dialog itself, and posts to
        // the UI thread because reload touches views.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.reload();
            }
        });
    }

    /**
     * 显示信息,时间短
     * @param msg 消息
     */
    @JavascriptInterface
    public void toast(String msg) {
        toast(msg, 0);
    }

    /**
     * 显示信息
     * @param msg 消息
     */
    @JavascriptInterface
    public void toast(String msg, int showTime) {
        Tools.showToast(G.getContext(), msg, showTime);
    }

    @JavascriptInterface
    public void log(String content) {
        dialog.getActivity().updateConsoleLogs(content);
    }

    /**
     * 获取本地数据
     * @param key 键
     * @return 值
     */
    @JavascriptInterface
    public String getLocalData(final String key) {
        return SP.getString(key);
    }

    /**
     * 保存本地数据
     * @param key 键
     * @param value 值
     */
    @JavascriptInterface
    public void setLocalData(String key, String value) {
        SP.set(key, value);
    }

    /**
     * 删除本地数据
     * @param key 键
     */
    @JavascriptInterface
    public void removeLocalData(String key) {
        SP.remove(key);
    }

    /**
     * 获取设备标识(ANDROID_ID)
     * @return ANDROID_ID
     */
    @JavascriptInterface
    public String getMacAddress() {
        return Settings.Secure.getString(dialog.getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * 关闭弹层
     */
    @JavascriptInterface
    public void closeDialog() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The null and isClosed guard turns a repeated close into a no-op instead of
                // calling exit on a dialog that is already closed.
                if (dialog != null && !dialog.isClosed()) {
                    dialog.exit();
                }
            }
        });
    }

    /**
     * 关闭页面
     */
    @JavascriptInterface
    public void closeActivity() {
        dialog.getActivity().finish();
    }

    /**
     * 分享到微信
     * @param type 0 好友,其他 朋友圈
     * @param title 标题
     * @param desc 详细说明
     * @param imgUrl 图片地址
     * @param jumpUrl 跳转到
     */
    @JavascriptInterface
    public void shareWechatFriend(int type, String title, String desc, String imgUrl, String jumpUrl) {
        // A new API object is created and registered with the app id from G on every call; if
        // WeChat is not installed, the method shows a toast and returns before any image is
        // downloaded.
        final IWXAPI api = WXAPIFactory.createWXAPI(activity, G.getWxAppID(), true);
        api.registerApp(G.getWxAppID());
        if (!api.isWXAppInstalled()) {
            Tools.showToast("你还没有安装微信");
            return;
        }

        final WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = jumpUrl;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = desc;
        // The image is downloaded synchronously on the calling thread; an IOException, which
        // includes a malformed URL, is only printed, and the share continues without a thumbnail.
        try (InputStream in = new URL(imgUrl).openStream()) {
            Bitmap bmp = BitmapFactory.decodeStream(in);
            if (bmp != null) {
                // The image is stretched to a 150×150 square whatever its aspect ratio, and the
                // full-size bitmap is recycled once the scaled copy exists.
                Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
                bmp.recycle();
                msg.thumbData = Util.bmpToByteArray(thumbBmp, true);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds serves as the request's transaction id.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;

        // Only 0 selects a chat session; any other value, such as 1 or -1, posts to the timeline.
        req.scene = type == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;

        // sendReq only reports whether the request could be handed to WeChat; a false result shows
        // the failure toast.
        if (!api.sendReq(req)) {
            Tools.showToast("分享失败");
        }
    }
}
