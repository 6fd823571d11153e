/*
 * Validation rules as enum constants, each overriding check; NULL judges any object by its trimmed
 * toString, so Integer 0 counts as present.
 */
package com.torlavik.apk_framework.lib;

/**
 * 数据校验类型
 */
public enum ValidateType {
    //为空: null或者只有空白的字符串
    NULL {
        @Override
        public boolean check(Object value) {
            return value == null || value.toString().trim().length() == 0;
        }
    };

    public abstract boolean check(Object value);
}
