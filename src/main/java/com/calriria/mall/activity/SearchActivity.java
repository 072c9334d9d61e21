/*
 * Runs the product search screen: an action-bar search field with a cancel button, a grid of past
 * queries and a results area. Touching the field reloads the history from SearchHistoryUtils and
 * shows the grid. Pressing the keyboard's search action or tapping a history entry hides the
 * keyboard, adds one ProductListViewFragment on the first search, hands it the trimmed query and
 * hides the history. The clear button asks for confirmation, then empties the list in memory and
 * in storage.
 */
package com.calriria.mall.activity;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calriria.mall.R;
import com.calriria.mall.fragment.ProductListViewFragment;
import com.calriria.mall.utils.LogUtils;
import com.calriria.mall.utils.PublicUtils;
import com.calriria.mall.utils.SearchHistoryUtils;
import com.calriria.mall.widgets.MallAlertDialog;

import java.util.List;

/**
 * 搜索页面
 */
public class SearchActivity extends BaseActivity implements View.OnClickListener {



    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PublicUtils.mAllActivitys.add(this);
        setContentView(R.layout.activity_product_search);
        initTintBar(getResources().getColor(R.color.orange_fcaa2f));
        // initView runs before initEvent and initData because both use the views it finds.
        initView();
        initActionBar();
        initEvent();
        initData();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected void initActionBar() {
        super.initActionBar();
        searchBar.setVisibility(View.GONE);
        showSearchBar();
        leftTv.setVisibility(View.GONE);
        setRightTvString(getString(R.string.cancle), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishThisActivity();
            }
        });
        searchEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action starts a search; returning false leaves the
                // event to the default handling.
                if(actionId == EditorInfo.IME_ACTION_SEARCH){
                    toSearch();
                }

                return false;
            }
        });

        searchEt.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN){
                    LogUtils.e("...search...onTouch...:");
                    // The history is reloaded on each touch-down so queries saved since the last
                    // load appear; returning false lets the edit text still get focus and the
                    // cursor.
                    initData();
                    if (mSearchHistoryLayout.getVisibility() != View.VISIBLE){
                        mSearchHistoryLayout.setVisibility(View.VISIBLE);
                    }
                }
                return false;
            }
        });

    }

    private GridView mSearchHistoryGridView;

    TextView mCleanSearchHistoryTv;

    LinearLayout mSearchHistoryLayout;

    private void initView() {
        mSearchHistoryLayout = (LinearLayout) findViewById(R.id.search_history_layout);
        mSearchHistoryGridView = (GridView)mSearchHistoryLayout.findViewById(R.id.search_history_gridview);
        mCleanSearchHistoryTv = (TextView)mSearchHistoryLayout.findViewById(R.id.search_history_clean_tv);

    }

    private void initEvent(){
        mCleanSearchHistoryTv.setOnClickListener(this);
        mSearchHistoryGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped entry is copied into the field so toSearch reads it exactly as if it
                // had been typed.
                searchEt.setText(mSearchHistoryList.get(position).toString());
                toSearch();
            }
        });
    }
    private void toSearch() {
        View view = getWindow().peekDecorView();
        if (view != null) {
            InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        // The results fragment is created and added under the tag "1" only on the first search;
        // later searches reuse it through setSearchData.
        if (searchListFragment == null) {
            searchListFragment = new ProductListViewFragment();
            Bundle mSearchBundle = new Bundle();
            mSearchBundle.putString("type", "");
            searchListFragment.setArguments(mSearchBundle);
            FragmentTransaction fta = getSupportFragmentManager().beginTransaction();
            fta.add(R.id.product_search_content_layout, searchListFragment, "1");
            fta.commit();
        }
        searchListFragment.setSearchData(searchEt.getText().toString().trim());
        // INVISIBLE hides the history but keeps its layout space, unlike GONE.
        mSearchHistoryLayout.setVisibility(View.INVISIBLE);
    }

    ProductListAdapter searchHistoryAdapter;
    List mSearchHistoryList;
    private void initData() {
        // The list field is replaced on each call; the adapter reads the field each time, so
        // notifyDataSetChanged shows the new list.
        mSearchHistoryList = SearchHistoryUtils.getSearchHistoryInLocal();
        if (searchHistoryAdapter == null){
            searchHistoryAdapter = new ProductListAdapter();
            mSearchHistoryGridView.setAdapter(searchHistoryAdapter);
        }else {
            searchHistoryAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Binds the history grid directly to mSearchHistoryList and shows each entry's toString text.
     */
    private  class ProductListAdapter extends BaseAdapter {

        public ProductListAdapter(){
        }

        @Override
        public int getCount() {
            return mSearchHistoryList.size();
        }
        @Override
        public Object getItem(int position) {
            return mSearchHistoryList.get(position);
        }
        @Override
        public long getItemId(int position) {
            return position;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated only when there is no view to recycle; a recycled row keeps
            // its holder in the view's tag, so findViewById runs once per row.
            ViewHolder viewHolder = null;
            if (convertView == null) {
                convertView = View.inflate(getContext(), R.layout.search_history_list_item, null);
                viewHolder = new ViewHolder();
                convertView.setTag(viewHolder);

                viewHolder.foundName = (TextView) convertView.findViewById(R.id.search_history_item_name);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.foundName.setText(mSearchHistoryList.get(position).toString());


            return convertView;
        }
        private class ViewHolder {
            private TextView foundName;
        }
    }
    ProductListViewFragment searchListFragment;

    AlertDialog deleteDialog;
    @Override
    public void onClick(View v) {
        // Only the clear button is routed to this listener, so the comparison is the single case
        // handled.
        if (v == mCleanSearchHistoryTv){
            //删除历史记录
            deleteDialog = MallAlertDialog
                    .showTwoButtonDialog(
                            getContext(),
                            getString(R.string.delete_search_history_info),
                            getString(R.string.cancle),
                            getString(R.string.sure),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    deleteDialog.dismiss();
                                }
                            },
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    deleteDialog.dismiss();
                                    // The list in memory and the stored history are both cleared
                                    // before the refresh, so the grid redraws empty.
                                    mSearchHistoryList.clear();
                                    SearchHistoryUtils.cleanSearchHistoryInLocal();
                                    searchHistoryAdapter.notifyDataSetChanged();
                                }
                            });

        }
    }
}
