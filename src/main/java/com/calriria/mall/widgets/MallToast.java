/*
 * Shows a short toast whose view is inflated from toast_layout with the given text in its content
 * TextView. A new Toast is built on each call.
 */
package com.calriria.mall.widgets;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calriria.mall.R;

public class MallToast {
    public static void showToast(Context ctx,String content){
        RelativeLayout toastView = (RelativeLayout) View.inflate(ctx, R.layout.toast_layout,null);
        TextView contentTv = (TextView) toastView.findViewById(R.id.toast_content_tv);
        contentTv.setText(content);
        Toast showToast = new Toast(ctx);
        showToast.setView(toastView);
        showToast.setDuration(Toast.LENGTH_SHORT);
        showToast.show();
    }
}
