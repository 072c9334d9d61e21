/*
 * A ScrollView that allows a pull down only when scrolled to the top and never allows a pull up.
 */
package com.calriria.mall.jingchen.pulltorefresh.pullableview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 可以下拉刷新的ScrollView：滑到顶部时可以下拉。用它的页面没有加载更多，所以不能上拉
 */
public class PullableScrollView extends ScrollView implements Pullable {

    public PullableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean canPullDown() {
        // Zero scroll means the top of the content is in view.
        return getScrollY() == 0;
    }

    @Override
    public boolean canPullUp() {
        return false;
    }
}
