/*
 * Turns page addresses into loadable URLs and shows dialogs: two plain alert dialogs and an
 * H5Dialog that loads a URL. getAssetPath and isOtherSite work only on strings through URLDecoder
 * and Uri, while the show methods need a live Activity or Context.
 */
package com.torlavik.apk_framework.widget;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.torlavik.apk_framework.base.BaseInnerH5Activity;
import com.torlavik.apk_framework.base.H5Dialog;
import com.torlavik.apk_framework.lib.ValidateType;

import java.net.URLDecoder;

public class Dialog {
    protected static final String LOCAL_PATH = "file:///android_asset/";

    public static String getAssetPath(String url) {
        String result = url;
        try {
            // A string flagged by ValidateType.NULL returns null; if decoding fails, the error is
            // ignored and the raw url is used.
            if (ValidateType.NULL.check(url)) {
                return null;
            } else {
                result = URLDecoder.decode(url, "UTF-8");
            }
        } catch (Exception e) {
        }

        String[] hosts = {"http://", "https://"};
        for (int i = 0; i < hosts.length; i++) {
            if (result.length() > hosts[i].length() && result.substring(0, hosts[i].length()).equals(hosts[i])) {
                return result;
            }
        }

        if (result.length() >= LOCAL_PATH.length()) {
            String path = result.substring(0, LOCAL_PATH.length());
            if (LOCAL_PATH.equals(path)) {
                return result;
            }
        }

        result = LOCAL_PATH + result;

        return result;
    }

    //是否是另一个网站的页面(协议或主机不同)
    public static boolean isOtherSite(String pageUrl, String url) {
        Uri page = Uri.parse(pageUrl), to = Uri.parse(url);
        // Scheme and authority are compared with TextUtils.equals, which treats two nulls as
        // equal. A relative url has no scheme, so against a page that has one it counts as another
        // site.
        return !TextUtils.equals(page.getScheme(), to.getScheme()) || !TextUtils.equals(page.getAuthority(), to.getAuthority());
    }

    public static void alert(Context context, String message) {
        AlertDialog alertDialog = new AlertDialog.Builder(context).setTitle("系统提示").setMessage(message).setPositiveButton("确定",
                null).create();

        alertDialog.show();
    }

    //提示对话框
    public static void showSettingDlg(final Activity activity, String str) {
        AlertDialog.Builder ad = new AlertDialog.Builder(activity);
        ad.setTitle("系统提示");
        ad.setMessage(str);

        ad.setPositiveButton("去设置", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //跳转到手机原生设置页面
                Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                // Opens the system location settings; the activity receives the return in
                // onActivityResult with request code 0.
                activity.startActivityForResult(intent, 0);
            }
        });
        ad.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        ad.show();
    }

    public static H5Dialog showUrl(BaseInnerH5Activity context, String url, String config) {
        H5Dialog dlg = new H5Dialog(context, config);
        dlg.showUrl(url);

        return dlg;
    }
}
