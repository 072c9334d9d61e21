package com.calriria.mall.widgets;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The guide pager. Its pages are fixed views added by the adapter, so the plain ViewPager
 * behaviour is all it needs.
 */
public class LazyViewPager extends ViewPager {
    public LazyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
