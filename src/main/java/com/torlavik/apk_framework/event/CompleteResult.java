/*
 * Wraps one untyped result object handed to an OnEventComplete callback.
 */
package com.torlavik.apk_framework.event;

/**
 * 事件完成的结果
 */
public class CompleteResult {
    private Object data;

    public CompleteResult(Object data) {
        this.data = data;
    }

    public Object getData() {
        return data;
    }
}
