/*
 * Starts the example app under Robolectric and prints what its home page's __bridge answers
 * instead of asserting anything. It builds the home activity, reads the URL its WebView loaded,
 * and calls several bridge methods the way the page would.
 */
package com.torlavik.apk_framework.example;

import static org.robolectric.Shadows.shadowOf;

import com.torlavik.apk_framework.base.BaseInnerH5Activity;
import com.torlavik.apk_framework.data.G;
import com.torlavik.apk_framework.h5.InnerH5Bridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/**
 * Starts the example app under Robolectric (README: mvn -q test -Dtest=ExampleMain): opens its
 * home activity and calls __bridge the way index.html does, printing what the page was given.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleMain {
    @Test
    public void start() {
        // Only create() runs here, unlike Start.home's setup(), so the activity stops after
        // onCreate.
        BaseInnerH5Activity home = Robolectric.buildActivity(G.getHomeActivityClass()).create().get();
        ShadowWebView page = shadowOf(home.getWebView());
        System.out.println("page loaded: " + page.getLastLoadedUrl());
        InnerH5Bridge bridge = (InnerH5Bridge) page.getJavascriptInterface("__bridge");
        System.out.println("getVersion(): " + bridge.getVersion());
        System.out.println("getApiUrl('user.login'): " + bridge.getApiUrl("user.login"));
        System.out.println("getDpi(): " + bridge.getDpi());
        // The second argument is the pop-up's options as JSON, and openDialog's return value is
        // printed.
        System.out.println("openDialog(...): " + bridge.openDialog("index.html", "{\"gravity\":\"bottom\"}"));
        bridge.qrCodeScan("onScan");
        // The started intent's target class names the activity that qrCodeScan opens; onScan is
        // the callback name handed over.
        System.out.println("qrCodeScan('onScan') starts " + shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
