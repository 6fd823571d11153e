package com.torlavik.apk_framework;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.webkit.WebView;
import android.widget.TextView;

import com.torlavik.apk_framework.base.BaseInnerH5Activity;
import com.torlavik.apk_framework.data.G;
import com.torlavik.apk_framework.h5.InnerDialogBridge;
import com.torlavik.apk_framework.h5.InnerH5Bridge;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplicationPackageManager;
import org.robolectric.shadows.ShadowDialog;

/**
 * Test helper: the app's start as Android runs it (the example app's G.init, then its home
 * activity) and the page's side of the WebView, which Robolectric does not run.
 */
public class Start {
    public static BaseInnerH5Activity home() {
        return Robolectric.buildActivity(G.getHomeActivityClass()).setup().get();
    }

    //a page started with the intent that another page sent
    public static BaseInnerH5Activity page(Intent intent) {
        return Robolectric.buildActivity(G.getInnerH5Activity(), intent).setup().get();
    }

    //Android hands the result of a finished page to the page that opened it
    public static void returnTo(Activity opener, ShadowActivity.IntentForResult started, Activity finished) {
        shadowOf(opener).callOnActivityResult(started.requestCode, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    //the user's answer to a permission, which the phone's package manager gives (see PhonePermissions)
    public static void setGranted(String permission, boolean granted) {
        if (granted) {
            shadowOf((Application) G.getContext()).grantPermissions(permission);
        } else {
            shadowOf((Application) G.getContext()).denyPermissions(permission);
        }
    }

    /**
     * Robolectric's package manager grants the app every permission of its manifest; a phone
     * answers with what the user granted. Tests that ask for permissions use this shadow.
     */
    @Implements(className = "android.app.ApplicationPackageManager", isInAndroidSdk = false)
    public static class PhonePermissions extends ShadowApplicationPackageManager {
        @Implementation
        @Override
        protected int checkPermission(String permission, String packageName) {
            return G.getContext().checkSelfPermission(permission);
        }
    }

    public static InnerH5Bridge bridge(BaseInnerH5Activity page) {
        return (InnerH5Bridge) shadowOf(page.getWebView()).getJavascriptInterface("__bridge");
    }

    //what the code last sent to the page
    public static String sent(WebView webView) {
        return shadowOf(webView).getLastLoadedUrl();
    }

    //the WebView calls __bridge on a thread of its own, without a Looper
    public static void onBridgeThread(Runnable call) throws InterruptedException {
        final Throwable[] failure = new Throwable[1];
        Thread thread = new Thread(call);
        thread.setUncaughtExceptionHandler((t, e) -> failure[0] = e);
        thread.start();
        thread.join();
        if (failure[0] != null)
            throw new AssertionError(failure[0]);
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    //the __bridge of the last pop-up page
    public static InnerDialogBridge dialogBridge() {
        return (InnerDialogBridge) shadowOf(dialogWebView()).getJavascriptInterface("__bridge");
    }

    public static WebView dialogWebView() {
        return ShadowDialog.getLatestDialog().findViewById(R.id.webview_h5);
    }

    public static String dialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    public static void click(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle();
    }
}
