package com.calriria.mall.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences工具类，所有数据存在同一个文件里；取值类型由默认值的类型决定（String或Boolean）
 */
public class SPUtils {
    private static final String FILE_NAME = "mall_data";

    /**
     * Boolean values are stored as booleans, anything else as its toString(). commit() is used so
     * the value is on disk before the app ends itself with System.exit.
     */
    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = getSp(context).edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            editor.putString(key, value == null ? null : value.toString());
        }
        editor.commit();
    }

    /**
     * Returns the stored value, or defaultValue when the key is missing or holds another type:
     * ForgetPwdOneFragment keeps a String under "custType", where LocalInfoUtils keeps a Boolean.
     */
    public static Object get(Context context, String key, Object defaultValue) {
        SharedPreferences sp = getSp(context);
        try {
            if (defaultValue instanceof Boolean) {
                return sp.getBoolean(key, (Boolean) defaultValue);
            }
            String value = sp.getString(key, null);
            return value == null ? defaultValue : value;
        } catch (ClassCastException e) {
            return defaultValue;
        }
    }

    private static SharedPreferences getSp(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }
}
