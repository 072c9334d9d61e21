/*
 * Drives the login, register, password-reset, exit, expired-session and logout screens under
 * Robolectric against the inherited test server. Each test types into and clicks real views, then
 * waits for the toast, dialog or started activity that the server's reply produces. Captcha and
 * SMS codes are read back from the server, so a test can submit a code that is sure to be wrong
 * and then the right one. Session results are checked on the LocalInfoUtils singleton: token,
 * phone, customer type and tab tag. The exit test swaps in a SecurityManager that turns
 * System.exit into an exception, and it removes that manager again in finally.
 */
package com.calriria.mall.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.calriria.mall.MallRobolectricBase;
import com.calriria.mall.R;
import com.calriria.mall.activity.CommonFragmentActivity;
import com.calriria.mall.activity.CommonFragmentActivity2;
import com.calriria.mall.activity.MainActivity;
import com.calriria.mall.utils.LocalInfoUtils;
import com.calriria.mall.utils.PublicUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Login, leaving the app, register, forgotten password, expired session and logout. */
public class SessionJobsTest extends MallRobolectricBase {

    @Test
    public void loginShowsCaptchaAndCustomerTypeAndOpensMainStoringTheSession() {
        CommonFragmentActivity2 login = openLogin();
        ImageView captcha = (ImageView) login.findViewById(R.id.iv_verification_code);
        // With null, the wait ends as soon as the first captcha loads. Passing that drawable
        // afterwards waits until the click has loaded a different one, which shows that tapping
        // the image fetches a new captcha.
        Drawable first = waitImage(captcha, null);
        click(captcha);
        waitImage(captcha, first);

        // Picking the organization entry changes the label and, after login, makes getCustType
        // false. The register test leaves the type alone and expects true.
        click(login.findViewById(R.id.ll_type));
        click(popup().findViewById(R.id.tv_organization));
        assertEquals("机构", ((TextView) login.findViewById(R.id.tv_type)).getText().toString());
        login(login, "13800000003", "abc123");
        // The login reply is asynchronous, so the test waits for the started screen. The login
        // screen must have finished itself once MainActivity opens.
        assertTrue(waitNext(login) instanceof MainActivity);
        assertTrue(login.isFinishing());
        assertFalse(LocalInfoUtils.getInstance().getToken().isEmpty());
        assertEquals("13800000003", LocalInfoUtils.getInstance().getPhone());
        assertFalse(LocalInfoUtils.getInstance().getCustType());
    }

    @Test
    public void loginRefusesEmptyPhoneAndToastsWrongPasswordUnknownPhoneAndWrongCaptcha() {
        CommonFragmentActivity2 login = openLogin();
        // With every field empty, the phone check fails first. The toast is already there without
        // waiting and no loading dialog is showing, so nothing was sent.
        click(login.findViewById(R.id.bt_login));
        assertEquals(login.getString(R.string.phone_no_empty), toast());
        assertNull("nothing sent, no loading dialog", dialog());

        // The captcha text is looked up by the session cookie that was stored when the login
        // screen loaded.
        String captcha = server.captchaText(LocalInfoUtils.getInstance().getCookie());
        type(login.findViewById(R.id.et_phone_NO), "13800000001");
        type(login.findViewById(R.id.et_pwd), "wrong1");
        type(login.findViewById(R.id.et_verification_code), captcha);
        click(login.findViewById(R.id.bt_login));
        waitToast(login.getString(R.string.pwd_error));

        // Password and captcha keep their previous values, so only the phone differs from the
        // previous attempt.
        type(login.findViewById(R.id.et_phone_NO), "13912345678");
        click(login.findViewById(R.id.bt_login));
        waitToast(login.getString(R.string.the_phone_no_not_registered));

        ImageView image = (ImageView) login.findViewById(R.id.iv_verification_code);
        Drawable shown = waitImage(image, null);
        // The typed code is sure to differ from the real one: 1111 if the captcha happens to be
        // 0000, otherwise 0000. The phone is still the unregistered one, yet the expected toast is
        // the captcha error.
        type(login.findViewById(R.id.et_verification_code), captcha.equals("0000") ? "1111" : "0000");
        click(login.findViewById(R.id.bt_login));
        waitToast("图片验证码错误");
        // A rejected captcha must be followed by a new image.
        waitImage(image, shown);
        // None of the rejected attempts opens another screen.
        assertTrue(shadowOf(login).getNextStartedActivity() == null);
    }

    @Test
    public void backTwiceWithinTwoSecondsFinishesEveryActivityAndExits() {
        // The permission checks do nothing, so everything else stays allowed, while System.exit
        // throws a SecurityException that carries its status. The exit can then be asserted
        // without ending the test JVM.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkPermission(Permission perm, Object context) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            CommonFragmentActivity2 login = openLogin();
            login.onBackPressed();
            waitToast("再按一次退出");
            // The first press showed the toast; the press inside assertExits follows within two
            // seconds and must exit.
            assertExits(login);

            MainActivity main = loginAs("13800000001", "abc123");
            main.onBackPressed();
            waitToast("再按一次退出");
            // Lets 2100 ms pass, beyond the two-second window, so the next press counts as a first
            // press again.
            pass(2100);
            // Counted before the press, so the assertion below proves exactly one more toast and
            // no exit.
            int toasts = ShadowToast.shownToastCount();
            main.onBackPressed();
            assertEquals("a press after 2 s only shows the toast again", toasts + 1, ShadowToast.shownToastCount());
            assertExits(main);
        } finally {
            // Restored in every case; otherwise exit calls in later tests would keep throwing.
            System.setSecurityManager(null);
        }
    }

    /** Presses back on a screen that has just shown "再按一次退出": every activity finishes and the app exits. */
    private static void assertExits(Activity screen) {
        // The snapshot is taken before the press, so the check covers the activities open at that
        // moment even if the list changes while the app exits.
        List<Activity> open = new ArrayList<>(PublicUtils.mAllActivitys);
        assertFalse(screen.isFinishing());
        try {
            screen.onBackPressed();
            fail("the app did not exit");
        } catch (SecurityException e) {
            // Status 0 is the value the app passed to System.exit, carried in the message by the
            // manager installed above.
            assertEquals("exit 0", e.getMessage());
        }
        // The pressed screen must be among the tracked activities, so the loop below also checks
        // that it finished.
        assertTrue(open.contains(screen));
        for (Activity a : open) {
            assertTrue(a.getClass().getSimpleName() + " left open", a.isFinishing());
        }
    }

    @Test
    public void registerSendsSmsCodeRegistersLogsInAndOpensTheAccountTab() {
        CommonFragmentActivity2 login = openLogin();
        click(login.findViewById(R.id.tv_regeister));
        Activity register = next(login);
        String phone = "13900000011";
        // A null job number leaves that field empty.
        fillRegister(register, phone, null);
        click(register.findViewById(R.id.bt_register));
        waitDialog(register.getString(R.string.register_success_prompt));
        assertFalse(LocalInfoUtils.getInstance().getToken().isEmpty());
        assertEquals(phone, LocalInfoUtils.getInstance().getPhone());
        // No customer type was chosen, so the new account is personal and getCustType is true.
        assertTrue(LocalInfoUtils.getInstance().getCustType());

        // The left button of the success dialog stores the account tab as the activity tag and
        // opens MainActivity.
        click(dialog().findViewById(R.id.tv_left_button));
        assertEquals(MainActivity.TAB_ACCOUNT, LocalInfoUtils.getInstance().getActivityTag());
        assertTrue(next(register) instanceof MainActivity);
        assertTrue(register.isFinishing());
    }

    @Test
    public void registerToastsRegisteredPhoneAndWrongCodeAndContinuesPastUnknownJobNumber() {
        // The register fragment is hosted directly instead of being reached from login, so only
        // the register screen is involved.
        Activity register = open(host(CommonFragmentActivity2.class, RegisterFragment.class));
        type(register.findViewById(R.id.et_phone_NO), "13800000001");
        click(register.findViewById(R.id.tv_get_code));
        // The SMS code request is already refused for a phone that is registered.
        waitToast("该手机号已注册");

        // H9999 is a job number the server does not know. It is expected to raise the job_no_tip
        // dialog once the code is accepted.
        String code = fillRegister(register, "13900000012", "H9999");
        // Same trick as the captcha, with six digits: 111111 if the real code is 000000, otherwise
        // 000000.
        type(register.findViewById(R.id.et_code), code.equals("000000") ? "111111" : "000000");
        click(register.findViewById(R.id.bt_register));
        waitToast(register.getString(R.string.verification_code_is_not_correct));

        type(register.findViewById(R.id.et_code), code);
        click(register.findViewById(R.id.bt_register));
        waitDialog(register.getString(R.string.job_no_tip));
        // The right button carries on without the job number.
        click(dialog().findViewById(R.id.tv_right_button));
        waitDialog(register.getString(R.string.register_success_prompt));
        // Here the right button of the success dialog opens authentication in
        // CommonFragmentActivity, unlike the left button in the previous test, which opens
        // MainActivity.
        click(dialog().findViewById(R.id.tv_right_button));
        Intent auth = shadowOf(register).getNextStartedActivity();
        assertEquals(CommonFragmentActivity.class.getName(), auth.getComponent().getClassName());
        assertEquals(AuthenticationFragment.class.getName(), auth.getStringExtra("fragment_name"));
        assertTrue(register.isFinishing());
    }

    /** Fills the register form with the SMS code the server sent; returns the code. */
    private String fillRegister(Activity register, String phone, String jobNO) {
        type(register.findViewById(R.id.et_phone_NO), phone);
        final TextView getCode = (TextView) register.findViewById(R.id.tv_get_code);
        click(getCode);
        // While the countdown runs, the button reads "稍后(" and is disabled. The code is read only
        // after the button has reacted to the request.
        waitFor("the countdown", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return getCode.getText().toString().startsWith("稍后(") && !getCode.isEnabled();
            }
        });
        String code = server.lastSmsCode(phone);
        type(register.findViewById(R.id.et_code), code);
        type(register.findViewById(R.id.et_pwd), "abc456");
        type(register.findViewById(R.id.et_confirm_pwd), "abc456");
        if (jobNO != null) {
            type(register.findViewById(R.id.et_job_NO), jobNO);
        }
        // Returned so that a caller can first type a different code and then this one.
        return code;
    }

    @Test
    public void forgottenPasswordIsResetInTwoStepsAndOnlyTheNewOneLogsIn() {
        CommonFragmentActivity2 login = openLogin();
        click(login.findViewById(R.id.tv_forget_pwd));
        Activity one = next(login);
        // No customer type has been chosen, and that is the refusal shown even though the phone is
        // empty too.
        click(one.findViewById(R.id.bt_next_step));
        assertEquals(one.getString(R.string.customer_type_empty), toast());

        click(one.findViewById(R.id.ll_type));
        click(popup().findViewById(R.id.ll_personal));
        String phone = "13800000002";
        type(one.findViewById(R.id.et_phone_NO), phone);
        click(one.findViewById(R.id.tv_get_code));
        // No countdown is checked here; the test waits until the server has recorded a code for
        // this phone.
        waitFor("the SMS code", () -> server.lastSmsCode(phone) != null);
        String code = server.lastSmsCode(phone);
        type(one.findViewById(R.id.et_code), code.equals("000000") ? "111111" : "000000");
        click(one.findViewById(R.id.bt_next_step));
        waitToast(one.getString(R.string.verification_code_is_not_correct));
        type(one.findViewById(R.id.et_code), code);
        click(one.findViewById(R.id.bt_next_step));
        // Step two opens only after the correct code, and step one finishes.
        Activity two = waitNext(one);
        assertTrue(one.isFinishing());

        type(two.findViewById(R.id.et_pwd), "new789");
        type(two.findViewById(R.id.et_confirm_pwd), "new789");
        click(two.findViewById(R.id.bt_next_step));
        waitDialog("登录密码重置成功");
        click(dialog().findViewById(R.id.tv_confirm));
        // Confirming the reset opens the login fragment in its host.
        assertEquals(LoginFragment.class.getName(), next(two).getIntent().getStringExtra("fragment_name"));

        // The old password abc123 now gets the same pwd_error toast as any wrong password.
        submitLogin(phone, "abc123");
        waitToast(login.getString(R.string.pwd_error));
        assertTrue(loginAs(phone, "new789") != null);
    }

    @Test
    public void expiredSessionSendsTheAskingScreenBackToLogin() {
        // The stored cookie is one that the server rejects as an expired session, so the first
        // request from the messages screen gets that reply.
        LocalInfoUtils.getInstance().putCookie("JSESSIONID=expired; Path=/");
        Activity messages = open(host(CommonFragmentActivity.class, MessageFragment.class));
        Activity login = waitNext(messages);
        assertEquals(LoginFragment.class.getName(), login.getIntent().getStringExtra("fragment_name"));
        // The screen that made the request is finished, not left under login.
        assertTrue(messages.isFinishing());
    }

    @Test
    public void logoutEndsTheSessionAndShowsLogin() {
        MainActivity main = loginAs("13800000001", "abc123");
        // Tab index 2 holds the logout button. Idling the main looper lets the tab switch complete
        // before the button is looked up.
        click(((TabHost) main.findViewById(R.id.tabHost)).getTabWidget().getChildTabViewAt(2));
        ShadowLooper.idleMainLooper();
        click(main.findViewById(R.id.bt_loginout));
        Activity login = waitNext(main);
        assertEquals(LoginFragment.class.getName(), login.getIntent().getStringExtra("fragment_name"));
        assertTrue(main.isFinishing());
    }

    /**
     * The fragment is chosen by its class name in fragment_name, the same extra the tests read on
     * started screens. The title is left empty.
     */
    private static Intent host(Class<?> activity, Class<?> fragment) {
        return new Intent(RuntimeEnvironment.getApplication(), activity)
                .putExtra("fragment_name", fragment.getName()).putExtra("title_name", "");
    }

    /** Waits until the image shows a drawable other than the given one; returns it. */
    private static Drawable waitImage(final ImageView image, final Drawable old) {
        waitFor("a captcha image", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The drawables are compared by identity, so any new drawable object counts as a
                // new image.
                return image.getDrawable() != null && image.getDrawable() != old;
            }
        });
        return image.getDrawable();
    }
}
