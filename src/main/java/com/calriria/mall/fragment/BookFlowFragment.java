/*
 * Shows a paged list of booking records with pull-to-refresh and load-more. initData, and onResume
 * when the shared product refresh flag is set, request page 1; onRefresh resets to page 1, and
 * onLoadMore advances pageNO. All requests build their parameters from getListMap. onNetSuccess
 * parses each reply's "data" array into ProductModel items, replacing mList unless the request tag
 * is "append", in which case it appends. Tapping an item opens product details with that item's
 * fund code and bonus type.
 */
package com.calriria.mall.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.Request;
import com.calriria.mall.R;
import com.calriria.mall.activity.CommonFragmentActivity;
import com.calriria.mall.adapter.YuyueFlowAdapter;
import com.calriria.mall.jingchen.pulltorefresh.PullToRefreshLayout;
import com.calriria.mall.model.ProductModel;
import com.calriria.mall.net.DataHandler;
import com.calriria.mall.utils.LocalInfoUtils;
import com.calriria.mall.utils.LogUtils;
import com.calriria.mall.utils.ToastUtils;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class BookFlowFragment extends BaseFragment implements PullToRefreshLayout.OnRefreshListener {
    private static final String PAGE_NO = "page_no";
    private static final String PAGE_SIZE = "page_size";
    PullToRefreshLayout mRefreshLayout;
    YuyueFlowAdapter adapter;
    private List<ProductModel> mList;
    private ListView LvBookFlow;
    /**
     * Reset to 1 for every full load; load-more raises it one step at a time, while pageSize stays
     * 10.
     */
    private int pageNO = 1;
    private int pageSize = 10;

    @Override
    protected int setMyContentView() {
        return R.layout.fragment_book_flow;
    }

    @Override
    protected void initView() {
        mRefreshLayout = (PullToRefreshLayout) rootView.findViewById(R.id.book_flow_refresh_view);
        LvBookFlow = (ListView) rootView.findViewById(R.id.bookflow_listview);

        mList = new ArrayList<>();
        initEvent();
    }

    /**
     * Raw map of Integer values built at call time, so pageNO must already be updated before this
     * is called.
     */
    private Map getListMap() {
        Map dataMap = new HashMap();
        dataMap.put(PAGE_NO, pageNO);
        dataMap.put(PAGE_SIZE, pageSize);
        return dataMap;
    }

    // 预约流水事件监听
    private void initEvent() {
        // 在这里处理逻辑 每一个ITEM点击事件
        mRefreshLayout.setOnRefreshListener(this);
        LvBookFlow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes mList directly. Each full load rebuilds the adapter on the new
                // mList, so positions stay in step with the rows shown.
                LogUtils.d("mProductList...risk_level....:" + mList.get(position).bonus_type);
                Bundle bundle = new Bundle();
                bundle.putString("fund_code", mList.get(position).fund_code);// 基金代码
                bundle.putString("bonus_type", mList.get(position).bonus_type);
                CommonFragmentActivity.switchFragment(getContext(),
                        ProductDetailFragment.class.getName(), bundle,
                        getString(R.string.chanpinxiangqing));
            }
        });
    }

    // 初始化数据,网络请求
    @Override
    protected void initData() {
        pageNO = 1;
        requestForInit(getListMap(), DataHandler.BOOK_FLOW_URL);
    }

    @Override
    public void onNetSuccess(Request request, JSONObject jsonObject) {
        super.onNetSuccess(request, jsonObject);
        try {
            List<ProductModel> pageList = new ArrayList<>();
            JSONArray array = jsonObject.getJSONArray("data");
            for (int i = 0; i < array.length(); i++) {
                LogUtils.d("mProductList.......:" + array.getJSONObject(i).toString());
                JSONObject obj = array.getJSONObject(i);
                ProductModel model = new Gson().fromJson(obj.toString(),
                        ProductModel.class);
                pageList.add(model);
            }
            // Any tag other than "append" counts as a full load: the list is replaced and the
            // adapter dropped so a new one is built below. "append" only ends the load-more
            // spinner.
            if (!request.getTag().equals("append")) {
                mRefreshLayout.refreshFinish(0);
                mList = new ArrayList<>();
                mList.clear();
                if (adapter != null) {
                    adapter = null;
                }
            } else {
                mRefreshLayout.loadmoreFinish(0);
            }
            mList.addAll(pageList);
            // The toast appears only when the whole list is empty. A load-more that adds nothing
            // to a non-empty list shows no toast.
            if (mList.size() == 0) {
                ToastUtils.showToast(getActivity(), getString(R.string.yuyueliushui_no_data_str));
            }
            // For example, a refresh leaves adapter null, so a new YuyueFlowAdapter is set; a
            // later append only notifies the existing one.
            if (adapter == null) {
                adapter = new YuyueFlowAdapter(getContext(), mList);
                LvBookFlow.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
            // Cleared when a refresh or load-more starts and set again here, or in the catch below
            // when the reply cannot be parsed.
            mNeedLoading = true;
        } catch (Exception e) {
            // A reply without a readable list still ends the pending pull, shown as failed.
            mRefreshLayout.refreshFinish(1);
            mRefreshLayout.loadmoreFinish(1);
            mNeedLoading = true;
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("BookFlowFragment");
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("BookFlowFragment");
        // The flag is read here but not cleared, so each resume while it is set reloads page 1.
        if (LocalInfoUtils.getInstance().getIfNeedRefreshProduct()) {

            pageNO = 1;
            requestForInit(getListMap(), DataHandler.BOOK_FLOW_URL);
        }
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // Cleared before the request starts; onNetSuccess sets it back to true when the reply is
        // handled.
        mNeedLoading = false;
        pageNO = 1;
        requestForRefresh(getListMap(), DataHandler.BOOK_FLOW_URL);
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        mNeedLoading = false;
        // Incremented before the request. For example, after page 1, the first load-more sends
        // page_no 2 and the next sends 3.
        pageNO++;
        requestForAppend(getListMap(), DataHandler.BOOK_FLOW_URL);
    }
}
