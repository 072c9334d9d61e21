/*
 * Runs UpdateService against the test server. A newer version is offered when login opens, the
 * confirm records a service start, and the test then creates and starts the service by hand with
 * that intent. It checks the download notification and its click target, then waits on a real
 * background thread for the file. The file is expected to be refused as a foreign package: it is
 * deleted, the notification is removed and no install screen opens. A second start with the server
 * stopped must remove the notification, toast the failure and stop the service. UpdateUtils' model
 * is static, so it is reset after the test.
 */
package com.calriria.mall.service;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.calriria.mall.MallRobolectricBase;
import com.calriria.mall.R;
import com.calriria.mall.activity.CommonFragmentActivity2;
import com.calriria.mall.model.UpdateInfoModel;
import com.calriria.mall.utils.UpdateUtils;
import com.calriria.mall.utils.UpdateUtilsTest;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

public class UpdateServiceTest extends MallRobolectricBase {

    @After
    public void forgetModel() {
        UpdateUtils.setModel(new UpdateInfoModel());
    }

    @Test
    public void downloadsWithNotificationThenRefusesAForeignPackage() throws Exception {
        server.setAppVersion("9.9.9");
        // Launches the setup screen so the app fetches and stores the server's version, as at a
        // real start.
        UpdateUtilsTest.startWithServerVersion("9.9.9");
        openLogin();
        waitDialog("有新的版本是否更新");
        click(dialog().findViewById(R.id.tv_right_button));
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric only records started services, so the service is built below from this
        // recorded intent.
        Intent start = shadowOf(app).getNextStartedService();

        // The device's task list: the service reads the activity on top of it.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        // The activity set here is what the notification's click must open, checked below.
        task.baseActivity = new ComponentName(app, CommonFragmentActivity2.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        // The service is created and then onStartCommand runs with start id 1.
        Robolectric.buildService(UpdateService.class, start).create().startCommand(0, 1);

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(nm).getNotification(0);
        assertEquals("开始下载", shown.tickerText.toString());
        // contentView is a RemoteViews. Applying it inflates real views, so its text can be read.
        assertTrue(texts(shown.contentView.apply(app, null)).contains("正在下载示例商城客户端..."));
        assertEquals(CommonFragmentActivity2.class.getName(),
                shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());

        // The download thread writes the file; its end is handled on the main looper, left idle here.
        File apk = new File(UpdateService.saveFileName);
        // Polls on the real clock for up to 15 s until at least 64 * 1024 = 65536 bytes are
        // written, because the download runs on its own thread.
        for (long end = System.currentTimeMillis() + 15000; apk.length() < 64 * 1024; Thread.sleep(20)) {
            if (System.currentTimeMillis() > end) {
                fail("no download at " + apk);
            }
        }
        // The served file begins with the version, so this is the 9.9.9 package.
        assertTrue(new String(Files.readAllBytes(apk.toPath()), "UTF-8").startsWith("mall 9.9.9 update package\n"));

        // The end of the download is handled on the main looper, so this wait lets it run; the
        // file disappearing marks the check as done.
        waitFor("the install check", () -> !apk.exists());
        assertNull(shadowOf(nm).getNotification(0));
        // Drains every recorded activity intent. None may be ACTION_VIEW, the action an install
        // request would use.
        for (Intent i = shadowOf(app).getNextStartedActivity(); i != null; i = shadowOf(app).getNextStartedActivity()) {
            assertNotEquals(Intent.ACTION_VIEW, i.getAction());
        }

        // Asked again with the network gone: the download notification goes, the user is told.
        server.stop();
        UpdateService again = Robolectric.buildService(UpdateService.class, start).create().startCommand(0, 2).get();
        waitToast("更新包下载失败");
        assertNull(shadowOf(nm).getNotification(0));
        // The service called stopSelf after the failure.
        assertTrue(shadowOf(again).isStoppedBySelf());
    }
}
