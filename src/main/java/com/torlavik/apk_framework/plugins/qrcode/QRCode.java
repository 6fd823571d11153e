/*
 * Renders text as a QR code bitmap and returns it as a PNG data URL, or null when encoding fails.
 */
package com.torlavik.apk_framework.plugins.qrcode;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Base64;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.torlavik.apk_framework.lib.Debug;

import java.io.ByteArrayOutputStream;
import java.util.Collections;

/**
 * 二维码
 */
public class QRCode {
    /**
     * 生成二维码
     * @return PNG图片的data URL,可用作img的src;失败时为null
     */
    public static String encode(String content, int width, int height) {
        try {
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height,
                    Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
            // The matrix size is read back rather than taken from the request.
            int w = matrix.getWidth();
            int h = matrix.getHeight();
            int[] pixels = new int[w * h];
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    // Row-major index: pixel (x, y) sits at y*w+x, e.g. (2, 1) in a width-5 image
                    // is index 7.
                    pixels[y * w + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            // NO_WRAP keeps the Base64 text on one line, as a data URL needs.
            return "data:image/png;base64," + Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        } catch (WriterException e) {
            Debug.log(e);
            return null;
        }
    }
}
