package com.calriria.mall;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.calriria.mall.activity.CommonFragmentActivity2;
import com.calriria.mall.activity.MainActivity;
import com.calriria.mall.app.MallApplication;
import com.calriria.mall.fragment.LoginFragment;
import com.calriria.mall.net.DataHandler;
import com.calriria.mall.utils.LocalInfoUtils;
import com.calriria.mall.utils.PublicUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import mallserver.MallServer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against a fresh backend replacement per test: starts the server,
 * points DataHandler at it, and offers the waits a user's taps need (Volley answers on its own
 * threads and delivers on the main looper).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class MallRobolectricBase {
    protected MallServer server;

    @Before
    public void startServer() throws Exception {
        // Singletons of the app keep the first test's context: give each test its own.
        setStatic(LocalInfoUtils.class, "mLocalInfoUtils", null);
        PublicUtils.mAllActivitys.clear();
        String version = RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), 0).versionName;
        server = MallServer.start(version);
        DataHandler.URL_DOMAIN = server.apiUrl();
        DataHandler.URL_H5 = server.h5Url();
    }

    @After
    public void stopServer() {
        if (MallApplication.requestQueue != null) {
            MallApplication.requestQueue.stop();
        }
        server.stop();
    }

    protected static void setStatic(Class<?> cls, String name, Object value) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** Idles the main looper until the condition holds, as replies arrive; fails after 15 s. */
    protected static void waitFor(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            try {
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
                Thread.sleep(20);
            } catch (Exception e) {
                // not yet
            }
        }
        fail("timed out waiting for " + what);
    }

    /** Lets real time pass (java.util.Timer ticks) while the main looper runs. */
    protected static void pass(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
        ShadowLooper.idleMainLooper();
    }

    protected static <T extends Activity> T launch(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Starts, as Android would, the activity that the given one has asked for. */
    protected static Activity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started by " + from.getClass().getSimpleName(), intent);
        return open(intent);
    }

    @SuppressWarnings("unchecked")
    protected static Activity open(Intent intent) {
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return launch(cls, intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits for the activity to ask for another one, then starts it. */
    protected static Activity waitNext(final Activity from) {
        final Intent[] started = new Intent[1];
        waitFor("an activity started by " + from.getClass().getSimpleName(), new Callable<Boolean>() {
            @Override
            public Boolean call() {
                started[0] = shadowOf(from).getNextStartedActivity();
                return started[0] != null;
            }
        });
        return open(started[0]);
    }

    protected static void type(View view, String text) {
        ((EditText) view).setText(text);
    }

    protected static void click(View view) {
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The content of the popup window shown last. */
    protected static View popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** A finger drag over a pull-to-refresh layout: ten moves of step pixels (down > 0, up < 0). */
    protected static void drag(View layout, int step) {
        long t = SystemClock.uptimeMillis();
        float y = step > 0 ? 50 : 400;
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
        for (int i = 1; i <= 10; i++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, y + i * step, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, 100, y + 10 * step, 0));
        ShadowLooper.idleMainLooper();
    }

    /** The result line of a finished pull stays a second (of the looper's clock) before the next pull. */
    protected static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
    }

    /** Every text shown in a view tree, in order. */
    protected static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** The text of the latest toast, whether made by makeText or by a custom view. */
    protected static String toast() {
        Toast t = ShadowToast.getLatestToast();
        if (t == null) {
            return null;
        }
        if (t.getView() != null) {
            return String.join(" ", texts(t.getView()));
        }
        return ShadowToast.getTextOfLatestToast();
    }

    protected static void waitToast(final String text) {
        waitFor("toast " + text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                String shown = toast();
                return shown != null && shown.contains(text);
            }
        });
    }

    protected static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    protected static void waitDialog(final String text) {
        waitFor("dialog " + text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog d = dialog();
                return d != null && d.isShowing() && String.join(" ", texts(d.getWindow().getDecorView())).contains(text);
            }
        });
    }

    /** The login screen as the app opens it. */
    protected static CommonFragmentActivity2 openLogin() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommonFragmentActivity2.class);
        intent.putExtra("fragment_name", LoginFragment.class.getName());
        intent.putExtra("title_name", "");
        CommonFragmentActivity2.TAG_INFO = CommonFragmentActivity2.TAG_LOGIN;
        final CommonFragmentActivity2 login = launch(CommonFragmentActivity2.class, intent);
        waitFor("the captcha", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return LocalInfoUtils.getInstance().getCookie().length() > 0;
            }
        });
        return login;
    }

    /** Logs in on a login screen: phone, password, the captcha the server drew; then 登录. */
    protected void login(Activity login, String phone, String password) {
        waitFor("the captcha", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.captchaText(LocalInfoUtils.getInstance().getCookie()) != null;
            }
        });
        type(login.findViewById(R.id.et_phone_NO), phone);
        type(login.findViewById(R.id.et_pwd), password);
        type(login.findViewById(R.id.et_verification_code), server.captchaText(LocalInfoUtils.getInstance().getCookie()));
        click(login.findViewById(R.id.bt_login));
    }

    /** Opens the login screen and logs in there. */
    protected CommonFragmentActivity2 submitLogin(String phone, String password) {
        CommonFragmentActivity2 login = openLogin();
        login(login, phone, password);
        return login;
    }

    /** Logs in as a user and opens the MainActivity the login screen starts. */
    protected MainActivity loginAs(String phone, String password) {
        return startTab((MainActivity) waitNext(submitLogin(phone, password)));
    }

    /** The user-info reply picks the start tab: waits for it, as a user waits out the loading dialog. */
    protected static MainActivity startTab(final MainActivity main) {
        waitFor("the start tab", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return main.mLoadingDialog == null || !main.mLoadingDialog.isShowing();
            }
        });
        return main;
    }

    /** The status-bar tint covers none of the action bar drawn below it. */
    protected static void assertBarUncovered(Activity a) {
        View tint = a.getWindow().getDecorView().findViewWithTag("status_bar_tint_view");
        int[] bar = new int[2];
        a.findViewById(R.id.actionbar).getLocationInWindow(bar);
        assertTrue("tint " + tint.getHeight() + "px over a bar at " + bar[1], tint.getHeight() <= bar[1]);
    }

    protected static Looper mainLooper() {
        return Looper.getMainLooper();
    }
}
