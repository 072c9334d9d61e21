package com.calriria.mall.utils;

import android.app.Activity;

import java.util.ArrayList;

/**
 * 记录实名认证流程的页面，认证完成后一起关闭
 */
public class ActivityUtils {
    private static final ArrayList<Activity> mActivitys = new ArrayList<Activity>();

    /**
     * The same page is added on every "next step" tap; it is kept once.
     */
    public static void addActivity(Activity activity) {
        if (!mActivitys.contains(activity)) {
            mActivitys.add(activity);
        }
    }

    public static void closeActivities() {
        for (Activity act : mActivitys) {
            if (!act.isFinishing()) {
                act.finish();
            }
        }
        mActivitys.clear();
    }
}
