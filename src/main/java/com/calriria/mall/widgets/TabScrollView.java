/*
 * Keeps two caller-supplied arrow views in step with the horizontal scroll of its single child.
 * Every scroll change and every layout rechecks whether content lies left or right of the visible
 * window. Paging moves by the view's full width, and the scroll view clamps the target, so the
 * last page may move less.
 */
package com.calriria.mall.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;

/**
 * Horizontal scroll view for the product tab strip. It pages the strip by one visible width and
 * shows the left/right arrows only while there is more strip on that side.
 */
public class TabScrollView extends HorizontalScrollView {

    private ImageView mLeftArrow;
    private ImageView mRightArrow;

    public TabScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setArrowImageView(ImageView left, ImageView right) {
        mLeftArrow = left;
        mRightArrow = right;
        updateArrows();
    }

    public void smoothScrollToNextPage() {
        smoothScrollTo(getScrollX() + getWidth(), 0);
    }

    public void smoothScrollToPrePage() {
        smoothScrollTo(getScrollX() - getWidth(), 0);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        updateArrows();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Layout is rechecked too, because the content width can change without any scroll, for
        // example when tabs are added.
        updateArrows();
    }

    private int getMaxScrollX() {
        if (getChildCount() == 0) {
            return 0;
        }
        // Child width minus the padded viewport: a 900px strip in a 320px view with 10px padding
        // on each side gives 900 - 300 = 600. A strip narrower than the view gives 0, so the right
        // arrow stays hidden.
        return Math.max(0, getChildAt(0).getWidth() - (getWidth() - getPaddingLeft() - getPaddingRight()));
    }

    private void updateArrows() {
        if (mLeftArrow != null) {
            // INVISIBLE rather than GONE keeps the arrows' space, so the strip does not shift when
            // they toggle.
            mLeftArrow.setVisibility(getScrollX() > 0 ? View.VISIBLE : View.INVISIBLE);
        }
        if (mRightArrow != null) {
            mRightArrow.setVisibility(getScrollX() < getMaxScrollX() ? View.VISIBLE : View.INVISIBLE);
        }
    }
}
