/*
 * A row of tab views whose clicks are reported by their position among the children. Selection is
 * set separately through setCurrentTab, so a tap changes nothing visible until that is called.
 */
package com.calriria.mall.view.tabhost;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * 不依赖TabHost的TabWidget：每个子View是一个tab，下标即子View的位置。
 * 点击tab只通知监听，选中状态由setCurrentTab设置。
 */
public class ShoveIndieTabWidget extends LinearLayout {

    public interface OnTabSelectedListener {
        void onTabSelectionChanged(int tabIndex);
    }

    private OnTabSelectedListener mSelectionChangedListener;

    /**
     * One shared listener serves every tab. indexOfChild is read at click time, so removing or
     * reordering children shifts the reported indices.
     */
    private final OnClickListener mTabClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mSelectionChangedListener != null) {
                mSelectionChangedListener.onTabSelectionChanged(indexOfChild(v));
            }
        }
    };

    public ShoveIndieTabWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        // The other addView overloads, XML inflation included, route through this one, so every
        // child added by any of them becomes a clickable tab.
        child.setOnClickListener(mTabClickListener);
    }

    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        mSelectionChangedListener = listener;
    }

    /**
     * 选中第index个tab，不通知监听。下标越界时不做任何事
     */
    public void setCurrentTab(int index) {
        if (index < 0 || index >= getChildCount()) {
            return;
        }
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == index);
        }
    }
}
