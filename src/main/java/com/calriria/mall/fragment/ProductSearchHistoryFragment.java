/*
 * Shows the search-history layout with no view setup or data loading of its own, and reports this
 * page's start and end to Umeng analytics on resume and pause.
 */
package com.calriria.mall.fragment;

import com.calriria.mall.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 产品搜索历史
 */
public class ProductSearchHistoryFragment extends BaseFragment {


    @Override
    protected int setMyContentView() {
        return R.layout.fragment_search_history;
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {

    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ProductSearchHistoryFragment");
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("ProductSearchHistoryFragment");

    }

}
