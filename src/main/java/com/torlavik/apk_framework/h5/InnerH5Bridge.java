/*
 * Serves as the main JavaScript bridge for a BaseInnerH5Activity page, using the activity
 * inherited from BaseInterface. It offers navigation, local storage, device information, photo and
 * QR pickers, payments, navigation, date picking and WeChat sharing. The dialogs list is shared
 * state. openDialog appends to it under a random handle, closeDialog() and reloadDialog act on its
 * last entry, the handle variants search it from newest to oldest, and closeDialogAll empties it;
 * every access after construction happens inside runOnUiThread. Picker results come back through
 * one listener slot on the activity and reach the page as a javascript: URL that calls the given
 * callback with data escaped by toJsString.
 */
package com.torlavik.apk_framework.h5;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.DatePicker;

import com.torlavik.apk_framework.base.BaseInnerH5Activity;
import com.torlavik.apk_framework.base.BaseInterface;
import com.torlavik.apk_framework.base.H5Dialog;
import com.torlavik.apk_framework.data.G;
import com.torlavik.apk_framework.event.CompleteResult;
import com.torlavik.apk_framework.event.OnEventComplete;
import com.torlavik.apk_framework.lib.Cache;
import com.torlavik.apk_framework.lib.Executor;
import com.torlavik.apk_framework.lib.GPS;
import com.torlavik.apk_framework.lib.Permission;
import com.torlavik.apk_framework.lib.Tools;
import com.torlavik.apk_framework.lib.ValidateType;
import com.torlavik.apk_framework.lib.Version;
import com.torlavik.apk_framework.local.SP;
import com.torlavik.apk_framework.map.GaoDe;
import com.torlavik.apk_framework.pay.alipay.Alipay;
import com.torlavik.apk_framework.pay.weixin.WeixinPay;
import com.torlavik.apk_framework.photo.CropType;
import com.torlavik.apk_framework.photo.PhotoFactory;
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
import java.util.ArrayList;
import java.util.List;

public class InnerH5Bridge extends BaseInterface {

    /**
     * Side length in pixels of the square WeChat share thumbnail; the image is scaled to it in
     * both dimensions.
     */
    private static final int THUMB_SIZE = 150;       //微信缩略图大小
    /**
     * Dialogs opened by openDialog, oldest first, so the last element is the most recently opened
     * and closeDialog() removes it first.
     */
    private List<H5Dialog> dialogs;                  //对话框

    public InnerH5Bridge(BaseInnerH5Activity act) {
        super(act);
        dialogs = new ArrayList<>();
    }

    //-----------浏览器API-----------

    /**
     * 提示
     * @param msg 消息
     */
    @JavascriptInterface
    public void alert(final String msg) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Dialog.alert(activity, msg);
            }
        });
    }

    /**
     * 是否是开发模式
     * @return 是否
     */
    @JavascriptInterface
    public boolean isDebug() {
        return G.getDebugHomeUrl() != null;
    }

    /**
     * 获取接口地址
     */
    @JavascriptInterface
    public String getApiUrl(String api) {
        // The dot is regex-escaped so that "order.list" maps to base URL + "order/list" + ".html".
        api = api.replaceAll("\\.", "/");
        return String.format("%s%s.html", G.getConfig().getBaseApiUrl(), api);
    }

    /**
     * 获得屏幕密度
     * @return 屏幕密度
     */
    @JavascriptInterface
    public float getDpi() {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // This is the display's density scale factor, not dots per inch: a 320 dpi screen against
        // the 160 dpi baseline gives 2.0.
        return dm.density;
    }

    /**
     * 打开相册
     * @param nums 图片数
     * @param callback 回调函数
     */
    @JavascriptInterface
    public void photoSelect(int nums, int width, int height, final String callback) {
        // The activity keeps a single upload listener, so the latest of photoSelect, photoCrop or
        // qrCodeScan decides where the result goes. Clearing it when no callback is given stops a
        // callback from an earlier call from firing for this selection.
        if (!ValidateType.NULL.check(callback)) {
            activity.setOnUploadComplete(new OnEventComplete() {
                @Override
                public void complete(CompleteResult result) {
                    // The callback text is inserted as a raw JavaScript expression and called with
                    // the escaped data: callback "onPick" gives javascript:(onPick)("...");. It
                    // may be a function name or an inline function.
                    String script = String.format("javascript:(%s)(\"%s\");", callback, toJsString(result.getData()));
                    activity.getWebView().loadUrl(script);
                }

            });
        } else {
            activity.setOnUploadComplete(null);
        }
        PhotoFactory.start(activity, nums, CropType.BOTH_CROP);
    }

    /**
     * 转换为JavaScript字符串内容
     * @param value 值
     * @return 转换后的内容
     */
    private static String toJsString(Object value) {
        String text = String.valueOf(value);
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
                sb.append(c);
            } else {
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }

    /**
     * 打开相册,并裁剪
     * @param width --
     * @param height --
     * @param callback 回调函数
     */
    @JavascriptInterface
    public void photoCrop(int width, int height, final String callback) {
        if (!ValidateType.NULL.check(callback)) {
            activity.setOnUploadComplete(new OnEventComplete() {
                @Override
                public void complete(CompleteResult result) {
                    String script = String.format("javascript:(%s)(\"%s\");", callback, toJsString(result.getData()));
                    activity.getWebView().loadUrl(script);
                }

            });
        } else {
            activity.setOnUploadComplete(null);
        }
        // The crop variant always requests exactly one image.
        PhotoFactory.start(activity, 1, CropType.BOTH_CROP);
    }

    /**
     * 二维码扫描
     * @param callback 回调函数
     */
    @JavascriptInterface
    public void qrCodeScan(final String callback) {
        if (!ValidateType.NULL.check(callback)) {
            activity.setOnUploadComplete(new OnEventComplete() {
                @Override
                public void complete(CompleteResult result) {
                    String script = String.format("javascript:(%s)(\"%s\");", callback, toJsString(result.getData()));
                    activity.getWebView().loadUrl(script);
                }

            });
        } else {
            activity.setOnUploadComplete(null);
        }
        // The scan uses the same picker as photos with CropType.SCAN, and the decoded result
        // arrives through the shared upload listener.
        PhotoFactory.start(activity, 1, CropType.SCAN);
    }

    /**
     * 获得二维码
     * @param content 内容
     * @param width  宽度
     * @param height 高度
     * @return 二维码数据
     */
    @JavascriptInterface
    public String getQRCode(String content, int width, int height) {
        return QRCode.encode(content, width, height);
    }

    /**
     * 返回
     */
    @JavascriptInterface
    public void back(final int resultCode) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The result must be set before finish so that it reaches the activity that
                // started this one.
                activity.setResult(resultCode);
                activity.finish();
            }
        });
    }

    /**
     * 返回
     */
    @JavascriptInterface
    public void back() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.finish();
            }
        });
    }

    /**
     * 设置导航栏背景色
     * @param color 颜色
     */
    @JavascriptInterface
    public void barColor(final String color) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.setBarColor(color);
            }
        });
    }

    /**
     * 调用系统拨打电话功能
     * @param number 电话号码
     */
    @JavascriptInterface
    public void telephone(final String number) {
        String[] permissions = new String[] {Manifest.permission.CALL_PHONE};
        Permission.execute(activity, permissions, new Executor() {
            @Override
            public void execute() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Permission.execute requests CALL_PHONE before running this; the grant is
                        // checked again because starting ACTION_CALL without it throws a
                        // SecurityException. If the permission is still denied, nothing happens.
                        Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
                        int permissionCheck = ActivityCompat.checkSelfPermission(activity, android.Manifest.permission.CALL_PHONE);
                        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                            activity.startActivity(callIntent);
                        }
                    }
                });
            }
        });
    }

    /**
     * 设置数据,可以用来回传数据
     * @param data 数据
     */
    @JavascriptInterface
    public void setData(String data) {
        activity.setData(data);
    }

    /**
     * 获取Data数据
     * @return Data
     */
    @JavascriptInterface
    public String getData() {
        return activity.getData();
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
        activity.openForResult(requestCode, title, url, data);
    }

    /**
     * 打开
     * @param title 标题
     * @param url 网址
     * @param data 数据
     */
    @JavascriptInterface
    public void open(String title, String url, String data) {
        activity.open(title, url, data);
    }

    /**
     * 跳转到Home
     * @param title 标题
     * @param url 网址
     * @param data 数据
     */
    @JavascriptInterface
    public void jumpHome(String title, String url, String data) {
        activity.jumpHomeActivity(title, url, data);
    }

    /**
     * 打开弹性窗口
     * @param url 网址
     * @param config 配置参数
     * @return 窗口句柄
     */
    @JavascriptInterface
    public String openDialog(final String url, final String config) {
        // The handle is created and returned on the calling thread before the dialog exists. Later
        // closeDialog and reloadDialog calls also post to the UI thread, and those posts run in
        // order, so they see the dialog once it has been added.
        final String handle = Tools.random(20, true);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                H5Dialog dialog = Dialog.showUrl(activity, url, config);
                dialog.setHandle(handle);
                dialogs.add(dialog);
            }
        });
        return handle;
    }

    /**
     * 关闭全部窗口
     */
    @JavascriptInterface
    public void closeDialogAll() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Walking from the end removes entries by index without shifting the indices still
                // to be visited, and the loop leaves the list empty even for dialogs that were
                // already closed.
                for (int i = dialogs.size() - 1; i >= 0; i--) {
                    H5Dialog dialog = dialogs.remove(i);
                    if (dialog != null && !dialog.isClosed()) {
                        dialog.exit();
                    }
                }
            }
        });
    }

    /**
     * 关闭弹层(窗口)
     */
    @JavascriptInterface
    public void closeDialog() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Removes the most recently opened dialog whether or not it is still open; an
                // empty list makes this a no-op.
                if (dialogs.size() > 0) {
                    H5Dialog dialog = dialogs.remove(dialogs.size() - 1);
                    if (dialog != null && !dialog.isClosed()) {
                        dialog.exit();
                    }
                }
            }
        });
    }

    /**
     * 关闭弹层
     * @param handle 窗口句柄
     */
    @JavascriptInterface
    public void closeDialog(final String handle) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The search runs from newest to oldest and stops at the first dialog whose equals
                // accepts the handle string. If none matches, nothing is removed or closed.
                for (int i = dialogs.size() - 1; i >= 0; i--) {
                    H5Dialog dialog = dialogs.get(i);
                    if (dialog.equals(handle)) {
                        dialogs.remove(i);
                        if (dialog != null && !dialog.isClosed()) {
                            dialog.exit();
                        }
                        break;
                    }
                }
            }
        });
    }

    /**
     * 刷新弹层(窗口)
     */
    @JavascriptInterface
    public void reloadDialog() {
        // Delegates with null, which makes the target reload without passing data.
        reloadDialog(null);
    }

    /**
     * 刷新弹层(窗口)并传递数据
     * @param data 数据
     */
    @JavascriptInterface
    public void reloadDialog(final String data) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only the newest dialog is reloaded, and it stays in the list; a closed or
                // missing dialog is skipped.
                if (dialogs.size() > 0) {
                    H5Dialog dialog = dialogs.get(dialogs.size() - 1);
                    if (dialog != null && !dialog.isClosed()) {
                        if (data != null) {
                            dialog.reload(data);
                        } else {
                            dialog.reload();
                        }
                    }
                }
            }
        });
    }

    /**
     * 刷新弹层(窗口)并传递数据
     * @param handle 句柄
     * @param data 数据
     */
    @JavascriptInterface
    public void reloadDialog(final String handle, final String data) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Like closeDialog(handle), this finds the newest matching dialog, but it leaves
                // the dialog in the list after reloading it.
                for (int i = dialogs.size() - 1; i >= 0; i--) {
                    H5Dialog dialog = dialogs.get(i);
                    if (dialog.equals(handle)) {
                        if (dialog != null && !dialog.isClosed()) {
                            if (data != null) {
                                dialog.reload(data);
                            } else {
                                dialog.reload();
                            }
                        }
                        break;
                    }
                }
            }
        });
    }

    @JavascriptInterface
    public void log(String content) {
        activity.updateConsoleLogs(content);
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
     * Activity运行
     */
    @JavascriptInterface
    public void onStart() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // These calls expect the page to define global onStart and onResume functions; the
                // call runs on the UI thread because loadUrl must.
                activity.getWebView().loadUrl("javascript: onStart();");
            }
        });
    }

    /**
     * Activity状态重置
     */
    @JavascriptInterface
    public void onResume() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.getWebView().loadUrl("javascript: onResume();");
            }
        });
    }

    /**
     * 获取位置坐标信息
     * @return GPS
     */
    @JavascriptInterface
    public String GPS() {
        return GPS.Build(activity).getLocation();
    }

    /**
     * 通知
     * @param content 数据
     */
    public void onNotice(String content) {
        // This method is not exposed to JavaScript and calls loadUrl directly, so Java callers
        // must already be on the UI thread. The content is escaped with toJsString so quotes
        // cannot end the string literal.
        activity.getWebView().loadUrl(String.format("javascript: onNotice(\"%s\");", toJsString(content)));
    }

    /**
     * 获取缓存大小
     * @return 大小
     */
    @JavascriptInterface
    public String getDeviceCacheSize() {
        // If Cache.getTotalSize throws, the error is printed and an empty string is returned
        // instead of a size.
        String size = "";
        try {
            size = Cache.getTotalSize(activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    /**
     * 清理本地缓存
     */
    @JavascriptInterface
    public void removeLocalDeviceCache() {
        Cache.clearAll(activity);
    }

    /**
     * 获取设备标识(ANDROID_ID)
     * @return ANDROID_ID
     */
    @JavascriptInterface
    public String getMacAddress() {
        // This returns the ANDROID_ID secure setting rather than a hardware MAC address.
        return Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * 关闭页面
     */
    @JavascriptInterface
    public void closeActivity() {
        back();
    }

    /**
     * 获取应用版本
     */
    @JavascriptInterface
    public String getVersion() {
        Version version = Version.build(activity);
        // When no Version object can be built, the page receives the literal "unknow".
        return version == null ? "unknow" : version.getName();
    }

    /**
     * 检查版本
     * @param mustUpdate 是否强制更新
     * @param versionName 版本名称
     * @param versionCode 版本号
     * @param apkUrl 更新地址
     * @return 返回是否成功
     */
    @JavascriptInterface
    public boolean checkVersion(boolean mustUpdate, String versionName, int versionCode, String apkUrl) {
        Version v = Version.build(activity);
        boolean checkVersion = false;
        // Returns false when no Version object exists; otherwise it returns whatever updateVersion
        // reports for the given version name, code and APK URL.
        if (v == null) {
            Log.i("VERSION", "未找到版本对象");
        } else {
            checkVersion = v.updateVersion(mustUpdate, versionName, versionCode, apkUrl);
        }
        return checkVersion;
    }

    /**
     * 调用支付
     * @param channel 支付方式(1 支付宝,2 微信)
     * @param sn 订单号
     * @param orderInfo 订单数据
     */
    @JavascriptInterface
    public void toPay(int channel, String sn, String orderInfo) {
        // Channel 1 uses Alipay and 2 uses WeChat Pay; any other value is ignored without feedback
        // to the page.
        if (1 == channel) {
            Alipay alipay = new Alipay(activity);
            alipay.pay(sn, orderInfo);
        } else if (2 == channel) {
            WeixinPay weixinPay = new WeixinPay(activity);
            weixinPay.pay(sn, orderInfo);
        }
    }

    /**
     * 进行导航
     * @param dlat 目的地纬度
     * @param dlon 目的地经度
     */
    @JavascriptInterface
    public void navigate(String dlat, String dlon) {
        // Only the destination coordinates are passed, as strings; the two arguments before them
        // are null.
        GaoDe.route(activity, null, null, dlat, dlon);
    }

    /**
     * 日期选择
     * @param year --
     * @param month --
     * @param day --
     */
    @JavascriptInterface
    public void showDatePickerDialog(final int year, final int month, final int day) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, final int year, final int month, final int day) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                WebView webView = activity.getWebView();
                                webView.loadUrl(String.format("javascript:(setDate)(%d,%d,%d)", year, month, day));
                            }
                        });
                    }
                }, year, month, day).show();
            }
        });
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
        // The download runs synchronously on the bridge thread. Any IOException, including a
        // malformed URL, is printed and the share goes ahead without a thumbnail.
        try (InputStream in = new URL(imgUrl).openStream()) {
            Bitmap bmp = BitmapFactory.decodeStream(in);
            if (bmp != null) {
                // The image is stretched to a 150×150 square whatever its aspect ratio, and the
                // original bitmap is recycled once scaled.
                Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
                bmp.recycle();
                msg.thumbData = Util.bmpToByteArray(thumbBmp, true);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;

        // Only type 0 shares to a chat session; every other value posts to the timeline.
        req.scene = type == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;

        if (!api.sendReq(req)) {
            Tools.showToast("分享失败");
        }
    }

}
