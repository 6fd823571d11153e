/*
 * Converts numbers or their text forms to primitives, giving 0 when the text does not parse.
 * Anything that is not a Number goes through String.valueOf and trim, so null becomes "null" and
 * yields 0. Integer parsing falls back to the double parser, so "1.5" becomes 1, and the int form
 * keeps only the low 32 bits, e.g. 3000000000 becomes -1294967296.
 */
package com.torlavik.apk_framework.lib;

/**
 * 数值格式转换,无法转换时为0
 */
public class Format {
    public static double valueOfDouble(Object value) {
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        try {
            return Double.parseDouble(String.valueOf(value).trim());
        } catch (NumberFormatException e) {
            Debug.log(e);
            return 0;
        }
    }

    public static long valueOfLong(Object value) {
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        try {
            return Long.parseLong(String.valueOf(value).trim());
        } catch (NumberFormatException e) {
            return (long) valueOfDouble(value);
        }
    }

    public static int valueOfInt(Object value) {
        return (int) valueOfLong(value);
    }

    public static float valueOfFloat(Object value) {
        return (float) valueOfDouble(value);
    }
}
