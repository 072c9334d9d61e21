/*
 * Drives the search screen opened from the main screen's search bar: it sets a keyword, fires the
 * keyboard's search action, and reads product names from the result fragment's list. The typed
 * keywords are also kept as local history. Touching the field reveals the history grid, and a grid
 * item puts its keyword back and searches again. Clearing the history after the confirm dialog
 * empties both the grid and the stored list.
 */
package com.calriria.mall.activity;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.GridView;
import android.widget.ListView;

import com.calriria.mall.MallRobolectricBase;
import com.calriria.mall.R;
import com.calriria.mall.model.ProductModel;
import com.calriria.mall.utils.SearchHistoryUtils;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class SearchActivityTest extends MallRobolectricBase {
    /**
     * The expected names for the keyword 现金, in list order, since results are compared with
     * List.equals.
     */
    private static final List<String> CASH = Arrays.asList("现金管理稳盈1号", "现金管理月月盈", "现金管理日日金", "现金管理季季红");

    private static List<String> results(SearchActivity search) {
        List<String> out = new ArrayList<>();
        ListView list = (ListView) search.searchListFragment.getView().findViewById(R.id.product_listview);
        // The adapter is checked again on each pass, so before the list has one the result is an
        // empty list rather than an exception.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            out.add(((ProductModel) list.getItemAtPosition(i)).project_name);
        }
        return out;
    }

    private static void waitResults(final SearchActivity search, final List<String> expected) {
        // The fragment's view is checked first because results would dereference it before it
        // exists.
        waitFor("results " + expected, () -> search.searchListFragment.getView() != null && results(search).equals(expected));
    }

    @Test
    public void keywordListsMatchesKeepsHistoryAndHistoryItemsSearchAgain() {
        MainActivity main = loginAs("13800000001", "abc123");
        click(main.searchBar);
        final SearchActivity search = (SearchActivity) next(main);

        search.searchEt.setText("现金");
        search.searchEt.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitResults(search, CASH);
        assertEquals(View.INVISIBLE, search.mSearchHistoryLayout.getVisibility());
        search.searchEt.setText("信托");
        search.searchEt.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitResults(search, Arrays.asList("家族信托服务", "保险金信托计划"));
        // History keeps keywords in the order they were searched, 现金 then 信托.
        waitFor("the history", () -> SearchHistoryUtils.getSearchHistoryInLocal().equals(Arrays.asList("现金", "信托")));

        long t = SystemClock.uptimeMillis();
        // A raw touch-down inside the field is what brings the history layout back, as the next
        // assertion expects.
        search.searchEt.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertEquals(View.VISIBLE, search.mSearchHistoryLayout.getVisibility());
        assertEquals(2, ((GridView) search.findViewById(R.id.search_history_gridview)).getAdapter().getCount());
        ((GridView) search.findViewById(R.id.search_history_gridview)).performItemClick(null, 0, 0);
        assertEquals("现金", search.searchEt.getText().toString());
        waitResults(search, CASH);

        click(search.mCleanSearchHistoryTv);
        waitDialog(search.getString(R.string.delete_search_history_info));
        click(dialog().findViewById(R.id.tv_right_button));
        assertEquals(0, ((GridView) search.findViewById(R.id.search_history_gridview)).getAdapter().getCount());
        assertEquals(0, SearchHistoryUtils.getSearchHistoryInLocal().size());
    }
}
