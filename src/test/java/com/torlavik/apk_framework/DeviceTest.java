/*
 * Robolectric tests that drive the bridge of a fresh home activity from Start and check the
 * intents, dialogs, cache files and downloads it produces. Permission grants are switched with
 * Start.setGranted under the Start.PhonePermissions shadow, and onRequestPermissionsResult is
 * called by hand to play the user's answer. Each test creates its own home activity, so started
 * intents and dialogs are read from that one.
 */
package com.torlavik.apk_framework;

import static com.torlavik.apk_framework.Start.bridge;
import static com.torlavik.apk_framework.Start.click;
import static com.torlavik.apk_framework.Start.home;
import static com.torlavik.apk_framework.Start.idle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;

import com.torlavik.apk_framework.base.BaseInnerH5Activity;
import com.torlavik.apk_framework.data.G;
import com.torlavik.apk_framework.lib.Permission;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLocationManager;

import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Start.PhonePermissions.class)
public class DeviceTest {
    @Test
    public void telephoneAsksForCallPhoneThenCalls() {
        BaseInnerH5Activity home = home();
        // With CALL_PHONE denied, the call must wait for the permission answer.
        Start.setGranted(Manifest.permission.CALL_PHONE, false);
        bridge(home).telephone("10086");
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.CALL_PHONE}, request.requestedPermissions);
        // The permission request is recorded as a started activity; the null check after it proves
        // no call was placed yet.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(home).getNextStartedActivity().getAction());
        assertNull(shadowOf(home).getNextStartedActivity());

        Start.setGranted(Manifest.permission.CALL_PHONE, true);
        // Delivering the grant runs the waiting call with the original number.
        home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent call = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:10086", call.getDataString());

        // Once granted, a new call starts at once without another request.
        bridge(home).telephone("10010");
        assertEquals("tel:10010", shadowOf(home).getNextStartedActivity().getDataString());
    }

    @Test
    public void gpsGivesThePositionOrOffersTheSettings() {
        BaseInnerH5Activity home = home();
        Start.setGranted(Manifest.permission.ACCESS_FINE_LOCATION, false);
        // Denied location returns "" and requests fine location first, matching the array order in
        // GPS.
        assertEquals("", bridge(home).GPS());
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(home).getNextStartedActivity().getAction());

        Start.setGranted(Manifest.permission.ACCESS_FINE_LOCATION, true);
        Start.setGranted(Manifest.permission.ACCESS_COARSE_LOCATION, true);
        ShadowLocationManager location = shadowOf((LocationManager) home.getSystemService(Context.LOCATION_SERVICE));
        // With location off, GPS returns "" and shows a dialog whose positive button opens the
        // location settings.
        location.setLocationEnabled(false);
        assertEquals("", bridge(home).GPS());
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(home).getNextStartedActivity().getAction());

        location.setLocationEnabled(true);
        location.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(31.23);
        here.setLongitude(121.47);
        location.setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        // Only the GPS provider has a fix here, and %s prints the doubles as given.
        assertEquals("{\"latitude\":31.23,\"longitude\":121.47}", bridge(home).GPS());
    }

    @Test
    public void cacheSizeAndRemoval() throws Exception {
        BaseInnerH5Activity home = home();
        // Cleared first so earlier files do not affect the 0B baseline.
        bridge(home).removeLocalDeviceCache();
        assertEquals("0B", bridge(home).getDeviceCacheSize());
        try (FileOutputStream out = new FileOutputStream(G.getCachePath("photo.jpg"))) {
            out.write(new byte[1024 * 1024]);
        }
        try (FileOutputStream out = new FileOutputStream(home.getCacheDir() + "/page.tmp")) {
            out.write(new byte[200 * 1024]);
        }
        // 1,048,576 plus 204,800 bytes is 1,253,376, about 1.195 MB, printed as 1.2MB; the upload
        // and internal cache folders are both counted.
        assertEquals("1.2MB", bridge(home).getDeviceCacheSize());
        bridge(home).removeLocalDeviceCache();
        assertEquals("0B", bridge(home).getDeviceCacheSize());
    }

    @Test
    public void checkVersionOffersANewerVersionAndInstallsIt() {
        BaseInnerH5Activity home = home();
        // Code 1 offers nothing and code 2 does, so the installed test app's version code is 1.
        assertFalse(bridge(home).checkVersion(false, "1.0", 1, "http://localhost/app.apk"));
        assertNull(ShadowDialog.getLatestDialog());

        assertTrue(bridge(home).checkVersion(true, "2.0", 2, "http://localhost/app.apk"));
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(Start.dialogMessage().contains("2.0"));
        // A forced update is not cancelable and hides the negative button.
        assertFalse(shadowOf(offer).isCancelable());
        assertFalse(offer.getButton(DialogInterface.BUTTON_NEGATIVE).isShown());
        click(DialogInterface.BUTTON_POSITIVE);

        DownloadManager manager = (DownloadManager) home.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager downloads = shadowOf(manager);
        assertEquals(1, downloads.getRequestCount());
        DownloadManager.Request request = downloads.getRequest(0);
        assertEquals(Uri.parse("http://localhost/app.apk"), shadowOf(request).getUri());
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // The first enqueued download is expected to get id 0, which the receiver compares
        // against.
        home.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
        idle();
        // Read from the application because the receiver was registered on the application
        // context.
        Intent install = shadowOf(home.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(manager.getUriForDownloadedFile(0), install.getData());

        assertTrue(bridge(home).checkVersion(false, "3.0", 3, "http://localhost/app.apk"));
        // An optional update can be dismissed.
        assertTrue(shadowOf(ShadowDialog.getLatestDialog()).isCancelable());
    }

    @Test
    public void permissionResultRunsTheWaitingCallOnlyWhenGranted() {
        BaseInnerH5Activity home = home();
        Start.setGranted(Manifest.permission.CAMERA, false);
        final int[] runs = {0};
        Permission.execute(home, new String[]{Manifest.permission.CAMERA}, () -> runs[0]++);
        // A denial drops the waiting action, so the grant that follows runs nothing.
        Permission.onRequestPermissionsResult(Permission.REQUEST_CODE, new int[]{PackageManager.PERMISSION_DENIED});
        Permission.onRequestPermissionsResult(Permission.REQUEST_CODE, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(0, runs[0]);
        Permission.execute(home, new String[]{Manifest.permission.CAMERA}, () -> runs[0]++);
        // A foreign request code leaves the action waiting.
        Permission.onRequestPermissionsResult(1, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(0, runs[0]);
        // The right code with a grant runs it exactly once.
        Permission.onRequestPermissionsResult(Permission.REQUEST_CODE, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(1, runs[0]);
    }
}
