/*
 * Starts either a QR scan or an image chooser that also offers the camera, and turns the returned
 * activity result into text. Scans yield the scanned content; camera and gallery images are
 * center-cropped to squares, saved as JPEG files under G.getCachePath and returned as a JSON array
 * of paths. start and getResult share maxNums, so getResult should follow the start call it
 * belongs to.
 */
package com.torlavik.apk_framework.photo;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.google.zxing.integration.android.IntentIntegrator;
import com.torlavik.apk_framework.data.Constant;
import com.torlavik.apk_framework.data.G;
import com.torlavik.apk_framework.lib.Debug;
import com.torlavik.apk_framework.lib.Json;
import com.torlavik.apk_framework.lib.Tools;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 拍照、相册选择(裁剪为正方形)和二维码扫描
 */
public class PhotoFactory {
    /**
     * Set by start for image picks and left unchanged by scans; getResult stops decoding gallery
     * images once this many photos are held.
     */
    private static int maxNums = 1;    //最多选择的图片数

    public static void start(Activity activity, int nums, CropType type) {
        if (type == CropType.SCAN) {
            new IntentIntegrator(activity).setRequestCode(Constant.REQUEST_CODE_SCAN).initiateScan();
            return;
        }
        maxNums = nums;
        Intent album = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        // Multiple selection is allowed only when more than one image is wanted.
        album.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, nums > 1);
        Intent chooser = Intent.createChooser(album, "选择图片");
        // The camera intent sits beside the gallery choices in the same chooser.
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{new Intent(MediaStore.ACTION_IMAGE_CAPTURE)});
        activity.startActivityForResult(chooser, Constant.REQUEST_CODE_PHOTO);
    }

    /**
     * 处理start的结果
     * @return 扫描的内容,或保存的图片路径(JSON数组);取消时为null
     */
    public static String getResult(Context context, int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK || data == null) {
            return null;
        }
        if (requestCode == Constant.REQUEST_CODE_SCAN) {
            return IntentIntegrator.parseActivityResult(resultCode, data).getContents();
        }

        List<Bitmap> photos = new ArrayList<>();
        // Without an output file, the camera returns only a thumbnail Bitmap in the "data" extra.
        Bitmap taken = data.getParcelableExtra("data");    //拍照的图片
        if (taken != null) {
            photos.add(taken);
        }
        List<Uri> uris = new ArrayList<>();    //相册选择的图片
        ClipData clip = data.getClipData();
        for (int i = 0; clip != null && i < clip.getItemCount(); i++) {
            uris.add(clip.getItemAt(i).getUri());
        }
        // A single pick arrives through getData with no ClipData, so it is used only when clip is
        // absent.
        if (clip == null && data.getData() != null) {
            uris.add(data.getData());
        }
        // The camera photo counts toward the limit; e.g. maxNums 1 with a camera photo decodes no
        // gallery image.
        for (int i = 0; i < uris.size() && photos.size() < maxNums; i++) {
            try (InputStream in = context.getContentResolver().openInputStream(uris.get(i))) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                if (bitmap != null) {
                    photos.add(bitmap);
                }
            } catch (IOException e) {
                Debug.log(e);
            }
        }

        List<String> paths = new ArrayList<>();
        for (Bitmap photo : photos) {
            int size = Math.min(photo.getWidth(), photo.getHeight());
            // E.g. a 400x300 image gives size 300, a left offset of 50 and a top offset of 0.
            Bitmap cropped = Bitmap.createBitmap(photo, (photo.getWidth() - size) / 2, (photo.getHeight() - size) / 2, size, size);
            String path = G.getCachePath(Tools.random(16, true) + ".jpg");
            try (FileOutputStream out = new FileOutputStream(path)) {
                cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
                paths.add(path);
            } catch (IOException e) {
                Debug.log(e);
            }
        }
        // Failed decodes and writes are only logged, so null means no image was saved.
        return paths.isEmpty() ? null : Json.encode(paths.toArray(new String[0]));
    }
}
