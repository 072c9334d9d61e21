/*
 * Compares the installed versionName with the server model's ver_no and, when they differ, shows a
 * two-button dialog. Confirming starts UpdateService; cancelling a forced update kills the
 * process. The static model is also read by UpdateService's download runnable for down_url, so
 * setModel must run before the service starts. Optional updates start at most once per calendar
 * day, because today's date is stored through putUpdateInfo.
 */
package com.calriria.mall.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;

import com.calriria.mall.model.UpdateInfoModel;
import com.calriria.mall.service.UpdateService;
import com.calriria.mall.widgets.MallAlertDialog;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class UpdateUtils {

    static AlertDialog dialog;
    /**
     * Shared with UpdateService; replaced through setModel.
     */
    public static UpdateInfoModel model = new UpdateInfoModel();
    public static boolean isUpdate = true;

    public static UpdateInfoModel getModel() {
        return model;
    }

    public static void setModel(UpdateInfoModel m) {
        model = m;
    }


    // 获取本地版本号
    public static String getLocalVersion(Context context) {
        String localVersion = "";
        try {
            PackageInfo packageInfo = context.getApplicationContext()
                    .getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);

            localVersion = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return localVersion;
    }


    @SuppressLint("SimpleDateFormat")
    public static void updateCheck(Context ctx, UpdateInfoModel model) {

        // Only the exact string "1" marks a forced update; any other value is treated as optional.
        boolean isForce = model.is_force.equals("1") ? true : false;

        //不是强制更新的时候
        if (!isForce) {
            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            // If the stored value equals today's yyyy-MM-dd string, the method returns without
            // starting the service; otherwise it stores today and continues. Forced updates skip
            // this check and write no date.
            String date = dateFormat.format(new Date(System.currentTimeMillis()));
            //每天一次自动升级检查
            if (LocalInfoUtils.getInstance().getUpdateInfo().equals(date)) {
                return;
            }
            LocalInfoUtils.getInstance().putUpdateInfo(date);
        }

        // Deleting an earlier package makes UpdateService download again rather than install a
        // stale file.
        File apkfile = new File(UpdateService.saveFileName);
        if (apkfile.exists()) {
            apkfile.delete();
        }


        // startService with this explicit intent runs UpdateService.onStartCommand, which begins
        // the download.
        Intent updateService = new Intent(ctx, UpdateService.class);
        ctx.startService(updateService);

        LogUtils.d("update...url..:" + model.down_url);

        LocalInfoUtils.getInstance().setUpdateUrl(model.down_url);
    }


    /**
     * @param mActivity 启动时自动检查更新
     */
    public static void checkForUpdaters(final Activity mActivity) {
        // versionName of this package, or "" when the lookup fails.
        String localVersion = getLocalVersion(mActivity);

        //服务器更新版本不同  弹框提示

        LogUtils.d("本地版本：" + localVersion);
        model = getModel();

        if(model != null){
            LogUtils.d("服务器版本：" + model.ver_no);


            String serverVersion = model.ver_no;
            // Any difference prompts, not only a newer server version; for example, server "1.2"
            // against local "1.3" still shows the dialog.
            if (null != serverVersion && !serverVersion.equals(localVersion)) {

                dialog = MallAlertDialog.showTwoButtonDialog(mActivity,
                        "有新的版本是否更新", "取消",
                        "确定",
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Cancel button: the dialog is always dismissed, and a forced
                                // update then ends the process.
                                dialog.dismiss();
                                if (model.is_force.equals("1")) {
                                    android.os.Process
                                            .killProcess(android.os.Process.myPid());
                                    System.exit(0);
                                }
                            }
                        },
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                LogUtils.d("model:" + model.toString());
                                updateCheck(mActivity, model);
                            }
                        });
                // Stops a tap outside the dialog from dismissing it, so the user must choose one
                // of the buttons.
                dialog.setCanceledOnTouchOutside(false);

            }
        }

    }
}
