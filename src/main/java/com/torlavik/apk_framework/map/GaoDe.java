/*
 * Opens route planning in an installed map app by sending it an amapuri route link that names this
 * app as the source.
 */
package com.torlavik.apk_framework.map;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.torlavik.apk_framework.data.G;
import com.torlavik.apk_framework.lib.Tools;
import com.torlavik.apk_framework.lib.ValidateType;

/**
 * 高德地图
 */
public class GaoDe {
    /**
     * 打开高德地图的路线规划
     * @param slat 起点纬度,为空时从当前位置出发
     * @param slon 起点经度
     * @param dlat 目的地纬度
     * @param dlon 目的地经度
     */
    public static void route(Activity activity, String slat, String slon, String dlat, String dlon) {
        Uri.Builder uri = Uri.parse("amapuri://route/plan/").buildUpon().appendQueryParameter("sourceApplication", G.getAppName());
        // The start point is sent only when both coordinates are non-blank; if one is blank, both
        // are dropped.
        if (!ValidateType.NULL.check(slat) && !ValidateType.NULL.check(slon)) {
            uri.appendQueryParameter("slat", slat).appendQueryParameter("slon", slon);
        }
        uri.appendQueryParameter("dlat", dlat).appendQueryParameter("dlon", dlon).appendQueryParameter("dev", "0").appendQueryParameter("t", "0");
        // setPackage targets only that map app, so when it is missing startActivity throws
        // ActivityNotFoundException, shown to the user as a toast.
        Intent intent = new Intent(Intent.ACTION_VIEW, uri.build()).setPackage("com.autonavi.minimap");
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Tools.showToast("你还没有安装高德地图");
        }
    }
}
