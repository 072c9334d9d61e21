/*
 * Shows the user's transaction flow as a paged list of ProductModel rows loaded from
 * DataHandler.JIAOYI_FLOW_URL. initData loads page one, a pull-down goes back to page one, and a
 * pull-up asks for the next page, each sending the page_no and page_size built by getListMap.
 * onNetSuccess turns the reply's data array into models and checks the request tag. A tag of
 * "append" adds the page to the list; any other tag replaces the list and rebuilds the adapter.
 */
package com.calriria.mall.fragment;

import android.widget.ListView;

import com.android.volley.Request;
import com.calriria.mall.R;
import com.calriria.mall.adapter.SuccessFlowAdapter;
import com.calriria.mall.jingchen.pulltorefresh.PullToRefreshLayout;
import com.calriria.mall.model.ProductModel;
import com.calriria.mall.net.DataHandler;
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

public class SuccessFlowFragment extends BaseFragment implements PullToRefreshLayout.OnRefreshListener {
    PullToRefreshLayout mRefreshLayout;
    private ListView lvSuccessFlow;
    /**
     * Replaced by a new list on each reply that is not an append; the adapter is rebuilt at the
     * same time so it is bound to the current list.
     */
    private List<ProductModel> mList;
    SuccessFlowAdapter adapter;

    /**
     * 当前页
     */
    private int pageNO = 1;

    private static final String  PAGE_NO = "page_no";


    /**
     * 每页显示条目数
     */
    private int pageSize = 10;


    private static final String  PAGE_SIZE   = "page_size";




    @Override
    protected int setMyContentView() {
        return R.layout.fragment_success_flow;
    }

    @Override
    protected void initView() {

        mRefreshLayout = (PullToRefreshLayout) rootView.findViewById(R.id.success_flow_refresh_view);
        lvSuccessFlow=(ListView) rootView.findViewById(R.id.successflow_listview);
        mList=new ArrayList<>();
        initEvent();
    }

    @Override
    protected void initData() {
        initProductData();
    }




    private void initEvent() {
        mRefreshLayout.setOnRefreshListener(this);
    }

    private void initProductData() {
        requestForInit(getListMap(), DataHandler.JIAOYI_FLOW_URL);
    }



    private Map getListMap() {
        Map dataMap = new HashMap();
        // Values go in as Integers through a raw map; e.g. after two pulls up from the first page
        // the map holds page_no 3 and page_size 10.
        dataMap.put(PAGE_NO, pageNO);
        dataMap.put(PAGE_SIZE, pageSize);
        return dataMap;
    }


    @Override
    public void onNetSuccess(Request request, JSONObject jsonObject) {
        super.onNetSuccess(request, jsonObject);

        try {
            List<ProductModel> pageList=new ArrayList<>();
            // A missing "data" key throws JSONException. The catch below then keeps the shown list
            // and ends the pending refresh or load-more as failed.
            JSONArray array = jsonObject.getJSONArray("data");
            for (int i = 0; i < array.length(); i++) {
                LogUtils.d("mProductList.......:" + array.getJSONObject(i).toString());

                JSONObject obj = array.getJSONObject(i);
                ProductModel model = new Gson().fromJson(obj.toString(), ProductModel.class);
                pageList.add(model);
            }

            // Any tag other than "append" (first load or refresh) ends the refresh pull and starts
            // over with a fresh list and no adapter.
            if(!request.getTag().equals("append")){
                mRefreshLayout.refreshFinish(0);
                mList=new ArrayList<>();
                mList.clear();
                // With the adapter set to null, the branch below builds a new one around the new
                // list, since the old adapter was created with the previous list object.
                adapter = null;

            }

            else{
                mRefreshLayout.loadmoreFinish(0);
            }
            mList.addAll(pageList);

            // Checked after merging, so the toast appears only when no rows are shown at all; an
            // empty extra page with earlier rows on screen shows no toast.
            if(mList.size()==0) {
                ToastUtils.showToast(getActivity(), getString(R.string.jiaoyiliushui_no_data_str));
            }

            if(adapter==null){
                adapter=new SuccessFlowAdapter(getContext(),mList);
                lvSuccessFlow.setAdapter(adapter);
            }
            else{
                adapter.notifyDataSetChanged();
            }
            // Sets mNeedLoading back to true after the pull handlers cleared it.
            mNeedLoading = true;

        }catch (Exception ex){
            // A reply without a readable list still ends the pending pull, shown as failed.
            mRefreshLayout.refreshFinish(1);
            mRefreshLayout.loadmoreFinish(1);
            mNeedLoading = true;
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("SuccessFlowFragment");
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("SuccessFlowFragment");
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        mNeedLoading = false;
        // A refresh always starts again from page 1, which matches the reply path that replaces
        // the list.
        pageNO = 1;
        requestForRefresh(getListMap(), DataHandler.JIAOYI_FLOW_URL);
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        mNeedLoading = false;
        // The page number goes up before the request is sent, so from page 1 the first pull-up
        // asks for page 2.
        pageNO++;
        requestForAppend(getListMap(), DataHandler.JIAOYI_FLOW_URL);
    }
}
