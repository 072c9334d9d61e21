/*
 * Puts plain colored views into the window's decor view under a translucent status bar and
 * navigation bar. The constructor reads the window flags once and creates, or finds again, one
 * tint view per translucent bar; a bar without its flag keeps a null view, and every setter skips
 * null views. The tint views start hidden, so callers must enable them and set a color. The status
 * tint's height comes from the window insets; the navigation tint's height comes from the platform
 * dimension.
 */
package com.calriria.mall.manager;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.support.v4.view.OnApplyWindowInsetsListener;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.WindowInsetsCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * 状态栏/导航栏着色：在透明的系统栏后面放一个同样大小的色块。只在API 19及以上、窗口设置了
 * 透明状态栏（或导航栏）时生效，否则什么都不做。
 */
public class SystemBarTintManager {
    /**
     * The tags let a later construction on the same activity find the views already added to the
     * decor view.
     */
    private static final String STATUS_TAG = "status_bar_tint_view";
    private static final String NAV_TAG = "navigation_bar_tint_view";

    private View mStatusBarTintView;
    private View mNavBarTintView;

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public SystemBarTintManager(Activity activity) {
        // Below API 19 both views stay null, so every setter does nothing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }
        Window win = activity.getWindow();
        ViewGroup decorView = (ViewGroup) win.getDecorView();
        // Read only here, so the translucent flags must be set on the window before this
        // constructor runs.
        int flags = win.getAttributes().flags;
        if ((flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0) {
            // As tall as the top inset the window gets (the status bar on a phone), the space the
            // fitsSystemWindows roots leave free, so it never covers content.
            final View tint = mStatusBarTintView = getTintView(activity, decorView, STATUS_TAG, 0, Gravity.TOP);
            ViewCompat.setOnApplyWindowInsetsListener(decorView, new OnApplyWindowInsetsListener() {
                @Override
                public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
                    // Applied each time insets are dispatched, so the tint follows changes in the
                    // top inset.
                    tint.getLayoutParams().height = insets.getSystemWindowInsetTop();
                    tint.requestLayout();
                    // Passes the insets on to the decor view's normal handling so its children
                    // still receive them.
                    return ViewCompat.onApplyWindowInsets(v, insets);
                }
            });
        }
        if ((flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION) != 0) {
            mNavBarTintView = getTintView(activity, decorView, NAV_TAG,
                    getDimen(activity, "navigation_bar_height"), Gravity.BOTTOM);
        }
    }

    /**
     * initTintBar runs again on every tab change, so the view added the first time is found by its
     * tag and reused instead of stacking a new one.
     */
    private View getTintView(Context context, ViewGroup decorView, String tag, int height, int gravity) {
        View view = decorView.findViewWithTag(tag);
        if (view == null) {
            view = new View(context);
            view.setTag(tag);
            // Added hidden; setStatusBarTintEnabled or setNavigationBarTintEnabled has to show it.
            view.setVisibility(View.GONE);
            // Height and gravity are only set on creation; when the view is found by its tag, the
            // given height and gravity are not applied.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, height);
            params.gravity = gravity;
            decorView.addView(view, params);
        }
        return view;
    }

    private int getDimen(Context context, String name) {
        Resources res = context.getResources();
        // Looks up the platform's own dimension by name; if none exists, the id is 0 and the tint
        // height is 0.
        int id = res.getIdentifier(name, "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    public void setStatusBarTintEnabled(boolean enabled) {
        if (mStatusBarTintView != null) {
            mStatusBarTintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
        }
    }

    public void setNavigationBarTintEnabled(boolean enabled) {
        if (mNavBarTintView != null) {
            mNavBarTintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 设置状态栏和导航栏的颜色（颜色值，不是资源id）
     */
    public void setTintColor(int color) {
        if (mStatusBarTintView != null) {
            mStatusBarTintView.setBackgroundColor(color);
        }
        if (mNavBarTintView != null) {
            mNavBarTintView.setBackgroundColor(color);
        }
    }
}
