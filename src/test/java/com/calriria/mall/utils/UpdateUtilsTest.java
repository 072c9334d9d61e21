/*
 * Tests the update prompt driven by UpdateUtils' static model. startWithServerVersion, also used
 * by UpdateServiceTest, launches SetupActivity. It waits until the version reply is stored and the
 * setup timer has finished the screen, then drops the activity intent setup started. The prompt
 * then appears when login opens: declining records no service start, and confirming records an
 * UpdateService start. Without a forced update, a second confirm on the version-row prompt starts
 * nothing, while a forced update records a start on every confirm.
 */
package com.calriria.mall.utils;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.calriria.mall.MallRobolectricBase;
import com.calriria.mall.R;
import com.calriria.mall.activity.MainActivity;
import com.calriria.mall.activity.SetupActivity;
import com.calriria.mall.fragment.SetFragmentTest;
import com.calriria.mall.model.UpdateInfoModel;
import com.calriria.mall.service.UpdateService;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class UpdateUtilsTest extends MallRobolectricBase {

    /** The start asks the replacement for its version, as the app does on every launch, then moves on. */
    public static void startWithServerVersion(final String version) {
        final SetupActivity setup = launch(SetupActivity.class, null);
        waitFor("the update reply", () -> version.equals(UpdateUtils.getModel().ver_no));
        // Its timer (about 4 s) must end in this test, before the next one starts.
        waitFor("the next screen", setup::isFinishing);
        // Consumes the intent for the screen setup opened, so later checks on started activities
        // see only what the test itself causes.
        shadowOf(setup).getNextStartedActivity();
    }

    /** The model is static: the next test starts without the prompt. */
    @After
    public void forgetModel() {
        UpdateUtils.setModel(new UpdateInfoModel());
    }

    /**
     * Takes the oldest recorded service start, or null when none was recorded.
     */
    private static Intent nextService() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
    }

    @Test
    public void newVersionPromptedOnLoginAndVersionRowOnceADay() {
        server.setAppVersion("9.9.9");
        startWithServerVersion("9.9.9");
        Activity login = openLogin();
        waitDialog("有新的版本是否更新");
        click(dialog().findViewById(R.id.tv_left_button));
        assertFalse(dialog().isShowing());
        // Declining records no download.
        assertNull(nextService());

        login(login, "13800000001", "abc123");
        View set = SetFragmentTest.openSettings(startTab((MainActivity) waitNext(login)));
        click(set.findViewById(R.id.rl_version_info));
        waitDialog("有新的版本是否更新");
        click(dialog().findViewById(R.id.tv_right_button));
        assertEquals(UpdateService.class.getName(), nextService().getComponent().getClassName());
        // The automatic check runs once a day unless the update is forced.
        click(dialog().findViewById(R.id.tv_right_button));
        // The same confirm pressed a second time records no new start.
        assertNull(nextService());
    }

    @Test
    public void forcedUpdateStartsTheDownloadOnEveryConfirm() {
        server.setAppVersion("9.9.9");
        server.forceUpdate();
        startWithServerVersion("9.9.9");
        openLogin();
        waitDialog("有新的版本是否更新");
        // The dialog stays up after each confirm, and each press must record its own UpdateService
        // start.
        for (int i = 0; i < 2; i++) {
            click(dialog().findViewById(R.id.tv_right_button));
            Intent service = nextService();
            assertNotNull(service);
            assertEquals(UpdateService.class.getName(), service.getComponent().getClassName());
        }
    }
}
