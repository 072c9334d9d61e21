/*
 * Shows a booking confirmation for the product passed in the fragment arguments and lets the user
 * choose which advisor account goes with the booking. initView fills the product summary and yield
 * cells from the arguments and wires the confirm button. initData requests the advisor list, and
 * onNetSuccess routes both the list reply and the booking reply by request tag. The chosen advisor
 * is shared through mCurrentRb and broker_account: each radio listener unchecks the previous
 * current button, makes itself current and sets broker_account, which getListMap then sends with
 * the booking.
 */
package com.calriria.mall.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.calriria.mall.R;
import com.calriria.mall.model.LicaishiModel;
import com.calriria.mall.model.ProductModel;
import com.calriria.mall.net.DataHandler;
import com.calriria.mall.utils.LocalInfoUtils;
import com.calriria.mall.utils.LogUtils;
import com.calriria.mall.utils.StringUtils;
import com.calriria.mall.utils.UserLevelUtils;
import com.calriria.mall.widgets.MallAlertDialog;
import com.calriria.mall.widgets.MallEditText;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Product details come from arguments, the advisor list from the network, and the booking is
 * posted when the confirm text is clicked.
 */
public class BookingConfirmFragment extends BaseFragment {

    ListView mFuwulicaishiLv;
    TextView mBookingConfirmTv;
    TextView mLicaishiTypeTv;
    LinearLayout mLilvTypeLayout;

    LinearLayout mEmptyLayout;
    TextView mTitleNameTv;
    TextView mEduTv;
    TextView mShouyileixingTv;
    TextView mChanpinqixianKeyTv;
    TextView mChanpinqixianTv;
    TextView mChanpinfengxianTv;
    TextView mYuyuejineTv;
    TextView mYuyueshijianNianTv;
    TextView mYuyueshijianYueTv;
    TextView mYuyueshijianRiTv;
    RatingBar mRatingBar;

    Bundle mBundle;
    ProductModel mProductModel;
    List<LicaishiModel> mLicaishiList;
    /**
     * Holds the "bonus_type" argument; it is shown when the model's own bonus_type is empty, and
     * checkLilvLayout picks the yield layout from it.
     */
    String productLilvStatus;

    private static final int LICAISHI_ZHUANSHU = 0;
    private static final int LICAISHI_FUWU = 1;
    private static final int LICAISHI_NO = 2;
    /**
     * Starts as LICAISHI_NO; setLicaishiData sets LICAISHI_ZHUANSHU if any advisor has is_main
     * "1", otherwise LICAISHI_FUWU when the list is non-empty, and leaves it at LICAISHI_NO for an
     * empty list.
     */
    private int licaishiType = LICAISHI_NO;

    /**
     * The one radio button currently checked across list rows, header and footer; the listeners
     * use it to keep only one checked, since these buttons are not in one RadioGroup.
     */
    RadioButton mCurrentRb;

    MallEditText otherLicaishiEt;
    /**
     * Advisor account sent with the booking; the empty string stands for no advisor and is what
     * the "no advisor" button resets it to.
     */
    private String broker_account="";

    RadioButton otherRb;
    RadioButton noRb;

    /**
     * Height of the advisor ListView, set in setLicaishiData from the number of rows it must show.
     */
    LinearLayout.LayoutParams lvLp;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The arguments must hold a ProductModel under "product_model", or setContentData fails
        // when it reads the model's fields.
        mBundle=getArguments();
         mProductModel = (ProductModel) mBundle.getSerializable("product_model");
         // Must not be null, because checkLilvLayout calls contains on it.
         productLilvStatus=getArguments().getString("bonus_type");

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected int setMyContentView() {
        return R.layout.fragment_booking_confirm;
    }

    @Override
    protected void initView() {
        mFuwulicaishiLv=(ListView) rootView.findViewById(R.id.fuwulicaishi_listview);
        mBookingConfirmTv= (TextView) rootView.findViewById(R.id.booking_confirm_tv);
        mLicaishiTypeTv= (TextView) rootView.findViewById(R.id.product_booking_licaishi_type_tv);
        mLilvTypeLayout= (LinearLayout) rootView.findViewById(R.id.product_booking_lilv_layout);
        mEmptyLayout= (LinearLayout) rootView.findViewById(R.id.booking_confirm_detail_empty_layout);
        mTitleNameTv= (TextView) rootView.findViewById(R.id.booking_detail_name_tv);
        mEduTv= (TextView) rootView.findViewById(R.id.booking_detail_edu_tv);
        mShouyileixingTv= (TextView) rootView.findViewById(R.id.booking_detail_shouyileixing_tv);
        mChanpinqixianKeyTv= (TextView) rootView.findViewById(R.id.booking_confirm_chanpinqixian_key);
        mChanpinqixianTv= (TextView) rootView.findViewById(R.id.booking_detail_chanpinqixian_tv);
        mChanpinfengxianTv= (TextView) rootView.findViewById(R.id.booking_detail_chanpinfengxian_tv);
        mYuyuejineTv= (TextView) rootView.findViewById(R.id.booking_product_detail_yuyuejine_tv);
        mYuyueshijianNianTv= (TextView) rootView.findViewById(R.id.booking_product_detail_yuyueshijian_nian_tv);
        mYuyueshijianYueTv= (TextView) rootView.findViewById(R.id.booking_product_detail_yuyueshijian_yue_tv);
        mYuyueshijianRiTv= (TextView) rootView.findViewById(R.id.booking_product_detail_yuyueshijian_ri_tv);
        mRatingBar= (RatingBar) rootView.findViewById(R.id.booking_detail_levelrisk_rb);
        // Content is filled before the click listener is attached, and both run only after all
        // views above are found.
        setContentData();
        initEvent();
    }

    private void initEvent() {
        mBookingConfirmTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the "other advisor" button is current, the typed number is required and is
                // read again at click time, so text typed after checking the button is still sent.
                if(mCurrentRb != null && mCurrentRb == otherRb){
                    if(TextUtils.isEmpty(otherLicaishiEt.getText())){
                        MallAlertDialog.showOneButtonDialog(getContext(),"请输入理财顾问编号","确定",null);
                        return;
                    }else{
                        broker_account=otherLicaishiEt.getText().toString();
                    }
                }
                // The tag equals the URL so onNetSuccess can tell the booking reply from the
                // advisor list reply.
                postDate(getListMap(), DataHandler.PRODUCT_BOOKING_URL, DataHandler.PRODUCT_BOOKING_URL);
            }
        });
    }

    private void setContentData() {
        mYuyuejineTv.setText(mBundle.getString("appoint_moneys"));
        SimpleDateFormat format=new SimpleDateFormat("yyyy-MM-dd");
        // The "yyyy-MM-dd" pattern always yields three parts, with month and day zero-padded to
        // two digits, so indexes 0 to 2 are safe.
        String[] times=format.format(new Date()).split("-");
        mYuyueshijianNianTv.setText(times[0]);
        mYuyueshijianYueTv.setText(times[1]);
        mYuyueshijianRiTv.setText(times[2]);
        mTitleNameTv.setText(mProductModel.product_name);
        // issue_scale is appended with the ten-thousand unit as received, with no number
        // conversion.
        mEduTv.setText(mProductModel.issue_scale + "万");
        // Falls back to the "bonus_type" argument when the model has no bonus type of its own.
        mShouyileixingTv.setText(StringUtils.checkStringEmpty(mProductModel.bonus_type)?productLilvStatus:mProductModel.bonus_type);
        mChanpinqixianTv.setText(mProductModel.prod_term + "个月");
        // An empty risk level shows nothing rather than the prefix on its own.
        mChanpinfengxianTv.setText(StringUtils.checkStringEmpty(mProductModel.risk_level)?"":"属于"+mProductModel.risk_level);
        mRatingBar.setRating(UserLevelUtils.checkRiskLevelStar(mProductModel.risk_level_ori));
        checkLilvLayout();
    }
    private void checkLilvLayout(){
        // A status containing "固" gets the product-term label and one cell per fixed-income tier;
        // any other gets the closed-period label and the three net-value cells.
        if (productLilvStatus.contains("固")){
            mChanpinqixianKeyTv.setText(getString(R.string.detail_chanpinqixian));
            showGushouShouyiLevelContent(mProductModel.mGushouList);
        }else{
            mChanpinqixianKeyTv.setText(getString(R.string.detail_fengbiqi));
            showFushouShouyiLevelContent();
        }
    }
    private void showFushouShouyiLevelContent() {
        // Builds three cells from one item layout, each a third of the screen wide: unit net
        // value, total net value and net value date.
        LinearLayout leftLayout= (LinearLayout) View.inflate(getContext(),R.layout.detail_lilv_type_item,null);
        TextView leftUpTv= (TextView) leftLayout.findViewById(R.id.product_detail_lilv_up_tv);
        TextView leftDownTv= (TextView) leftLayout.findViewById(R.id.product_detail_lilv_down_tv);
        // Empty net values show "0元" and an empty date shows "----", so no cell is ever blank.
        if(!StringUtils.checkStringEmpty(mProductModel.net_val)){
            leftUpTv.setText(mProductModel.net_val +"元");
        }else{
            leftUpTv.setText("0元");
        }

        leftDownTv.setText(getString(R.string.danweijingzhi));

        // One LayoutParams object is reused for all three cells, which have the same size.
        LinearLayout.LayoutParams tabLp =new LinearLayout.LayoutParams(StringUtils.getScreenWidth(getContext()) / 3, ViewGroup.LayoutParams.MATCH_PARENT);
        mLilvTypeLayout.addView(leftLayout, tabLp);

        LinearLayout middleLayout= (LinearLayout) View.inflate(getContext(),R.layout.detail_lilv_type_item,null);
        TextView middleUpTv= (TextView) middleLayout.findViewById(R.id.product_detail_lilv_up_tv);
        TextView middleDownTv= (TextView) middleLayout.findViewById(R.id.product_detail_lilv_down_tv);
        if(!StringUtils.checkStringEmpty(mProductModel.total_net_value)) {
            middleUpTv.setText(mProductModel.total_net_value + "元");
        }else{
            middleUpTv.setText("0元");
        }

        middleDownTv.setText(getString(R.string.leijijingzhi));

        mLilvTypeLayout.addView(middleLayout, tabLp);

        LinearLayout rightLayout =(LinearLayout) View.inflate(getContext(),R.layout.detail_lilv_type_item,null);
        TextView rightUpTv= (TextView) rightLayout.findViewById(R.id.product_detail_lilv_up_tv);
        TextView rightDownTv= (TextView) rightLayout.findViewById(R.id.product_detail_lilv_down_tv);
        rightUpTv.setText(StringUtils.checkStringEmpty(mProductModel.net_val_date)?"----":mProductModel.net_val_date);
        rightDownTv.setText(getString(R.string.jingzhiriqi));

        mLilvTypeLayout.addView(rightLayout, tabLp);
    }

    private void showGushouShouyiLevelContent(List<ProductModel> mProductList){
        // Adds one cell per tier; for example profit 6.5, amount_min 100 and amount_max 300 give
        // "6.5%" over "100万(含)~300万". Each cell is a third of the screen wide, so more than three
        // tiers take more than the screen width.
        if (mProductList.size()>0) {
            for (ProductModel model : mProductList) {
                LinearLayout layout= (LinearLayout) View.inflate(getContext(),R.layout.detail_lilv_type_item,null);
                TextView upTv= (TextView) layout.findViewById(R.id.product_detail_lilv_up_tv);
                TextView downTv= (TextView) layout.findViewById(R.id.product_detail_lilv_down_tv);
                upTv.setText(model.profit + "%");
                downTv.setText(model.amount_min + "万(含)~" + model.amount_max+"万");
                LinearLayout.LayoutParams tabLp =new LinearLayout.LayoutParams(StringUtils.getScreenWidth(getContext()) / 3, ViewGroup.LayoutParams.MATCH_PARENT);
                mLilvTypeLayout.addView(layout, tabLp);
            }
        }
    }
    @Override
    protected void initData() {
        // The advisor list request takes only the common parameters; its reply is handled in
        // setLicaishiData.
        postDate(getLicaishiListMap(), DataHandler.LICAISHI_LIST_URL, DataHandler.LICAISHI_LIST_URL);
    }

    @Override
    public void onNetSuccess(Request request, JSONObject jsonObject) {
        super.onNetSuccess(request, jsonObject);
        try {
            // Replies are matched by the URL tag set in postDate.
            if(request.getTag().equals(DataHandler.PRODUCT_BOOKING_URL)){
                // Status "0" means the booking went through: the product refresh flag is set and
                // the dialog gets the activity, while failure dialogs get null.
                if (jsonObject.getString("status").equals("0")){
                    LocalInfoUtils.getInstance().setIfNeedRefreshProduct(true);
                    MallAlertDialog.showOneButtonDialog(getContext(),"您已经预约产品" , "确定", getActivity());
                } else {
                    String code = jsonObject.getString("code");
                    // Codes "1" and "4" both show the same invalid-number text, "2" shows the
                    // locked text, and any other code shows the server's own "msg".
                    switch (code) {
                        case "1":
                            MallAlertDialog.showOneButtonDialog(getContext(), getString(R.string.gonghaowuxiao), "确定", null);
                            break;
                        case "2":
                            MallAlertDialog.showOneButtonDialog(getContext(), getString(R.string.gonghaosuoding), "确定", null);
                            break;
                        case "4":
                            MallAlertDialog.showOneButtonDialog(getContext(), getString(R.string.gonghaowuxiao), "确定", null);
                            break;
                        default:
                            MallAlertDialog.showOneButtonDialog(getContext(), jsonObject.getString("msg"), "确定", null);
                    }
                }
            }else if(request.getTag().equals(DataHandler.LICAISHI_LIST_URL)){
                setLicaishiData(jsonObject);
                // The empty placeholder is hidden once the list reply is handled, even when the
                // list has no advisors.
                mEmptyLayout.setVisibility(View.GONE);
            }
        }catch (Exception e){
        }
    }
    private void setLicaishiData(JSONObject jsonObject) {
        try {
            // Each entry is parsed with Gson into allLicaishiList; only entries with is_main "1"
            // go into mLicaishiList at first.
            JSONArray array = jsonObject.getJSONArray("data");
            mLicaishiList = new ArrayList<>();
            List<LicaishiModel> allLicaishiList = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                LicaishiModel model = new Gson().fromJson(obj.toString(), LicaishiModel.class);
                allLicaishiList.add(model);
                if (model.is_main.equals("1")) {
                    mLicaishiList.add(model);
                   licaishiType = LICAISHI_ZHUANSHU;
                }
            }
            LogUtils.d("mProductList...size....:" + allLicaishiList.size());
            // Counts rows of tabbar height for the list: it starts at 3, gains 2 for the header
            // and footer when there are no advisors, and then adds the advisor rows. For example
            // two main advisors give 3 + 2 = 5, and an empty list gives 3 + 2 + 0 = 5.
            int licaishiItemCount=3;
            if (allLicaishiList.size() > 0) {
                // Without a main advisor every advisor is listed under the service label; with
                // one, only the main advisors are listed.
                if (licaishiType != LICAISHI_ZHUANSHU) {
                    licaishiType = LICAISHI_FUWU;
                    mLicaishiList.addAll(allLicaishiList);
                    mLicaishiTypeTv.setText(getString(R.string.fuwulicaishi));
                } else {
                    LogUtils.d("mProductList..zhuanshulicaishi.");
                    mLicaishiTypeTv.setText(getString(R.string.zhuanshulicaishi));
                }
            } else {
                // With no advisors, a header offers "no advisor" and a footer offers a typed
                // advisor number.
                View headview = View.inflate(getActivity(), R.layout.licaishi_no_layout, null);
                View footview = View.inflate(getActivity(), R.layout.licaishi_other_layout, null);

                TextView otherTypeTv = (TextView) footview.findViewById(R.id.licaishi_shuru_type_tv);
                otherTypeTv.setText(getString(R.string.nindetuijianlicaishi));

                // 其它理财顾问编号按钮
                 otherRb = (RadioButton) footview.findViewById(R.id.qita_licaishi_radiobutton);

                // 无理财顾问按钮
                noRb = (RadioButton) headview.findViewById(R.id.licaishi_no_radiobutton);
                // The click happens before any listener is attached, so it only checks the button;
                // mCurrentRb is then set by hand so that a later choice can uncheck it.
                noRb.performClick();
                mCurrentRb=noRb;
                noRb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked){
                            if(mCurrentRb !=null){
                                // Unchecking the previous button calls its own listener with
                                // isChecked false, which does nothing, so the calls do not loop.
                                mCurrentRb.setChecked(false);
                            }
                            LogUtils.d("mCurrentRb.......:"+ mCurrentRb);
                            mCurrentRb=noRb;
                            broker_account="";
                        }
                    }
                });
                otherRb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked){
                            if(mCurrentRb !=null){
                                mCurrentRb.setChecked(false);
                            }
                            LogUtils.d("mCurrentRb.......:"+mCurrentRb);
                            mCurrentRb= (RadioButton) buttonView;
                            // Takes whatever text is in the field when the button is checked; the
                            // confirm click reads the field again.
                            broker_account=otherLicaishiEt.getText().toString();
                        }
                    }
                });

                // Found after the listeners are set; they read it only when fired, which happens
                // after this assignment.
                otherLicaishiEt = (MallEditText) footview.findViewById(R.id.other_licaishi_et);

                // Header and footer are added before setAdapter, since older platform versions
                // reject a header added after the adapter is set.
                mFuwulicaishiLv.addHeaderView(headview);
                mFuwulicaishiLv.addFooterView(footview);
                licaishiItemCount+=2;
            }
            licaishiItemCount+=mLicaishiList.size();
            LicaiguwenListAdapter mLicaiguwenListadapter = new LicaiguwenListAdapter();
            mFuwulicaishiLv.setAdapter(mLicaiguwenListadapter);
            // The list gets a fixed height of tabbar_height times the row count computed above.
            lvLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.tabbar_height)*licaishiItemCount);
            mFuwulicaishiLv.setLayoutParams(lvLp);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Map getLicaishiListMap() {
        return DataHandler.getParameters();
    }

    private Map getListMap() {
        LogUtils.d("product_code..:"+mProductModel.fund_code+"...money:"+mBundle.getString("appoint_moneys"));
        Map<String, String> datas = DataHandler.getParameters();
        datas.put("product_name", mProductModel.product_name);
        datas.put("product_code", mProductModel.fund_code);
        datas.put("appoint_money", mBundle.getString("appoint_moneys"));
        datas.put("broker_account",broker_account);
        return datas;
    }
    /**
     * Maps "1" to "5" to risk labels from low to high; any other value gives the low-risk label,
     * and a null level throws.
     */
    private String checkRiskLevel(String level){
        return level.equals("1")?"低风险":level.equals("2")?"中低风险":level.equals("3")?"中等风险":level.equals("4")?"中高风险":level.equals("5")?"高风险":"低风险";
    }

    /**
     * Lists the advisors in mLicaishiList, one radio button per row, sharing mCurrentRb and
     * broker_account with the header and footer buttons.
     */
    private class LicaiguwenListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Reads the field on every call, so it reflects the list built by the latest
            // setLicaishiData.
            return mLicaishiList.size();
        }

        @Override
        public Object getItem(int position) {
            return mLicaishiList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
                // Recycled rows reuse their ViewHolder from the tag; new ones inflate the item
                // layout and store a holder.
                if (convertView == null) {
                    convertView = View.inflate(getContext(), R.layout.booking_licaishi_item, null);
                    viewHolder = new ViewHolder();
                    convertView.setTag(viewHolder);

                    viewHolder.checkRb = (RadioButton) convertView.findViewById(R.id.licaishi_radiobutton);
                    viewHolder.dataTv = (TextView) convertView.findViewById(R.id.licaishi_data_tv);

                } else {
                    viewHolder = (ViewHolder) convertView.getTag();
                }
                final LicaishiModel model = mLicaishiList.get(position);

                viewHolder.dataTv.setText(String.format(getString(R.string.licaishi_info_str), model.broker_name, model.mobile_tel, model.broker_account));
                // The tag joins account and position, for example account "A01" at position 2
                // gives "A012", so the listener can check that the button is still bound to this
                // row.
                viewHolder.checkRb.setTag(model.broker_account + position);
                // A new listener replaces the old one on every bind, so a recycled button never
                // keeps a former row's model.
                viewHolder.checkRb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Acts only on checking and only when the tag matches this row; it then
                        // unchecks the previous button and takes this advisor's account.
                        if (isChecked && buttonView.getTag().equals(model.broker_account + position)) {
                            if(mCurrentRb !=null){
                                mCurrentRb.setChecked(false);
                            }
                            mCurrentRb= (RadioButton) buttonView;
                            broker_account=model.broker_account;
                        }
                    }
                });

                if(position==0){
                    // Binding row 0 checks its button, so the first advisor is the default
                    // broker_account; clicking a radio button that is already checked leaves it
                    // checked.
                    viewHolder.checkRb.performClick();
                }
            return convertView;
        }
        private class ViewHolder {
            private TextView dataTv;
            private RadioButton checkRb;
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        // Ends the analytics page under the same name used in onResume, so each start has a
        // matching end.
        MobclickAgent.onPageEnd("BookingConfirmFragment");
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("BookingConfirmFragment");
    }
}
