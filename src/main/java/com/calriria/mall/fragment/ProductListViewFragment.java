/*
 * Loads one product type's paged product list from the server and shows it in a pull-to-refresh
 * ListView, opening a product's detail page on tap. The query state lives in fields: page number,
 * page size, type, search name and filter bounds. getListMap turns these fields into request
 * parameters each time. Creation, search, filter events, pull-down and pull-up each update those
 * fields first and then send a request. Responses reach onNetSuccess, which either replaces or
 * extends mProductList and then updates the one adapter. Every registered instance receives filter
 * events, but only the one whose type matches the static CURRENT_TYPE acts on them.
 */
package com.calriria.mall.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.calriria.mall.R;
import com.calriria.mall.activity.CommonFragmentActivity;
import com.calriria.mall.jingchen.pulltorefresh.PullToRefreshLayout;
import com.calriria.mall.model.FilterItem;
import com.calriria.mall.model.ProductFilterEventBus;
import com.calriria.mall.model.ProductModel;
import com.calriria.mall.net.DataHandler;
import com.calriria.mall.utils.LogUtils;
import com.calriria.mall.utils.SearchHistoryUtils;
import com.calriria.mall.utils.UserLevelUtils;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 产品列表
 */
public class ProductListViewFragment extends BaseFragment implements PullToRefreshLayout.OnRefreshListener {
    //区分是哪个列表，只有与之相同类型的列表响应筛选事件
    public static String CURRENT_TYPE = "1";
    public static final String TYPE = "type";
    /**
     * Created by the first handled list response and reused afterwards; null means the ListView
     * has no adapter yet.
     */
    ProductListAdapter productListAdapter;
    private PullToRefreshLayout mRefreshView;
    private ListView mProductListView;
    /**
     * Backing list for the adapter; the same instance is cleared and refilled rather than
     * replaced, so the adapter always reads current contents.
     */
    List<ProductModel> mProductList;
    /**
     * 1-based page sent as page_no; search, filter and pull-down reset it to 1, and pull-up
     * advances it.
     */
    int mCurrentPage = 1;
    /**
     * Page size sent as page_size; it stays 5 unless getListMap sees type "1" or an empty type,
     * which raises it to 10.
     */
    int mPageCount = 5;
    private String mType = "";    //产品类型
    private String invest_start_min = "";//投资起点区间：最小
    private String invest_start_max = "";//投资起点区间：最大
    private String bonus_type = "";//收益类型
    private String time_limit_min = "";//产品期限区间：最小
    private String time_limit_max = "";//产品期限区间：最大
    private String risk_level = "";//风险级别
    private String mandator_type = "";//管理机构
    private String product_name = "";
    /**
     * Written only by the item click handler, as the index into mProductList of the tapped row.
     */
    private int mCurrentPosition;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // An exception from any step, for example when getArguments() returns null, silently skips
        // the remaining steps, including registration and the first request; the view is still
        // built by the superclass.
        try {
            //用于判断类型
            mType = getArguments().getString(TYPE);
            // An absent type counts as empty, which getListMap treats like type "1" when choosing
            // the page size.
            if (mType == null)
                mType = "";

            // Paired with unregister in onDestroy; onEvent only acts when mType matches
            // CURRENT_TYPE. The view is rebuilt when the product tab comes back, the fragment is not.
            if (!EventBus.getDefault().isRegistered(this))
                EventBus.getDefault().register(this);
            // Must exist before any response arrives, because showNetDataForList and the adapter
            // read it directly; a rebuilt view gets its own adapter.
            mProductList = new ArrayList<>();
            productListAdapter = null;

            LogUtils.d("ProductListViewFragment.........initData.......:" + mType);
            //加载请求
            requestForInit(getListMap(), DataHandler.PRODUCT_LIST_URL);
        } catch (Exception e) {

        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected int setMyContentView() {
        return R.layout.fragment_product_listview;
    }

    @Override
    protected void initView() {
        // Both views must be found before any response is handled, since showNetDataForList calls
        // mRefreshView and attaches the adapter to mProductListView.
        mRefreshView = (PullToRefreshLayout) rootView.findViewById(R.id.product_refresh_view);
        mRefreshView.setOnRefreshListener(this);
        mProductListView = (ListView) rootView.findViewById(R.id.product_listview);
        initEvent();
    }

    private void initEvent() {
        mProductListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position is used directly as an index into mProductList, matching the adapter's
                // one row per element.
                mCurrentPosition = position;
                LogUtils.d("mProductList...risk_level....:" + mProductList.get(mCurrentPosition).risk_level);
                Bundle bundle = new Bundle();
                // The detail page receives only the tapped product's fund code and bonus type,
                // under these bundle keys.
                bundle.putString("fund_code", mProductList.get(mCurrentPosition).fund_code);
                bundle.putString("bonus_type", mProductList.get(mCurrentPosition).bonus_type);
                CommonFragmentActivity.switchFragment(getContext(), ProductDetailFragment.class.getName(), bundle, getString(R.string.chanpinxiangqing));
            }
        });
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LogUtils.d("ProductListViewFragment.........onActivityCreated.......:");
    }


    /**
     * Messages run later on the looper of the thread that created the fragment, so message 101
     * saves product_name as it is when the message is handled, not when it was sent.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 101://写入本地历史
                    SearchHistoryUtils.putSearchHistoryInLocal(product_name);
                    break;
                default:
                    break;
            }
        }
    };


    /***
     * 外部调用，传入搜索的产品名
     * @param searchData
     */
    public void setSearchData(String searchData) {
        // An empty search or a repeat of the current name sends no request, and an empty value
        // never clears an earlier product_name.
        if (!TextUtils.isEmpty(searchData) && !searchData.equals(product_name)) {
            product_name = searchData;
            mCurrentPage = 1;
            //带着搜索的产品名称请求刷新数据列表
            requestForInit(getListMap(), DataHandler.PRODUCT_LIST_URL);
        }
    }

    /***
     * 请求参数map
     * @return
     */
    private Map getListMap() {

        //显示的数量
        try {
            // Example: type "1" or "" gives page_size 10, while type "2" keeps the current value;
            // this check only ever raises it.
            if (mType.equals("1") || mType.equals("")) {
                mPageCount = 10;
            }
        } catch (Exception e) {
            // A null mType makes equals throw; the type is then reset to empty and the page size
            // set to 10.
            mType = "";
            mPageCount = 10;
        }
        // Every filter field is sent on each request, empty strings included, so filters set
        // earlier stay in force for search, refresh and load-more requests.
        Map datas = DataHandler.getParameters();
        datas.put("page_no", mCurrentPage);
        datas.put("page_size", mPageCount);
        datas.put("product_type", mType);
        datas.put("product_name", product_name);

        //投资起点区间
        datas.put("invest_start_min", invest_start_min);
        datas.put("invest_start_max", invest_start_max);

        //收益类型
        datas.put("bonus_type", bonus_type);

        //产品期限区间
        datas.put("time_limit_min", time_limit_min);
        datas.put("time_limit_max", time_limit_max);

        //风险级别
        datas.put("risk_level", risk_level);

        //管理机构
        datas.put("mandator_type", mandator_type);

        return datas;
    }


    @Override
    public void onNetSuccess(Request request, JSONObject jsonObject) {
        super.onNetSuccess(request, jsonObject);
        try {
            showNetDataForList(request, jsonObject);
            //请求加载更多可以用了
            mNeedLoading = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Converts each element of the "data" array to a ProductModel with Gson, then merges the page
     * into mProductList according to the request tag.
     */
    private void showNetDataForList(Request request, JSONObject jsonObject) throws JSONException {

        LogUtils.d("mProductList....http.tag..:" + request.getTag() + "...type.:" + mType + "...tag:" + getTag());

        try {

            List<ProductModel> pageList = new ArrayList<>();
            JSONArray array = jsonObject.getJSONArray("data");
            for (int i = 0; i < array.length(); i++) {
                LogUtils.d("mProductList.......:" + array.getJSONObject(i).toString());
                //解析对象
                JSONObject obj = array.getJSONObject(i);
                //JSONObject返回对象转成指定对象返回
                ProductModel model = new Gson().fromJson(obj.toString(), ProductModel.class);
                //加入列表
                pageList.add(model);
            }

            LogUtils.d("mProductList.....tag..:" + request.getTag() + "...size:" + pageList.size());
            //刷新或加载更多
            if (!request.getTag().equals("append")) {
                //刷新结束
                mRefreshView.refreshFinish(0);
                mProductList.clear();
                LogUtils.d("local history...product_name.:" + product_name);
                mProductList.addAll(pageList);
                // History is saved only when a search name is set and the replacing page is
                // non-empty; a search that returns no products is not recorded.
                if (mProductList.size() > 0 && !TextUtils.isEmpty(product_name)) {
                    //写入本地历史
                    mHandler.sendEmptyMessage(101);
                }
            } else {
                //加载结束
                mRefreshView.loadmoreFinish(0);
                mProductList.addAll(pageList);
            }
            LogUtils.d("mProductList.....tag..3..:" + productListAdapter);
            LogUtils.d("mProductList...size....:" + mProductList.size());

            if (productListAdapter == null) {
                productListAdapter = new ProductListAdapter();
                mProductListView.setAdapter(productListAdapter);
            } else {
                productListAdapter.notifyDataSetChanged();
            }

        } catch (Exception e) {
            // A failure such as a missing "data" key or an element Gson cannot map ends both
            // animations with code 1; mProductList is left unchanged, since it is only touched
            // after the whole page has parsed.
            mRefreshView.refreshFinish(1);
            mRefreshView.loadmoreFinish(1);
        }
    }

    @Subscribe
    public void onEvent(ProductFilterEventBus filter) {
        LogUtils.d("mProductList...ProductFilterEventBus....:");
        // CURRENT_TYPE is static and shared by all instances, so at most the instances of that one
        // type reload on a filter event.
        if (mType.equals(CURRENT_TYPE)) {
            //请求参数下载数据
            setProductFilter(filter.getTouziqidianModel(), filter.getShouyileixingModel(), filter.gettouziqixianModel(), filter.getFengxianjibieModel(), filter.getGuanlijigouModel());
        }
    }

    /****
     * 为0的话，转换为空
     * @param str
     * @return
     */
    private String getTrueValue(String str) {
        // Example: filter value "0,50" becomes min "" and max "50".
        return str.equals("0") ? "" : str;
    }

    /***
     * 请求参数下载列表
     */
    public void setProductFilter(FilterItem mTouziqidianModel, FilterItem mShouyileixingModel, FilterItem mTouziqixianModel, FilterItem mFengxianjibieModel, FilterItem mGuanlijigouModel) {

        // These logs read filterValue from all five items, so each item must be non-null or the
        // method throws before any field changes.
        LogUtils.d("...........filter...interface.1..:" + mTouziqidianModel.filterValue);
        LogUtils.d("...........filter...interface.2..:" + mShouyileixingModel.filterValue);
        LogUtils.d("...........filter...interface.3..:" + mTouziqixianModel.filterValue);
        LogUtils.d("...........filter...interface.4..:" + mFengxianjibieModel.filterValue);
        LogUtils.d("...........filter...interface.5..:" + mGuanlijigouModel.filterValue);

        mType = CURRENT_TYPE;
        // A new filter starts again from the first page.
        mCurrentPage = 1;

        //投资起点区间，最小,最大
        try {
            // The value is expected as "min,max"; a value without a comma, such as "100", makes
            // index 1 fail and resets both bounds to empty, not only the max; a null filterValue
            // also ends in the catch.
            String[] touziqidian = mTouziqidianModel.filterValue.split(",");
            invest_start_min = getTrueValue(touziqidian[0]);
            invest_start_max = getTrueValue(touziqidian[1]);
        } catch (Exception e) {
            //when.其他
            invest_start_min = "";
            invest_start_max = "";
        }
        //收益类型
        try {
            bonus_type = mShouyileixingModel.filterValue;
        } catch (Exception e) {
            //when.其他
            bonus_type = "";
        }
        try {
            //产品期限区间
            String[] touziqixian = mTouziqixianModel.filterValue.split(",");
            time_limit_min = getTrueValue(touziqixian[0]);
            time_limit_max = getTrueValue(touziqixian[1]);

        } catch (Exception e) {
            //when.其他
            time_limit_min = "";
            time_limit_max = "";
        }
        try {
            //风险级别
            risk_level = mFengxianjibieModel.filterValue;
        } catch (Exception e) {
            risk_level = "";
        }
        try {
            //管理机构
            mandator_type = mGuanlijigouModel.filterValue;
        } catch (Exception e) {
            mandator_type = "";
        }

        LogUtils.d("...........filter...interface..2.:" + mTouziqidianModel.filterName);

        //加载请求
        requestForRefresh(getListMap(), DataHandler.PRODUCT_LIST_URL);
    }


    /***
     * 下拉刷新
     *
     * @param pullToRefreshLayout
     */
    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // Cleared while the request is in flight and set again in onNetSuccess once the response
        // has been shown.
        mNeedLoading = false;
        mCurrentPage = 1;
        //数据刷新加载
        requestForRefresh(getListMap(), DataHandler.PRODUCT_LIST_URL);
    }

    /**
     * 加载更多
     *
     * @param pullToRefreshLayout
     */
    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        mNeedLoading = false;
        // The page advances before the request, so the first pull-up asks for page 2.
        mCurrentPage += 1;
        //加载更多数据
        requestForAppend(getListMap(), DataHandler.PRODUCT_LIST_URL);
    }


    @Override
    public void onPause() {
        super.onPause();
        // The page name must match the one passed to onPageStart so Umeng pairs the start and end
        // of this page view.
        MobclickAgent.onPageEnd("ProductListViewFragment");
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("ProductListViewFragment");

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the conditional register in onCreateView, so the instance stops getting
        // filter events once destroyed.
        EventBus.getDefault().unregister(this);
    }

    private class ProductListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Reads the fragment's shared list each time, so notifyDataSetChanged after clear and
            // addAll is enough to show new data.
            return mProductList.size();
        }

        @Override
        public Object getItem(int position) {
            return mProductList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position serves as the id, so ids do not stay with a product across
            // refreshes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ProductModel model = mProductList.get(position);
            ViewHolder viewHolder;
            // On first use, inflates the row and caches its child views in a ViewHolder; recycled
            // rows get their holder back from the view tag.
            if (convertView == null) {
                convertView = View.inflate(getContext(), R.layout.product_item, null);
                viewHolder = new ViewHolder();
                //存储
                convertView.setTag(viewHolder);
                //初始化控件
                viewHolder.statusTv = (TextView) convertView.findViewById(R.id.product_item_status);
                viewHolder.nameTv = (TextView) convertView.findViewById(R.id.product_item_name);
                viewHolder.exceptedReturnTv = (TextView) convertView.findViewById(R.id.product_item_exceptedreturn);
                viewHolder.productDeadlineTv = (TextView) convertView.findViewById(R.id.product_item_productdeadline);
                viewHolder.productDeadlineKeyTv = (TextView) convertView.findViewById(R.id.product_item_chanpinqixian);
                viewHolder.touziqidianTv = (TextView) convertView.findViewById(R.id.product_item_touziqidian);
                viewHolder.riskRb = (RatingBar) convertView.findViewById(R.id.product_item_levelrisk_rb);
            } else {
                //复用
                viewHolder = (ViewHolder) convertView.getTag();
            }
            //赋值
            try {
                // Status "2" shows 立即预约 on the orange background and "3" shows 已满额; any other
                // status, including a null one caught below, shows 即将开始.
                if (model.project_status.equals("2")) {//立即预约
                    viewHolder.statusTv.setText("立即预约");
                    viewHolder.statusTv.setBackgroundResource(R.drawable.product_type_orange_bg_style);
                } else if (model.project_status.equals("3")) {
                    viewHolder.statusTv.setText("已满额");
                    viewHolder.statusTv.setBackgroundResource(R.drawable.product_type_bg_style);
                } else {//其他状态显示“即将开始”
                    viewHolder.statusTv.setText("即将开始");
                    viewHolder.statusTv.setBackgroundResource(R.drawable.product_type_bg_style);
                }
            } catch (Exception e) {
                viewHolder.statusTv.setText("即将开始");
                viewHolder.statusTv.setBackgroundResource(R.drawable.product_type_bg_style);
                e.printStackTrace();
            }

            viewHolder.nameTv.setText(model.project_name);

            // A bonus_type containing 固 counts as fixed income and shows the expected range, e.g.
            // min 5.2 and max 6.8 give "5.2% ～ 6.8%"; any other type shows 浮收 and relabels the
            // term field.
            if (model.bonus_type.contains("固")) {// 固定收益
                viewHolder.productDeadlineKeyTv.setText(getString(R.string.list_chanpinqixian));
                viewHolder.exceptedReturnTv.setText(model.expected_profit_min + "% ～ " + model.expected_profit_max + "%");
            } else {//浮动收益
                viewHolder.productDeadlineKeyTv.setText(getString(R.string.product_item_fengbiqi));
                viewHolder.exceptedReturnTv.setText("浮收");
            }
            viewHolder.productDeadlineTv.setText(model.prod_term);
            viewHolder.touziqidianTv.setText(model.min_balance);
            //风险评级
            viewHolder.riskRb.setRating(UserLevelUtils.checkRiskLevelStar(model.risk_level_ori));
            return convertView;
        }


        /**
         * Holds a row's views, found once when the row is inflated, so recycled rows skip
         * findViewById.
         */
        private class ViewHolder {
            private TextView statusTv;
            private TextView nameTv;
            private TextView exceptedReturnTv;
            private TextView productDeadlineKeyTv;
            private TextView productDeadlineTv;
            private TextView touziqidianTv;
            private RatingBar riskRb;
        }
    }


}
