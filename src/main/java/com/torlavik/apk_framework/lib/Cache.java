/*
 * Measures and empties the app's cache folders: the internal cache, the external cache when
 * present, and the upload folder from G.getCachePath unless it lies inside the external one.
 * getTotalSize and clearAll both take that folder list from getFolders and recurse through each
 * tree.
 */
package com.torlavik.apk_framework.lib;

import android.content.Context;

import com.torlavik.apk_framework.data.G;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 应用的缓存
 */
public class Cache {
    private static final String[] UNITS = {"B", "KB", "MB", "GB", "TB"};

    //缓存文件夹: 内部、外部和上传(G.getCachePath)的
    private static List<File> getFolders(Context context) {
        List<File> folders = new ArrayList<>();
        folders.add(context.getCacheDir());
        File external = context.getExternalCacheDir();
        File upload = new File(G.getCachePath());
        if (external != null)
            folders.add(external);
        // Skipping an upload folder nested in the external cache keeps its files from being
        // counted twice.
        if (external == null || !upload.getAbsolutePath().startsWith(external.getAbsolutePath()))
            folders.add(upload);
        return folders;
    }

    private static long getSize(File file) {
        File[] children = file.listFiles();
        // listFiles is null for a plain file or a missing path, which then counts its length, 0
        // when missing.
        if (children == null)
            return file.length();
        long size = 0;
        for (File child : children)
            size += getSize(child);
        return size;
    }

    private static void clear(File folder) {
        File[] children = folder.listFiles();
        if (children == null)
            return;
        for (File child : children) {
            // Children are emptied first because File.delete fails on a non-empty folder; the
            // cache folders themselves are kept.
            clear(child);
            child.delete();
        }
    }

    /**
     * 缓存大小
     * @return 如 1.2MB
     */
    public static String getTotalSize(Context context) {
        double size = 0;
        for (File folder : getFolders(context))
            size += getSize(folder);
        int unit = 0;
        // E.g. 1,253,376 bytes become 1224 KB, then about 1.195 MB, printed as "1.2MB"; 0 gives
        // "0B", and units stop at TB.
        while (size >= 1024 && unit < UNITS.length - 1) {
            size /= 1024;
            unit++;
        }
        return new DecimalFormat("0.#").format(size) + UNITS[unit];
    }

    public static void clearAll(Context context) {
        for (File folder : getFolders(context))
            clear(folder);
    }
}
