/*
 * Stores strings in a private SharedPreferences file named by G.getPacketName(); getString gives
 * null for a missing key, and set and remove use apply, which updates memory at once and writes to
 * disk in the background.
 */
package com.torlavik.apk_framework.local;

import android.content.Context;
import android.content.SharedPreferences;

import com.torlavik.apk_framework.data.G;

/**
 * 本地数据(SharedPreferences)
 */
public class SP {
    private static SharedPreferences preferences() {
        return G.getContext().getSharedPreferences(G.getPacketName(), Context.MODE_PRIVATE);
    }

    public static String getString(String key) {
        return preferences().getString(key, null);
    }

    public static void set(String key, String value) {
        preferences().edit().putString(key, value).apply();
    }

    public static void remove(String key) {
        preferences().edit().remove(key).apply();
    }
}
