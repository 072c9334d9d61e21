/*
 * Callback reporting the selected item count and preview availability, plus a pick action.
 */
package com.calriria.mall.widgets;

public interface OnPreviewListener {

    void onPreview(int selectedItemCount, boolean previewEnable);

    void onPick();
}
