/*
 * Reads the display width in pixels from the context's current resources.
 */
package com.torlavik.apk_framework.lib;

import android.content.Context;

/**
 * 设备信息
 */
public class Device {
    //屏幕宽度(像素)
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
