/*
 * Tests the page activity and its JavaScript bridge under Robolectric. It covers which URL a page
 * loads, what its title and bar show, and the debug console. It checks messages and app facts, and
 * how pages open and close one another. The opener learns a result through onActivityResult, which
 * Start.returnTo feeds back. Events and callbacks reach the page as javascript: URLs, read back
 * with sent().
 */
package com.torlavik.apk_framework;

import static com.torlavik.apk_framework.Start.bridge;
import static com.torlavik.apk_framework.Start.dialogBridge;
import static com.torlavik.apk_framework.Start.home;
import static com.torlavik.apk_framework.Start.idle;
import static com.torlavik.apk_framework.Start.page;
import static com.torlavik.apk_framework.Start.sent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.torlavik.apk_framework.base.BaseInnerH5Activity;
import com.torlavik.apk_framework.data.G;
import com.torlavik.apk_framework.h5.InnerH5Bridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PageTest {
    @Test
    public void startOpensTheHomePageWithTitleAndBarColour() {
        // The home activity is built directly here, so the default asset page and title can be
        // checked.
        BaseInnerH5Activity home = Robolectric.buildActivity(G.getHomeActivityClass()).create().get();
        assertEquals("file:///android_asset/index.html", sent(home.getWebView()));
        assertEquals("Example", home.getTitle().toString());
        WebViewClient client = shadowOf(home.getWebView()).getWebViewClient();
        // Asset links load in the page itself, while outside hosts return true and are left to the
        // override.
        assertFalse(client.shouldOverrideUrlLoading(home.getWebView(), "file:///android_asset/list.html"));
        assertTrue(client.shouldOverrideUrlLoading(home.getWebView(), "https://example.org/"));

        Intent intent = new Intent().putExtra("title", "订单").putExtra("url", "https://localhost/order.html");
        BaseInnerH5Activity page = page(intent);
        assertEquals("订单", page.getTitle().toString());
        // barColor takes a hex string and paints the action bar; the resulting ColorDrawable is
        // read by reflection from the container's mBackground field.
        bridge(page).barColor("#FF0000");
        View bar = page.findViewById(android.support.v7.appcompat.R.id.action_bar_container);
        ColorDrawable background = ReflectionHelpers.getField(bar, "mBackground");
        // "#FF0000" becomes the opaque colour 0xFFFF0000.
        assertEquals(0xFFFF0000, background.getColor());
    }

    @Test
    public void debugHomeUrlAndDebugConsole() {
        // Debug mode with a URL makes home load that URL instead of the asset page.
        G.getConfig().showDebugBar(true, "http://localhost:8000/index.html");
        BaseInnerH5Activity home = Robolectric.buildActivity(G.getHomeActivityClass()).create().get();
        assertEquals("http://localhost:8000/index.html", sent(home.getWebView()));
        InnerH5Bridge bridge = bridge(home);
        assertTrue(bridge.isDebug());

        bridge.log("first");
        bridge.log("second");
        TextView console = home.findViewById(R.id.console);
        assertEquals(View.VISIBLE, console.getVisibility());
        // Each log call appends its text and a newline to the console, which is visible in debug
        // mode.
        assertEquals("first\nsecond\n", console.getText().toString());
    }

    @Test
    public void messages() throws Exception {
        InnerH5Bridge bridge = bridge(home());
        // Outside debug mode the console is hidden.
        assertEquals(View.GONE, home().findViewById(R.id.console).getVisibility());
        // alert runs through Start.onBridgeThread, and its text is read from the dialog shown.
        Start.onBridgeThread(() -> bridge.alert("保存成功"));
        assertEquals("保存成功", Start.dialogMessage());

        bridge.toast("short");
        idle();
        assertEquals("short", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());
        // A duration of 1 gives a long toast, and leaving it out gives a short one.
        bridge.toast("long", 1);
        idle();
        assertEquals("long", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
    }

    @Test
    public void appFacts() {
        BaseInnerH5Activity home = home();
        InnerH5Bridge bridge = bridge(home);
        assertFalse(bridge.isDebug());
        // Each dot in the API name becomes a slash under the base, with .html added: user.login
        // gives /user/login.html.
        assertEquals("http://localhost:8080/user/login.html", bridge.getApiUrl("user.login"));
        // getDpi reports the display density.
        assertEquals(home.getResources().getDisplayMetrics().density, bridge.getDpi(), 0);
        assertEquals("1.0", bridge.getVersion());
        Settings.Secure.putString(home.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        // getMacAddress returns the device's ANDROID_ID setting.
        assertEquals("a1b2c3", bridge.getMacAddress());
    }

    @Test
    public void openForResultCarriesDataBothWays() {
        BaseInnerH5Activity home = home();
        bridge(home).openForResult(7, "详情", "detail.html", "{\"id\":3}");
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(7, started.requestCode);
        assertEquals("file:///android_asset/detail.html",
                sent(Robolectric.buildActivity(G.getInnerH5Activity(), started.intent).create().get().getWebView()));
        BaseInnerH5Activity detail = page(started.intent);
        assertEquals("{\"id\":3}", bridge(detail).getData());

        bridge(detail).setData("{\"ok\":true}");
        bridge(detail).back();
        assertTrue(detail.isFinishing());
        Start.returnTo(home, started, detail);
        // back() with no code finishes with RESULT_OK, which is -1, and the opener hears
        // onActivityResult with its request code.
        assertEquals("javascript: onActivityResult(7, -1);", sent(home.getWebView()));
        assertEquals("{\"ok\":true}", bridge(home).getData());

        bridge(home).openForResult(8, null, "detail.html", null);
        started = shadowOf(home).getNextStartedActivityForResult();
        BaseInnerH5Activity second = page(started.intent);
        assertNull(bridge(second).getData());
        // back(3) passes 3 on as the result code.
        bridge(second).back(3);
        Start.returnTo(home, started, second);
        assertEquals("javascript: onActivityResult(8, 3);", sent(home.getWebView()));
    }

    @Test
    public void openCloseJumpHomeAndQuit() {
        BaseInnerH5Activity home = home();
        bridge(home).open("列表", "list.html", "");
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        Intent intent = started.intent;
        assertEquals(G.getInnerH5Activity().getName(), intent.getComponent().getClassName());
        assertEquals("列表", intent.getStringExtra("title"));
        BaseInnerH5Activity list = page(intent);
        String sentBefore = sent(home.getWebView());

        bridge(list).jumpHome("首页", "index.html", "{}");
        Intent jump = shadowOf(list).getNextStartedActivity();
        assertEquals(G.getHomeActivityClass().getName(), jump.getComponent().getClassName());
        // jumpHome starts the home activity with FLAG_ACTIVITY_CLEAR_TOP and the url extra.
        assertTrue((jump.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertEquals("index.html", jump.getStringExtra("url"));

        bridge(list).closeActivity();
        assertTrue(list.isFinishing());
        Start.returnTo(home, started, list);
        assertEquals("a page opened with open gives its opener no result", sentBefore, sent(home.getWebView()));

        bridge(home).openDialog("menu.html", null);
        dialogBridge().open("列表", "list.html", null);
        started = shadowOf(home).getNextStartedActivityForResult();
        list = page(started.intent);
        bridge(list).openDialog("menu.html", null);
        // quit from a pop-up finishes its page with result code G.EXIT, and the opener then
        // finishes too, once the result is returned.
        dialogBridge().quit();
        assertTrue(list.isFinishing());
        assertEquals(G.EXIT, shadowOf(list).getResultCode());
        Start.returnTo(home, started, list);
        assertTrue(home.isFinishing());
    }

    @Test
    public void localData() {
        InnerH5Bridge bridge = bridge(home());
        bridge.setLocalData("token", "abc");
        // The value is read back through a second bridge from home().
        assertEquals("abc", bridge(home()).getLocalData("token"));
        bridge.removeLocalData("token");
        assertNull(bridge.getLocalData("token"));
    }

    @Test
    public void datePickerSendsTheDateToSetDate() throws Exception {
        BaseInnerH5Activity home = home();
        // The date picker is opened through onBridgeThread so that the dialog can be shown.
        Start.onBridgeThread(() -> bridge(home).showDatePickerDialog(2026, 11, 17));
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        assertEquals(2026, picker.getDatePicker().getYear());
        picker.getDatePicker().updateDate(2027, 0, 5);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        idle();
        // The chosen date goes to the page's setDate function, with the month passed as the picker
        // gives it, counted from 0.
        assertEquals("javascript:(setDate)(2027,0,5)", sent(home.getWebView()));
    }

    @Test
    public void pageNoticesOnStartAndOnResume() {
        BaseInnerH5Activity home = Robolectric.buildActivity(G.getHomeActivityClass()).create().start().get();
        // Starting the activity sends onStart(), and reload() sends onResume().
        assertEquals("javascript: onStart();", sent(home.getWebView()));
        home.reload();
        assertEquals("javascript: onResume();", sent(home.getWebView()));
    }
}
