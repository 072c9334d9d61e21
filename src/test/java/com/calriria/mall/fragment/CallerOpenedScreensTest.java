/*
 * Tests screens that are opened only by a caller passing a fragment class name and a title to
 * CommonFragmentActivity.switchFragment. The bank card test logs in and waits for the card reply
 * before checking each field. The second test uses a bare Activity as the caller, with no login.
 * It checks that each of three screens shows both the title it was given and its layout's own
 * heading.
 */
package com.calriria.mall.fragment;

import android.app.Activity;

import com.calriria.mall.MallRobolectricBase;
import com.calriria.mall.R;
import com.calriria.mall.activity.CommonFragmentActivity;
import com.calriria.mall.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Screens nothing links to, opened as a caller would with CommonFragmentActivity.switchFragment. */
public class CallerOpenedScreensTest extends MallRobolectricBase {

    @Test
    public void bankCardShowsTheCardBoundAtRealNameAuthentication() {
        MainActivity main = loginAs("13800000001", "abc123");
        CommonFragmentActivity.switchFragment(main, BankCardFragment.class.getName(), "银行卡");
        final Activity card = next(main);
        // The card fields are filled by a request reply, and a non-empty bank name marks that the
        // reply has been applied.
        waitFor("the bank card", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(card, R.id.tv_bank_name).length() > 0;
            }
        });
        assertEquals("张伟", text(card, R.id.tv_name));
        assertEquals("中国工商银行", text(card, R.id.tv_bank_name));
        assertEquals("6222021234567890123", text(card, R.id.tv_card_no));
        assertEquals("13800000001", text(card, R.id.tv_phone_no));
        // The title handed to switchFragment appears among the texts of the content view.
        assertTrue(texts(card.findViewById(android.R.id.content)).contains("银行卡"));
    }

    @Test
    public void riskTestPhoneVerificationAndSearchHistoryOpenWithTheirLayouts() {
        // A plain Activity with no logged-in session serves as caller, so these screens open
        // without the main screen.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        String[][] screens = {{RiskTestFragment.class.getName(), "风险测评"},
                {PhoneVerificationFragment.class.getName(), "手机验证"},
                {ProductSearchHistoryFragment.class.getName(), "搜索历史"}};
        for (String[] s : screens) {
            // The title passed is the heading with 页 appended, e.g. 风险测评页, so the check can tell
            // the passed title apart from the layout's own 风险测评 and require both.
            CommonFragmentActivity.switchFragment(caller, s[0], s[1] + "页");
            List<String> shown = texts(next(caller).findViewById(android.R.id.content));
            assertTrue(s[0] + " shows " + shown, shown.contains(s[1] + "页") && shown.contains(s[1]));
        }
    }
}
