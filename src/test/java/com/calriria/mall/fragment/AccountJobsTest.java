/*
 * Runs the account tab's jobs for three users whose data the backend replacement serves: total
 * assets and holdings, booking from a holding's detail, messages, the booking and transaction
 * flows, and points. account logs in, selects the account tab and waits for the total. rows
 * advances the main looper while it waits for a list's rows to be both in the adapter and drawn.
 * screen gathers every text under an activity's content view. Each screen is reached from the one
 * before through next or waitNext, and server.confirmOrder changes backend data just before a pull
 * that should show it.
 */
package com.calriria.mall.fragment;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.calriria.mall.MallRobolectricBase;
import com.calriria.mall.R;
import com.calriria.mall.activity.CommonFragmentActivity;
import com.calriria.mall.activity.CommonFragmentActivity2;
import com.calriria.mall.activity.CommonH5Activity;
import com.calriria.mall.activity.MainActivity;
import com.calriria.mall.utils.LocalInfoUtils;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The account tab's jobs as a logged-in user runs them against the backend replacement,
 * on a tall screen so that every row of a list is shown.
 */
@Config(qualifiers = "h1600dp")
public class AccountJobsTest extends MallRobolectricBase {

    /**
     * User A holds two products and has three messages. User B is unevaluated and holds nothing.
     * User C logs in through the organization type, holds nothing and has one message.
     */
    private static final String USER_A = "13800000001", USER_B = "13800000002", USER_C = "13800000003";

    /** Logs in and waits for the account tab (the start tab) to show its total assets. */
    private MainActivity account(String phone, String total) {
        final MainActivity main = loginAs(phone, "abc123");
        // the user-info reply picks the start tab; the account tab is chosen after it
        ((TabHost) main.findViewById(R.id.tabHost)).setCurrentTabByTag(MainActivity.TAB_ACCOUNT);
        waitFor("total assets " + total, () -> text(main, R.id.my_account_zongzichan_tv).equals(total));
        return main;
    }

    private static List<String> screen(Activity a) {
        // Texts come from the whole content view, so a row counts only once it is part of the
        // drawn hierarchy.
        return texts(a.findViewById(android.R.id.content));
    }

    /** Waits until the list shows the given number of rows. */
    private static ListView rows(final Activity a, int id, final int count) {
        final ListView list = (ListView) a.findViewById(id);
        waitFor(count + " rows", () -> {
            // Each poll moves the looper clock on by 20 ms so delayed work can run. The child
            // count is compared as well, because an adapter can hold rows the list has not drawn
            // yet, and screen sees only drawn rows.
            shadowOf(mainLooper()).idleFor(Duration.ofMillis(20));
            return list.getAdapter() != null && list.getAdapter().getCount() == count && list.getChildCount() == count;
        });
        return list;
    }

    @Test
    public void overviewShowsAssetsLevelAndHoldingsAndOpensAHolding() {
        MainActivity main = account(USER_A, "1515400.00");
        ListView holdings = rows(main, R.id.my_account_product_listview, 2);
        assertEquals(View.VISIBLE, main.findViewById(R.id.account_chicangliebiao_layout).getVisibility());
        assertTrue(screen(main).contains("城投债权精选2期"));
        assertBarUncovered(main);
        // the loading dialog took the window focus: MainActivity now hears of the member level
        main.onWindowFocusChanged(false);
        // the refresh row reloads the page
        ((TextView) main.findViewById(R.id.my_account_zongzichan_tv)).setText("");
        click(main.findViewById(R.id.account_refresh_linearlayout));
        waitFor("reloaded total and level", () -> text(main, R.id.my_account_zongzichan_tv).equals("1515400.00")
                && text(main, R.id.actionbar_left_tv).equals("黄金会员"));
        // Row 0 is the first holding, P2001, which the detail screen must show by name.
        shadowOf(holdings).performItemClick(0);
        Activity detail = next(main);
        waitFor("detail of P2001", () -> screen(detail).contains("城投债权精选2期"));

        // the held product is booked again from its detail
        final ProductDetailFragment d = (ProductDetailFragment) ((CommonFragmentActivity) detail).getBaseFragment();
        // The amount is typed only after the tier views exist, that is, after the product's detail
        // has been drawn.
        waitFor("the rate tiers", () -> d.mLilvTypeLayout.getChildCount() > 0);
        type(d.mMoneyEt, "120");
        click(d.mBookingBtn);
        final BookingConfirmFragment confirm = (BookingConfirmFragment) ((CommonFragmentActivity) next(detail)).getBaseFragment();
        waitFor("the advisers", () -> texts(confirm.mFuwulicaishiLv).toString().contains("王芳"));
        click(confirm.mBookingConfirmTv);
        waitDialog("您已经预约产品");
    }

    @Test
    public void messagesListTheUsersMessages() {
        MainActivity main = account(USER_A, "1515400.00");
        click(main.findViewById(R.id.actionbar_right_tv));
        Activity messages = next(main);
        assertEquals("我的消息", text(messages, R.id.actionbar_title_tv));
        rows(messages, R.id.memberlist, 3);
        assertTrue(screen(messages).containsAll(Arrays.asList("预约成功", "积分到账", "认购确认")));
        // rows stay closed until their toggle is tapped
        assertTrue(!screen(messages).contains("您完成风险测评获得300积分。"));
    }

    @Test
    public void evaluatedUserWithNothingHeldGoesToBookingAndSeesItsOnlyMessageOpen() {
        CommonFragmentActivity2 login = openLogin();
        // The type selector's popup switches the login to the organization type before user C logs
        // in.
        click(login.findViewById(R.id.ll_type));
        click(popup().findViewById(R.id.tv_organization));
        login(login, USER_C, "abc123");
        final MainActivity main = startTab((MainActivity) waitNext(login));
        ((TabHost) main.findViewById(R.id.tabHost)).setCurrentTabByTag(MainActivity.TAB_ACCOUNT);
        waitFor("the empty layout", () -> main.findViewById(R.id.my_account_no_product_layout).getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, main.findViewById(R.id.account_chicangliebiao_layout).getVisibility());
        click(main.findViewById(R.id.my_account_no_product_to_yuyue_btn));
        // The risk flag is not cached yet, so the first tap looks it up and ends on a main screen
        // opened on the product tab; the flag read afterwards is "true".
        Activity again = waitNext(main);
        assertEquals("true", LocalInfoUtils.getInstance().getUserIsRiskEvaluation());
        assertEquals(MainActivity.TAB_PRODUCT, ((TabHost) again.findViewById(R.id.tabHost)).getCurrentTabTag());
        // with the flag cached the next tap goes straight to the product tab
        click(main.findViewById(R.id.my_account_no_product_to_yuyue_btn));
        // No wait is needed here, because the started intent can be read at once.
        assertEquals(MainActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        click(main.findViewById(R.id.actionbar_right_tv));
        final Activity messages = next(main);
        rows(messages, R.id.memberlist, 1);
        // The extra 500 ms lets the only message's body show, whereas the messages test finds
        // bodies hidden until a toggle is tapped.
        shadowOf(mainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(screen(messages).contains("欢迎使用财富商城机构服务。"));
    }

    @Test
    public void unevaluatedUserWithNothingIsAskedToEvaluateAndToldItsListsAreEmpty() {
        // User B's total is 0.00, and the empty layout takes the place of the holdings list.
        MainActivity main = account(USER_B, "0.00");
        waitFor("the empty layout", () -> main.findViewById(R.id.my_account_no_product_layout).getVisibility() == View.VISIBLE);
        click(main.findViewById(R.id.my_account_no_product_to_yuyue_btn));
        waitDialog(main.getString(R.string.fengxianceping_one_info));
        click(dialog().findViewById(R.id.tv_right_button));
        Intent h5 = shadowOf(main).getNextStartedActivity();
        assertEquals(CommonH5Activity.class.getName(), h5.getComponent().getClassName());
        assertEquals(server.h5Url() + "/webviews/questionnaire.html", h5.getStringExtra("url"));
        assertTrue(h5.getBooleanExtra("risk_level_type", false));

        click(main.findViewById(R.id.actionbar_right_tv));
        next(main);
        waitToast("您还没有消息");
        // the flows say so when they are empty
        click(main.findViewById(R.id.yewuliushui_layout));
        Activity menu = next(main);
        // Both flows are opened from the same menu, and each empty reply is reported by a toast
        // rather than by a list.
        click(menu.findViewById(R.id.rl_book_flow));
        next(menu);
        waitToast(main.getString(R.string.yuyueliushui_no_data_str));
        click(menu.findViewById(R.id.rl_success_flow));
        next(menu);
        waitToast(main.getString(R.string.jiaoyiliushui_no_data_str));
    }

    @Test
    public void bookingFlowListsOrdersRefreshesLoadsMoreAndOpensAProduct() {
        MainActivity main = account(USER_A, "1515400.00");
        click(main.findViewById(R.id.yewuliushui_layout));
        Activity menu = next(main);
        assertEquals("业务流水", text(menu, R.id.actionbar_title_tv));
        click(menu.findViewById(R.id.rl_book_flow));
        final Activity flow = next(menu);
        ListView list = rows(flow, R.id.bookflow_listview, 2);
        assertTrue(screen(flow).containsAll(Arrays.asList("现金管理稳盈1号", "企业债优选基金", "200万", "已确认")));
        // Confirming R20000001 on the server means the pull-down refresh must redraw the first
        // order as 已确认. The opposite drag then loads more, which adds no rows, so the count stays
        // at two.
        server.confirmOrder(USER_A, "R20000001");
        drag(flow.findViewById(R.id.book_flow_refresh_view), 30);
        waitFor("the first order confirmed", () -> texts(list.getChildAt(0)).contains("已确认"));
        settle();
        drag(flow.findViewById(R.id.book_flow_refresh_view), -30);
        waitFor("load more done", () -> screen(flow).contains("加载成功"));
        assertEquals(2, list.getAdapter().getCount());
        shadowOf(list).performItemClick(1);
        Intent detail = shadowOf(flow).getNextStartedActivity();
        // The second row's product code travels in the bundle under BUNDLE_FLAG, so the tap opens
        // P2002.
        assertEquals("P2002", detail.getBundleExtra(CommonFragmentActivity.BUNDLE_FLAG).getString("fund_code"));
    }

    @Test
    public void transactionFlowShowsNewDealsAfterARefresh() {
        MainActivity main = account(USER_A, "1515400.00");
        click(main.findViewById(R.id.yewuliushui_layout));
        Activity menu = next(main);
        click(menu.findViewById(R.id.rl_success_flow));
        final Activity flow = next(menu);
        assertEquals("交易流水", text(flow, R.id.actionbar_title_tv));
        rows(flow, R.id.successflow_listview, 3);
        assertTrue(screen(flow).containsAll(Arrays.asList("全球配置QDII", "业务类型：赎回", "304568.53")));
        // The same confirmation shows up in the transaction flow as a fourth row, a 认购 deal for
        // 200万, once the list is pulled down.
        server.confirmOrder(USER_A, "R20000001");
        drag(flow.findViewById(R.id.success_flow_refresh_view), 30);
        rows(flow, R.id.successflow_listview, 4);
        assertTrue(screen(flow).containsAll(Arrays.asList("现金管理稳盈1号", "业务类型：认购", "200万")));
        settle();
        drag(flow.findViewById(R.id.success_flow_refresh_view), -30);
        waitFor("load more done", () -> screen(flow).contains("加载成功"));
        assertEquals(4, ((ListView) flow.findViewById(R.id.successflow_listview)).getAdapter().getCount());
    }

    @Test
    public void pointsShowBalanceExpiringPointsAndSignedRecords() {
        MainActivity main = account(USER_A, "1515400.00");
        click(main.findViewById(R.id.wodejifen_layout));
        final Activity points = next(main);
        // Four point records are expected; rows 0, 1 and 3 are checked for their description and
        // signed amount.
        ListView list = rows(points, R.id.lv_points_flow, 4);
        waitFor("points", () -> text(points, R.id.jifen_dangqianjifen_tv).equals("1000")
                && text(points, R.id.jifen_jijiangdaoqijifen_tv).equals("200"));
        // a record whose operation reduces the points gets a minus, any other a plus
        assertTrue(texts(list.getChildAt(0)).containsAll(Arrays.asList("积分兑换礼品", "－500")));
        assertTrue(texts(list.getChildAt(1)).containsAll(Arrays.asList("完成风险测评", "＋300")));
        assertTrue(texts(list.getChildAt(3)).containsAll(Arrays.asList("每日登录奖励", "＋200")));
    }

    @Test
    public void pointsRulesOpenThePdf() {
        MainActivity main = account(USER_A, "1515400.00");
        click(main.findViewById(R.id.wodejifen_layout));
        Activity points = next(main);
        click(points.findViewById(R.id.jifenguizeshuoming_layout));
        Activity rules = next(points);
        assertEquals("积分规则说明", text(rules, R.id.actionbar_title_tv));
        // The regex needs jifenguize, any one character, pdf, a newline, then digits and 页. So the
        // viewer must have shown the file name together with a page count; on failure the
        // assertion message lists the screen's texts.
        assertTrue(screen(rules).toString(), String.join(" ", screen(rules)).matches(".*jifenguize.pdf\\n\\d+ 页.*"));
    }
}
