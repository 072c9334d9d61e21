package com.calriria.mall.widgets;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calriria.mall.R;

/**
 * Builds the loading dialog shown around requests: the waiting_view_loading_widget overlay (a
 * spinner with a message) in a DialogTheme dialog, as the H5 screens show it. The dialog is
 * returned unshown; callers keep it and show/dismiss it themselves.
 */
public class LoadingDialog {

    public static Dialog getLoadingDialog(Context ctx, String message) {
        View view = LayoutInflater.from(ctx).inflate(R.layout.waiting_view_loading_widget, null);
        ((TextView) view.findViewById(R.id.tv_loading_message)).setText(message);
        Dialog dialog = new Dialog(ctx, R.style.DialogTheme);
        dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Closed by the request callbacks, not by a touch outside.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
