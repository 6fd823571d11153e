/*
 * Wraps org.json parsing, encoding and lookup so that failures come back as null, zero or "{}"
 * instead of exceptions, with most JSONException cases logged through Debug.log. Strings become
 * JSONObject or JSONArray through the parse helpers, and encode turns strings, JSON types, lists,
 * arrays and other objects into text. getValue walks a dotted key through nested values, and the
 * typed getters and getItemValue convert what it finds with Format. The class holds no state.
 */
package com.torlavik.apk_framework.lib;

import java.lang.reflect.Array;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Json {

    /**
     * 合并二个json
     *
     * @param filter 过滤掉null值
     */
    public static JSONArray merge(JSONArray first, JSONArray second, boolean filter) {
        // If one side is null or empty, the other array itself is returned, not a copy, and it is
        // not filtered; if both are null, the result is null.
        if (first == null || first.length() < 1) {
            return second;
        } else if (second == null || second.length() < 1) {
            return first;
        } else {
            JSONArray merged = new JSONArray();
            JSONObject item;
            for (int i = 0; i < first.length(); i++) {
                // Elements that are not JSON objects come back from toJSONObject as null. With
                // filter set they are dropped, otherwise they are kept as null entries, and all of
                // first comes before all of second.
                item = toJSONObject(first, i);
                if (!filter || item != null) {
                    merged.put(item);
                }
            }
            for (int j = 0; j < second.length(); j++) {
                item = toJSONObject(second, j);
                if (!filter || item != null) {
                    merged.put(item);
                }
            }

            return merged;
        }
    }

    /**
     * 将Array转化为Object,否则为空
     */
    public static JSONObject toJSONObject(JSONArray array, int pos) {
        JSONObject json = null;
        try {
            // getJSONObject throws for an index out of range or for an element that is not an
            // object; either case is logged and gives null.
            json = array.getJSONObject(pos);
        } catch (JSONException e) {
            Debug.log(e);
        }

        return json;
    }

    /**
     * 转化为json,否则为null
     */
    public static JSONObject toJSONObject(String s) {
        JSONObject json = null;
        try {
            json = new JSONObject(s);
        } catch (JSONException e) {
            Debug.log(e);
        }

        return json;
    }

    /**
     * 获取json的值
     */
    public static Object get(JSONArray array, int idx) {
        Object value = null;
        try {
            value = array.get(idx);
        } catch (JSONException e) {
            Debug.log(e);
        }
        return value;
    }

    /**
     * 格式化数组，为JSONArray
     */
    public static JSONArray toJSONArray(String s) {
        JSONArray ja = null;
        try {
            ja = new JSONArray(s);
        } catch (JSONException e) {
            Debug.log(e);
        }

        return ja;
    }

    /**
     * 编码json
     */
    public static String encode(Object data) {
        // This default is kept when data is null or when any branch throws, since each branch
        // assigns only at its end.
        String jsonString = "{}";

        try {
            if (data instanceof String) {
                // A string flagged by ValidateType.NULL encodes as the literal null; any other
                // string is returned unchanged, without quoting or escaping.
                if (ValidateType.NULL.check(data)) {
                    jsonString = "null";
                } else {
                    jsonString = (String) data;
                }
            } else if (data == null) {
                jsonString = "{}";
            } else if (data instanceof JSONObject || data instanceof JSONArray) {
                jsonString = data.toString();
            } else if (data instanceof List || data instanceof Object[] || data instanceof String[] || data instanceof int[] || data instanceof long[]) {
                if (data instanceof List) {
                    // A List becomes an Object[] so that java.lang.reflect.Array can read both
                    // cases in one loop; a list of 1 and 2 encodes as [1,2].
                    data = ((List<?>) data).toArray();
                }

                final int length = Array.getLength(data);

                JSONArray jsonArray = new JSONArray();
                for (int i = 0; i < length; i++) {
                    jsonArray.put(Array.get(data, i));
                }

                jsonString = jsonArray.toString();
            } else {
                // Any other object is turned into a map by ModelX.beanToMap and encoded as a JSON
                // object.
                jsonString = new JSONObject(ModelX.beanToMap(data)).toString();
            }
        } catch (Exception e) {
            Debug.log(e);
        }

        return jsonString;
    }

    /**
     * 解码json
     */
    public static JSONObject decode(String data) {
        // Unlike toJSONObject, input flagged by ValidateType.NULL returns null without logging.
        if (ValidateType.NULL.check(data)) {
            return null;
        } else {
            return toJSONObject(data);
        }
    }

    public static int getIntValue(JSONObject input, String key) {
        Object value = getValue(input, key);
        // A missing path gives 0, the same as a stored zero; getLongValue and getFloatValue below
        // follow the same rule.
        if (value == null) {
            return 0;
        } else {
            return Format.valueOfInt(value);
        }
    }

    public static long getLongValue(JSONObject input, String key) {
        Object value = getValue(input, key);
        if (value == null) {
            return 0;
        } else {
            return Format.valueOfLong(value);
        }
    }

    public static float getFloatValue(JSONObject input, String key) {
        Object value = getValue(input, key);
        if (value == null) {
            return 0;
        } else {
            return Format.valueOfFloat(value);
        }
    }

    public static Boolean getBooleanValue(JSONObject input, String key) {
        Boolean value = null;

        try {
            if (input != null) {
                // Unlike the numeric getters, this reads the key directly with no dotted-path
                // walk. A missing key, or a value getBoolean cannot read, silently leaves null.
                value = input.getBoolean(key);
            }
        } catch (JSONException e) {
        }

        return value;
    }

    public static Double getDoubleValue(JSONObject input, String key) {
        Object value = getValue(input, key);
        // Returns null rather than 0 for a missing path, which lets DialogConfig keep its default
        // width.
        if (value == null) {
            return null;
        } else {
            return Format.valueOfDouble(value);
        }
    }

    public static String getStringValue(JSONObject input, String key) {
        String value = null;
        try {
            if (input != null) {
                // Reads the key directly without dotted-path walking; a missing key silently
                // leaves null.
                value = input.getString(key);
            }
        } catch (JSONException e) {
        }

        return value;
    }

    public static JSONObject getJsonObject(JSONObject json, String key) {
        JSONObject model = null;
        if (json == null) {
            return null;
        }
        // This check uses the key as written, while getValue splits it on dots, so a dotted key
        // must also exist literally at the top level to get past here.
        if (!json.has(key)) {
            return null;
        }
        Object value = Json.getValue(json, key);
        if (value instanceof JSONObject) {
            model = (JSONObject) value;
        }
        return model;
    }

    public static JSONArray getJsonArray(JSONObject json, String key) {
        JSONArray model = null;
        if (json == null) {
            return null;
        }
        if (!json.has(key)) {
            return null;
        }
        Object value = Json.getValue(json, key);
        if (value instanceof JSONArray) {
            model = (JSONArray) value;
        }
        return model;
    }


    /**
     * Resolves a dotted path one name at a time, starting from input: "user.name" reads user from
     * input and then name from that value. A missing or null step, or a step that reaches a
     * JSONArray, ends the walk with null.
     */
    public static Object getValue(JSONObject input, String key) {
        if (input == null || ValidateType.NULL.check(key)) {
            return null;
        }
        Object value = input;
        // split drops trailing empty strings, so a key made only of dots yields no names.
        String[] names = key.split("\\.");
        if (names.length < 1) {
            return null;
        }

        for (int i = 0; i < names.length; i++) {
            if (ValidateType.NULL.check(names[i])) {
                return null;
            }

            JSONObject json;
            // Arrays cannot be indexed by name, so a path that passes through an array yields
            // null.
            if (value instanceof JSONArray) {
                return null;
            } else if (value instanceof JSONObject) {
                json = (JSONObject) value;
                if (!json.has(names[i])) {
                    return null;
                }

                try {
                    value = json.get(names[i]);
                } catch (JSONException e) {
                    Debug.log(e);
                    return null;
                }
            } else {
                // A step that lands on a non-JSON object reads the next name from it through
                // ModelX.getValue.
                value = ModelX.getValue(value, names[i]);
            }

            if (value == null) {
                return null;
            }
        }

        return value;
    }

    public static <T> T getItemValue(Class<T> clazz, String content, String key) {
        JSONObject json = Json.toJSONObject(content);
        return getItemValue(clazz, json, key);
    }

    /**
     * The value from getValue is converted to clazz. JSONArray and JSONObject targets are cast as
     * found; Integer, Long and Double go through Format; String uses concatenation, so the number
     * 5 becomes "5". A null clazz returns the raw value. Any other class, such as Boolean, returns
     * null, and a conversion that throws is printed and also returns null.
     */
    public static <T> T getItemValue(Class<T> clazz, JSONObject content, String key) {
        Object value = getValue(content, key);
        if (value == null) {
            return null;
        } else if (clazz == null) {
            return (T) value;
        } else {
            try {
                if (JSONArray.class.isAssignableFrom(clazz)) {
                    return (T) value;
                } else if (JSONObject.class.isAssignableFrom(clazz)) {
                    return (T) value;
                } else if (Integer.class.isAssignableFrom(clazz)) {
                    return (T) (Integer) Format.valueOfInt(value);
                } else if (String.class.isAssignableFrom(clazz)) {
                    return (T) (value + "");
                } else if (Long.class.isAssignableFrom(clazz)) {
                    return (T) (Long) Format.valueOfLong(value);
                } else if (Double.class.isAssignableFrom(clazz)) {
                    return (T) (Double) Format.valueOfDouble(value);
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        return null;
    }
}
