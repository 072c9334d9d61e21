/*
 * Shows one product's details and lets the user reserve it or cancel a reservation. The fund code
 * from the fragment arguments drives a detail request. onNetSuccess routes each response by its
 * request tag: the detail reply fills productModel, the labels and the status area, then either
 * requests fixed-income yield tiers or draws floating net-value tiles. The click handlers step and
 * validate the amount typed against productModel's minimum, increment and scale before opening the
 * confirm screen. They also open authentication or risk-assessment dialogs, or send a cancel
 * request that reloads the details.
 */
package com.calriria.mall.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.calriria.mall.R;
import com.calriria.mall.activity.CommonFragmentActivity;
import com.calriria.mall.activity.CommonH5Activity;
import com.calriria.mall.model.ProductModel;
import com.calriria.mall.model.UserModel;
import com.calriria.mall.net.DataHandler;
import com.calriria.mall.utils.LocalInfoUtils;
import com.calriria.mall.utils.LogUtils;
import com.calriria.mall.utils.StringUtils;
import com.calriria.mall.utils.ToastUtils;
import com.calriria.mall.utils.UserLevelUtils;
import com.calriria.mall.widgets.MallAlertDialog;
import com.calriria.mall.widgets.MallEditText;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 产品详情
 */
public class ProductDetailFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Bundle key under which startBooking hands the whole productModel to BookingConfirmFragment.
     */
    public static final String PRODUCT_MODEL = "product_model";
    Button mBookingBtn;
    MallEditText mMoneyEt;
    ImageView mJianIv;
    ImageView mJiaIv;
    TextView mTitleNameTv;
    TextView mEduTv;
    TextView mShouyileixingTv;
    TextView mChanpinqixianKeyTv;
    TextView mChanpinqixianTv;
    TextView mChanpinfengxianTv;
    RatingBar mRatingBar;
    TextView mChanpinmingchengTv;
    TextView mXiangmumingchengTv;
    TextView mChanpindaimaTv;
    TextView mGuanlijigouTv;
    TextView mFaxingguimoTv;
    TextView mMujiqiTv;
    TextView mChengliriqiTv;
    TextView mJixiriTv;
    TextView mDaoqiriTv;
    TextView mZijinyongtuTv;
    TextView mHuankuanlaiyuanTv;
    TextView mProductStatusTv;
    TextView mQuxiaoyuyueTv;
    LinearLayout mYiyuyueLayout;
    LinearLayout mLilvTypeLayout;
    LinearLayout mKeyuyueLayout;
    LinearLayout mEmptyLayout;
    /**
     * Both come from the arguments in onCreateView; fund_code goes into every detail and
     * yield-tier request, and productLilvStatus is forwarded unchanged as "bonus_type" to the
     * confirm screen.
     */
    String fund_code, productLilvStatus;
    /**
     * One slot shared by the cancel, authentication and risk dialogs; each dialog's button
     * listeners dismiss whatever this field holds, so it always refers to the most recently opened
     * dialog.
     */
    AlertDialog dialog;
    /**
     * Replaced by every detail response, even one with a non-zero status, and read by every click
     * handler, so the amount buttons rely on the detail reply having arrived.
     */
    ProductModel productModel;

    /**
     * Reads the arguments before delegating to the base class, so fund_code is set before any
     * request is built from it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // When there is no arguments bundle, getArguments() returns null; the exception is printed
        // and both fields stay null.
        try {
            fund_code = getArguments().getString("fund_code");
            productLilvStatus = getArguments().getString("bonus_type");
            LogUtils.d("fund_code.......:" + fund_code);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected int setMyContentView() {
        return R.layout.fragment_product_detail;
    }

    @Override
    protected void initView() {
        mBookingBtn = (Button) rootView.findViewById(R.id.product_detail_booking_btn);
        mMoneyEt = (MallEditText) rootView.findViewById(R.id.detail_money_et);
        mJianIv = (ImageView) rootView.findViewById(R.id.product_detail_jian_iv);
        mJiaIv = (ImageView) rootView.findViewById(R.id.product_detail_jia_iv);
        mTitleNameTv = (TextView) rootView.findViewById(R.id.product_detail_name_tv);
        mEduTv = (TextView) rootView.findViewById(R.id.product_detail_edu_tv);
        mShouyileixingTv = (TextView) rootView.findViewById(R.id.product_detail_shouyileixing_tv);
        mChanpinqixianKeyTv = (TextView) rootView.findViewById(R.id.product_chanpinqixian_key);
        mChanpinqixianTv = (TextView) rootView.findViewById(R.id.product_detail_chanpinqixian_tv);
        mChanpinfengxianTv = (TextView) rootView.findViewById(R.id.product_detail_chanpinfengxian_tv);
        mRatingBar = (RatingBar) rootView.findViewById(R.id.product_detail_levelrisk_rb);
        mChanpinmingchengTv = (TextView) rootView.findViewById(R.id.product_detail_chanpinmingcheng_tv);
        mXiangmumingchengTv = (TextView) rootView.findViewById(R.id.product_detail_xiangmumingcheng_tv);
        mChanpindaimaTv = (TextView) rootView.findViewById(R.id.product_detail_chanpindaima_tv);
        mGuanlijigouTv = (TextView) rootView.findViewById(R.id.product_detail_guanlijigou_tv);
        mFaxingguimoTv = (TextView) rootView.findViewById(R.id.product_detail_faxingguimo_tv);
        mMujiqiTv = (TextView) rootView.findViewById(R.id.product_detail_mujiqi_tv);
        mChengliriqiTv = (TextView) rootView.findViewById(R.id.product_detail_chengliriqi_tv);
        mJixiriTv = (TextView) rootView.findViewById(R.id.product_detail_jixiri_tv);
        mDaoqiriTv = (TextView) rootView.findViewById(R.id.product_detail_daoqiri_tv);
        mZijinyongtuTv = (TextView) rootView.findViewById(R.id.product_detail_zijinyongtu_tv);
        mHuankuanlaiyuanTv = (TextView) rootView.findViewById(R.id.product_detail_huankuanlaiyuan_tv);
        mProductStatusTv = (TextView) rootView.findViewById(R.id.product_detail_status_tv);
        mQuxiaoyuyueTv = (TextView) rootView.findViewById(R.id.product_detail_quxiaoyuyue_tv);
        mYiyuyueLayout = (LinearLayout) rootView.findViewById(R.id.product_detail_yiyuyue_layout);
        mLilvTypeLayout = (LinearLayout) rootView.findViewById(R.id.product_detail_lilv_layout);
        mKeyuyueLayout = (LinearLayout) rootView.findViewById(R.id.keyuyue_layout);
        mEmptyLayout = (LinearLayout) rootView.findViewById(R.id.product_detail_empty_layout);
        // Must run after the lookups above, because it registers listeners on the views they
        // assign.
        initEvent();
    }

    @Override
    protected void initData() {
        // The same constant is passed twice; onNetSuccess compares request tags with these
        // constants to decide which handler a response belongs to.
        postDate(getListMap(), DataHandler.PRODUCT_DETAIL_URL, DataHandler.PRODUCT_DETAIL_URL);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is set after a cancellation succeeds; reloading and then clearing it means the
        // refresh happens once per setting rather than on every resume.
        if (LocalInfoUtils.getInstance().getIfNeedRefreshProduct()) {
            initData();
            LocalInfoUtils.getInstance().setIfNeedRefreshProduct(false);
        }
        // Paired with onPageEnd in onPause so the analytics page time covers the visible period.
        MobclickAgent.onPageStart("ProductDetailFragment");
    }

    /**
     * Same parameters as getListMap, with a log line; used for the yield-tier request sent for
     * fixed-income products.
     */
    private Map getShouyiLevelMap() {
        Map<String, String> datas = DataHandler.getParameters();
        LogUtils.d("setContentData....fund_code..:" + fund_code);
        datas.put("fund_code", fund_code);
        return datas;
    }

    /**
     * Base request parameters from DataHandler plus the fund code, used for both the first load
     * and the reload after a cancellation.
     */
    private Map getListMap() {
        Map<String, String> datas = DataHandler.getParameters();
        datas.put("fund_code", fund_code);
        return datas;
    }

    private void initEvent() {
        mBookingBtn.setOnClickListener(this);
        mQuxiaoyuyueTv.setOnClickListener(this);
        mJianIv.setOnClickListener(this);
        mJiaIv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view identity among the four views wired in initEvent; any other view is
        // ignored.
        if (v == mBookingBtn) {
            checkUserAuth();
        } else if (v == mQuxiaoyuyueTv) {
            dialog = MallAlertDialog.showTwoButtonDialog(getContext(), getString(R.string.quxiaoyuyue_info), getString(R.string.cancle), getString(R.string.sure),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            toCancleBookingProduct();
                        }
                    }
            );
        } else if (v == mJianIv) {
            // Minus step: subtracts the increment and clamps at the minimum. With minimum 100,
            // increment 10 and field 130, the field becomes 120; with field 105, 95 is below 100,
            // so a toast shows and the field becomes 100.
            int qitoujine = parseInteger(productModel.min_balance);
            int touzijine = parseInteger(mMoneyEt.getText().toString());
            int xianshiJine = touzijine - parseInteger(productModel.reserve_base_balance);
            // A value below the minimum takes this branch first, so the zero-increment return
            // below is skipped. An empty field parses to 0 and gets clamped to the minimum.
            if (xianshiJine < qitoujine) {
                ToastUtils.showToast(getActivity(), "起投金额为" + qitoujine + "万");
            } else if (productModel.reserve_base_balance.trim().equals("0")) {
                ToastUtils.showToast(getActivity(), "请输入正确的预约金额");
                return;
            }
            if (xianshiJine <= qitoujine) {
                xianshiJine = qitoujine;
            }
            mMoneyEt.setText("" + xianshiJine);
            mMoneyEt.setSelection(mMoneyEt.getText().length());
        } else if (v == mJiaIv) {
            // Plus step: starts from the larger of the typed amount and the minimum, then adds the
            // increment capped at the issue scale. With minimum 100, increment 10 and scale 500:
            // field 50 gives 110, field 100 gives 110, and field 495 gives 500 with a toast.
            int qitoujine = parseInteger(productModel.min_balance);
            int touzijine = 0;
            if (parseInteger(mMoneyEt.getText().toString()) < qitoujine) {
                touzijine = qitoujine;
            } else {
                touzijine = parseInteger(mMoneyEt.getText().toString());
            }
            LogUtils.d("起头：" + productModel.min_balance + "...背书：" + parseInteger(productModel.reserve_base_balance));
            int jine = 0;
            if ((touzijine + parseInteger(productModel.reserve_base_balance)) > parseInteger(productModel.issue_scale)) {
                jine = parseInteger(productModel.issue_scale);
                ToastUtils.showToast(getActivity(), "预约金额不能超过产品规模");
            } else {
                jine = touzijine + parseInteger(productModel.reserve_base_balance);
            }

            // With a zero increment the amount cannot grow, so one of these toasts shows; the
            // field is still rewritten below.
            if (productModel.reserve_base_balance.trim().equals("0")) {
                if (touzijine == qitoujine) {
                    ToastUtils.showToast(getActivity(), "递增金额为0");
                } else {
                    ToastUtils.showToast(getActivity(), "请输入正确的预约金额");
                }
            }

            // An empty field receives the base amount (the minimum) rather than base plus
            // increment, so the first tap on an empty field fills in exactly the minimum.
            mMoneyEt.setText(StringUtils.checkStringEmpty(mMoneyEt.getText().toString()) ? "" + touzijine : "" + jine);
            mMoneyEt.setSelection(mMoneyEt.getText().length());
        }
    }

    /**
     * 解析整数，解析失败时返回0
     */
    private int parseInteger(String count) {
        // Null, blank, decimal or non-numeric text all yield 0, which the amount checks then treat
        // as below the minimum.
        int i = 0;
        try {
            i = Integer.parseInt(count);
        } catch (Exception e) {
        }
        return i;
    }

    /**
     * 检查用户验证通过后，进行预约流程
     */
    private void checkUserAuth() {
        // Users who are not verified get a dialog instead of the booking checks; "verify now"
        // leads to the authentication screen.
        if (!productModel.isAuthOk()) {
            dialog = MallAlertDialog.showTwoButtonDialog(getContext(), getString(R.string.shimingrenzheng_error_info), getString(R.string.zanburenzheng), getString(R.string.lijirenzheng),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            // Posted as sticky so that a subscriber registering after this call,
                            // such as one on the next screen, still receives the empty UserModel.
                            EventBus.getDefault().postSticky(new UserModel());
                            CommonFragmentActivity.switchFragment(mActivity, AuthenticationFragment.class.getName(), "实名认证");
                        }
                    }
            );
        } else {
            startBooking();
        }
    }

    /**
     * 开始预约
     */
    private void startBooking() {
        // An isRisk of "0" runs the amount checks in a fixed order, and the first failing check
        // shows its message. Any other value opens the risk-assessment dialog instead.
        if (productModel.isRisk.equals("0")) {//做过风险测评
            LogUtils.d("起头：" + productModel.min_balance + "...背书：" + productModel.reserve_base_balance);
            String jine = mMoneyEt.getText().toString().trim();

            if (StringUtils.checkStringEmpty(jine)) {
                ToastUtils.showToast(getContext(), getString(R.string.yuyue_jine_is_empty));
            } else if (jine.startsWith("0")) {
                mMoneyEt.setText(productModel.min_balance);
                mMoneyEt.setSelection(mMoneyEt.getText().length());
                ToastUtils.showToast(getContext(), "起投金额为" + productModel.min_balance + "万");

            } else if (parseInteger(jine) < parseInteger(productModel.min_balance)) {
                ToastUtils.showToast(getContext(), "起投金额为" + productModel.min_balance + "万");
            } else if (parseInteger(jine) > parseInteger(productModel.min_balance) && productModel.reserve_base_balance.trim().equals("0")) {
                ToastUtils.showToast(getActivity(), "递增金额为0,预约金额不能超过起投金额");
            } else if (!productModel.reserve_base_balance.trim().equals("0") && ((parseInteger(jine) - parseInteger(productModel.min_balance)) % parseInteger(productModel.reserve_base_balance)) != 0) {
                ToastUtils.showToast(getContext(), "投资金额需为" + productModel.reserve_base_balance + "万整数倍");
            } else if (parseInteger(jine) > parseInteger(productModel.issue_scale)) {
                ToastUtils.showToast(getActivity(), "预约金额不能超过产品规模");
                mMoneyEt.setText(productModel.issue_scale);
                mMoneyEt.setSelection(mMoneyEt.getText().length());
            } else {
                // All checks passed: the model, the trimmed amount and the original bonus_type
                // argument go to the confirm screen.
                Bundle bundle = new Bundle();
                bundle.putSerializable(PRODUCT_MODEL, productModel);
                bundle.putString("appoint_moneys", jine);
                bundle.putString("bonus_type", productLilvStatus);
                CommonFragmentActivity.switchFragment(getContext(), BookingConfirmFragment.class.getName(), bundle, getString(R.string.chanpinxiangqing));
            }
        } else {
            dialog = MallAlertDialog.showTwoButtonDialog(getContext(), getString(R.string.fengxianpipei_error_info), getString(R.string.zanbuceping), getString(R.string.chongxinceping),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            Intent toH5 = new Intent(getActivity(), CommonH5Activity.class);
                            toH5.putExtra("title", "风险测评");
                            toH5.putExtra("risk_level_dic", productModel.userRiskLevelDic);
                            toH5.putExtra("risk_level_button_name", "确定");
                            Bundle bundle = new Bundle();
                            //是否需要填入基本信息
                            if (productModel.isAuthOk()) {
                                UserModel model = new UserModel();
                                model.mobile_tel = productModel.mobile_tel;
                                model.client_name = productModel.username;
                                model.id_kind_gb = productModel.idType;
                                model.org_contact_name = productModel.orgContactName;
                                model.id_no = productModel.idNo;
                                bundle.putSerializable("model", model);
                                toH5.putExtras(bundle);
                            }

                            // Chooses between four pages by two conditions: an empty risk-level
                            // dictionary selects a risk page, otherwise a questionnaire page.
                            // getCustType() true selects the individual variant, false the
                            // organisation variant.
                            if (StringUtils.checkStringEmpty(productModel.userRiskLevelDic)) {
                                if (LocalInfoUtils.getInstance().getCustType()) {
                                    toH5.putExtra("url", DataHandler.URL_H5 + "/webviews/risk.html");
                                } else {
                                    toH5.putExtra("url", DataHandler.URL_H5_TEST + "/webviews/orgrisk.html");
                                }
                            } else {
                                if (LocalInfoUtils.getInstance().getCustType()) {
                                    toH5.putExtra("url", DataHandler.URL_H5 + "/webviews/questionnaire.html");
                                } else {
                                    toH5.putExtra("url", DataHandler.URL_H5_TEST + "/webviews/orgquestionnaire.html");
                                }
                            }
                            startActivity(toH5);
                        }
                    }
            );
        }
    }

    /**
     * 取消预约
     */
    private void toCancleBookingProduct() {
        // Sent with its own tag so the reply reaches cancleBookingManager instead of the detail
        // handler.
        postDate(getCancleBookingMap(), DataHandler.CANCLE_BOOKING_URL, DataHandler.CANCLE_BOOKING_URL);
    }

    private Map getCancleBookingMap() {
        Map<String, String> datas = DataHandler.getParameters();
        // The reservation is identified by the order number from the last detail response.
        datas.put("reserve_no", productModel.order_no);
        return datas;
    }

    /**
     * 请求成功
     */
    @Override
    public void onNetSuccess(Request request, JSONObject jsonObject) {
        // The detail reply is parsed into productModel before its status is checked. A status of
        // "0" fills the page, with checkLilvLayout running before setContentData. Any other status
        // only draws the yield area.
        super.onNetSuccess(request, jsonObject);
        try {
            Gson gson = new Gson();
            LogUtils.d("setContentData....onNetSuccess :" + request.getTag());
            if (request.getTag().equals(DataHandler.PRODUCT_DETAIL_URL)) {
                productModel = gson.fromJson(jsonObject.getString("data"), ProductModel.class);
                if (jsonObject.getString("status").equals("0")) {
                    checkLilvLayout();
                    setContentData(productModel);
                    setProductStatus(productModel);
                } else {
                    try {
                        // Non-success path: bonus_type_key "3" draws floating tiles, anything else
                        // requests fixed-income tiers. If the check throws, for example because
                        // the key or the model is null, the empty layout is simply hidden.
                        if (productModel.bonus_type_key.equals("3")) {
                            showFushouShouyiLevelContent();
                            mEmptyLayout.setVisibility(View.GONE);
                        } else {
                            postDate(getShouyiLevelMap(), DataHandler.SHOUYI_LEVEL_URL, DataHandler.SHOUYI_LEVEL_URL);
                        }
                    } catch (Exception e) {
                        mEmptyLayout.setVisibility(View.GONE);
                    }
                }
            } else if (request.getTag().equals(DataHandler.CANCLE_BOOKING_URL)) {
                cancleBookingManager(jsonObject);
            } else if (request.getTag().equals(DataHandler.SHOUYI_LEVEL_URL)) {
                // The tier reply can arrive from either the success path or the non-success path
                // above; both end by hiding the empty layout.
                showGushouShouyiLevelContent(jsonObject);
                mEmptyLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onNetFailed(VolleyError error) {
        super.onNetFailed(error);
        // Runs for a failure of any request, whichever tag it carried, and only hides the empty
        // layout.
        mEmptyLayout.setVisibility(View.GONE);
    }

    /**
     * 根据收益类型（固收/浮收）设置收益布局
     */
    private void checkLilvLayout() {
        // Any bonus_type containing "固" counts as fixed income: the term label reads as product
        // term and the tiers are fetched. Every other value is treated as floating.
        if (productModel.bonus_type.contains("固")) {
            mChanpinqixianKeyTv.setText(getString(R.string.detail_chanpinqixian));
            postDate(getShouyiLevelMap(), DataHandler.SHOUYI_LEVEL_URL, DataHandler.SHOUYI_LEVEL_URL);
        } else {//浮收
            // Overwrites the model's type text; setContentData runs right after this method, so
            // the type label then shows "浮收".
            productModel.bonus_type = "浮收";
            mChanpinqixianKeyTv.setText(getString(R.string.detail_fengbiqi));
            showFushouShouyiLevelContent();
            mEmptyLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 取消预约成功的处理，以及重新刷新页面
     */
    private void cancleBookingManager(JSONObject jsonObject) throws Exception {
        // Status "0" shows success, marks the product list for refresh and reloads this page, so
        // setProductStatus redraws the status area. Any other status shows the server's "msg".
        if (jsonObject.getString("status").equals("0")) {
            ToastUtils.showToast(getActivity(), "预约取消成功");
            //需要刷新上一个界面
            LocalInfoUtils.getInstance().setIfNeedRefreshProduct(true);
            postDate(getListMap(), DataHandler.PRODUCT_DETAIL_URL, DataHandler.PRODUCT_DETAIL_URL);
        } else {
            ToastUtils.showToast(getActivity(), jsonObject.getString("msg"));
        }
    }

    /**
     * 收益类型（浮收）更新UI
     */
    private void showFushouShouyiLevelContent() {
        // Clears the previous tiles and then adds three tiles: unit net value, cumulative net
        // value and net-value date. Empty values show "0元" or "----". All three share one
        // LayoutParams of a third of the screen width.
        mLilvTypeLayout.removeAllViews();
        LinearLayout leftLayout = (LinearLayout) View.inflate(getContext(), R.layout.detail_lilv_type_item, null);
        TextView leftUpTv = (TextView) leftLayout.findViewById(R.id.product_detail_lilv_up_tv);
        TextView leftDownTv = (TextView) leftLayout.findViewById(R.id.product_detail_lilv_down_tv);
        if (!StringUtils.checkStringEmpty(productModel.net_val)) {
            leftUpTv.setText(productModel.net_val + "元");
        }else{
            leftUpTv.setText("0元");
        }
        leftDownTv.setText(getString(R.string.danweijingzhi));
        LinearLayout.LayoutParams tabLp = new LinearLayout.LayoutParams(StringUtils.getScreenWidth(getContext()) / 3, ViewGroup.LayoutParams.MATCH_PARENT);
        mLilvTypeLayout.addView(leftLayout, tabLp);
        LinearLayout middleLayout = (LinearLayout) View.inflate(getContext(), R.layout.detail_lilv_type_item, null);
        TextView middleUpTv = (TextView) middleLayout.findViewById(R.id.product_detail_lilv_up_tv);
        TextView middleDownTv = (TextView) middleLayout.findViewById(R.id.product_detail_lilv_down_tv);

        if (!StringUtils.checkStringEmpty(productModel.total_net_value)) {
            middleUpTv.setText(productModel.total_net_value + "元");
        }else{
            middleUpTv.setText("0元");
        }
        middleDownTv.setText(getString(R.string.leijijingzhi));
        mLilvTypeLayout.addView(middleLayout, tabLp);
        LinearLayout rightLayout = (LinearLayout) View.inflate(getContext(), R.layout.detail_lilv_type_item, null);
        TextView rightUpTv = (TextView) rightLayout.findViewById(R.id.product_detail_lilv_up_tv);
        TextView rightDownTv = (TextView) rightLayout.findViewById(R.id.product_detail_lilv_down_tv);
        rightUpTv.setText(StringUtils.checkStringEmpty(productModel.net_val_date) ? "----" : productModel.net_val_date);
        rightDownTv.setText(getString(R.string.jingzhiriqi));
        mLilvTypeLayout.addView(rightLayout, tabLp);
    }

    /**
     * 收益列表（固收）
     */
    private void showGushouShouyiLevelContent(JSONObject jsonObject) {
        // Builds one ProductModel per element of the "data" array and stores the list on
        // productModel before drawing it. Any exception is swallowed, leaving whatever tiles were
        // there before.
        try {
            List<ProductModel> mProductList = new ArrayList();
            JSONArray array = jsonObject.getJSONArray("data");
            for (int i = 0; i < array.length(); i++) {
                LogUtils.d("mProductList.......:" + array.getJSONObject(i).toString());
                JSONObject obj = array.getJSONObject(i);
                Gson gson = new Gson();
                ProductModel model = gson.fromJson(obj.toString(), ProductModel.class);
                mProductList.add(model);
            }
            productModel.mGushouList = mProductList;
            initTabType(mProductList);
        } catch (Exception e) {
        }
    }

    private void initTabType(List<ProductModel> mProductList) {
        // One tile per tier, each a third of the screen width whatever the tier count. Every tier
        // but the last shows a closed range and the last one is open-ended. For tiers 100–300 and
        // 300: "100万(含)~300万" and "300万(含)以上".
        mLilvTypeLayout.removeAllViews();
        for (int i = 0; i < mProductList.size(); i++) {
            ProductModel model = mProductList.get(i);
            LinearLayout layout = (LinearLayout) View.inflate(getContext(), R.layout.detail_lilv_type_item, null);
            TextView upTv = (TextView) layout.findViewById(R.id.product_detail_lilv_up_tv);
            TextView downTv = (TextView) layout.findViewById(R.id.product_detail_lilv_down_tv);
            upTv.setText(model.profit + "%");
            if (i == (mProductList.size() - 1)) {
                downTv.setText(model.amount_min + "万(含)以上");
            } else {
                downTv.setText(model.amount_min + "万(含)~" + model.amount_max + "万");
            }
            LinearLayout.LayoutParams tabLp = new LinearLayout.LayoutParams(StringUtils.getScreenWidth(getContext()) / 3, ViewGroup.LayoutParams.MATCH_PARENT);
            mLilvTypeLayout.addView(layout, tabLp);
        }
    }

    /**
     * 设置详情内容
     */
    private void setContentData(ProductModel model) {
        LogUtils.d("setContentData....:" + model.fund_name);
        // The title and the project-name row both show project_name; product_name appears only in
        // its own row.
        mTitleNameTv.setText(model.project_name);
        mEduTv.setText(model.issue_scale + "万");
        mShouyileixingTv.setText(StringUtils.checkStringEmpty(model.bonus_type) ? "浮收" : model.bonus_type);
        mChanpinqixianTv.setText(model.prod_term + "个月");

        LogUtils.d("risk_level...:" + model.risk_level);
        // An empty risk level leaves the label blank; otherwise it reads "属于" plus the level. The
        // star rating comes from the separate raw field risk_level_ori.
        mChanpinfengxianTv.setText(StringUtils.checkStringEmpty(model.risk_level) ? "" : "属于" + model.risk_level);
        mRatingBar.setRating(UserLevelUtils.checkRiskLevelStar(model.risk_level_ori));
        mXiangmumingchengTv.setText(model.project_name);
        mChanpinmingchengTv.setText(model.product_name);
        mChanpindaimaTv.setText(model.fund_code);
        mGuanlijigouTv.setText(model.manager_name);
        mFaxingguimoTv.setText(model.issue_scale + "万");
        mMujiqiTv.setText(model.issue_date + "---" + model.issue_end_date);
        mChengliriqiTv.setText(model.setup_date);
        mJixiriTv.setText(model.effective_date);
        mDaoqiriTv.setText(model.end_date);
        mZijinyongtuTv.setText(model.fin_objective);
        mHuankuanlaiyuanTv.setText(model.repayment_source);

        // Reads productModel rather than the parameter; at the only call site they are the same
        // object.
        mMoneyEt.setHint("起投"+productModel.min_balance);


    }

    /**
     * 设置产品状态:1.可预约  2.已预约  3.已满额
     */
    private void setProductStatus(ProductModel model) {
        // Hides the booking controls first, so only the bookable branch shows them again.
        mKeyuyueLayout.setVisibility(View.GONE);
        LogUtils.d("model.order_status....:" + model.order_status);
        try {
            // The branches are tried in order. With no order_no and project_status "2" the product
            // is bookable. With an order_no, order_status "0" and project_status "2", the first
            // test fails, project_status is not "3", and the third branch shows it as reserved.
            if (((model.order_no == null) || model.order_status.equals("1")) && model.project_status.equals("2")) {//可预约
                mKeyuyueLayout.setVisibility(View.VISIBLE);
                mProductStatusTv.setVisibility(View.INVISIBLE);
                mYiyuyueLayout.setVisibility(View.INVISIBLE);
            } else if (model.project_status.equals("3")) {
                mYiyuyueLayout.setVisibility(View.INVISIBLE);
                mProductStatusTv.setVisibility(View.VISIBLE);
                mProductStatusTv.setText("已满额");
            } else if (((model.order_status.equals("0") || model.order_status.equals("7") || model.order_status.equals("f")) && model.order_no != null)) {//已预约
                mProductStatusTv.setVisibility(View.INVISIBLE);
                mYiyuyueLayout.setVisibility(View.VISIBLE);
            } else {
                mYiyuyueLayout.setVisibility(View.INVISIBLE);
                mProductStatusTv.setVisibility(View.VISIBLE);
                mProductStatusTv.setText("待发行");
            }
        } catch (Exception e) {
            // Any exception in the status checks falls back to the same "待发行" display as the last
            // branch.
            mYiyuyueLayout.setVisibility(View.INVISIBLE);
            mProductStatusTv.setVisibility(View.VISIBLE);
            mProductStatusTv.setText("待发行");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Ends the analytics page that onResume started.
        MobclickAgent.onPageEnd("ProductDetailFragment");
    }


}
