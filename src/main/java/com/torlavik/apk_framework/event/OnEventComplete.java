/*
 * Single-method callback; BaseInnerH5Activity calls it with scan text or photo paths.
 */
package com.torlavik.apk_framework.event;

/**
 * 事件(上传、扫描等)完成回调
 */
public interface OnEventComplete {
    void complete(CompleteResult result);
}
