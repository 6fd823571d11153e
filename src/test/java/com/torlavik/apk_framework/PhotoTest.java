/*
 * Tests the bridge's camera, album and QR features under Robolectric. Native graphics mode is used
 * so that bitmaps are really encoded and decoded. Each feature starts an activity for a result.
 * The test answers with callOnActivityResult, and then reads what the page's callback received
 * from the last javascript: URL. A cancelled result must send nothing, and a QR image is checked
 * by decoding it with ZXing.
 */
package com.torlavik.apk_framework;

import static com.torlavik.apk_framework.Start.bridge;
import static com.torlavik.apk_framework.Start.home;
import static com.torlavik.apk_framework.Start.sent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.torlavik.apk_framework.base.BaseInnerH5Activity;
import com.torlavik.apk_framework.data.Constant;
import com.torlavik.apk_framework.lib.Json;

import org.json.JSONArray;
import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoTest {
    //the text that the callback was given (its \\uXXXX escapes read as JSON, as the page's script reads them)
    private static String callbackText(String script, String callback) throws JSONException {
        // The script must start with the callback wrapped in brackets. The text after the prefix,
        // minus the script's last two characters, is then parsed as one JSON array element.
        String prefix = "javascript:(" + callback + ")(";
        assertTrue(script, script.startsWith(prefix));
        return new JSONArray("[" + script.substring(prefix.length(), script.length() - 2) + "]").getString(0);
    }

    /**
     * Encodes a blank ARGB bitmap of the given size as a PNG at quality 100, to serve as picked
     * image data.
     */
    private static byte[] png(int width, int height) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    @Test
    public void photoSelectGivesUpToNumsSquarePictures() throws Exception {
        BaseInnerH5Activity home = home();
        // Asking for at most 2 pictures, with both other sizes 0, opens a chooser over an album
        // intent that allows several picks.
        bridge(home).photoSelect(2, 0, 0, "onPhotos");
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(Constant.REQUEST_CODE_PHOTO, started.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, started.intent.getAction());
        Intent album = started.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(album.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));

        ClipData picked = null;
        // Three content URIs are registered, each returning a 300×200 PNG, and are returned
        // together in one ClipData.
        for (int i = 0; i < 3; i++) {
            Uri uri = Uri.parse("content://media/external/images/" + i);
            shadowOf(home.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png(300, 200)));
            if (picked == null) {
                picked = ClipData.newRawUri("", uri);
            } else {
                picked.addItem(new ClipData.Item(uri));
            }
        }
        Intent answer = new Intent();
        answer.setClipData(picked);
        shadowOf(home).callOnActivityResult(started.requestCode, Activity.RESULT_OK, answer);
        JSONArray paths = Json.toJSONArray(callbackText(sent(home.getWebView()), "onPhotos"));
        // Only 2 of the 3 picks are kept, and each saved file is square: 300×200 becomes 200×200,
        // the shorter side.
        assertEquals(2, paths.length());
        Bitmap saved = BitmapFactory.decodeStream(new FileInputStream(paths.getString(1)));
        assertEquals(200, saved.getWidth());
        assertEquals(200, saved.getHeight());
    }

    @Test
    public void photoCropTakesAPictureAndCancelGivesNothing() throws Exception {
        BaseInnerH5Activity home = home();
        bridge(home).photoCrop(100, 100, "onPhoto");
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        // The chooser's first extra intent is the camera capture.
        Intent camera = ((Intent[]) started.intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS))[0];
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        String before = sent(home.getWebView());
        shadowOf(home).callOnActivityResult(started.requestCode, Activity.RESULT_CANCELED, null);
        // A cancelled result leaves the last sent script unchanged.
        assertEquals(before, sent(home.getWebView()));

        // A camera answer carries its bitmap in the "data" extra.
        Intent answer = new Intent().putExtra("data", Bitmap.createBitmap(120, 160, Bitmap.Config.ARGB_8888));
        shadowOf(home).callOnActivityResult(started.requestCode, Activity.RESULT_OK, answer);
        JSONArray paths = Json.toJSONArray(callbackText(sent(home.getWebView()), "onPhoto"));
        assertEquals(1, paths.length());
        // The 120×160 picture is saved 120 high, matching its shorter side.
        assertEquals(120, BitmapFactory.decodeStream(new FileInputStream(paths.getString(0))).getHeight());
    }

    @Test
    public void getQRCodeGivesAnImageOfTheContent() throws Exception {
        String image = bridge(home()).getQRCode("https://localhost/订单?id=7", 240, 240);
        assertTrue(image.startsWith("data:image/png;base64,"));
        byte[] png = Base64.decode(image.substring("data:image/png;base64,".length()), Base64.DEFAULT);
        Bitmap bitmap = BitmapFactory.decodeByteArray(png, 0, png.length);
        // The PNG's pixels are handed to ZXing, which must read back the exact text, including the
        // non-ASCII path.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        assertEquals("https://localhost/订单?id=7", new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText());
    }

    @Test
    public void qrCodeScanSendsTheScannedText() throws Exception {
        BaseInnerH5Activity home = home();
        bridge(home).qrCodeScan("onScan");
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(Constant.REQUEST_CODE_SCAN, started.requestCode);
        // Scanning starts the journeyapps CaptureActivity with Constant.REQUEST_CODE_SCAN.
        assertEquals("com.journeyapps.barcodescanner.CaptureActivity", started.intent.getComponent().getClassName());
        String before = sent(home.getWebView());
        shadowOf(home).callOnActivityResult(started.requestCode, Activity.RESULT_CANCELED, new Intent());
        assertEquals(before, sent(home.getWebView()));

        // The SCAN_RESULT extra is passed to the callback unchanged.
        shadowOf(home).callOnActivityResult(started.requestCode, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "编号 42"));
        assertEquals("编号 42", callbackText(sent(home.getWebView()), "onScan"));
    }
}
