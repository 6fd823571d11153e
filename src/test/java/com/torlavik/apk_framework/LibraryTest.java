/*
 * Tests the library helpers on their own. These are Json encoding, decoding, merging and
 * dotted-path getters, plus DialogConfig's parsing of a pop-up config. Also tested are Dialog's
 * asset-path and settings-prompt helpers, the Permission checks under a shadow that fakes grants,
 * and the home-url and cache-path settings.
 */
package com.torlavik.apk_framework;

import static com.torlavik.apk_framework.Start.click;
import static com.torlavik.apk_framework.Start.home;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.provider.Settings;
import android.view.Gravity;

import com.torlavik.apk_framework.base.BaseInnerH5Activity;
import com.torlavik.apk_framework.data.G;
import com.torlavik.apk_framework.lib.Json;
import com.torlavik.apk_framework.lib.Permission;
import com.torlavik.apk_framework.widget.Dialog;
import com.torlavik.apk_framework.widget.setting.DialogConfig;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
    /**
     * Plain fields with no annotations, which Json.encode still writes out as name and age keys.
     */
    static class User {
        String name = "李雷";
        int age = 12;
    }

    @Test
    public void jsonEncodeDecodeAndMerge() throws Exception {
        assertEquals(new JSONObject("{\"name\":\"李雷\",\"age\":12}").toString(), new JSONObject(Json.encode(new User())).toString());
        assertEquals("[1,2]", Json.encode(new int[]{1, 2}));
        assertEquals("[\"a\",\"b\"]", Json.encode(Arrays.asList("a", "b")));
        // A blank string encodes as "null", while null itself encodes as "{}".
        assertEquals("null", Json.encode(" "));
        assertEquals("{}", Json.encode(null));
        // decode gives null for a JSON array and a JSONObject only for an object.
        assertNull(Json.decode("[1]"));
        assertEquals(1, Json.decode("{\"a\":1}").getInt("a"));

        JSONArray first = new JSONArray("[{\"a\":1},2]");
        JSONArray second = new JSONArray("[{\"b\":2}]");
        // With true the result keeps 2 elements; with false it has 3, first's two plus second's
        // one.
        assertEquals(2, Json.merge(first, second, true).length());
        assertEquals(3, Json.merge(first, second, false).length());
        // Merging into an empty array yields an array equal to second.
        assertEquals(second, Json.merge(new JSONArray(), second, true));
    }

    /**
     * A path is split on dots and walked through nested objects.
     */
    @Test
    public void jsonGettersWalkDottedPaths() throws Exception {
        JSONObject json = new JSONObject("{\"user\":{\"age\":\"12\",\"tags\":[1],\"pos\":{\"lat\":31.5}},\"ok\":\"yes\",\"a.b\":{\"c\":1}}");
        // The string "12" is read as the int 12, and a missing key gives 0 for the int getter but
        // null for the Double getter.
        assertEquals(12, Json.getIntValue(json, "user.age"));
        assertEquals(0, Json.getIntValue(json, "user.none"));
        assertEquals(31.5, Json.getDoubleValue(json, "user.pos.lat"), 0);
        assertNull(Json.getDoubleValue(json, "user.pos.lon"));
        // An empty segment fails, and so does a numeric segment, because arrays are not indexed
        // into.
        assertNull(Json.getValue(json, "user..age"));
        assertNull(Json.getValue(json, "user.tags.0"));
        assertEquals("12", Json.getItemValue(String.class, json, "user.age"));
        assertEquals(Long.valueOf(12), Json.getItemValue(Long.class, json.toString(), "user.age"));
        // "yes" is not taken as a Boolean by either getter.
        assertNull(Json.getItemValue(Boolean.class, json, "ok"));
        assertNull(Json.getBooleanValue(json, "ok"));
        // getStringValue gives null on this path, though getItemValue with String.class gives
        // "12".
        assertNull(Json.getStringValue(json, "user.age"));
        assertNull(Json.getJsonArray(json, "user"));
        assertEquals(1, Json.getJsonArray(json.getJSONObject("user"), "tags").length());
        // getJsonObject gives null for both dotted keys, even "a.b", which exists literally; a
        // plain key returns the nested object.
        assertNull(Json.getJsonObject(json, "user.pos"));
        assertNull(Json.getJsonObject(json, "a.b"));
        assertEquals(31.5, Json.getJsonObject(json, "user").getJSONObject("pos").getDouble("lat"), 0);
    }

    @Test
    public void dialogConfigRules() {
        BaseInnerH5Activity home = home();
        int screen = home.getResources().getDisplayMetrics().widthPixels;
        DialogConfig bottom = DialogConfig.build(home, "{\"gravity\":\"bottom\",\"width\":0.5,\"cancel\":\"no\"}");
        assertEquals(Gravity.BOTTOM, bottom.getGravity());
        // Width is a fraction of the display width: 0.5 on a 1080-pixel display gives 540.
        assertEquals((int) (screen * 0.5), bottom.getWidth());
        // The non-boolean "no" leaves cancel at its default, true.
        assertTrue(bottom.getCancel());
        DialogConfig unknown = DialogConfig.build(home, "{\"gravity\":\"middle\"}");
        assertEquals(Gravity.CENTER, unknown.getGravity());
        // Text that is not JSON falls back to the 0.9 default width.
        assertEquals((int) (screen * 0.9), DialogConfig.build(home, "not json").getWidth());
    }

    @Test
    public void dialogHelpers() {
        // An encoded absolute URL is decoded; a relative path is given the asset prefix; a
        // prefixed path is kept as is.
        assertEquals("http://localhost/a b", Dialog.getAssetPath("http%3A%2F%2Flocalhost%2Fa%20b"));
        assertEquals("file:///android_asset/page/a.html", Dialog.getAssetPath("page/a.html"));
        assertEquals("file:///android_asset/a.html", Dialog.getAssetPath("file:///android_asset/a.html"));
        // A string that does not decode, such as "100%", is kept and prefixed.
        assertEquals("file:///android_asset/100%", Dialog.getAssetPath("100%"));
        assertNull(Dialog.getAssetPath(" "));

        BaseInnerH5Activity home = home();
        Dialog.showSettingDlg(home, "请打开定位");
        assertEquals("请打开定位", Start.dialogMessage());
        // The negative button starts nothing; the positive one opens location settings.
        click(DialogInterface.BUTTON_NEGATIVE);
        assertNull(shadowOf(home).getNextStartedActivity());
        Dialog.showSettingDlg(home, "请打开定位");
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(home).getNextStartedActivity().getAction());
    }

    @Test
    @Config(shadows = Start.PhonePermissions.class)
    public void permissionCheckAndRequestAskOnlyForWhatIsMissing() {
        BaseInnerH5Activity home = home();
        Start.setGranted(Manifest.permission.CAMERA, true);
        assertTrue(Permission.check(home, Manifest.permission.CAMERA));
        assertFalse(Permission.check(home, new String[]{Manifest.permission.CAMERA, Manifest.permission.CALL_PHONE}));
        // A null list counts as granted, with nothing requested.
        assertTrue(Permission.request(home, null));
        assertFalse(Permission.request(home, new String[]{Manifest.permission.CAMERA, Manifest.permission.CALL_PHONE}));
        // Only the missing permission is requested, with Permission.REQUEST_CODE.
        assertArrayEquals(new String[]{Manifest.permission.CALL_PHONE}, shadowOf(home).getLastRequestedPermission().requestedPermissions);
        assertEquals(Permission.REQUEST_CODE, shadowOf(home).getLastRequestedPermission().requestCode);
    }

    @Test
    public void configAndCachePath() {
        G.getConfig().setHomeActivityClass(G.getInnerH5Activity(), " ");
        // A blank home url yields null.
        assertNull(G.getHomeUrl());
        String path = G.getCachePath("a.jpg");
        assertTrue(path.endsWith("/Android/data/com.torlavik.apk_framework/cache/upload/a.jpg"));
        // getCachePath leaves the upload directory in place, so a caller can write the file
        // straight away.
        assertTrue(new File(path).getParentFile().isDirectory());
    }
}
