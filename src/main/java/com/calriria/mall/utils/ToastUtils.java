/*
 * Shows a short toast with a custom layout, centred on screen; the three methods differ only in
 * the layout they inflate. All share one static Toast: the first call creates it with short
 * duration and centre gravity, and later calls only swap in a new view and show it again, so those
 * settings carry over whichever method created it. Layouts are inflated with the application
 * context, not the caller's.
 */
package com.calriria.mall.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calriria.mall.R;

/**
 * toast提示框工具类
 */
public class ToastUtils {
    /**
     * Shared by all three methods; a new message replaces the view of any toast already showing.
     */
    static Toast showToast = null;

    public static void showToast(Context ctx, String content) {
        RelativeLayout error_container = (RelativeLayout) View.inflate(ctx.getApplicationContext(),
                R.layout.layout_toast, null);

        TextView toast_content_tv = (TextView) error_container
                .findViewById(R.id.toast_content_tv);
        // A fresh layout is inflated on every call, and the text is set on that new view before it
        // is attached to the shared toast.
        if (null != showToast) {
            toast_content_tv.setText(content);
            showToast.setView(error_container);
            showToast.show();
        } else {
            showToast = new Toast(ctx.getApplicationContext());
            toast_content_tv.setText(content);
            showToast.setDuration(Toast.LENGTH_SHORT);
            showToast.setView(error_container);
            showToast.setGravity(Gravity.CENTER, 0, 0);
            showToast.show();
        }
    }


    public static void showOrangeToast(Context ctx, String content) {
        RelativeLayout error_container = (RelativeLayout) View.inflate(ctx.getApplicationContext(),
                R.layout.layout_orange_toast, null);
        TextView toast_content_tv = (TextView) error_container
                .findViewById(R.id.toast_content_tv);

        if (null != showToast) {
            toast_content_tv.setText(content);
            showToast.setView(error_container);
            showToast.show();
        } else {
            showToast = new Toast(ctx.getApplicationContext());
            toast_content_tv.setText(content);
            showToast.setDuration(Toast.LENGTH_SHORT);
            showToast.setView(error_container);
            showToast.setGravity(Gravity.CENTER, 0, 0);
            showToast.show();
        }
    }

    public static void showWhiteToast(Context ctx, String content) {
        RelativeLayout error_container = (RelativeLayout) View.inflate(ctx.getApplicationContext(),
                R.layout.layout_white_toast, null);

        TextView toast_content_tv = (TextView) error_container
                .findViewById(R.id.toast_content_tv);
        if (null != showToast) {
            toast_content_tv.setText(content);
            showToast.setView(error_container);
            showToast.show();
        } else {
            showToast = new Toast(ctx.getApplicationContext());
            toast_content_tv.setText(content);
            showToast.setDuration(Toast.LENGTH_SHORT);
            showToast.setView(error_container);
            showToast.setGravity(Gravity.CENTER, 0, 0);
            showToast.show();
        }
    }
}
