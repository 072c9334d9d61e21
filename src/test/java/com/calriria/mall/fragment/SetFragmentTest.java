/*
 * Tests the settings tab of MainActivity: the adviser card and unbinding it, the help and about
 * pages, the safety tips dialog and the hotline dial. openSettings, also used by UpdateUtilsTest,
 * selects the tab, runs the pending fragment transaction, delivers by hand the focus change the
 * real window would deliver, and waits for the loading dialog to close. After that the adviser
 * reply has been applied. title reads the action bar, which the tests expect to name the adviser
 * card when an adviser is bound and to be empty otherwise.
 */
package com.calriria.mall.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.calriria.mall.MallRobolectricBase;
import com.calriria.mall.R;
import com.calriria.mall.activity.MainActivity;
import com.calriria.mall.view.tabhost.ShoveTabHost;
import com.calriria.mall.webview.WebViewActivity;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * On the test server, account 13800000001 has an adviser bound and 13800000002 has none, and each
 * test picks its account for that.
 */
public class SetFragmentTest extends MallRobolectricBase {

    /** Waits for the start requests of MainActivity, opens the 设置 tab and waits for the adviser reply. */
    public static View openSettings(final MainActivity main) {
        startTab(main);
        ((ShoveTabHost) main.findViewById(R.id.tabHost)).setCurrentTabByTag(MainActivity.TAB_SET);
        // The tab switch is committed now, so the fragment and its view exist for
        // findFragmentByTag.
        main.getSupportFragmentManager().executePendingTransactions();
        final View set = main.getSupportFragmentManager().findFragmentByTag(MainActivity.TAB_SET).getView();
        // Captured now, while the latest dialog is the fragment's loading dialog, so the wait
        // below watches that dialog.
        final Dialog loading = dialog();
        // The fragment's loading dialog takes the window focus and gives it back: Android then
        // calls onWindowFocusChanged, which wires SetFragment to the bar.
        main.onWindowFocusChanged(true);
        waitFor("the adviser reply", () -> !loading.isShowing());
        return set;
    }

    static String title(MainActivity main) {
        return ((TextView) main.findViewById(R.id.actionbar_title_tv)).getText().toString();
    }

    @Test
    public void adviserCardShownThenUnbound() {
        MainActivity main = loginAs("13800000001", "abc123");
        View set = openSettings(main);
        // These are the card fields of the adviser bound to this account on the test server.
        assertTrue(texts(set).containsAll(Arrays.asList("王芳", "工号 H1001", "手机 13900001001", "所属公司：北京分公司")));
        assertEquals("专属理财师", title(main));
        // 关于我们 and back: the main screen pauses and resumes on the settings tab
        click(set.findViewById(R.id.rl_about_us));
        // Pause and resume are driven by hand, so the unbind below runs on a screen that has
        // already gone through onPause and onResume.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);

        click(set.findViewById(R.id.bt_lift_set));
        waitDialog("是否要解除专属理财师");
        // The right button confirms the unbinding.
        click(dialog().findViewById(R.id.tv_right_button));
        waitToast("解除成功");
        assertTrue(set.findViewById(R.id.bt_immediately_appointed).isShown());
        assertFalse(set.findViewById(R.id.rl_with_finanical_adviser).isShown());
        // With no adviser left, the action bar title is cleared.
        assertEquals("", title(main));
    }

    @Test
    public void helpAndAboutOpenTheirPages() {
        MainActivity main = loginAs("13800000002", "abc123");
        View set = openSettings(main);
        assertTrue(set.findViewById(R.id.bt_immediately_appointed).isShown());
        assertEquals("", title(main));

        click(set.findViewById(R.id.rl_help_center));
        WebViewActivity help = (WebViewActivity) next(main);
        assertEquals("帮助中心", ((TextView) help.findViewById(R.id.actionbar_title_tv)).getText().toString());
        WebView web = help.findViewById(R.id.common_webview);
        // The help page URL is built from the server's h5 address.
        assertEquals(server.h5Url() + "/webviews/helpful.html", shadowOf(web).getLastLoadedUrl());
        // the start page redirected: back has no page to go back to and closes the screen
        shadowOf(web).getWebViewClient().onPageFinished(web, server.h5Url() + "/webviews/helpful.html?lang=zh-CN");
        click(help.findViewById(R.id.actionbar_left_tv));
        assertTrue(help.isFinishing());

        click(set.findViewById(R.id.rl_about_us));
        // Only the started intent is checked here; its extras carry the URL and the title.
        Intent about = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), about.getComponent().getClassName());
        assertEquals(server.h5Url() + "/webviews/regard.html", about.getStringExtra(WebViewActivity.URL));
        assertEquals("关于我们", about.getStringExtra(WebViewActivity.TITLE));
    }

    @Test
    public void safetyTipsDialogAndHotlineDial() {
        MainActivity main = loginAs("13800000002", "abc123");
        View set = openSettings(main);
        click(set.findViewById(R.id.rl_safety_tips));
        waitDialog("安全提示");
        click(dialog().findViewById(R.id.tv_readed));
        assertFalse(dialog().isShowing());

        click(set.findViewById(R.id.rl_service_hotline));
        Intent dial = shadowOf(main).getNextStartedActivity();
        // ACTION_DIAL only fills in the dialer and places no call.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.parse("tel:4000000000"), dial.getData());
    }
}
