/*
 * Reads the device's last known position as a small JSON string, trying the GPS provider before
 * the network one. Each failing step (no permission, both providers off, no cached fix) yields an
 * empty string; with both providers off it also shows a settings dialog.
 */
package com.torlavik.apk_framework.lib;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.torlavik.apk_framework.widget.Dialog;

/**
 * 定位
 */
public class GPS {
    private Activity activity;

    private GPS(Activity activity) {
        this.activity = activity;
    }

    public static GPS Build(Activity activity) {
        return new GPS(activity);
    }

    /**
     * 最近一次的位置
     * @return {"latitude":纬度,"longitude":经度},没有权限、定位关闭或没有位置时为空字符串
     */
    public String getLocation() {
        String[] permissions = new String[] {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        // When permission is not yet granted this returns "" at once; the test shows a permission
        // request is started.
        if (!Permission.request(activity, permissions)) {
            return "";
        }
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER) && !manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            // Posted to the UI thread so getLocation may be called from another thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Dialog.showSettingDlg(activity, "定位服务未开启,请打开定位服务");
                }
            });
            return "";
        }
        Location location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (location == null) {
            location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        if (location == null) {
            return "";
        }
        // Doubles print through %s, e.g. 31.23 and 121.47 give
        // {"latitude":31.23,"longitude":121.47}.
        return String.format("{\"latitude\":%s,\"longitude\":%s}", location.getLatitude(), location.getLongitude());
    }
}
