/*
 * Static helpers that inflate a dialog layout into an AlertDialog, fill its text views and give
 * its window a transparent background. Several dialogs also close on their own: a java.util.Timer
 * created per call runs a task after 3000 or 4000 ms that repeats what the confirm button does. In
 * every such helper the button cancels the timer, so the task does not also run after a tap.
 * Depending on the helper, the shared action finishes an activity, opens a fragment screen or
 * starts MainActivity on a tab.
 */
package com.calriria.mall.widgets;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.calriria.mall.R;
import com.calriria.mall.activity.CommonFragmentActivity;
import com.calriria.mall.activity.CommonFragmentActivity2;
import com.calriria.mall.activity.MainActivity;
import com.calriria.mall.fragment.LoginFragment;
import com.calriria.mall.fragment.SetFragment;
import com.calriria.mall.utils.LogUtils;

import java.util.Timer;
import java.util.TimerTask;

public class MallAlertDialog {
    /***
     * 单个按钮的弹出框
     * @param ctx
     * @param contentStr
     * @param btnStr
     */
    public static void showOneButtonDialog(Context ctx, String contentStr,
                                           String btnStr,final Activity mActivity) {
        // ctx supplies the theme and inflater, while mActivity, which may be null, is the screen
        // finished when the dialog closes.
        final AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        View view = View.inflate(ctx, R.layout.dialog_one_button_layout, null);
        builder.setView(view);
        TextView tvContext = (TextView) view.findViewById(R.id.tv_content);
        tvContext.setText(contentStr);
        TextView tvConfirm = (TextView) view.findViewById(R.id.tv_confirm);
        tvConfirm.setText(btnStr);
        final AlertDialog showDialog = builder.create();
        // Not cancelable, so the back key and outside taps do not close it; only the button or the
        // timer after 3000 ms does.
        showDialog.setCancelable(false);
        showDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        // Each call makes its own Timer; cancelling it from either path ends that timer's thread.
        final Timer timer = new Timer();
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog.dismiss();
                timer.cancel();
                LogUtils.d("booking...confirm...:" + mActivity);
                // With a null activity the click only closes the dialog and stops the timer.
                if (mActivity != null)
                    mActivity.finish();

            }
        });
        // The countdown starts before show() below, so the 3000 ms include the time taken to
        // display the dialog.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Timeout path: the same close-and-finish steps as the click, run if the button is
                // not tapped within 3000 ms.
                showDialog.dismiss();
                timer.cancel();
                if (mActivity != null)
                    mActivity.finish();
            }
        }, 3000);
        showDialog.show();
    }


    /***
     * 强制升级的弹出框
     * @param ctx
     */
    public static void showRecomUpdate(Context ctx) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        View view = View.inflate(ctx, R.layout.dialog_force_update_layout, null);
        builder.setView(view);
        TextView content = (TextView) view.findViewById(R.id.tv_content);
        TextView tvConfirm = (TextView) view.findViewById(R.id.tv_confirm);
        // Unlike showForceUpdateDialog, which shares this layout, neither the button nor the 3000
        // ms timeout finishes any activity; both only close the dialog and stop the timer.
        final AlertDialog showDialog = builder.create();
        showDialog.setCancelable(false);
        showDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        final Timer timer = new Timer();
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog.dismiss();
                timer.cancel();

            }
        });
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                showDialog.dismiss();
                timer.cancel();

            }
        }, 3000);
        showDialog.show();
    }

    public static void showForceUpdateDialog(Context ctx, final Activity mActivity) {
        // Same flow as showOneButtonDialog with the update layout and no text filled in: closing
        // by button or after 3000 ms finishes mActivity when it is not null.
        final AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        View view = View.inflate(ctx, R.layout.dialog_force_update_layout, null);
        builder.setView(view);
        TextView content = (TextView) view.findViewById(R.id.tv_content);
        TextView tvConfirm = (TextView) view.findViewById(R.id.tv_confirm);
        final AlertDialog showDialog = builder.create();
        showDialog.setCancelable(false);
        showDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        final Timer timer = new Timer();
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog.dismiss();
                timer.cancel();
                LogUtils.d("booking...confirm...:" + mActivity);
                if (mActivity != null)
                    mActivity.finish();
            }
        });
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                showDialog.dismiss();
                timer.cancel();
                if (mActivity != null)
                    mActivity.finish();
            }
        }, 3000);
        showDialog.show();
    }


    /**
     * 四秒后finish
     * @param ctx
     * @param contentStr
     * @param btnStr
     */
    public static void showSuccessAndFinish(final Activity ctx, String contentStr, String btnStr) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        View view = View.inflate(ctx, R.layout.dialog_one_button_success_layout, null);
        builder.setView(view);
        TextView tvContext = (TextView) view.findViewById(R.id.tv_content);
        tvContext.setText(contentStr);
        TextView tvConfirm = (TextView) view.findViewById(R.id.tv_confirm);
        tvConfirm.setText(btnStr);
        // builder.show() creates and displays the dialog in one call; it stays cancelable, and
        // closing it with back leaves the timer running, so the activity is still finished at 4000
        // ms.
        final AlertDialog dialog = builder.show();
        dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        final Timer timer = new Timer();
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // ctx is both the dialog's context and the activity finished by the button or the
                // timer.
                ctx.finish();
                timer.cancel();
            }
        });
        // After 4000 ms the dialog closes and ctx finishes if the button has not been tapped.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                dialog.dismiss();
                ctx.finish();
                timer.cancel();
            }
        }, 4000);
    }

    /**
     * 四秒后结束当前页面，并跳转到特定的fragment
     * @param ctx
     * @param contentStr
     * @param btnStr
     * @param destinationFragmentName
     * @param title
     */
    public static void showOneButtonSuccessDialog(final Activity ctx, String contentStr, String btnStr, final String destinationFragmentName, final String title) {
        // destinationFragmentName must not be null, since both the click and the timer call equals
        // on it.
        final AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        View view = View.inflate(ctx, R.layout.dialog_one_button_success_layout, null);
        builder.setView(view);
        TextView tvContext = (TextView) view.findViewById(R.id.tv_content);
        tvContext.setText(contentStr);
        TextView tvConfirm = (TextView) view.findViewById(R.id.tv_confirm);
        tvConfirm.setText(btnStr);
        final AlertDialog dialog = builder.show();
        dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        final Timer timer = new Timer();
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // LoginFragment opens through CommonFragmentActivity2 with the extra argument
                // "login", and SetFragment through CommonFragmentActivity with "orange", both
                // leaving ctx open; any other name finishes ctx first, then opens that fragment by
                // name and title.
                if(destinationFragmentName.equals(LoginFragment.class.getName())){
                    CommonFragmentActivity2.switchFragment(ctx,destinationFragmentName,title,"login");
                }else if(destinationFragmentName.equals(SetFragment.class.getName())){
                    CommonFragmentActivity.switchFragment(ctx,destinationFragmentName,title,"orange");
                }
                else{
                    ctx.finish();
                    CommonFragmentActivity.switchFragment(ctx,destinationFragmentName,title);
                }
                timer.cancel();
            }
        });
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The timer path repeats the click branches, so either way leads to the same
                // screen; for example passing SetFragment.class.getName() opens it with "orange"
                // after 4000 ms and keeps ctx open.
                dialog.dismiss();
                if(destinationFragmentName.equals(LoginFragment.class.getName())){
                    CommonFragmentActivity2.switchFragment(ctx,destinationFragmentName,title,"login");
                }else if(destinationFragmentName.equals(SetFragment.class.getName())){
                    CommonFragmentActivity.switchFragment(ctx,destinationFragmentName,title,"orange");
                }
                else{
                    ctx.finish();
                    CommonFragmentActivity.switchFragment(ctx,destinationFragmentName,title);
                }
                timer.cancel();
            }
        }, 4000);
    }

    public static void showOneButtonSuccessToTab(final Activity ctx, String content, String btn, final String destTab) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        View view = View.inflate(ctx, R.layout.dialog_bind_adviser_success_layout, null);
        builder.setView(view);
        TextView tvContent = (TextView) view.findViewById(R.id.tv_content);
        tvContent.setText(content);
        final TextView tvConfirm = (TextView) view.findViewById(R.id.tv_confirm);
        tvConfirm.setText(btn);
        final Timer timer = new Timer();
        // One intent is built up front and shared by the click and the timer; MainActivity
        // receives destTab under the "main_tab" extra.
        final Intent intent = new Intent(ctx, MainActivity.class);

        intent.putExtra("main_tab", destTab);
        // The listener is attached before show(); a tap starts MainActivity, stops the timer and
        // finishes ctx.
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ctx.startActivity(intent);
                timer.cancel();
                ctx.finish();
            }
        });
        final AlertDialog dialog = builder.show();
        dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);

        // After 4000 ms without a tap, the dialog is dismissed and the same intent starts
        // MainActivity before ctx finishes.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                dialog.dismiss();
                ctx.startActivity(intent);
                timer.cancel();
                ctx.finish();

            }
        }, 4000);
    }

    /**
     * 四秒后跳转到特定的fragment
     * @param ctx
     * @param contentStr
     * @param btnStr
     * @param destinationFragmentName
     * @param title
     */
    public static void showOneButtonFailureDialog(final Activity ctx, String contentStr, String btnStr, final String destinationFragmentName, final String title) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        View view = View.inflate(ctx, R.layout.dialog_one_button_failure_layout, null);
        builder.setView(view);
        TextView tvContext = (TextView) view.findViewById(R.id.tv_content);
        tvContext.setText(contentStr);
        TextView tvConfirm = (TextView) view.findViewById(R.id.tv_confirm);
        tvConfirm.setText(btnStr);
        final Timer timer = new Timer();
        // Every outcome here opens the fragment through the three-argument
        // CommonFragmentActivity.switchFragment and then finishes ctx, with no special case for
        // login or settings.
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonFragmentActivity.switchFragment(ctx,destinationFragmentName,title);
                timer.cancel();
                ctx.finish();
            }
        });
        final AlertDialog dialog = builder.show();
        dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);

        // After 4000 ms the same switch happens without a tap, preceded by an explicit dismiss.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                dialog.dismiss();
                CommonFragmentActivity.switchFragment(ctx,destinationFragmentName,title);
                timer.cancel();
                ctx.finish();
            }
        }, 4000);
    }


    /**
     * 两个选项的弹出框
     * @param ctx
     * @param contentStr
     * @param leftBtnStr
     * @param rightBtnStr
     * @param leftListener
     * @param rightListener
     */
    public static AlertDialog showTwoButtonDialog(Context ctx, String contentStr, String leftBtnStr,
                                           String rightBtnStr, View.OnClickListener leftListener, View.OnClickListener rightListener) {
        // The two listeners are set as given and do not close the dialog, so callers use the
        // returned AlertDialog to dismiss it; setCancelable(false) blocks back and outside taps.
        final AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        View view = View.inflate(ctx, R.layout.dialog_two_button_layout, null);
        builder.setView(view);
        TextView contentTv = (TextView) view.findViewById(R.id.tv_contentTV);
        TextView leftTv = (TextView) view.findViewById(R.id.tv_left_button);
        TextView rightTv = (TextView) view.findViewById(R.id.tv_right_button);
        contentTv.setText(contentStr);
        leftTv.setText(leftBtnStr);
        leftTv.setOnClickListener(leftListener);
        rightTv.setText(rightBtnStr);
        rightTv.setOnClickListener(rightListener);
        builder.setCancelable(false);
        // show() both creates and displays, so the background is set on the already visible
        // window.
        final AlertDialog dialog = builder.show();
        dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        return dialog;
    }

    /**
     * 按钮dialog
     * @param ctx
     */
    public static void showAnquantishiDialog(Context ctx) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        View view = View.inflate(ctx, R.layout.dialog_jifenguize, null);
        builder.setView(view);
        TextView tvReaded = (TextView) view.findViewById(R.id.tv_readed);
        // Shown before the listener is attached; tapping tv_readed closes it, and back or an
        // outside tap also works since it stays cancelable.
        final AlertDialog dialog = builder.show();
        dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        tvReaded.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });
    }

    /**
     * 按钮dialog-服务协议dialog
     *
     * @param ctx
     */
    public static void showServiceProtocalDialog(Context ctx) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        View view = View.inflate(ctx, R.layout.dialog_service_protocal, null);
        builder.setView(view);
        TextView tvReaded = (TextView) view.findViewById(R.id.tv_readed);
        // Same pattern as showAnquantishiDialog with the service protocol layout and no timer.
        final AlertDialog dialog = builder.show();
        dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        tvReaded.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });
    }

    /**
     * 合格投资者承诺函
     * @param ctx
     */
    public static void showEligibleInvestorsPromiseDialog(Context ctx){
        final AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        View view = View.inflate(ctx, R.layout.dialog_eligilbe_investor_promist, null);
        builder.setView(view);
        // Only the tv_confirm view gets a listener, which dismisses; there is no timer.
        final AlertDialog dialog = builder.show();
        dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        view.findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }


}
