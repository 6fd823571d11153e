/*
 * Writes messages and exceptions to the Android log under one tag; an exception without a message
 * logs the text "null".
 */
package com.torlavik.apk_framework.lib;

import android.util.Log;

/**
 * 调试日志
 */
public class Debug {
    private static final String TAG = "apk_framework";

    public static void log(String msg) {
        Log.d(TAG, msg);
    }

    public static void log(Throwable e) {
        Log.e(TAG, String.valueOf(e.getMessage()), e);
    }
}
