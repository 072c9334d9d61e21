/*
 * Checks how the main screen's tab host and action bar react to the user who is logged in. Each
 * test logs in through the base class and then polls with waitFor, because the start tab and the
 * member level are set only when replies arrive. waitTab wraps that poll around the current tab
 * tag. An evaluated user starts on products and reaches the messages screen from the account tab's
 * right bar text. An unevaluated user starts on account and is offered the risk questionnaire each
 * time the product tab is tapped.
 */
package com.calriria.mall.activity;

import android.content.Intent;
import android.view.View;

import com.calriria.mall.MallRobolectricBase;
import com.calriria.mall.R;
import com.calriria.mall.fragment.MessageFragment;
import com.calriria.mall.utils.LocalInfoUtils;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends MallRobolectricBase {

    /**
     * Polls until the tab host's current tag equals the given tag, so a test moves on only after
     * an asynchronous tab switch.
     */
    static void waitTab(final MainActivity main, final String tab) {
        waitFor("tab " + tab, () -> tab.equals(main.tabHost.getCurrentTabTag()));
    }

    @Test
    public void evaluatedUserStartsOnProductsAndEachTabSetsTheBar() {
        final MainActivity main = loginAs("13800000001", "abc123");
        waitTab(main, MainActivity.TAB_PRODUCT);
        assertEquals(View.INVISIBLE, main.leftTv.getVisibility());
        assertEquals("true", LocalInfoUtils.getInstance().getUserIsRiskEvaluation());
        waitFor("the member level", () -> "黄金会员".equals(LocalInfoUtils.getInstance().getUserLevel()));

        click(main.tabSet);
        waitTab(main, MainActivity.TAB_SET);
        assertEquals(View.GONE, main.leftTv.getVisibility());
        assertEquals(View.GONE, main.rightTv.getVisibility());

        click(main.tabAccount);
        waitTab(main, MainActivity.TAB_ACCOUNT);
        assertEquals("黄金会员", main.leftTv.getText().toString());
        click(main.rightTv);
        Intent messages = shadowOf(main).getNextStartedActivity();
        assertEquals(MessageFragment.class.getName(), messages.getStringExtra("fragment_name"));
        assertEquals(main.getString(R.string.wodexiaoxi), messages.getStringExtra("title_name"));
    }

    @Test
    public void unevaluatedUserStartsOnAccountAndProductsAskForTheEvaluation() {
        final MainActivity main = loginAs("13800000002", "abc123");
        // A visible left bar text shows that the user info reply has been handled. The extra pass
        // then gives any later tab switch time to happen before the start tab is asserted.
        waitFor("the user info", () -> main.leftTv.getVisibility() == View.VISIBLE);
        pass(300);
        assertEquals(MainActivity.TAB_ACCOUNT, main.tabHost.getCurrentTabTag());

        click(main.tabProduct);
        waitDialog(main.getString(R.string.lijiceping));
        // The left button closes the dialog and the tab stays on account, so the product tab is
        // never entered.
        click(dialog().findViewById(R.id.tv_left_button));
        assertFalse(dialog().isShowing());
        assertEquals(MainActivity.TAB_ACCOUNT, main.tabHost.getCurrentTabTag());

        click(main.tabProduct);
        waitDialog(main.getString(R.string.lijiceping));
        click(dialog().findViewById(R.id.tv_right_button));
        Intent h5 = shadowOf(main).getNextStartedActivity();
        assertEquals(CommonH5Activity.class.getName(), h5.getComponent().getClassName());
        assertEquals(server.h5Url() + "/webviews/questionnaire.html", h5.getStringExtra(CommonH5Activity.URL));
        assertTrue(h5.getBooleanExtra(CommonH5Activity.RISK_LEVEL_TYPE, false));
    }
}
