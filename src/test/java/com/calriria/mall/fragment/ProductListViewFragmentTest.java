/*
 * Tests the product tab: five category lists in a pager with a tab widget, the filter panel with
 * its popups, pull-to-refresh paging, and search. productTab logs in and waits for the resumed
 * tab. list finds a page's ListView by the tag the pager adapter gives it. names reads the project
 * names from any list adapter. Results are compared with CATEGORIES, the expected first page of
 * each category in pager order. leaveAndReturn switches tabs twice so the checks run against the
 * product fragment after it is rebuilt. ProductDetailFragmentTest uses the static list as well.
 */
package com.calriria.mall.fragment;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TabHost;

import com.calriria.mall.MallRobolectricBase;
import com.calriria.mall.R;
import com.calriria.mall.activity.CommonFragmentActivity;
import com.calriria.mall.activity.MainActivity;
import com.calriria.mall.activity.SearchActivity;
import com.calriria.mall.model.ProductModel;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProductListViewFragmentTest extends MallRobolectricBase {
    /**
     * Index i is pager position i, which sets CURRENT_TYPE to i+1; category 1 holds five products,
     * so one load more adds a sixth.
     */
    private static final List<List<String>> CATEGORIES = Arrays.asList(
            Arrays.asList("现金管理稳盈1号", "现金管理月月盈", "现金管理日日金", "现金管理季季红"),
            Arrays.asList("城投债权精选2期", "企业债优选基金", "应收账款收益权1号", "供应链金融收益权2号", "地方政府债精选"),
            Arrays.asList("成长股权母基金", "新兴产业并购1期", "定增精选计划"),
            Arrays.asList("全球配置QDII", "美元债精选", "海外地产收益1号"),
            Arrays.asList("家族信托服务", "保险金信托计划", "艺术品收益权1期"));
    private MainActivity main;
    private ProductFragmentOld products;

    /** Logs in as the evaluated user, who lands on the product tab. */
    private void productTab() {
        main = loginAs("13800000001", "abc123");
        // The assignment inside the lambda keeps products pointing at the current fragment on
        // every poll, and a non-null view means its widgets exist.
        waitFor("the product tab", () -> (products = (ProductFragmentOld) main.getSupportFragmentManager()
                .findFragmentByTag(MainActivity.TAB_PRODUCT)) != null && products.isResumed() && products.getView() != null);
    }

    /** The list of a category page, as its pager holds it in the product tab. */
    static ListView list(ProductFragmentOld products, int page) {
        // The pager's adapter tags each page android:switcher:<pager id>:<position>, so the lookup
        // finds a page only after the pager has created it.
        return (ListView) products.getChildFragmentManager().findFragmentByTag("android:switcher:"
                + R.id.product_listview_viewpager + ":" + page).getView().findViewById(R.id.product_listview);
    }

    private ListView list(int page) {
        return list(products, page);
    }

    /** Leaves the product tab for the other two and comes back, twice. */
    private void leaveAndReturn() {
        TabHost tabs = (TabHost) main.findViewById(R.id.tabHost);
        for (int i = 0; i < 2; i++) {
            // Clicking tabs 1, 2 and then 0 makes the product tab give up and rebuild its views
            // before the next checks.
            click(tabs.getTabWidget().getChildTabViewAt(1));
            click(tabs.getTabWidget().getChildTabViewAt(2));
            click(tabs.getTabWidget().getChildTabViewAt(0));
            waitFor("the product tab again", () -> MainActivity.TAB_PRODUCT.equals(tabs.getCurrentTabTag()) && products.getView() != null);
        }
    }

    static List<String> names(ListView list) {
        List<String> out = new ArrayList<>();
        // A null adapter yields an empty list, so waitFor keeps polling rather than throwing.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            out.add(((ProductModel) list.getItemAtPosition(i)).project_name);
        }
        return out;
    }

    private void waitNames(final int page, final List<String> expected) {
        waitFor("page " + page + " " + expected, () -> names(list(page)).equals(expected));
    }

    @Test
    public void tabsAndPagesListEachCategoryAndPullsReloadAndPage() {
        productTab();
        waitNames(0, CATEGORIES.get(0));
        leaveAndReturn();
        for (int i = 0; i < 4; i++) {
            click(products.mTabWidget.getChildAt(i));
            assertEquals(i, products.mProductListViewpager.getCurrentItem());
            // CURRENT_TYPE is static and holds the 1-based visible category as a string, e.g. page
            // 2 gives "3".
            assertEquals("" + (i + 1), ProductListViewFragment.CURRENT_TYPE);
            waitNames(i, CATEGORIES.get(i));
            if (i == 0) {
                List<String> shown = new ArrayList<>();
                for (int row = 0; row < 4; row++) {
                    shown.addAll(texts(list(0).getAdapter().getView(row, null, list(0))));
                }
                // Rows of the first page show each booking status, a rate range and the
                // floating-income label.
                assertTrue(shown.toString(), shown.containsAll(Arrays.asList("立即预约", "已满额", "即将开始", "5.2% ～ 5.8%", "浮收")));
            }
        }
        // Page 4 is set on the pager directly, and CURRENT_TYPE follows it as it does tab clicks.
        products.mProductListViewpager.setCurrentItem(4);
        assertEquals("5", ProductListViewFragment.CURRENT_TYPE);
        waitNames(4, CATEGORIES.get(4));

        click(products.mTabWidget.getChildAt(1));
        final ListView debts = list(1);
        // The pull-to-refresh layout is the ListView's parent, so drags go to it.
        View pull = ((View) debts.getParent());
        loadMore(debts);
        List<String> more = new ArrayList<>(CATEGORIES.get(1));
        more.add("信用债增强基金");
        waitNames(1, more);
        // Scrolling back to the top before pulling down by 30 makes the drag a refresh, which
        // replaces the six names with the first page.
        debts.setSelection(0);
        ShadowLooper.idleMainLooper();
        drag(pull, 30);
        waitNames(1, CATEGORIES.get(1));

        // a row of the rebuilt tab opens its product
        list(1).performItemClick(null, 0, 0);
        assertEquals("P2001", shadowOf(main).getNextStartedActivity().getBundleExtra(CommonFragmentActivity.BUNDLE_FLAG).getString("fund_code"));
    }

    /** Opens the filter, picks the given item of each criterion layout (0 keeps 全部) and confirms. */
    private void filter(int startAt, int income, int term, int risk) {
        click(main.findViewById(R.id.actionbar_filter_tv));
        assertEquals(View.VISIBLE, main.findViewById(R.id.search_filter_layout).getVisibility());
        int[] layouts = {R.id.filter_touziqidian_layout, R.id.filter_shouyileixing_layout,
                R.id.filter_touziqixian_layout, R.id.filter_fengxianjibie_layout};
        int[] picks = {startAt, income, term, risk};
        for (int i = 0; i < 4; i++) {
            // A pick of 0 leaves that criterion at 全部, so its popup is never opened.
            if (picks[i] > 0) {
                click(main.findViewById(layouts[i]));
                // The list to pick from is in the most recent popup window known to the
                // application shadow.
                PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
                ListView items = (ListView) popup.getContentView().findViewById(R.id.filter_window_listview);
                // The item position is the pick itself. Idling the looper lets the selection and
                // the popup's dismissal run before the next layout is clicked.
                items.performItemClick(null, picks[i], picks[i]);
                ShadowLooper.idleMainLooper();
            }
        }
        click(main.findViewById(R.id.filter_sure_btn));
        assertEquals(View.GONE, main.findViewById(R.id.search_filter_layout).getVisibility());
    }

    /** Pulls up at the end of a list and waits for the next page to be added. */
    private static void loadMore(ListView list) {
        View pull = (View) list.getParent();
        // Selecting the last row and then dragging up by 30 asks for the next page. The helper
        // returns once the footer reads 加载成功 and pending work has settled.
        list.setSelection(list.getCount() - 1);
        ShadowLooper.idleMainLooper();
        drag(pull, -30);
        waitFor("the next page", () -> texts(pull).contains("加载成功"));
        settle();
    }

    @Test
    public void filterReloadsOnlyTheVisibleCategoryWithTheMatchingProducts() {
        productTab();
        leaveAndReturn();
        click(products.mTabWidget.getChildAt(0));
        waitNames(0, CATEGORIES.get(0));
        // a filter after loading more starts again from the first page
        loadMore(list(0));
        // 100≤X＜300万, 类固收, 6个月以内, 保守级
        filter(1, 1, 1, 5);
        waitNames(0, Arrays.asList("现金管理稳盈1号"));

        click(products.mTabWidget.getChildAt(2));
        waitNames(2, CATEGORIES.get(2));
        // 300万≤X, 25个月以上: bounds of "0" are open
        filter(2, 0, 4, 0);
        waitNames(2, Arrays.asList("成长股权母基金", "新兴产业并购1期"));
        // Filtering reloads only the visible category, so page 0 keeps its own filtered result.
        assertEquals(Arrays.asList("现金管理稳盈1号"), names(list(0)));
        // reopening starts from 全部 everywhere
        filter(0, 0, 0, 0);
        waitNames(2, CATEGORIES.get(2));
    }

    @Test
    public void searchAfterLoadingMoreStartsAgainFromTheFirstPage() {
        productTab();
        click(main.findViewById(R.id.actionbar_seach_layout));
        // next returns the activity started by the search bar click.
        SearchActivity search = (SearchActivity) next(main);
        EditText name = (EditText) search.findViewById(R.id.product_search_et);
        name.setText("现金");
        // The search runs on the keyboard's search action, not on each text change.
        name.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ShadowLooper.idleMainLooper();
        ListView results = (ListView) search.findViewById(R.id.product_listview);
        waitFor("the results", () -> names(results).equals(CATEGORIES.get(0)));
        // After a load more, a new term must replace the results instead of being added to the old
        // term's pages.
        loadMore(results);
        name.setText("信托");
        name.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor("the new results", () -> names(results).equals(Arrays.asList("家族信托服务", "保险金信托计划")));
    }
}
