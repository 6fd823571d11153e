/*
 * Tests the bridge's pop-ups under Robolectric. A page's bridge opens a dialog that holds its own
 * WebView, and the tests then drive either the opener's bridge or the pop-up's own bridge from
 * dialogBridge(). The checks cover how the open call's JSON config shapes the window, and how
 * reload and close calls pick their target by handle or by recency. They also cover what a pop-up
 * bridge can do through its opener, and how a pop-up closes itself or its whole page.
 */
package com.torlavik.apk_framework;

import static com.torlavik.apk_framework.Start.bridge;
import static com.torlavik.apk_framework.Start.dialogBridge;
import static com.torlavik.apk_framework.Start.dialogWebView;
import static com.torlavik.apk_framework.Start.home;
import static com.torlavik.apk_framework.Start.idle;
import static com.torlavik.apk_framework.Start.sent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.view.Gravity;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.torlavik.apk_framework.base.BaseInnerH5Activity;
import com.torlavik.apk_framework.data.G;
import com.torlavik.apk_framework.h5.InnerDialogBridge;
import com.torlavik.apk_framework.h5.InnerH5Bridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DialogTest {
    /**
     * The config carries gravity, cancel and a data field whose value is itself a JSON string; the
     * second open, with a null config, shows the defaults.
     */
    @Test
    public void openDialogWithItsConfig() {
        BaseInnerH5Activity home = home();
        String handle = bridge(home).openDialog("pop.html", "{\"gravity\":\"bottom\",\"cancel\":false,\"data\":\"{\\\"n\\\":1}\"}");
        // The returned handle, 20 characters here, is what reloadDialog and closeDialog take to
        // name one dialog.
        assertEquals(20, handle.length());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(shadowOf(dialog).isCancelable());
        WindowManager.LayoutParams window = dialog.getWindow().getAttributes();
        assertEquals(Gravity.BOTTOM, window.gravity);
        // With bottom gravity the window spans the full display width.
        assertEquals(home.getResources().getDisplayMetrics().widthPixels, window.width);
        assertEquals("file:///android_asset/pop.html", sent(dialogWebView()));
        WebViewClient client = shadowOf(dialogWebView()).getWebViewClient();
        // Other hosts are overridden, while asset pages load inside the pop-up itself.
        assertTrue(client.shouldOverrideUrlLoading(dialogWebView(), "https://example.org/"));
        assertFalse(client.shouldOverrideUrlLoading(dialogWebView(), "file:///android_asset/next.html"));
        // The nested data string comes back as the page wrote it, with its escapes removed.
        assertEquals("{\"n\":1}", dialogBridge().getData());

        bridge(home).openDialog("center.html", null);
        // Without a config the window takes 90% of the display width, cut to an int: a 1080-pixel
        // display gives 972.
        assertEquals((int) (home.getResources().getDisplayMetrics().widthPixels * 0.9),
                ShadowDialog.getLatestDialog().getWindow().getAttributes().width);
        // The newest pop-up's bridge reports no data; nothing carries over from the first dialog.
        assertNull(dialogBridge().getData());
    }

    /**
     * Dialog a is opened before b, so calls without a handle act on b, while calls with a's handle
     * still reach a underneath.
     */
    @Test
    public void closeAndReloadDialogs() {
        InnerH5Bridge bridge = bridge(home());
        String first = bridge.openDialog("a.html", null);
        Dialog a = ShadowDialog.getLatestDialog();
        WebView aPage = dialogWebView();
        bridge.openDialog("b.html", null);
        Dialog b = ShadowDialog.getLatestDialog();
        WebView bPage = dialogWebView();

        bridge.reloadDialog("{\"x\":2}");
        // The argument goes into onResume as a quoted string with its inner double quotes escaped;
        // a single quote passes through unchanged.
        assertEquals("javascript: onResume(\"{\\\"x\\\":2}\");", sent(bPage));
        bridge.reloadDialog(first, "it's");
        assertEquals("javascript: onResume(\"it's\");", sent(aPage));
        bridge.reloadDialog();
        assertEquals("javascript: onResume();", sent(bPage));

        bridge.closeDialog(first);
        // idle() runs pending main-thread work before isShowing is checked.
        idle();
        assertFalse(a.isShowing());
        assertTrue(b.isShowing());
        bridge.closeDialog();
        idle();
        assertFalse(b.isShowing());

        bridge.openDialog("c.html", null);
        Dialog c = ShadowDialog.getLatestDialog();
        bridge.openDialog("d.html", null);
        Dialog d = ShadowDialog.getLatestDialog();
        // closeDialogAll dismisses both dialogs still open.
        bridge.closeDialogAll();
        idle();
        assertFalse(c.isShowing());
        assertFalse(d.isShowing());
    }

    /**
     * Debug mode is set before home() builds the page, so the pop-up bridge reports it too.
     */
    @Test
    public void insideAPopUp() throws Exception {
        G.getConfig().showDebugBar(true, "index.html");
        BaseInnerH5Activity home = home();
        bridge(home).openDialog("pop.html", "{\"data\":\"d\"}");
        InnerDialogBridge bridge = dialogBridge();
        assertEquals("d", bridge.getData());
        assertTrue(bridge.isDebug());
        // Dots in the API name become path segments and .html is appended: order.list gives
        // /order/list.html.
        assertEquals("http://localhost:8080/order/list.html", bridge.getApiUrl("order.list"));
        Settings.Secure.putString(home.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        assertEquals("a1b2c3", bridge.getMacAddress());
        assertTrue(bridge.getQRCode("pop", 100, 100).startsWith("data:image/png;base64,"));

        bridge.setLocalData("k", "v");
        // Data written from the pop-up is read back through the page's bridge, so both use one
        // store.
        assertEquals("v", bridge(home).getLocalData("k"));
        bridge.removeLocalData("k");
        assertNull(bridge.getLocalData("k"));

        bridge.log("from pop-up");
        // Pop-up log lines land in the opener's console, each followed by a newline.
        assertEquals("from pop-up\n", ((TextView) home.findViewById(R.id.console)).getText().toString());
        bridge.toast("hi", 1);
        idle();
        assertEquals("hi", ShadowToast.getTextOfLatestToast());

        bridge.reloadOpener();
        assertEquals("javascript: onResume();", sent(home.getWebView()));

        bridge.open("新页", "new.html", "1");
        Intent opened = shadowOf(home).getNextStartedActivity();
        // Activities opened from inside the pop-up start from the opener, with url and data as
        // intent extras.
        assertEquals("new.html", opened.getStringExtra("url"));
        assertEquals("1", opened.getStringExtra("data"));
        bridge.openForResult(9, "新页", "new.html", null);
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(9, started.requestCode);

        Start.onBridgeThread(() -> bridge.alert("弹层提示"));
        assertEquals("弹层提示", Start.dialogMessage());
    }

    /**
     * closeDialog and exit each dismiss the pop-up, while closeActivity finishes the page under
     * it.
     */
    @Test
    public void popUpClosesItselfOrItsPage() {
        BaseInnerH5Activity home = home();
        bridge(home).openDialog("pop.html", null);
        Dialog pop = ShadowDialog.getLatestDialog();
        dialogBridge().closeDialog();
        idle();
        assertFalse(pop.isShowing());

        bridge(home).openDialog("pop.html", null);
        pop = ShadowDialog.getLatestDialog();
        dialogBridge().exit();
        idle();
        assertFalse(pop.isShowing());

        bridge(home).openDialog("pop.html", null);
        dialogBridge().closeActivity();
        assertTrue(home.isFinishing());
    }
}
