/*
 * Reads named values from either a Map or a plain object, the latter by collecting its instance
 * fields into a Map through reflection.
 */
package com.torlavik.apk_framework.lib;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

/**
 * 数据模型(JavaBean)的读取
 */
public class ModelX {
    /**
     * 将对象的字段转换为Map
     */
    public static Map<String, Object> beanToMap(Object bean) throws IllegalAccessException {
        Map<String, Object> map = new HashMap<>();
        // Walking up from the subclass means a subclass field wins over a same-named inherited
        // one, since the first name put is kept.
        for (Class<?> c = bean.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers()) && !field.isSynthetic() && !map.containsKey(field.getName())) {
                    // Needed to read private fields; static and compiler-generated synthetic
                    // fields are skipped above.
                    field.setAccessible(true);
                    map.put(field.getName(), field.get(bean));
                }
            }
        }
        return map;
    }

    /**
     * 获取对象(Map或JavaBean)中名为name的值,没有时为null
     */
    public static Object getValue(Object bean, String name) {
        if (bean instanceof Map) {
            return ((Map<?, ?>) bean).get(name);
        }
        try {
            // The whole object is converted on each call, and a missing name and a field holding
            // null both give null.
            return beanToMap(bean).get(name);
        } catch (IllegalAccessException e) {
            Debug.log(e);
            return null;
        }
    }
}
