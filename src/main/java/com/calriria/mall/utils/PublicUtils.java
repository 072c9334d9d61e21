/*
 * Three shared static lists of activities that callers register themselves in. Each finish method
 * calls finish on every activity in its list and then empties the list, so a second call does
 * nothing until new activities are added. An activity may appear in more than one list.
 */
package com.calriria.mall.utils;

import android.app.Activity;

import java.util.ArrayList;

public class PublicUtils {
    public static final ArrayList<Activity> mAllActivitys = new ArrayList<Activity>();
    public static final ArrayList<Activity> mAuthActivitys = new ArrayList<Activity>();
    public static final ArrayList<Activity> mLoginActivitys = new ArrayList<Activity>();

    /**
     * 功能：删除所有的登录流程页面
     */
    public static void finishLoginActivitys(){
        for (Activity act:mLoginActivitys) {
            act.finish();
        }
        mLoginActivitys.clear();
    }

    public static void finishAuthActivitys(){
        for (Activity act:mAuthActivitys) {
            act.finish();
        }
        mAuthActivitys.clear();
    }

    public static void finishAllActivitys(){
        for (Activity act:mAllActivitys) {
            act.finish();
        }
        mAllActivitys.clear();
    }
}
