/*
 * No-argument action given to Permission.execute and run there only once the permission is
 * granted.
 */
package com.torlavik.apk_framework.lib;

/**
 * 获得权限后执行的操作
 */
public interface Executor {
    void execute();
}
