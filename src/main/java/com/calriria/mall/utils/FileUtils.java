package com.calriria.mall.utils;

import android.os.Environment;

/**
 * 文件路径工具类
 */
public class FileUtils {

    /**
     * Root of the external storage, ending in "/". The update apk is saved below it so the system
     * installer can read it.
     */
    public static String getCachePath() {
        return Environment.getExternalStorageDirectory().getPath() + "/";
    }
}
