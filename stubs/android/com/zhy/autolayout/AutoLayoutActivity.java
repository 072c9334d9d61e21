package com.zhy.autolayout;

import android.support.v4.app.FragmentActivity;

/**
 * Stand-in for AutoLayoutActivity of the outside library com.zhy.autolayout, written from its
 * callers.
 * The layouts are written in dp, so there is no px layout to scale: a plain FragmentActivity.
 */
public class AutoLayoutActivity extends FragmentActivity {
}
