/*
 * Tests the product detail screen, opened with a bundle of fund_code and bonus_type, against the
 * test server. The checks cover status, the amount checks and steppers, what booking asks first,
 * and booking and cancelling. Started activities are taken from the caller's shadow and driven by
 * ActivityController. This lets a test pause a page and resume it later to make it reload. detail
 * waits until the model and rate rows are present. status folds the footer's three possible states
 * into one string.
 */
package com.calriria.mall.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.calriria.mall.MallRobolectricBase;
import com.calriria.mall.R;
import com.calriria.mall.activity.CommonFragmentActivity;
import com.calriria.mall.activity.CommonH5Activity;
import com.calriria.mall.activity.CommonH5ActivityTest;
import com.calriria.mall.activity.MainActivity;
import com.calriria.mall.app.MallApplication;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Loads shadow records what the web view loads, so the questionnaire test can read the
 * JavaScript run when a page finishes.
 */
@Config(shadows = CommonH5ActivityTest.Loads.class)
public class ProductDetailFragmentTest extends MallRobolectricBase {
    /**
     * Set by each test's login and used by open as the calling activity.
     */
    private MainActivity main;

    private static ActivityController<CommonFragmentActivity> start(Intent intent) {
        // setup takes the new activity through create, start and resume, so its fragment is
        // attached on return.
        return Robolectric.buildActivity(CommonFragmentActivity.class, intent).setup();
    }

    /** The detail page of a product, opened as the lists open it. */
    private static ProductDetailFragment detail(ActivityController<CommonFragmentActivity> c) {
        final ProductDetailFragment d = (ProductDetailFragment) c.get().getBaseFragment();
        // The assertions read both the product model and the rate layout, so the page counts as
        // ready only once the model is set and the layout has at least one row.
        waitFor("the detail", () -> d.productModel != null && d.mLilvTypeLayout.getChildCount() > 0);
        return d;
    }

    private ActivityController<CommonFragmentActivity> open(String code, String bonus) {
        Bundle b = new Bundle();
        b.putString("fund_code", code);
        b.putString("bonus_type", bonus);
        // Opens the page the way the product lists do, with the codes in a bundle and a title.
        CommonFragmentActivity.switchFragment(main, ProductDetailFragment.class.getName(), b, "产品详情");
        return start(shadowOf(main).getNextStartedActivity());
    }

    private static String status(ProductDetailFragment d) {
        // Bookable and booked each have their own layout; when neither is visible the status text
        // is returned, such as 已满额 or 待发行.
        return d.mKeyuyueLayout.getVisibility() == View.VISIBLE ? "bookable"
                : d.mYiyuyueLayout.getVisibility() == View.VISIBLE ? "booked" : d.mProductStatusTv.getText().toString();
    }

    @Test
    public void rowOpensTheDetailWithTiersOrNetValuesAndItsStatus() {
        main = loginAs("13800000001", "abc123");
        waitFor("the product list", () -> {
            ProductFragmentOld p = (ProductFragmentOld) main.getSupportFragmentManager().findFragmentByTag(MainActivity.TAB_PRODUCT);
            ListView list = ProductListViewFragmentTest.list(p, 0);
            // performItemClick returns true only once a click listener handles the row, so the
            // wait also covers the listener being attached.
            return list.getAdapter() != null && list.getAdapter().getCount() > 0 && list.performItemClick(null, 0, 0);
        });
        ProductDetailFragment d = detail(start(shadowOf(main).getNextStartedActivity()));
        assertEquals("P1001", d.mChanpindaimaTv.getText().toString());
        assertEquals("现金管理稳盈1号", d.mTitleNameTv.getText().toString());
        // A fixed-income product shows rate tiers with their amount bands, while the floating
        // P1002 below shows net values instead.
        assertTrue(texts(d.mLilvTypeLayout).toString(), texts(d.mLilvTypeLayout).containsAll(Arrays.asList("5.2%", "100万(含)~300万", "5.8%", "1000万(含)以上")));
        assertEquals("booked", status(d));

        d = detail(open("P1002", "浮收"));
        assertTrue(texts(d.mLilvTypeLayout).toString(), texts(d.mLilvTypeLayout).containsAll(Arrays.asList("1.0235元", "1.1520元")));
        assertEquals("bookable", status(d));
        assertEquals("已满额", status(detail(open("P1003", "类固收"))));
        assertEquals("待发行", status(detail(open("P1004", "类固收"))));
    }

    @Test
    public void amountChecksAndSteppersKeepToTheMinimumStepAndScale() {
        main = loginAs("13800000001", "abc123");
        ProductDetailFragment d = detail(open("P2001", "类固收"));
        // Each pair is a typed amount in 万 and its expected toast: the minimum is 100, the step is
        // 10 and the cap is the product scale, and 0120 gets the minimum message.
        String[][] refused = {{"", d.getString(R.string.yuyue_jine_is_empty)}, {"50", "起投金额为100万"},
                {"105", "投资金额需为10万整数倍"}, {"20000", "预约金额不能超过产品规模"}, {"0120", "起投金额为100万"}};
        for (String[] r : refused) {
            type(d.mMoneyEt, r[0]);
            click(d.mBookingBtn);
            assertTrue(r[0], toast().contains(r[1]));
            // A refused amount never starts the confirm page.
            assertEquals(null, shadowOf(d.getActivity()).getNextStartedActivity());
        }
        // The last refusal leaves the field at the minimum, so 0120 is refused and the field then
        // reads 100.
        assertEquals("100", d.mMoneyEt.getText().toString());
        // One step adds 10, giving 100 to 110; two steps down give 100, and the second is held
        // there with the minimum toast.
        click(d.mJiaIv);
        assertEquals("110", d.mMoneyEt.getText().toString());
        click(d.mJianIv);
        click(d.mJianIv);
        assertEquals("100", d.mMoneyEt.getText().toString());
        assertTrue(toast().contains("起投金额为100万"));
        // 9995 plus one step would pass the cap, so the field stops at 10000 and shows the scale
        // toast.
        type(d.mMoneyEt, "9995");
        click(d.mJiaIv);
        assertEquals("10000", d.mMoneyEt.getText().toString());
        assertTrue(toast().contains("预约金额不能超过产品规模"));
    }

    @Test
    public void bookingOffersAuthenticationOrReevaluationFirst() {
        // This user is not authenticated, so booking first offers authentication, and its right
        // button opens AuthenticationFragment.
        main = loginAs("13800000002", "abc123");
        ProductDetailFragment d = detail(open("P2001", "类固收"));
        type(d.mMoneyEt, "120");
        click(d.mBookingBtn);
        waitDialog(d.getString(R.string.lijirenzheng));
        click(dialog().findViewById(R.id.tv_right_button));
        Intent auth = shadowOf(d.getActivity()).getNextStartedActivity();
        assertEquals(AuthenticationFragment.class.getName(), auth.getStringExtra("fragment_name"));

        // The evaluated user booking P3001 is asked to re-evaluate, and the right button opens the
        // questionnaire page under the server's H5 address.
        main = loginAs("13800000001", "abc123");
        d = detail(open("P3001", "浮收"));
        type(d.mMoneyEt, "300");
        click(d.mBookingBtn);
        waitDialog(d.getString(R.string.chongxinceping));
        click(dialog().findViewById(R.id.tv_right_button));
        Intent h5 = shadowOf(d.getActivity()).getNextStartedActivity();
        assertEquals(CommonH5Activity.class.getName(), h5.getComponent().getClassName());
        assertEquals(server.h5Url() + "/webviews/questionnaire.html", h5.getStringExtra(CommonH5Activity.URL));
        // the user's data goes to the own page only, not to a page of another site
        WebView web = open(h5).findViewById(R.id.common_webview);
        // On the questionnaire page the ID number is handed over through getIdNo, while a page of
        // another site must receive neither the ID number nor the phone number.
        assertTrue(CommonH5ActivityTest.Loads.loadsWhenFinished(web, h5.getStringExtra(CommonH5Activity.URL))
                .contains("javascript:getIdNo('110101198503071234');"));
        String other = CommonH5ActivityTest.Loads.loadsWhenFinished(web, "https://elsewhere.invalid/page.html").toString();
        assertFalse(other, other.contains("110101198503071234") || other.contains("13800000001"));
    }

    @Test
    public void bookingListsTheAdvisersAndCreatesTheOrder() {
        main = loginAs("13800000001", "abc123");
        ActivityController<CommonFragmentActivity> page = open("P2001", "类固收");
        final ProductDetailFragment d = detail(page);
        type(d.mMoneyEt, "120");
        click(d.mBookingBtn);
        // The detail page is paused here so that resuming it later makes it reload, as when
        // returning from the confirm page.
        page.pause();
        ActivityController<CommonFragmentActivity> confirmPage = start(shadowOf(page.get()).getNextStartedActivity());
        final BookingConfirmFragment confirm = (BookingConfirmFragment) confirmPage.get().getBaseFragment();
        // The advisers come from their own request, so the test waits for a known name before
        // confirming.
        waitFor("the advisers", () -> texts(confirm.mFuwulicaishiLv).toString().contains("王芳"));
        assertEquals("120", confirm.mYuyuejineTv.getText().toString());
        click(confirm.mBookingConfirmTv);
        waitDialog("您已经预约产品");
        click(dialog().findViewById(R.id.tv_confirm));
        assertTrue(confirmPage.get().isFinishing());
        // Resuming reloads the detail, after which its status changes to booked.
        page.resume();
        waitFor("the booked status", () -> "booked".equals(status(d)));

        // confirm tapped before the adviser list has come: booked without an adviser
        ProductDetailFragment other = detail(open("P1002", "浮收"));
        type(other.mMoneyEt, "100");
        click(other.mBookingBtn);
        // a slow network: requests wait in the queue until the tap
        MallApplication.requestQueue.stop();
        BookingConfirmFragment early = (BookingConfirmFragment) start(shadowOf(other.getActivity()).getNextStartedActivity()).get().getBaseFragment();
        click(early.mBookingConfirmTv);
        MallApplication.requestQueue.start();
        waitDialog("您已经预约产品");
    }

    @Test
    public void cancellingReloadsTheDetailAndTheBookingList() {
        main = loginAs("13800000001", "abc123");
        CommonFragmentActivity.switchFragment(main, BookFlowFragment.class.getName(), "预约流水");
        // This user has two bookings in the booking flow list.
        ActivityController<CommonFragmentActivity> flowPage = start(shadowOf(main).getNextStartedActivity());
        final ListView bookings = (ListView) flowPage.get().findViewById(R.id.bookflow_listview);
        waitFor("the bookings", () -> bookings.getAdapter() != null && bookings.getAdapter().getCount() == 2);
        bookings.performItemClick(null, 0, 0);
        // Pausing the flow page lets its later resume refetch the bookings.
        flowPage.pause();
        ActivityController<CommonFragmentActivity> page = start(shadowOf(flowPage.get()).getNextStartedActivity());
        final ProductDetailFragment d = detail(page);
        assertEquals("P1001", d.productModel.fund_code);
        assertEquals("booked", status(d));
        click(d.mQuxiaoyuyueTv);
        waitDialog(d.getString(R.string.quxiaoyuyue_info));
        click(dialog().findViewById(R.id.tv_right_button));
        waitToast("预约取消成功");
        waitFor("the bookable status", () -> "bookable".equals(status(d)));
        // Finishing the page and then taking it to destroy stands in for leaving it. Resuming the
        // flow page then reloads a list that has shrunk from 2 to 1 after the cancel.
        page.get().finish();
        page.pause().stop().destroy();
        flowPage.resume();
        waitFor("the reloaded bookings", () -> bookings.getAdapter().getCount() == 1);
    }
}
