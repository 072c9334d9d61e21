package com.calriria.mall.widgets;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calriria.mall.R;

/**
 * Builds the loading dialog shown around requests: a spinner with a message, centred over the
 * screen. The dialog is returned unshown; callers keep it and show/dismiss it themselves.
 */
public class LoadingDialog {

    public static Dialog getLoadingDialog(Context ctx, String message) {
        int padding = (int) (16 * ctx.getResources().getDisplayMetrics().density);

        LinearLayout box = new LinearLayout(ctx);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        box.setPadding(padding, padding, padding, padding);
        box.setBackgroundColor(0xCC000000);
        box.addView(new ProgressBar(ctx));
        TextView messageTv = new TextView(ctx);
        messageTv.setTextColor(Color.WHITE);
        messageTv.setPadding(0, padding / 2, 0, 0);
        messageTv.setText(message);
        box.addView(messageTv);

        FrameLayout root = new FrameLayout(ctx);
        root.addView(box, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        Dialog dialog = new Dialog(ctx, R.style.DialogTheme);
        dialog.setContentView(root, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Closed by the request callbacks, not by a touch outside.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
