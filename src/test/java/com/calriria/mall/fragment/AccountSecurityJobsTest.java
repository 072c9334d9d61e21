package com.calriria.mall.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;

import com.calriria.mall.MallRobolectricBase;
import com.calriria.mall.R;
import com.calriria.mall.activity.CommonFragmentActivity;
import com.calriria.mall.activity.MainActivity;
import com.calriria.mall.webview.WebViewActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.Callable;

import me.iwf.photopicker.PhotoPickerActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Account security (设置 → 账户安全) and the screens it opens, J30-J37. */
public class AccountSecurityJobsTest extends MallRobolectricBase {
    private MainActivity main;
    private ActivityController<CommonFragmentActivity> secCtl;

    @Before
    public void clearSticky() {
        // AccountSecurity posts its UserModel sticky; each test starts as a fresh app would.
        EventBus.getDefault().removeAllStickyEvents();
    }

    /** Logs in and opens 设置 → 账户安全, waiting for both queries to fill the overview. */
    private Activity security(String phone) {
        main = loginAs(phone, "abc123");
        return securityFromSettings();
    }

    private Activity securityFromSettings() {
        // Robolectric's TabHost keeps the indicators out of the widget: select the tab as its tap does.
        ((TabHost) main.findViewById(R.id.tabHost)).setCurrentTabByTag(MainActivity.TAB_SET);
        ShadowLooper.idleMainLooper();
        click(main.findViewById(R.id.rl_account_security));
        secCtl = Robolectric.buildActivity(CommonFragmentActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        final Activity sec = secCtl.get();
        waitFor("the overview", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(sec, R.id.tv_id_state).length() > 0 && text(sec, R.id.tv_investors_state).length() > 0;
            }
        });
        return sec;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void waitText(final Activity a, final int id, final String expected) {
        waitFor(expected, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(a, id).equals(expected);
            }
        });
    }

    private static Activity tap(Activity a, int id) {
        click(a.findViewById(id));
        return next(a);
    }

    private static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static View popup() {
        PopupWindow pw = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return pw.getContentView();
    }

    /** A finger dragging the pull-to-refresh layout down past its header and letting go. */
    private static void pull(View layout) {
        long t = SystemClock.uptimeMillis();
        float[] ys = {10, 40, 400};
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, ys[0], 0));
        for (int i = 1; i < ys.length; i++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 50, ys[i], 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 50, ys[2], 0));
    }

    private static int count(View v, Class<?> type) {
        int n = type.isInstance(v) ? 1 : 0;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                n += count(((ViewGroup) v).getChildAt(i), type);
            }
        }
        return n;
    }

    private static boolean shownDialogWith(String text) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (String.join(" ", texts(d.getWindow().getDecorView())).contains(text)) {
                return true;
            }
        }
        return false;
    }

    // J30
    @Test
    public void overviewShowsTheAccountState() {
        Activity sec = security("13800000001");
        assertEquals("138****0001", text(sec, R.id.tv_phone_no));
        assertEquals("已认证", text(sec, R.id.tv_id_state));
        assertEquals("已认定", text(sec, R.id.tv_investors_state));
        assertEquals(View.VISIBLE, sec.findViewById(R.id.rl_invetors_state).getVisibility());
        assertEquals("已认证", text(sec, R.id.tv_mailbox_state));
        assertEquals("平衡型", text(sec, R.id.tv_risk_test_result));
    }

    @Test
    public void rowsFollowCustomerTypeAndAuthState() {
        Activity sec = security("13800000002");
        assertEquals("未认证", text(sec, R.id.tv_id_state));
        assertEquals("未认证", text(sec, R.id.tv_mailbox_state));
        assertEquals(View.GONE, sec.findViewById(R.id.rl_invetors_state).getVisibility());
        assertEquals(View.VISIBLE, sec.findViewById(R.id.rl_change_pwd).getVisibility());
        click(sec.findViewById(R.id.rl_risk_test));
        assertTrue(shadowOf(sec).getNextStartedActivity().getStringExtra("url").endsWith("/webviews/questionnaire.html"));
        // Before authentication the row opens the form.
        assertEquals(AuthenticationFragment.class.getName(), tap(sec, R.id.rl_authentication).getIntent().getStringExtra("fragment_name"));
    }

    // J31
    @Test
    public void realNameAuthenticationStoresTheIdentity() {
        Activity sec = security("13800000002");
        Activity one = tap(sec, R.id.rl_authentication);
        assertEquals("13800000002", text(one, R.id.et_phone_no));
        type(one.findViewById(R.id.et_name), "李雷");
        click(one.findViewById(R.id.tv_document_type));
        ListView types = (ListView) popup().findViewById(R.id.lv_document_type);
        types.performItemClick(null, 0, 0);
        assertEquals("身份证", text(one, R.id.tv_document_type));
        type(one.findViewById(R.id.et_document_NO), "110101199001011234");
        type(one.findViewById(R.id.et_bank_card_NO), "6222020000000000000");
        Activity two = tap(one, R.id.bt_next_step);
        click(two.findViewById(R.id.tv_get_verification_code));
        waitFor("the SMS code", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.lastSmsCode("13800000002") != null;
            }
        });
        type(two.findViewById(R.id.et_SMS_NO), server.lastSmsCode("13800000002"));
        click(two.findViewById(R.id.bt_submit));
        waitDialog("实名认证成功");
        assertTrue(one.isFinishing());
        click(dialog().findViewById(R.id.tv_confirm));
        assertTrue(two.isFinishing());
        // Back on the overview, the refresh flag reloads it.
        secCtl.pause().resume();
        waitText(sec, R.id.tv_id_state, "已认证");
        waitText(sec, R.id.tv_investors_state, "未认定");
        assertEquals(View.VISIBLE, sec.findViewById(R.id.rl_invetors_state).getVisibility());
        assertEquals(QualifiedInvestorsCertificationFragment.class.getName(),
                tap(sec, R.id.rl_invetors_state).getIntent().getStringExtra("fragment_name"));
    }
}
