package com.calriria.mall.utils;

import android.util.Log;

/**
 * 日志工具类，包装android.util.Log
 */
public class LogUtils {
    private static final String TAG = "mall.log";

    public static void d(String msg) {
        d(TAG, msg);
    }

    /**
     * A null message is logged as "null"; Log itself would throw for it.
     */
    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
