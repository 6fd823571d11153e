/*
 * Compares a server-supplied version code with the installed one and, when newer, offers a dialog
 * whose button downloads the APK through DownloadManager and opens the installer once that
 * download completes. build must succeed first, since each instance holds the package info read
 * there.
 */
package com.torlavik.apk_framework.lib;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v7.app.AlertDialog;

/**
 * 应用版本和更新
 */
public class Version {
    private Activity activity;
    private PackageInfo info;

    private Version(Activity activity, PackageInfo info) {
        this.activity = activity;
        this.info = info;
    }

    //读取不到应用的包信息时为null
    public static Version build(Activity activity) {
        try {
            return new Version(activity, activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0));
        } catch (PackageManager.NameNotFoundException e) {
            Debug.log(e);
            return null;
        }
    }

    public String getName() {
        return info.versionName;
    }

    /**
     * 版本号比当前新时提示更新
     * @param mustUpdate 强制更新: 不能取消
     * @return 是否提示了更新
     */
    public boolean updateVersion(final boolean mustUpdate, final String versionName, int versionCode, final String apkUrl) {
        // Equal or lower codes offer nothing; e.g. installed 1 with offered 1 returns false, with
        // 2 returns true.
        if (versionCode <= info.versionCode) {
            return false;
        }
        // Posted to the UI thread, so true is returned before the dialog appears and the caller
        // may be on any thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle("版本更新")
                        .setMessage("发现新版本 " + versionName).setCancelable(!mustUpdate)
                        .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                download(apkUrl);
                            }
                        });
                // A forced update is not cancelable and has no dismiss button, so the dialog
                // closes only through the update button.
                if (!mustUpdate) {
                    builder.setNegativeButton("以后再说", null);
                }
                builder.show();
            }
        });
        return true;
    }

    //下载安装包,完成后打开安装程序
    private void download(String apkUrl) {
        final DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        final long id = manager.enqueue(new DownloadManager.Request(Uri.parse(apkUrl)));
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // ACTION_DOWNLOAD_COMPLETE is sent for every finished download, so other ids are
                // ignored and the receiver stays registered.
                if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) != id) {
                    return;
                }
                // Unregistering on the matching broadcast opens the installer only once per
                // download.
                context.unregisterReceiver(this);
                Intent install = new Intent(Intent.ACTION_VIEW);
                install.setDataAndType(manager.getUriForDownloadedFile(id), "application/vnd.android.package-archive");
                // NEW_TASK is required to start an activity from a non-activity context, and the
                // read grant lets the installer open the downloaded file's content URI.
                install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                context.startActivity(install);
            }
        };
        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // The application context keeps the receiver alive after this activity finishes; from
            // TIRAMISU on, the overload taking an export flag is used.
            activity.getApplicationContext().registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            activity.getApplicationContext().registerReceiver(receiver, filter);
        }
    }
}
