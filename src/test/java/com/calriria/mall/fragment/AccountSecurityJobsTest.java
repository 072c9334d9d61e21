/*
 * Tests the account security screen and the screens it opens against the backend replacement.
 * These cover the state overview, two-step real-name authentication with SMS codes read back from
 * the server, and the investor photo upload with its storage permission and picker. They also
 * cover mailbox verification, the contact address and phone, and the password change. The main and
 * secCtl fields carry the logged-in main screen and the security screen's controller between
 * helpers, so main must be set before securityFromSettings runs. Helpers chain screens: tap
 * returns what a click started, stepOne fills the first authentication step, smsTo fetches the
 * sent code, and pickAll feeds the picker's result back.
 */
package com.calriria.mall.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;

import com.calriria.mall.MallRobolectricBase;
import com.calriria.mall.R;
import com.calriria.mall.activity.CommonFragmentActivity;
import com.calriria.mall.activity.CommonH5Activity;
import com.calriria.mall.activity.MainActivity;
import com.calriria.mall.webview.WebViewActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import me.iwf.photopicker.PhotoPickerActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Account security (设置 → 账户安全) and the screens it opens. */
public class AccountSecurityJobsTest extends MallRobolectricBase {
    /**
     * Read by securityFromSettings to find the tab host and the intent the security row started.
     */
    private MainActivity main;
    /**
     * Kept so that a test can pause and resume the very security activity it is looking at, which
     * makes that screen reload.
     */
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
        // Taps the third tab view, index 2, and idles the main looper so that tab's content is in
        // place before its security row is clicked.
        click(((TabHost) main.findViewById(R.id.tabHost)).getTabWidget().getChildTabViewAt(2));
        ShadowLooper.idleMainLooper();
        click(main.findViewById(R.id.rl_account_security));
        // The security activity is built from the intent the row started, through a controller
        // rather than next, so the controller stays at hand for lifecycle calls.
        secCtl = Robolectric.buildActivity(CommonFragmentActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        final Activity sec = secCtl.get();
        waitFor("the overview", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both state texts being non-empty is taken as a sign that both queries have
                // answered.
                return text(sec, R.id.tv_id_state).length() > 0 && text(sec, R.id.tv_investors_state).length() > 0;
            }
        });
        return sec;
    }

    private static void waitText(final Activity a, final int id, final String expected) {
        waitFor(expected, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(a, id).equals(expected);
            }
        });
    }

    /**
     * Clicks the view and returns the activity that click started, so a test can walk from one
     * screen to the next in one call.
     */
    private static Activity tap(Activity a, int id) {
        click(a.findViewById(id));
        return next(a);
    }

    private static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /**
     * Counts v itself if it is of the type, plus every matching view anywhere below it. A layout
     * holding two ImageViews and no others gives 2, since the layout itself does not match.
     */
    private static int count(View v, Class<?> type) {
        int n = type.isInstance(v) ? 1 : 0;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                n += count(((ViewGroup) v).getChildAt(i), type);
            }
        }
        return n;
    }

    /**
     * Looks through the dialogs shown so far and returns the first whose window texts, joined by
     * spaces, contain the text, or null when none does. Tests use it where more than one dialog
     * may have been shown.
     */
    private static Dialog shownDialogWith(String text) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (String.join(" ", texts(d.getWindow().getDecorView())).contains(text)) {
                return d;
            }
        }
        return null;
    }

    @Test
    public void overviewShowsTheAccountState() {
        Activity sec = security("13800000001");
        // The masked phone keeps the first three and the last four digits, so 13800000001 becomes
        // 138****0001.
        assertEquals("138****0001", text(sec, R.id.tv_phone_no));
        assertEquals("已认证", text(sec, R.id.tv_id_state));
        assertEquals("已认定", text(sec, R.id.tv_investors_state));
        assertEquals(View.VISIBLE, sec.findViewById(R.id.rl_invetors_state).getVisibility());
        assertEquals("已认证", text(sec, R.id.tv_mailbox_state));
        assertEquals("平衡型", text(sec, R.id.tv_risk_test_result));
        assertBarUncovered(sec);
    }

    @Test
    public void rowsFollowCustomerTypeAndAuthState() {
        // A certification that failed counts as none.
        server.setCertification("13800000002", "3");
        Activity sec = security("13800000002");
        assertEquals("未认证", text(sec, R.id.tv_id_state));
        assertEquals("未认证", text(sec, R.id.tv_mailbox_state));
        assertEquals(View.GONE, sec.findViewById(R.id.rl_invetors_state).getVisibility());
        assertEquals(View.VISIBLE, sec.findViewById(R.id.rl_change_pwd).getVisibility());
        click(sec.findViewById(R.id.rl_risk_test));
        // The risk row opens the questionnaire page at once, so its intent is read with no wait.
        assertTrue(shadowOf(sec).getNextStartedActivity().getStringExtra("url").endsWith("/webviews/questionnaire.html"));
        // Before authentication the row opens the form.
        assertEquals(AuthenticationFragment.class.getName(), tap(sec, R.id.rl_authentication).getIntent().getStringExtra("fragment_name"));
    }

    @Test
    public void realNameAuthenticationStoresTheIdentity() {
        Activity sec = security("13800000002");
        // The form's phone field comes filled in with the logged-in number.
        Activity one = tap(sec, R.id.rl_authentication);
        assertEquals("13800000002", text(one, R.id.et_phone_no));
        Activity two = stepOne(one, "6222020000000000000");
        // The code typed is the one the server last sent to that number, so the submission passes
        // the SMS check.
        type(two.findViewById(R.id.et_SMS_NO), smsTo(two, R.id.tv_get_verification_code, "13800000002"));
        click(two.findViewById(R.id.bt_submit));
        waitDialog("实名认证成功");
        // Step one has already finished when the success dialog appears; step two finishes only
        // once the dialog is confirmed.
        assertTrue(one.isFinishing());
        click(dialog().findViewById(R.id.tv_confirm));
        assertTrue(two.isFinishing());
        // Back on the overview, the refresh flag reloads it.
        secCtl.pause().resume();
        waitText(sec, R.id.tv_id_state, "已认证");
        // Once authenticated, user 2 sees the investor row, still 未认定, and tapping it opens the
        // investor certification form.
        waitText(sec, R.id.tv_investors_state, "未认定");
        assertEquals(View.VISIBLE, sec.findViewById(R.id.rl_invetors_state).getVisibility());
        assertEquals(QualifiedInvestorsCertificationFragment.class.getName(),
                tap(sec, R.id.rl_invetors_state).getIntent().getStringExtra("fragment_name"));
    }

    @Test
    public void institutionSeesItsOwnRowsAndAgencyDocument() {
        Activity login = openLogin();
        click(login.findViewById(R.id.ll_type));
        // Choosing the organization type in the popup before logging in makes user 3 log in as an
        // institution.
        click(popup().findViewById(R.id.tv_organization));
        login(login, "13800000003", "abc123");
        main = startTab((MainActivity) waitNext(login));
        Activity sec = securityFromSettings();
        // For an institution the contact, password and investor rows are hidden, and the mailbox
        // row shows the address itself instead of a state.
        assertEquals(View.GONE, sec.findViewById(R.id.rl_contact_informatiomn).getVisibility());
        assertEquals(View.GONE, sec.findViewById(R.id.rl_change_pwd).getVisibility());
        assertEquals(View.GONE, sec.findViewById(R.id.rl_invetors_state).getVisibility());
        assertEquals("contact@example.com", text(sec, R.id.tv_mailbox_state));
        Activity result = tap(sec, R.id.rl_authentication);
        // The institution's authentication row opens a screen that shows a business licence as the
        // document, with its number unmasked.
        assertEquals("营业执照", text(result, R.id.tv_id_type));
        assertEquals("91110105MA01ABCD2X", text(result, R.id.tv_id_no));
    }

    /** Fills step 1 and goes on to step 2 (SMS code). */
    private static Activity stepOne(Activity one, String card) {
        // Position 0 of the document type list is 身份证. The card number is the only field callers
        // vary, so a caller can make the server accept or reject the submission.
        type(one.findViewById(R.id.et_name), "李雷");
        click(one.findViewById(R.id.tv_document_type));
        ((ListView) popup().findViewById(R.id.lv_document_type)).performItemClick(null, 0, 0);
        assertEquals("身份证", text(one, R.id.tv_document_type));
        type(one.findViewById(R.id.et_document_NO), "110101199001011234");
        type(one.findViewById(R.id.et_bank_card_NO), card);
        return tap(one, R.id.bt_next_step);
    }

    /**
     * Taps the send button, polls the server replacement until it holds a code for the phone, and
     * returns that code. It is an instance method because it reads the server field.
     */
    private String smsTo(Activity a, int button, final String phone) {
        click(a.findViewById(button));
        waitFor("the SMS code", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.lastSmsCode(phone) != null;
            }
        });
        return server.lastSmsCode(phone);
    }

    @Test
    public void authenticationChecksEachFieldAndTheServerAnswer() {
        main = loginAs("13800000002", "abc123");
        CommonFragmentActivity.switchFragment(main, AuthenticationFragment.class.getName(), "实名认证");
        Activity one = next(main);
        // The phone field is emptied so that its tip comes last in the loop below.
        type(one.findViewById(R.id.et_phone_no), "");
        // fields and tips pair up by index. Each round taps next, expects tip i, then fills field
        // i so the next round reaches the following check. A 0 marks the document type, which is
        // chosen from a popup instead of typed; round 1 picks position 2, 护照. Every typed field
        // gets 13800000002, since only emptiness is checked here, and the order follows the order
        // in which the form reports its checks.
        int[] fields = {R.id.et_name, 0, R.id.et_document_NO, R.id.et_bank_card_NO, R.id.et_phone_no};
        int[] tips = {R.string.name_empty, R.string.document_type_tip, R.string.ID_card_NO_empty_tips,
                R.string.bank_card_NO_empty_tips, R.string.phone_no_empty};
        for (int i = 0; i < fields.length; i++) {
            click(one.findViewById(R.id.bt_next_step));
            assertEquals(str(tips[i]), toast());
            if (fields[i] == 0) {
                click(one.findViewById(R.id.tv_document_type));
                ((ListView) popup().findViewById(R.id.lv_document_type)).performItemClick(null, 2, 2);
                assertEquals("护照", text(one, R.id.tv_document_type));
            } else {
                type(one.findViewById(fields[i]), "13800000002");
            }
        }
        // stepOne fills the form again, setting the document back to 身份证, and gives the card
        // number 123.
        Activity two = stepOne(one, "123");
        click(two.findViewById(R.id.bt_submit));
        // Submitting before any code is typed is caught on the device with a toast.
        assertEquals(str(R.string.verification_code_can_not_be_empty), toast());
        String code = smsTo(two, R.id.tv_get_verification_code, "13800000002");
        // The x prefix makes the code certainly wrong, so the server answers with its code error.
        type(two.findViewById(R.id.et_SMS_NO), "x" + code);
        click(two.findViewById(R.id.bt_submit));
        waitToast("短信验证码错误或已失效");
        type(two.findViewById(R.id.et_SMS_NO), code);
        click(two.findViewById(R.id.bt_submit));
        // With the right code, the server checks the card number next and rejects 123.
        waitToast("银行卡号有误");
    }

    /** Submits user 2's authentication as the register screen's "立即实名认证" opens it: no overview has posted a UserModel. */
    private Activity submitFromRegister() {
        main = loginAs("13800000002", "abc123");
        CommonFragmentActivity.switchFragment(main, AuthenticationFragment.class.getName(), "实名认证");
        Activity two = stepOne(next(main), "6228480000000000000");
        type(two.findViewById(R.id.et_SMS_NO), smsTo(two, R.id.tv_get_verification_code, "13800000002"));
        // The submit is performed directly, and each caller then advances the main looper in its
        // own way: one waits for the dialog, the other steps message by message.
        two.findViewById(R.id.bt_submit).performClick();
        return two;
    }

    @Test
    public void registerPathOffersTheRiskTest() {
        Activity two = submitFromRegister();
        waitDialog(str(R.string.fengxianceping_one_info));
        click(dialog().findViewById(R.id.tv_left_button));
        // Declining the risk test opens the main screen and finishes the form.
        assertEquals(MainActivity.class.getName(), shadowOf(two).getNextStartedActivity().getComponent().getClassName());
        assertTrue(two.isFinishing());
    }

    @Test
    public void riskTestOpensBeforeTheUserQueryAnswers() throws Exception {
        Activity two = submitFromRegister();
        // One main-looper message at a time: the tap comes as the dialog shows, before the reply of the user query it started.
        String offer = str(R.string.fengxianceping_one_info);
        // Until the offer dialog appears or 15 s pass, the loop runs one queued main-looper task
        // at a time. It sleeps 5 ms whenever the queue is empty so that background replies can
        // post theirs. Stopping at the task that shows the dialog leaves later tasks, such as the
        // user query's reply, unrun when the button is tapped. If time runs out, shownDialogWith
        // returns null and the click below fails.
        for (long end = System.currentTimeMillis() + 15000; shownDialogWith(offer) == null && System.currentTimeMillis() < end; ) {
            if (shadowOf(mainLooper()).isIdle()) {
                Thread.sleep(5);
            } else {
                shadowOf(mainLooper()).runOneTask();
            }
        }
        click(shownDialogWith(offer).findViewById(R.id.tv_right_button));
        Intent h5 = shadowOf(two).getNextStartedActivity();
        assertEquals(CommonH5Activity.class.getName(), h5.getComponent().getClassName());
        assertTrue(h5.getStringExtra("url").endsWith("/webviews/questionnaire.html"));
        // Accepting opens the questionnaire in the H5 screen and finishes the form, even though
        // the user query is still unanswered.
        assertTrue(two.isFinishing());
    }

    @Test
    public void resultShowsTheMaskedIdentity() {
        Activity result = tap(security("13800000001"), R.id.rl_authentication);
        assertEquals("张伟", text(result, R.id.tv_name));
        assertEquals("身份证", text(result, R.id.tv_id_type));
        // The ID number shows only its first four and last four digits, with ten stars between
        // them.
        assertEquals("1101**********1234", text(result, R.id.tv_id_no));
    }

    /** Investor upload screen of user 2, opened as the investor row opens it. */
    private Activity uploadScreen() {
        main = loginAs("13800000002", "abc123");
        CommonFragmentActivity.switchFragment(main, QualifiedInvestorsCertificationFragment.class.getName(), "合格投资人认定");
        final Activity q = next(main);
        waitFor("the upload state", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The add-file row shows once the form's upload state has been loaded, which marks
                // the screen as ready for photos.
                return q.findViewById(R.id.ll_add_file).getVisibility() == View.VISIBLE;
            }
        });
        return q;
    }

    private static File photo(String name) throws Exception {
        // The files go in the public Pictures directory, which is created if missing, and hold
        // only a short text, not image data. The File is returned so that a test can delete it
        // later.
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        File f = new File(dir, name);
        FileOutputStream out = new FileOutputStream(f);
        out.write(("photo " + name).getBytes("UTF-8"));
        out.close();
        return f;
    }

    /**
     * A depth-first search in child order: it returns v itself when v matches, otherwise the first
     * match among its descendants, or null.
     */
    private static <T extends View> T first(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = first(((ViewGroup) v).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Answers the storage permission request the add button made. */
    private static void answerPermission(Activity q, boolean grant) {
        // The last permission request must have asked for read access to external storage first.
        // On a grant the permission is also given to the application, so later checks see it. The
        // result then reaches the activity with a single result code, and the looper is idled so
        // the screen's answer runs.
        ShadowActivity.PermissionsRequest req = shadowOf(q).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, req.requestedPermissions[0]);
        if (grant) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        q.onRequestPermissionsResult(req.requestCode, req.requestedPermissions,
                new int[]{grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        ShadowLooper.idleMainLooper();
    }

    /** The picker the screen started for its result, past the permission requests; null if none. */
    private static ShadowActivity.IntentForResult pickerRequest(Activity q) {
        // Each call takes the next started-for-result intent off the queue, so permission requests
        // and other starts ahead of the picker are skipped and used up. null means none of the
        // remaining starts was the picker.
        for (ShadowActivity.IntentForResult r; (r = shadowOf(q).getNextStartedActivityForResult()) != null; ) {
            if (r.intent.getComponent() != null && r.intent.getComponent().getClassName().equals(PhotoPickerActivity.class.getName())) {
                return r;
            }
        }
        return null;
    }

    /** Ticks every listed photo in the picker and hands its result back to the upload screen. */
    private static void pickAll(Activity q) {
        ShadowActivity.IntentForResult pick = pickerRequest(q);
        // The picker is opened from the requested intent, and every row of its first list is
        // ticked. Its first button then finishes it, and its result intent is handed back under
        // the request code with RESULT_OK.
        Activity picker = open(pick.intent);
        ListView list = first(picker.findViewById(android.R.id.content), ListView.class);
        for (int i = 0; i < list.getCount(); i++) {
            list.performItemClick(null, i, i);
        }
        click(first(picker.findViewById(android.R.id.content), android.widget.Button.class));
        assertTrue(picker.isFinishing());
        shadowOf(q).callOnActivityResult(pick.requestCode, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
    }

    // the thumbnails decoded as the start draws them
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void investorUploadSendsEveryChosenPhoto() throws Exception {
        photo("a.png");
        photo("b.jpg");
        Activity q = uploadScreen();
        click(q.findViewById(R.id.iv_add_file));
        answerPermission(q, true);
        pickAll(q);
        // Two photos were ticked, so two thumbnails sit in the add layout and the upload row
        // shows.
        assertEquals(2, count(q.findViewById(R.id.addPicLayout), ImageView.class));
        assertEquals(View.VISIBLE, q.findViewById(R.id.ll_upload_file).getVisibility());
        click(q.findViewById(R.id.bt_upload));
        waitDialog("上传成功");
        click(dialog().findViewById(R.id.tv_confirm));
        assertTrue(q.isFinishing());
    }

    @Test
    public void uploadNeedsPhotosPermissionAndEveryReply() throws Exception {
        photo("a.png");
        // The second photo is kept as a File so that it can be deleted after being picked.
        File gone = photo("b.png");
        Activity q = uploadScreen();
        click(q.findViewById(R.id.tv_standard_tips));
        // The two tips open help pages: the standard tip opens the checkout page, and the model
        // tip opens the promise page in WebViewActivity.
        assertTrue(shadowOf(q).getNextStartedActivity().getStringExtra("url").endsWith("/webviews/checkout.html"));
        click(q.findViewById(R.id.tv_model_tips));
        Intent help = shadowOf(q).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), help.getComponent().getClassName());
        assertTrue(help.getStringExtra("url").endsWith("/webviews/promise.html"));
        click(q.findViewById(R.id.bt_upload));
        // Uploading with no photo picked is refused with a toast.
        assertEquals("请您选择图片上传", toast());
        click(q.findViewById(R.id.iv_add_file));
        answerPermission(q, false);
        assertEquals("权限被拒绝", toast());
        // After a denial, no picker has been started.
        assertEquals(null, pickerRequest(q));
        // Denied once, Android offers a rationale: the add button asks again, it opens no picker.
        ShadowActivity.PermissionsRequest denied = shadowOf(q).getLastRequestedPermission();
        // With the rationale flag set, the next tap makes a fresh permission request, shown by a
        // request object other than the denied one, and still starts no picker.
        shadowOf(q.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE, true);
        click(q.findViewById(R.id.iv_add_file));
        assertNotSame(denied, shadowOf(q).getLastRequestedPermission());
        assertEquals(null, pickerRequest(q));
        answerPermission(q, true);
        pickAll(q);
        // One photo is gone before the upload: its request fails, so no success may be shown.
        assertTrue(gone.delete());
        click(q.findViewById(R.id.bt_upload));
        final QualifiedInvestorsCertificationFragment f = (QualifiedInvestorsCertificationFragment)
                ((CommonFragmentActivity) q).getSupportFragmentManager().findFragmentByTag("fragment_flag");
        // The wait needs both the failure dialog and at least one counted upload, the photo that
        // still exists. So both replies have arrived before the check that no success dialog was
        // shown.
        waitFor("both replies", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shownDialogWith("上传失败") != null && f.uploadedCount > 0;
            }
        });
        assertEquals(null, shownDialogWith("上传成功"));
        // "重新上传" opens the screen anew.
        click(shownDialogWith("上传失败").findViewById(R.id.tv_confirm));
        assertTrue(q.isFinishing());
        assertEquals(QualifiedInvestorsCertificationFragment.class.getName(),
                shadowOf(q).getNextStartedActivity().getStringExtra("fragment_name"));
    }

    @Test
    public void mailboxVerificationSendsTheMail() {
        Activity sec = security("13800000002");
        Activity mail = tap(sec, R.id.rl_mailbox_verification);
        type(mail.findViewById(R.id.et_email), "lilei@example.com");
        click(mail.findViewById(R.id.bt_confirm));
        waitDialog(str(R.string.email_has_sent));
        click(dialog().findViewById(R.id.tv_confirm));
        assertTrue(mail.isFinishing());
        // Pulling the overview down reloads it.
        drag(sec.findViewById(R.id.book_flow_refresh_view), 30);
        waitText(sec, R.id.tv_mailbox_state, "已认证");
    }

    @Test
    public void mailboxNeedsAWellFormedAddress() {
        Activity mail = tap(security("13800000001"), R.id.rl_mailbox_verification);
        // User 1's stored address is shown, yet confirming with the input empty still draws the
        // empty tip.
        waitText(mail, R.id.tv_email, "zhangwei@example.com");
        click(mail.findViewById(R.id.bt_confirm));
        assertEquals(str(R.string.email_empty_tips), toast());
        // An address with nothing after the @ draws the format tip.
        type(mail.findViewById(R.id.et_email), "zhangwei@");
        click(mail.findViewById(R.id.bt_confirm));
        assertEquals(str(R.string.the_mailbox_format_is_incorrect), toast());
    }

    @Test
    public void contactAddressIsAddedKeptAndChanged() {
        Activity sec = security("13800000002");
        Activity ci = tap(sec, R.id.rl_contact_informatiomn);
        waitText(ci, R.id.et_edit_phone, "138****0002");
        // Adding switches the row to edit mode, with its button reading 完成. An empty address is
        // refused, and a saved one turns the button to 变更 and locks the field.
        click(ci.findViewById(R.id.ll_add_address));
        assertEquals("完成", text(ci, R.id.bt_edit_address));
        click(ci.findViewById(R.id.bt_edit_address));
        assertEquals("地址输入不能为空", toast());
        type(ci.findViewById(R.id.et_edit_address), "上海市徐汇区漕溪北路1号");
        click(ci.findViewById(R.id.bt_edit_address));
        waitToast(str(R.string.address_added_success));
        assertEquals("变更", text(ci, R.id.bt_edit_address));
        assertFalse(ci.findViewById(R.id.et_edit_address).isEnabled());
        // Reopening the screen shows the stored address, still locked, and the 变更 button unlocks
        // it for a change.
        Activity again = tap(sec, R.id.rl_contact_informatiomn);
        waitText(again, R.id.et_edit_address, "上海市徐汇区漕溪北路1号");
        assertFalse(again.findViewById(R.id.et_edit_address).isEnabled());
        click(again.findViewById(R.id.bt_edit_address));
        type(again.findViewById(R.id.et_edit_address), "上海市静安区南京西路2号");
        click(again.findViewById(R.id.bt_edit_address));
        waitToast(str(R.string.address_change_success));
    }

    @Test
    public void contactPhoneIsChangedWithTheSmsCode() {
        Activity ci = tap(security("13800000002"), R.id.rl_contact_informatiomn);
        Activity cp = tap(ci, R.id.bt_edit_phone);
        click(cp.findViewById(R.id.tv_get_SMS_NO));
        assertEquals(str(R.string.phone_no_empty), toast());
        // Ten digits draw the wrong-number tip; the eleven-digit number is then accepted and sent
        // a code.
        type(cp.findViewById(R.id.et_phone_no), "1390000009");
        click(cp.findViewById(R.id.tv_get_SMS_NO));
        assertEquals(str(R.string.please_input_the_right_phone_no), toast());
        type(cp.findViewById(R.id.et_phone_no), "13900000099");
        String code = smsTo(cp, R.id.tv_get_SMS_NO, "13900000099");
        click(cp.findViewById(R.id.bt_confirm));
        assertEquals(str(R.string.verification_code_can_not_be_empty), toast());
        type(cp.findViewById(R.id.et_sms_no), "x" + code);
        click(cp.findViewById(R.id.bt_confirm));
        waitToast(str(R.string.verification_code_is_not_correct));
        type(cp.findViewById(R.id.et_sms_no), code);
        click(cp.findViewById(R.id.bt_confirm));
        waitDialog("联系手机号更换成功");
        click(dialog().findViewById(R.id.tv_confirm));
        assertTrue(cp.isFinishing());
        // Once the change is confirmed, the form finishes and the next activity it started is the
        // security screen, which shows the new number masked.
        Activity sec = next(cp);
        waitText(sec, R.id.tv_phone_no, "139****0099");
    }

    /**
     * Types the original, new and repeated passwords, then taps confirm; each call overwrites all
     * three fields.
     */
    private static void changePwd(Activity pw, String old, String pwd, String again) {
        type(pw.findViewById(R.id.et_orignal_pwd), old);
        type(pw.findViewById(R.id.et_new_pwd), pwd);
        type(pw.findViewById(R.id.et_confirm_new_pwd), again);
        click(pw.findViewById(R.id.bt_confirm));
    }

    @Test
    public void loginPasswordChangeLeadsToLogin() {
        Activity pw = tap(security("13800000002"), R.id.rl_change_pwd);
        // After the change, the old password no longer logs in and the new one does.
        changePwd(pw, "abc123", "xyz789", "xyz789");
        waitDialog("密码修改成功");
        click(dialog().findViewById(R.id.tv_confirm));
        Activity login = next(pw);
        assertEquals(LoginFragment.class.getName(), login.getIntent().getStringExtra("fragment_name"));
        login(login, "13800000002", "abc123");
        waitToast(str(R.string.pwd_error));
        login(login, "13800000002", "xyz789");
        assertTrue(waitNext(login) instanceof MainActivity);
    }

    @Test
    public void passwordChangeFollowsTheRules() {
        Activity pw = tap(security("13800000002"), R.id.rl_change_pwd);
        // Checks run in this order: an empty new password, two entries that differ, one of letters
        // only against the rule, and one that holds a space.
        changePwd(pw, "abc123", "", "");
        assertEquals(str(R.string.pwd_empty), toast());
        changePwd(pw, "abc123", "xyz789", "xyz788");
        assertEquals(str(R.string.twice_pwd_inconsistent), toast());
        changePwd(pw, "abc123", "abcdef", "abcdef");
        assertEquals(str(R.string.pwd_rule), toast());
        changePwd(pw, "abc123", "abc 123", "abc 123");
        assertEquals(str(R.string.pwd_can_not_contains_space), toast());
        // Four wrong original passwords each draw the same toast. Resetting the shadow toasts
        // between rounds makes each wait see a new toast rather than the previous one. The fifth
        // wrong try draws the over-five-tries message.
        for (int i = 1; i <= 4; i++) {
            changePwd(pw, "wrong" + i, "xyz789", "xyz789");
            waitToast(str(R.string.the_original_login_password_entered_is_incorrect));
            ShadowToast.reset();
        }
        changePwd(pw, "wrong5", "xyz789", "xyz789");
        waitToast("密码输入错误超过5次");
    }
}
