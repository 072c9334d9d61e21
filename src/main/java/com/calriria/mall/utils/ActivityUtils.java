/*
 * Keeps activities in a static list until closeActivities finishes them together.
 */
package com.calriria.mall.utils;

import android.app.Activity;

import java.util.ArrayList;

/**
 * 记录实名认证流程的页面，认证完成后一起关闭
 */
public class ActivityUtils {
    private static final ArrayList<Activity> mActivitys = new ArrayList<Activity>();

    public static void addActivity(Activity activity) {
        mActivitys.add(activity);
    }

    public static void closeActivities() {
        for (Activity act : mActivitys) {
            act.finish();
        }
        // Cleared so a later call does not finish the same activities again.
        mActivitys.clear();
    }
}
