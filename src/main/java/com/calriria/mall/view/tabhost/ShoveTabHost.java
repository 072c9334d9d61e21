/*
 * A FragmentTabHost with only the two-argument constructor, so it is made from layouts and not in
 * code.
 */
package com.calriria.mall.view.tabhost;

import android.content.Context;
import android.support.v4.app.FragmentTabHost;
import android.util.AttributeSet;

/**
 * 首页底部的TabHost。每个tab的Fragment在第一次选中时创建，以tab的tag作为Fragment的tag加入，
 * 内容放在android:inflatedId指定的容器里。
 */
public class ShoveTabHost extends FragmentTabHost {

    public ShoveTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
