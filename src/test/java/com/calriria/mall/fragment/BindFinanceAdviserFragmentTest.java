/*
 * Robolectric tests for assigning a finance adviser from the settings tab. openBind logs in and,
 * if an adviser is already bound, lifts it through the settings dialog so the appoint button
 * appears. It then opens the bind screen and waits for the adviser list. bind types a job number
 * and confirms in the dialog that repeats it. One test binds a typed number and checks that the
 * main screen restarts and shows the new adviser. The other checks each refusal toast and binding
 * from a row of the listed advisers.
 */
package com.calriria.mall.fragment;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.calriria.mall.MallRobolectricBase;
import com.calriria.mall.R;
import com.calriria.mall.activity.CommonFragmentActivity;
import com.calriria.mall.activity.MainActivity;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BindFinanceAdviserFragmentTest extends MallRobolectricBase {

    /** 立即指定 on the settings tab of a user without an adviser; waits for the adviser list reply. */
    private Activity openBind(String phone) {
        MainActivity main = loginAs(phone, "abc123");
        View set = SetFragmentTest.openSettings(main);
        // The appoint button is shown only when no adviser is bound, so an existing binding is
        // lifted first; either account state then leads to the same bind screen.
        if (!set.findViewById(R.id.bt_immediately_appointed).isShown()) {
            click(set.findViewById(R.id.bt_lift_set));
            click(dialog().findViewById(R.id.tv_right_button));
            waitToast("解除成功");
        }
        click(set.findViewById(R.id.bt_immediately_appointed));
        final Activity bind = next(main);
        // The adviser list request shows a dialog, and waiting until it closes means the list
        // adapter is filled before callers read it.
        waitFor("the adviser list", () -> !dialog().isShowing());
        return bind;
    }

    /** Types a job number, taps 确定指定 and 确认 in the dialog that names it. */
    private static void bind(Activity bind, String typed, String shown) {
        type(bind.findViewById(R.id.et_job_NO), typed);
        click(bind.findViewById(R.id.bt_bind));
        // The confirm dialog puts H before the number, so typing 1002 waits for a dialog
        // containing 工号H1002.
        waitDialog("工号H" + shown);
        // The left button confirms here, while in the list test the right button cancels.
        click(dialog().findViewById(R.id.tv_left_button));
    }

    @Test
    public void typedJobNumberBindsAndReturnsToMain() {
        Activity bind = openBind("13800000002");
        bind(bind, "1002", "1002");
        waitDialog("专属理财师指定成功");
        click(dialog().findViewById(R.id.tv_confirm));
        // After the success dialog the screen starts MainActivity and finishes itself, rather than
        // only closing.
        Intent back = shadowOf(bind).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        assertTrue(bind.isFinishing());

        // Reopening settings from the restarted main screen checks that the adviser's name and
        // number, written 工号 H1002 with a space, reach the settings tab.
        View set = SetFragmentTest.openSettings(startTab((MainActivity) open(back)));
        assertTrue(texts(set).containsAll(Arrays.asList("刘强", "工号 H1002")));
    }

    @Test
    public void listedAdviserBindsAndRefusalsGiveTheirToasts() {
        Activity bind = openBind("13800000001");
        ListView list = (ListView) bind.findViewById(R.id.lv_service_finance_adviser);
        assertTrue(bind.findViewById(R.id.tv_service_adviser).isShown());
        // This user gets the service adviser header and a list of exactly two advisers.
        assertEquals(2, list.getAdapter().getCount());

        // An empty number is refused with a toast before any confirm dialog appears.
        click(bind.findViewById(R.id.bt_bind));
        waitToast("请输入理财顾问工号！");
        // 9999, 1003 and 1004 each pass the confirm dialog and are then refused with a distinct
        // toast for not found, resigned and locked.
        bind(bind, "9999", "9999");
        waitToast("此理财师不存在");
        bind(bind, "1003", "1003");
        waitToast("此理财师已离职");
        bind(bind, "1004", "1004");
        waitToast("此理财师被锁定");

        // Row 1 is built straight from the adapter, so its bind button can be clicked without
        // waiting for list layout.
        View row = list.getAdapter().getView(1, null, list);
        assertTrue(texts(row).contains("工号：H1002"));
        click(row.findViewById(R.id.bt_bind));
        waitDialog("工号H1002");
        // The right button cancels and closes the dialog, and the second tap on the same row then
        // binds through the left button.
        click(dialog().findViewById(R.id.tv_right_button));
        assertFalse(dialog().isShowing());
        click(row.findViewById(R.id.bt_bind));
        click(dialog().findViewById(R.id.tv_left_button));
        waitDialog("专属理财师指定成功");
    }
}
