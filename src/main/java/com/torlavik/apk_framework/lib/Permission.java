/*
 * Checks runtime permissions against the package named by G.getPacketName() and requests the
 * missing ones, running a deferred Executor once the result comes back. execute stores that
 * Executor in the static waiting field, and the activity must pass its permission result to
 * onRequestPermissionsResult to release it. Only one action can wait at a time, because each
 * execute call clears the previous one.
 */
package com.torlavik.apk_framework.lib;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.torlavik.apk_framework.data.G;

import java.util.ArrayList;
import java.util.List;

public class Permission {
    /**
     * Request code passed to ActivityCompat.requestPermissions; onRequestPermissionsResult ignores
     * results that carry any other code.
     */
    public static final int REQUEST_CODE = 2005;

    private static Executor waiting;    //等待授权后执行的操作

    /**
     * 检查权限
     */
    public static boolean check(Context context, String permission) {
        // 获得PackageManager对象
        Log.d("packetname", G.getPacketName());
        PackageManager pm = context.getPackageManager();

        return pm.checkPermission(permission, G.getPacketName()) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 检查是否已经获得权限
     */
    public static boolean check(Activity context, String[] permission) {
        // A null or empty array counts as all granted.
        if (permission != null) {
            for (int i = 0; i < permission.length; i++) {
                if (!check(context, permission[i])) {
                    return false;
                }
            }

            return true;
        }

        return true;
    }

    // 请求尚未获得的权限，全部已获得时返回true
    public static boolean request(Activity context, String[] permission) {
        if (permission != null) {
            List<String> noGranteds = new ArrayList<>();
            int i;
            for (i = 0; i < permission.length; i++) {
                if (!check(context, permission[i])) {
                    noGranteds.add(permission[i]);
                }
            }

            // Only the missing permissions are requested; returning false means the answer arrives
            // later through the activity callback.
            if (noGranteds.size() >= 1) {
                String[] noGranted = new String[noGranteds.size()];
                for (i = 0; i < noGranted.length; i++) {
                    noGranted[i] = noGranteds.get(i);
                }

                ActivityCompat.requestPermissions(context, noGranted, REQUEST_CODE);

                return false;
            }

            return true;
        }

        return true;
    }

    public static void execute(Activity context, String[] permission, Executor executor) {
        // The executor runs at once when everything is already granted. After a request it waits
        // for the activity's result callback, onRequestPermissionsResult below.
        waiting = null;
        if (request(context, permission)) {
            executor.execute();
        } else {
            waiting = executor;
        }
    }

    // 权限请求的结果: 全部授权时执行等待中的操作
    public static void onRequestPermissionsResult(int requestCode, int[] grantResults) {
        Executor executor = waiting;
        // Results with another code, or an empty result array, return early and leave the waiting
        // action in place for a later matching result.
        if (requestCode != REQUEST_CODE || executor == null || grantResults.length < 1) {
            return;
        }
        // Cleared before the results are checked, so a single denial drops the action and it never
        // runs for this request.
        waiting = null;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
        executor.execute();
    }
}
