/*
 * Downloads an update package to a fixed cache file on a worker thread, shows its progress in a
 * notification, then hands the file to the system installer. onStartCommand records the base
 * activity class of the first running task, then either starts the download through the binder or
 * installs a file already on disk. The download runnable posts messages to mHandler: what 1
 * carries a percentage, 0 marks end of stream and 3 marks an I/O failure. The worker writes
 * canceled, progress and serviceIsDestroy, and DownloadBinder reads them. Installation goes ahead
 * only when the archive's package name and signatures match the installed app; otherwise the file
 * is deleted.
 */
package com.calriria.mall.service;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.RemoteViews;

import com.calriria.mall.R;
import com.calriria.mall.utils.FileUtils;
import com.calriria.mall.utils.LocalInfoUtils;
import com.calriria.mall.utils.LogUtils;
import com.calriria.mall.utils.ToastUtils;
import com.calriria.mall.utils.UpdateUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

public class UpdateService extends Service {

    /**
     * Set by DownloadBinder.cancel or by the worker at end of stream; the loop tests it only after
     * a chunk has been written, so a cancel takes effect on the next iteration.
     */
    private boolean canceled;
    /**
     * Set just before each stopSelf call in the handler, so binder holders can tell the service
     * has been asked to stop.
     */
    private boolean serviceIsDestroy = false;

    /**
     * The same id is used for every notify and cancel, so each progress update replaces the
     * previous notification rather than adding another one.
     */
    private static final int NOTIFY_ID = 0;

    /**
     * Percentage from 0 to 100 computed by the worker thread; start() resets it to 0.
     */
    private int progress;
    private String apkUrl;
    private Thread downLoadThread;
    private DownloadBinder binder;
    private NotificationManager mNotificationManager;

    Notification mNotification;

    /**
     * Resolved in onStartCommand before binder.start runs, because setUpNotification and the
     * completion branch both build their intents from it.
     */
    Class activityClass;

    private Context mContext = this;

    /**
     * Built once when the class loads; UpdateUtils reads saveFileName to delete an old package
     * before starting this service.
     */
    private static final String savePath = FileUtils.getCachePath() + "htb/update/";

    public static final String saveFileName = savePath + "htmall.apk";

    /**
     * The no-argument Handler binds to the Looper of the thread that creates it, here the main
     * thread, so notification and toast work from the worker is marshalled onto the UI thread.
     */
    private Handler mHandler = new Handler() {

        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            switch (msg.what) {
                // Posted by the worker when read returns no data; the progress notification is
                // removed before the installer is launched.
                case 0:
                    mNotificationManager.cancel(NOTIFY_ID);
                    installApk();
                    break;
                case 1:

                    int rate = msg.arg1;
                    // Below 100 the existing RemoteViews is edited in place and re-posted under
                    // NOTIFY_ID; for example, rate 42 sets the text to "42%" and the bar to 42 of
                    // 100.
                    if (rate < 100) {

                        RemoteViews contentview = mNotification.contentView;
                        contentview.setTextViewText(R.id.tv_progress, rate + "%");
                        contentview.setProgressBar(R.id.progressbar, 100, rate, false);
                        mNotificationManager.notify(NOTIFY_ID, mNotification);
                    } else {

                        // At 100 the custom view is dropped, and the completion intent carries the
                        // extra "completed" = "yes" to the recorded activity.
                        mNotification.flags = Notification.FLAG_AUTO_CANCEL;
                        mNotification.contentView = null;
                        Intent intent = new Intent(mContext, activityClass);
                        intent.putExtra("completed", "yes");
                        PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                        Notification n = new Notification.Builder(UpdateService.this)
                                .setAutoCancel(true)
                                .setContentTitle("title")
                                .setContentText("describe")
                                .setContentIntent(contentIntent)
                                .setSmallIcon(R.mipmap.ic_launcher)
                                .setWhen(System.currentTimeMillis()).build();

                        // Flag set before stopSelf so a binder holder polling serviceIsDestroy
                        // sees the stop.
                        serviceIsDestroy = true;
                        stopSelf();
                        // 关闭服务

                    }
                    break;
                // Posted from the IOException catch in the download runnable; it removes the
                // progress notification, shows a toast and stops the service.
                case 3:
                    // 下载失败：撤下通知并结束服务
                    mNotificationManager.cancel(NOTIFY_ID);
                    ToastUtils.showToast(mContext, "更新包下载失败，请稍后再试");
                    serviceIsDestroy = true;
                    stopSelf();
                    break;
            }
        }
    };


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * 创建Service
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // Created here so onStartCommand can call binder.start on the service's own instance.
        binder = new DownloadBinder();
        mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        apkUrl = LocalInfoUtils.getInstance().getUpdateInfo();

        LogUtils.d("update.log", "apkUrl..:" + apkUrl);
    }

    /**
     * 启动Service
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        //获取最上的activity
        ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        // The first RunningTaskInfo's baseActivity is resolved by reflection; if the class is not
        // found, only the stack trace is printed and activityClass keeps its earlier value.
        List<ActivityManager.RunningTaskInfo> forGroundActivity = am.getRunningTasks(1000);
        try {
            activityClass = Class.forName(forGroundActivity.get(0).baseActivity.getClassName());
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        // An existing file is installed directly; UpdateUtils.updateCheck deletes it before
        // starting the service, so starts from there download afresh.
        File apkfile = new File(saveFileName);
        if (!apkfile.exists()) {
            binder.start();
        } else {
            installApk();
        }
        return super.onStartCommand(intent, flags, startId);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 开始执行下载
     */
    private void startDownload() {
        // Reset because the worker sets canceled to true at end of stream; without this, a second
        // download would leave its loop after the first chunk.
        canceled = false;
        downloadApk();
    }

    /**
     * 创建通知
     */

    private void setUpNotification() {
        int icon = R.mipmap.ic_launcher;
        CharSequence tickerText = "开始下载";
        long when = System.currentTimeMillis();
        // The notification is posted from the caller's thread before any worker exists, so it is
        // visible from the moment the download starts.
        mNotification = new Notification(icon, tickerText, when);

        // 放置在"正在运行"栏目中
        mNotification.flags = Notification.FLAG_ONGOING_EVENT;

        RemoteViews contentView = new RemoteViews(getPackageName(), R.layout
                .notificationl_download);
        contentView.setTextViewText(R.id.tv_download_name, "正在下载示例商城客户端...");
        mNotification.contentView = contentView;

        // Request code 0 with FLAG_UPDATE_CURRENT is reused by the completion branch, which
        // replaces this PendingIntent's extras with the "completed" one.
        Intent intent = new Intent(this, activityClass);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);


        mNotification.contentIntent = contentIntent;

        mNotificationManager.notify(NOTIFY_ID, mNotification);
    }


    /**
     * Control surface for the download: start, cancel, and progress and state queries that read
     * the service fields directly.
     */
    public class DownloadBinder extends Binder {

        //开始下载
        public void start() {
            // A new download starts only when no transfer thread exists or the previous one has
            // ended; progress is reset and the notification is posted first.
            if (downLoadThread == null || !downLoadThread.isAlive()) {
                progress = 0;
                setUpNotification();
                // This thread only calls startDownload, which creates downLoadThread; that second
                // thread does the actual transfer.
                new Thread() {
                    @Override
                    public void run() {
                        //下载
                        startDownload();
                    }
                }.start();
            }
        }

        //取消下载
        public void cancel() {
            // Only raises the flag; bytes already read are still written before the loop checks
            // it.
            canceled = true;
        }

        //获取进度
        public int getProgress() {
            return progress;
        }

        //是否取消
        public boolean isCanceled() {
            return canceled;
        }

        //服务是否已结束
        public boolean serviceIsDestroy() {
            return serviceIsDestroy;
        }

        public void cancelNotification() {
            mHandler.sendEmptyMessage(2);
        }

    }

    /**
     * Last percentage posted to the handler; a message goes out only when progress reaches at
     * least lastRate + 1, so there is about one update per percent.
     */
    private int lastRate = 0;

    /**
     * 下载文件
     */

    private Runnable mdownApkRunnable = new Runnable() {


        @Override
        public void run() {
            try {
                // down_url comes from the shared UpdateUtils model, which must be set before the
                // service starts.
                URL url = new URL(UpdateUtils.getModel().down_url);
                LogUtils.d("down url:" + url);
                //创建连接
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.connect();
                //获取文件大小
                int length = conn.getContentLength();
                //创建输入流
                InputStream is = conn.getInputStream();


                File file = new File(savePath);
                //判断文件目录是否存在
                if (!file.exists()) {
                    // mkdirs creates any missing parent directories of the cache path.
                    file.mkdirs();
                }
                File apkFile = new File(saveFileName);
                FileOutputStream fos = new FileOutputStream(apkFile);

                // Running total of bytes read, used as the numerator of the progress percentage.
                int count = 0;
                //缓存
                byte[] buf = new byte[1024];
                //写入到文件中
                do {
                    int numread = is.read(buf);
                    // The float cast in the next line avoids integer division: 512000 bytes of
                    // 1024000 gives 0.5 × 100 = 50, whereas int division would give 0 until the
                    // end.
                    count += numread;
                    //计算进度条的当前位置
                    progress = (int) (((float) count / length) * 100);

                    // 更新进度条
                    Message msg = mHandler.obtainMessage();
                    msg.what = 1;
                    msg.arg1 = progress;
                    // For example, with lastRate 49 a progress of 50 is posted and lastRate
                    // becomes 50; a repeated 50 is not posted.
                    if (progress >= lastRate + 1) {
                        mHandler.sendMessage(msg);
                        LogUtils.d("msg what:" + msg.what);
                        lastRate = progress;
                    }

                    // read returns -1 at end of stream; the loop breaks before write so that count
                    // is never passed to it, and canceled is set so the while condition also ends.
                    if (numread <= 0) {

                        // 下载完成
                        mHandler.sendEmptyMessage(0);
                        LogUtils.d("msg what:" + 0);
                        canceled = true;
                        break;

                    }

                    //写入文件
                    fos.write(buf, 0, numread);
                } while (!canceled);//点击取消就停止下载
                // The streams are closed only on the normal path after the loop.
                fos.close();
                is.close();


            } catch (MalformedURLException e) {
                // MalformedURLException is a subclass of IOException and is caught first, so a bad
                // URL prints the trace without posting message 3.
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
                // Message 3 makes the handler remove the notification, toast the failure and stop
                // the service.
                mHandler.sendEmptyMessage(3);
            }

        }
    };

    /**
     * 下载apk
     */
    private void downloadApk() {
        // Stored so DownloadBinder.start can check isAlive before starting another transfer.
        downLoadThread = new Thread(mdownApkRunnable);
        downLoadThread.start();
    }

    /**
     * 安装apk
     */
    private void installApk() {

        // Called both from onStartCommand, for a file already present, and from the handler after
        // a download; a missing file is a silent no-op.
        File apkfile = new File(saveFileName);
        if (!apkfile.exists()) {
            return;
        }

        // 安装包必须与当前应用包名和签名一致
        if (!matchesInstalledPackage(apkfile)) {
            // Deleting a mismatched package means the next start downloads again instead of
            // retrying the same file.
            apkfile.delete();
            return;
        }

        // 通过Intent安装APK文件

        Intent i = new Intent(Intent.ACTION_VIEW);
        // FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a Service context.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.setAction(Intent.ACTION_VIEW);
        i.setDataAndType(Uri.parse("file://" + apkfile.toString()), "application/vnd.android.package-archive");
        mContext.startActivity(i);
    }

    /**
     * Returns true only when the archive parses, has this app's package name, carries at least one
     * signature, the installed signatures are non-null and both arrays are equal element by
     * element in the same order.
     */
    private boolean matchesInstalledPackage(File apk) {
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apk.getPath(), PackageManager.GET_SIGNATURES);
            if (archive == null || !getPackageName().equals(archive.packageName)) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] archiveSigs = archive.signatures;
            Signature[] installedSigs = installed.signatures;
            if (archiveSigs == null || archiveSigs.length == 0 || installedSigs == null) {
                return false;
            }
            return Arrays.equals(archiveSigs, installedSigs);
        } catch (PackageManager.NameNotFoundException e) {
            // Lookup of this app's own package failing is treated as a mismatch.
            e.printStackTrace();
            return false;
        }
    }
}
