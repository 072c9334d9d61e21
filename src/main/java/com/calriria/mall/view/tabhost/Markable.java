/*
 * Lets a view show a marker, either given text or a dot.
 */
package com.calriria.mall.view.tabhost;

public interface Markable {
    /**
     * 设置带文字的指示器
     * @param text
     */
    void setMarkerText(CharSequence text);

    /**
     * 设置小红点指示器
     */
    void setMarkerPoint();
}
