/*
 * A tab indicator built in code: an icon above a 12sp label, both added in the constructor. The
 * colors follow the view's selected state, which a ViewGroup passes on to its children.
 */
package com.calriria.mall.view.tabhost;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calriria.mall.R;

/**
 * 底部tab的指示器：上面图标，下面文字。选中状态由TabWidget设置并传给图标和文字。
 */
public class ShoveTabView extends LinearLayout {

    private ImageView mIconIv;
    private TextView mLabelTv;

    public ShoveTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        mIconIv = new ImageView(context);
        addView(mIconIv, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        mLabelTv = new TextView(context);
        // The state list is matched in order, so the selected entry must come first. The empty set
        // after it catches every other state, which shows gray_999999.
        mLabelTv.setTextColor(new ColorStateList(new int[][]{{android.R.attr.state_selected}, {}},
                new int[]{getResources().getColor(R.color.orange_fcaa2f), getResources().getColor(R.color.gray_999999)}));
        mLabelTv.setTextSize(12);
        addView(mLabelTv, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * 设置图标，一般是一个selector
     */
    public ShoveTabView setIcon(int resId) {
        mIconIv.setImageResource(resId);
        // Returning this lets setIcon chain into setLabel. setLabel returns void, so it has to
        // come last in a chain.
        return this;
    }

    public void setLabel(String label) {
        mLabelTv.setText(label);
    }
}
