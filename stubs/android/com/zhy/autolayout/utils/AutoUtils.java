package com.zhy.autolayout.utils;

import android.view.View;

/**
 * Stand-in for AutoUtils of the outside library com.zhy.autolayout, written from its callers.
 */
public class AutoUtils {

    /**
     * Scales a newly inflated view tree to the screen. The layouts are in dp, so there is nothing
     * to scale.
     */
    public static void autoSize(View view) {
    }
}
