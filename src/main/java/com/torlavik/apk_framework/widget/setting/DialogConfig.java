/*
 * Parses a JSON string into dialog display settings: gravity, whether the user can cancel, width
 * as a fraction of screen width, and an extra data string. build sets defaults first and then
 * overrides each field found in the JSON, so missing keys, unknown values and malformed JSON all
 * leave the defaults.
 */
package com.torlavik.apk_framework.widget.setting;

import android.content.Context;
import android.view.Gravity;

import com.torlavik.apk_framework.lib.Device;
import com.torlavik.apk_framework.lib.Json;
import com.torlavik.apk_framework.lib.ValidateType;

import org.json.JSONException;
import org.json.JSONObject;

public class DialogConfig {
    private int gravity;
    //是否能够手动关闭
    private boolean cancel;
    //宽度
    private double width;
    //备注数据
    private String data;
    private Context context;

    /**
     * Private so that instances come only from build, which sets every field.
     */
    private DialogConfig(Context context) {
        this.context = context;
    }

    /**
     * 创建
     */
    public static DialogConfig build(Context context, String config) {
        DialogConfig dlgConfig = new DialogConfig(context);
        //默认
        dlgConfig.gravity = Gravity.CENTER;
        dlgConfig.cancel = true;
        dlgConfig.width = 0.9;
        dlgConfig.data = null;

        // Malformed JSON throws from the JSONObject constructor and is caught below, returning the
        // defaults already set.
        try {
            if (!ValidateType.NULL.check(config)) {
                JSONObject jsonObject = new JSONObject(config);
                //对Gravity属性赋值
                String gravity = Json.getStringValue(jsonObject, "gravity");
                if (gravity != null) {
                    if ("bottom".equals(gravity)) {
                        dlgConfig.gravity = Gravity.BOTTOM;
                        // Bottom also widens the dialog to the full screen, but width is read
                        // after gravity, so an explicit width still wins.
                        dlgConfig.width = 1;
                    } else if ("center".equals(gravity)) {
                        dlgConfig.gravity = Gravity.CENTER;
                    } else if ("top".equals(gravity)) {
                        dlgConfig.gravity = Gravity.TOP;
                    } else if ("left".equals(gravity)) {
                        dlgConfig.gravity = Gravity.LEFT;
                    } else if ("right".equals(gravity)) {
                        // Any other gravity text keeps the center default.
                        dlgConfig.gravity = Gravity.RIGHT;
                    }
                }
                //对width属性赋值
                Double width = Json.getDoubleValue(jsonObject, "width");
                if (width != null) {
                    dlgConfig.width = width;
                }
                //对cancel属性赋值
                Boolean cancel = Json.getBooleanValue(jsonObject, "cancel");
                if (cancel != null) {
                    dlgConfig.cancel = cancel;
                }
                //数据
                String data = Json.getStringValue(jsonObject, "data");
                if (data != null) {
                    dlgConfig.data = data;
                }
            }
        } catch (JSONException e) {
        }

        return dlgConfig;
    }

    public int getGravity() {
        return gravity;
    }

    public boolean getCancel() {
        return cancel;
    }

    public int getWidth() {
        int screenWidth = Device.getScreenWidth(context);
        // The fraction is multiplied by the current screen width and truncated: 1080 pixels at the
        // default 0.9 gives 972. Values are not clamped, so a width of 1.5 gives 1620, wider than
        // the screen.
        return (int) (screenWidth * width);
    }

    public String getData() {
        return data;
    }
}
