// Stand-in (stubs/) for the WeChat SDK's com.tencent.mm.sdk.platformtools.Util, which no served
// package holds: only the member that the bridges call, written from its callers.
package com.tencent.mm.sdk.platformtools;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class Util {
    /**
     * The bitmap's image bytes (JPEG, small enough for a WeChat thumbnail).
     * @param needRecycle recycle the bitmap afterwards
     */
    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 85, output);
        if (needRecycle) {
            bmp.recycle();
        }
        return output.toByteArray();
    }
}
