/*
 * Account screen that shows total assets, the list of held products, and entries to the flow and
 * points pages. initData sends four requests: update check, total assets, user level and held
 * products. onNetSuccess routes each response by comparing request.getTag() with the URL
 * constants. The held-products response rebuilds mProductList, which ProductListAdapter and the
 * item click handler both read by position, and switches between the has-product and no-product
 * layouts. The empty-state button either opens the product list in MainActivity at once, or first
 * fetches user info to decide whether to offer the risk questionnaire. A level result is stored
 * through LocalInfoUtils and passed on through the optional AccountUserLevelInterface.
 */
package com.calriria.mall.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.calriria.mall.R;
import com.calriria.mall.activity.CommonFragmentActivity;
import com.calriria.mall.activity.CommonH5Activity;
import com.calriria.mall.activity.MainActivity;
import com.calriria.mall.jingchen.pulltorefresh.PullToRefreshLayout;
import com.calriria.mall.model.ProductModel;
import com.calriria.mall.model.UserModel;
import com.calriria.mall.net.DataHandler;
import com.calriria.mall.utils.LocalInfoUtils;
import com.calriria.mall.utils.LogUtils;
import com.calriria.mall.utils.StringUtils;
import com.calriria.mall.utils.ToastUtils;
import com.calriria.mall.widgets.MallAlertDialog;
import com.calriria.mall.widgets.MallListview;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyAccountFragment extends BaseFragment implements View.OnClickListener,
        PullToRefreshLayout.OnRefreshListener {
    TextView mZongzichanTv;

    private MallListview mProductListView;
    LinearLayout mHasProductLayout;
    LinearLayout mNoProductLayout;
    LinearLayout mYewuliushuiLayout;
    LinearLayout mWodejifenLayout;
    LinearLayout refreshLinearLayout;

    Button mToYuyueBtn;
    AlertDialog cepingDialog;

    /**
     * Created once in initView and later refilled in place with clear and addAll, so the adapter
     * and the click listener always index one list object.
     */
    List<ProductModel> mProductList;
    /**
     * Rebuilt for each held-products response; parsing goes into this list first, and it is copied
     * into mProductList only after every element has parsed.
     */
    List<ProductModel> mParsedProductList;

    @Override
    protected int setMyContentView() {
        return R.layout.fragment_my_account;
    }

    @Override
    protected void initView() {
        refreshLinearLayout = (LinearLayout) rootView.findViewById(R.id.account_refresh_linearlayout);
        mProductListView = (MallListview) rootView.findViewById(R.id.my_account_product_listview);
        mHasProductLayout = (LinearLayout) rootView.findViewById(R.id.account_chicangliebiao_layout);
        mNoProductLayout = (LinearLayout) rootView.findViewById(R.id.my_account_no_product_layout);
        mYewuliushuiLayout = (LinearLayout) rootView.findViewById(R.id.yewuliushui_layout);
        mWodejifenLayout = (LinearLayout) rootView.findViewById(R.id.wodejifen_layout);
        mToYuyueBtn = (Button) rootView.findViewById(R.id.my_account_no_product_to_yuyue_btn);
        mZongzichanTv = (TextView) rootView.findViewById(R.id.my_account_zongzichan_tv);
        mProductList = new ArrayList<ProductModel>();
        initEvent();
    }

    private void initEvent() {

        // The tapped product's fund_code and bonus_type are put into a Bundle and opened as
        // ProductDetailFragment through CommonFragmentActivity, with the product detail string as
        // its title.
        mProductListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Bundle bundle = new Bundle();
                bundle.putString("fund_code", mProductList.get(position).fund_code);
                bundle.putString("bonus_type", mProductList.get(position).bonus_type);
                CommonFragmentActivity.switchFragment(getContext(),
                        ProductDetailFragment.class.getName(), bundle, getString(R.string.chanpinxiangqing));
            }
        });


        mToYuyueBtn.setOnClickListener(this);
        mYewuliushuiLayout.setOnClickListener(this);
        mWodejifenLayout.setOnClickListener(this);
        // All four views share the single onClick below, which tells them apart by comparing
        // object identity.
        refreshLinearLayout.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // Runs on first load and again on every refresh, because both onRefresh and the refresh
        // row call initData.
        checkVersion();
        // 请求持仓总资产
        postDate(DataHandler.getParameters(), DataHandler.USER_ZONGZICHAN_URL,
                DataHandler.USER_ZONGZICHAN_URL);
        // Each request passes its URL a second time as the last argument; onNetSuccess tells the
        // responses apart by comparing request.getTag() with these same constants.
        postDate(DataHandler.getParameters(), DataHandler.USER_LEVEL_URL, DataHandler.USER_LEVEL_URL);
        // 请求持仓产品
        postDate(DataHandler.getParameters(), DataHandler.CHICANGCHANPIN_URL,
                DataHandler.CHICANGCHANPIN_URL);
    }

    public void checkVersion() {
        Map<String, String> map = DataHandler.getParameters();
        // The only difference from the other requests is the extra entry type = "1".
        map.put("type", "1");
        // 检测更新
        postDate(map, "/app/appUpdateQuery.action", "/app/appUpdateQuery.action");
    }

    @Override
    public void onNetSuccess(Request request, JSONObject jsonObject) {
        try {
            LogUtils.d("account....user...net....tag...:" + request.getTag())
            ;
            // A null tag throws here and lands in the catch, which only dismisses the loading
            // dialog.
            if (request.getTag().equals(DataHandler.USER_ZONGZICHAN_URL)) {
                String count = jsonObject.getJSONObject("data").getString("total_count");
                // JSONObject.getString returns the text "null" for a JSON null, so both that and
                // an empty string show as 0; for example {"data":{"total_count":null}} displays
                // "0".
                if (TextUtils.isEmpty(count) || count.equals("null")) {
                    count = "0";
                }
                mZongzichanTv.setText(count);
            } else if (request.getTag().equals(DataHandler.CHICANGCHANPIN_URL)) {
                // 持仓产品
                dismissLoadingDialog();
                // Runs after dismissLoadingDialog, so the dialog is closed even if parsing then
                // throws.
                setMyProductListContent(jsonObject);
            } else if (request.getTag().equals(DataHandler.USER_LEVEL_URL)) {
                LogUtils.d("USER LEVEL...:" + jsonObject.getJSONObject("data").getString("level"));
                // The level is stored and the listener called only when status is "0"; any other
                // status leaves the stored level unchanged.
                if (jsonObject.getString("status").equals("0")) {
                    LocalInfoUtils.getInstance().putUserLevel(jsonObject.getJSONObject("data").getString("level"));
                    // Optional; it stays null unless setAccountUserLevelInterface was called, and
                    // then nobody is notified.
                    if (mAccountUserLevelInterface != null) {
                        mAccountUserLevelInterface.getUserLevel();
                    }
                }
            } else if (request.getTag().equals(DataHandler.USER_INFO_URL)) {
                JSONObject obj = jsonObject.getJSONObject("data");
                final UserModel userModel = new Gson().fromJson(obj.toString(), UserModel.class);

                // User info is only requested from the empty-state button, when no risk-evaluation
                // flag has been stored. A user who has not been evaluated gets a two-button
                // dialog: the first button only dismisses it, and the second opens the
                // questionnaire page.
                if (!userModel.isRiskEvaluation()) {
                    cepingDialog = MallAlertDialog.showTwoButtonDialog(getContext(),
                            getString(R.string.fengxianceping_one_info),
                            getString(R.string.zanbuceping),
                            getString(R.string.lijiceping),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    cepingDialog.dismiss();
                                }
                            }, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    cepingDialog.dismiss();
                                    Intent toH5 = new Intent(
                                            getActivity(), CommonH5Activity.class);
                                    toH5.putExtra("title", "风险测评");
                                    Bundle bundle = new Bundle();
                                    // The serialized user model goes along only when isAuthOk is
                                    // true; otherwise the page opens with just the title and URL
                                    // extras.
                                    if (userModel.isAuthOk()) {
                                        bundle.putSerializable("model", userModel);
                                        toH5.putExtras(bundle);
                                    }
                                    // getCustType selects the page: true uses questionnaire.html
                                    // on URL_H5, and false uses orgquestionnaire.html on
                                    // URL_H5_TEST.
                                    if (LocalInfoUtils.getInstance().getCustType()) {
                                        toH5.putExtra("url",
                                                DataHandler.URL_H5 + "/webviews/questionnaire.html");
                                    } else {
                                        toH5.putExtra("url",
                                                DataHandler.URL_H5_TEST + "/webviews/orgquestionnaire.html");
                                    }

                                    toH5.putExtra("risk_level_type", true);
                                    toH5.putExtra("risk_level_button_name", "查看产品列表");
                                    startActivity(toH5);
                                }
                            });
                } else {
                    // Saving "true" here makes the next tap of the button skip the user-info
                    // request and go straight to the product list.
                    dismissLoadingDialog();
                    LocalInfoUtils.getInstance().putUserIsRiskEvaluation("true");
                    Intent toProductIntent = new Intent(mActivity, MainActivity.class);
                    LocalInfoUtils.getInstance().putActivityTag("产品列表");
                    startActivity(toProductIntent);
                }

            }
        } catch (Exception e) {
            // Any JSON or parsing error ends here, and the only result is that the loading dialog
            // closes; no message is shown.
            dismissLoadingDialog();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mToYuyueBtn) {
            LogUtils.d("mProductList.....mToYuyueBtn..click...start");
            // While the stored flag is empty, the choice is left to the USER_INFO_URL branch of
            // onNetSuccess; otherwise the activity tag is set before MainActivity starts, the same
            // way the evaluated branch there does it.
            if (StringUtils.checkStringEmpty(LocalInfoUtils.getInstance().getUserIsRiskEvaluation())) {
                postDate(DataHandler.getParameters(), DataHandler.USER_INFO_URL, DataHandler.USER_INFO_URL);
            } else {
                Intent toProductIntent = new Intent(mActivity, MainActivity.class);
                LocalInfoUtils.getInstance().putActivityTag("产品列表");
                startActivity(toProductIntent);
            }

            LogUtils.d("mProductList.....mToYuyueBtn..click...end");
        } else if (v == mYewuliushuiLayout) {
            CommonFragmentActivity.switchFragment(mActivity,
                    MyFlowFragment.class.getName(), getString(R.string.yewuliushui));
        } else if (v == mWodejifenLayout) {
            CommonFragmentActivity.switchFragment(getActivity(),
                    PointsFlowFragment.class.getName(), "", "points");
        } else if (v == refreshLinearLayout) {
            // The refresh row resends all four requests, including the update check.
            initData();
        }

    }

    /**
     * Throws on a missing status, a missing data array or a bad element; onNetSuccess catches it,
     * and mProductList stays as it was because it is only touched after the loop ends.
     */
    private void setMyProductListContent(JSONObject jsonObject) throws Exception {
        mParsedProductList = new ArrayList<ProductModel>();
        if (jsonObject.getString("status").equals("0")) {
            // 0正常
            JSONArray array = jsonObject.getJSONArray("data");
            LogUtils.d("mProductList.....array..:" + array.length());
            for (int i = 0; i < array.length(); i++) {
                LogUtils.d("mProductList.......:" + array.getJSONObject(i).toString());
                JSONObject obj = array.getJSONObject(i);
                ProductModel model = new Gson().fromJson(obj.toString(), ProductModel.class);
                mParsedProductList.add(model);
            }
            // Refilled in place instead of being reassigned, so the item click listener and the
            // new adapter read the same object.
            mProductList.clear();
            mProductList.addAll(mParsedProductList);
            ProductListAdapter adapter = new ProductListAdapter();
            mProductListView.setAdapter(adapter);
            LogUtils.d("mProductList.....mParsedProductList..:" + mParsedProductList.size());
            // INVISIBLE rather than GONE, so the hidden layout still takes up its space.
            if (mProductList.size() == 0) {
                mNoProductLayout.setVisibility(View.VISIBLE);
                mHasProductLayout.setVisibility(View.INVISIBLE);
            } else {
                mNoProductLayout.setVisibility(View.INVISIBLE);
                mHasProductLayout.setVisibility(View.VISIBLE);
            }

        } else {
            // On a non-zero status only the server's msg is shown as a toast; the list and the
            // layout visibility stay as they were.
            ToastUtils.showToast(getActivity(), jsonObject.getString("msg"));
        }
        // onRefresh clears this flag before reloading; it is set back here after any held-products
        // response that parses, whatever its status.
        mNeedLoading = true;
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        mNeedLoading = false;
        initData();
    }

    /**
     * Left empty, so a pull-up to load more does nothing on this screen.
     */
    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {

    }

    /**
     * Reads mProductList directly, so it reflects whatever the list holds when getView runs; the
     * item id is simply the position.
     */
    private class ProductListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mProductList.size();
        }

        @Override
        public Object getItem(int position) {
            return mProductList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row inflates the layout once and keeps its TextViews in a holder stored as the
            // view's tag; recycled rows get the holder back from the tag and skip findViewById.
            ViewHolder viewHolder = null;
            if (null == convertView) {
                convertView = View.inflate(getContext(), R.layout.my_product_item, null);
                viewHolder = new ViewHolder();
                convertView.setTag(viewHolder);
                viewHolder.nameTv = (TextView) convertView.findViewById(R.id.my_product_item_name);
                viewHolder.chengliriqiTv = (TextView) convertView.findViewById(R.id.my_product_item_chengliriqi);
                viewHolder.chicangjineTv = (TextView) convertView.findViewById(R.id.my_product_item_chicangjine);
                viewHolder.chicangfeneTv = (TextView) convertView.findViewById(R.id.my_product_item_chicangfene);
                viewHolder.duifuriqiTv = (TextView) convertView.findViewById(R.id.my_product_item_duifuriqi);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            ProductModel model = mProductList.get(position);
            viewHolder.nameTv.setText(model.fund_name);
            // An empty setup_date leaves only the label followed by a space.
            viewHolder.chengliriqiTv.setText("成立日期 " + (StringUtils.checkStringEmpty(model.setup_date) ? ""
                    : model.setup_date));
            // The amount is shown with the currency character appended; for example "1000.00"
            // displays as "1000.00元".
            viewHolder.chicangjineTv.setText(model.total_asset + "元");
            viewHolder.chicangfeneTv.setText(model.total_share);
            viewHolder.duifuriqiTv.setText(model.end_date);
            return convertView;
        }

        private class ViewHolder {
            private TextView nameTv;
            private TextView chengliriqiTv;
            private TextView chicangjineTv;
            private TextView chicangfeneTv;
            private TextView duifuriqiTv;
        }
    }

    /**
     * Called back only after a user-level response with status "0" has been stored.
     */
    private AccountUserLevelInterface mAccountUserLevelInterface;

    public interface AccountUserLevelInterface {
        public void getUserLevel();
    }

    public void setAccountUserLevelInterface(AccountUserLevelInterface mInterface) {
        mAccountUserLevelInterface = mInterface;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with onPageStart in onResume, under the same page name.
        MobclickAgent.onPageEnd("MyAccountFragment");
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("MyAccountFragment");
        LogUtils.d("account.....onResume......");
    }
}
