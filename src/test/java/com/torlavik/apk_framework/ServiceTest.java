/*
 * Robolectric tests that call the home page's __bridge for paying, map navigation and WeChat
 * sharing, then check the toast or started intent that results. Each test builds the home activity
 * through Start.home, so the example app's configuration is in force. Most bridge calls post their
 * toast to the main looper, so one idle() is enough before reading it. Payment of type 1 answers
 * from another thread, so toastAfterPay waits for that toast.
 */
package com.torlavik.apk_framework;

import static com.torlavik.apk_framework.Start.bridge;
import static com.torlavik.apk_framework.Start.dialogBridge;
import static com.torlavik.apk_framework.Start.home;
import static com.torlavik.apk_framework.Start.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.torlavik.apk_framework.base.BaseInnerH5Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ServiceTest {
    //the toast that the pay thread posts
    private static String toastAfterPay() throws InterruptedException {
        // Polls at most 100 rounds of 100 ms, about ten seconds, idling the main looper each round
        // so a toast posted by the pay thread gets shown; it stops at the first toast and returns
        // null if none came.
        for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(100);
            idle();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void alipayTellsTheSdksAnswer() throws Exception {
        // Type 1 takes an order string; the test expects the failure toast ("payment failed") as
        // the answer.
        bridge(home()).toPay(1, "SN001", "app_id=2021000000000000&biz_content=%7B%7D&sign=x");
        assertEquals("支付失败", toastAfterPay());
    }

    @Test
    public void weixinPayWithoutWeChatTellsTheUser() {
        // Type 2 takes JSON with appid and prepayid; Robolectric has no WeChat installed, so the
        // bridge shows a toast.
        bridge(home()).toPay(2, "SN002", "{\"appid\":\"wx0000000000000000\",\"prepayid\":\"p1\"}");
        idle();
        assertEquals("你还没有安装微信", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void navigateOpensTheAmapRoute() {
        BaseInnerH5Activity home = home();
        // Arguments are latitude then longitude, which end up as dlat and dlon.
        bridge(home).navigate("39.90", "116.40");
        Intent route = shadowOf(home).getNextStartedActivity();
        assertEquals("com.autonavi.minimap", route.getPackage());
        Uri uri = route.getData();
        assertEquals("amapuri", uri.getScheme());
        assertEquals("39.90", uri.getQueryParameter("dlat"));
        assertEquals("116.40", uri.getQueryParameter("dlon"));
        // No start point is put in the route.
        assertNull(uri.getQueryParameter("slat"));
    }

    @Test
    public void shareWechatFriendWithoutWeChatTellsTheUser() {
        BaseInnerH5Activity home = home();
        bridge(home).shareWechatFriend(0, "标题", "说明", "http://localhost/a.png", "http://localhost/");
        idle();
        assertEquals("你还没有安装微信", ShadowToast.getTextOfLatestToast());
        // Clearing the toast makes the second check fail unless the pop-up's bridge shows its own
        // toast.
        ShadowToast.reset();
        bridge(home).openDialog("pop.html", null);
        dialogBridge().shareWechatFriend(1, "标题", "说明", "http://localhost/a.png", "http://localhost/");
        idle();
        assertEquals("你还没有安装微信", ShadowToast.getTextOfLatestToast());
    }
}
