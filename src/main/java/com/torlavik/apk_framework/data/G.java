/*
 * Static holder for the framework's Context and Config, filled by init and read from anywhere.
 * init must run before the getters: each guarded getter logs a message and returns null, or false
 * for showDebugBar, while isInited is false, and never touches the unset fields. Calling init
 * again replaces both references. The cache path helpers build a directory under external storage
 * from the package name and create it when it is missing.
 */
package com.torlavik.apk_framework.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.torlavik.apk_framework.base.BaseInnerH5Activity;
import com.torlavik.apk_framework.base.BaseNormalH5Activity;
import com.torlavik.apk_framework.lib.Debug;

import java.io.File;

/**
 * 全局变量类
 */
public class G {
    public final static int EXIT = 100;

    private static Config config;    //框架相关参数
    private static Context context;    //框架使用的Context
    private static SharedPreferences sp;    //公共保存用户偏好

    private static boolean isInited = false;

    /**
     * Stores the references it is given, so changes made to the Config later are visible through
     * the getters.
     */
    public static void init(Context context, Config config) {
        G.context = context;
        G.config = config;
        isInited = true;
    }

    public static boolean isInited() {
        return isInited;
    }

    public static String getAppName() {
        if(!isInited) {
            Debug.log("框架G未初始化");
            return null;
        }
        return config.getAppName();
    }

    public static Context getContext() {
        if(!isInited) {
            Debug.log("框架G未初始化");
            return null;
        }
        return context;
    }

    public static String getPacketName() {
        if(!isInited) {
            Debug.log("框架G未初始化");
            return null;
        }
        return context.getPackageName();
    }

    /**
     * Joins the package name and the given name with a dot; for example, name demo in package a.b
     * gives a.b.demo.
     */
    public static String getPacketName(String name) {
        return getPacketName() + "." + name;
    }

    public static String getWxAppID() {
        if(!isInited) {
            Debug.log("框架G未初始化");
            return null;
        }
        return config.getWxAppId();
    }

    public static boolean showDebugBar() {
        if(!isInited) {
            Debug.log("框架G未初始化");
            return false;
        }
        return config.showDebugBar();
    }

    public static String getDebugHomeUrl() {
        if(!isInited) {
            Debug.log("框架G未初始化");
            return null;
        }
        return config.getDebugHomeUrl();
    }

    public static String getHomeUrl() {
        if(!isInited) {
            Debug.log("框架G未初始化");
            return null;
        }
        return config.getHomeUrl();
    }

    public static Class<? extends BaseInnerH5Activity> getInnerH5Activity() {
        if(!isInited) {
            Debug.log("框架G未初始化");
            return null;
        }
        return config.getInnerH5Activity();
    }

    public static Class<? extends BaseInnerH5Activity> getHomeActivityClass() {
        if(!isInited) {
            Debug.log("框架G未初始化");
            return null;
        }
        return config.getHomeActivityClass();
    }

    public static Class<? extends BaseNormalH5Activity> getNormalH5Activity() {
        if(!isInited) {
            Debug.log("框架G未初始化");
            return null;
        }
        return config.getNormalH5Activity();
    }

    public static Config getConfig() {
        if(!isInited) {
            Debug.log("框架G未初始化");
            return null;
        }
        return config;
    }

    //获取临时文件夹
    public static String getCachePath() {
        // The result always ends in a slash: <external
        // storage>/Android/data/<package>/cache/upload/.
        String path = String.format("%s/upload/", Environment.getExternalStorageDirectory() + "/Android/data/" + G.getPacketName() + "/cache");
        File file = new File(path);
        // Missing directories are created here on demand, on every call.
        if(!file.exists())
            file.mkdirs();
        return path;
    }

    /**
     * Relies on the trailing slash above: a subPath of img.jpg gives .../cache/upload/img.jpg.
     */
    public static String getCachePath(String subPath) {
        return String.format("%s%s", getCachePath(), subPath);
    }
}
