/*
 * Holds the hosting BaseInnerH5Activity so JavaScript interface subclasses can call back into it.
 */
package com.torlavik.apk_framework.base;

/**
 * 页面JavaScript接口的基类
 */
public class BaseInterface {
    protected BaseInnerH5Activity activity;

    public BaseInterface(BaseInnerH5Activity activity) {
        this.activity = activity;
    }
}
