/*
 * Shows toasts from any thread and builds random strings from a SecureRandom source.
 */
package com.torlavik.apk_framework.lib;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.torlavik.apk_framework.data.G;

import java.security.SecureRandom;

/**
 * 工具类
 */
public class Tools {
    private static final String DIGITS = "0123456789";
    private static final String LETTERS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private static final SecureRandom RANDOM = new SecureRandom();

    public static void showToast(String msg) {
        showToast(G.getContext(), msg, 0);
    }

    /**
     * 显示信息,可在任意线程调用
     * @param showTime 0 短时间,其他 长时间
     */
    public static void showToast(final Context context, final String msg, final int showTime) {
        // Posting to the main looper is what lets callers on background threads, such as the
        // payment thread, show a toast.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg, showTime == 0 ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * 随机字符串
     * @param length 长度
     * @param withLetters 是否包含字母,否则只有数字
     */
    public static String random(int length, boolean withLetters) {
        // Each character is drawn uniformly from 10 digits, or from 62 digits and letters.
        String chars = withLetters ? DIGITS + LETTERS : DIGITS;
        // A length of 0 returns an empty string; a negative length throws
        // NegativeArraySizeException here.
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(chars.charAt(RANDOM.nextInt(chars.length())));
        }
        return sb.toString();
    }
}
