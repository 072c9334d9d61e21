/*
 * Runs an inline product filter panel inside a caller-supplied RelativeLayout. showFilterDialog
 * binds the panel's views, rebuilds the option lists from the parallel name/value arrays, resets
 * all five selected items to their first entry and toggles the panel's visibility. Tapping a
 * criterion row opens one shared PopupWindow that lists that criterion's options through
 * mCurrentList; picking an option updates the matching selected FilterItem and its label. Confirm
 * hides the panel and posts a sticky ProductFilterEventBus carrying the five selections, while
 * cancel only hides it.
 */
package com.calriria.mall.widgets;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calriria.mall.R;
import com.calriria.mall.model.FilterItem;
import com.calriria.mall.model.ProductFilterEventBus;
import com.calriria.mall.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Serves as the single click listener for the criterion rows and both buttons; onClick tells them
 * apart by comparing view references.
 */
public class ProductFilterUtils implements View.OnClickListener
{
    Context mContext;
    RelativeLayout mSearchFilterLayout;
    LinearLayout mFilterTouziqidianLayout;
    LinearLayout mFilterShouyileixingLayout;
    LinearLayout mFilterTouziqixianLayout;
    LinearLayout mFilterFengxianjibieLayout;
    LinearLayout mFilterGuanlijigouLayout;

    Button mFilterCancleBtn;
    Button mFilterSureBtn;

    TextView mTouziqidianTv;
    TextView mShouyileixingTv;
    TextView mTouziqixianTv;
    TextView mFengxianjibieTv;
    TextView mGuanlijigouTv;

    /**
     * Created on the first row tap and reused afterwards; the same window shows whichever list
     * mCurrentList points at.
     */
    PopupWindow mPw;
    /**
     * Each name array is parallel to the value array below it: index i names the option whose
     * value is index i of the values. initData loops over the name array's length, so the value
     * array must be at least as long.
     */
    private static final String[] guanlijigouNameList = new String[] { "全部", "信托公司", "保险公司", "基金公司", "私募基金", "证券公司", "有限合伙" };
    private static final String[] guanlijigouValueList = new String[] { "", "1", "2", "3", "4", "5", "6" };

    private static final String[] touziqidianNameList = new String[] { "全部", "100≤X＜300万", "300万≤X" };
    private static final String[] touziqidianValueList = new String[] { "0,0", "100,299.99", "300,0" };

    private static final String[] shouyileixingNameList = new String[] { "全部", "类固收", "浮收" };
    private static final String[] shouyileixingValueList = new String[] { "", "2", "3" };

    private static final String[] touziqixianNameList = new String[] { "全部", "6个月以内", "7-12个月", "13-24个月", "25个月以上" };
    private static final String[] touziqixianValueList = new String[] { "0,0", ",6", "7,12", "13,24", "25,0" };

    private static final String[] fengxianjibieNameList = new String[] { "全部", "进取级", "成长级", "平衡级", "稳健级", "保守级" };
    private static final String[] fengxianjibieValueList = new String[] { "", "1", "2", "3", "4", "5" };

    List<FilterItem> mTouziqidianList;
    List<FilterItem> mShouyileixingList;
    List<FilterItem> mTouziqixianList;
    List<FilterItem> mFengxianjibieList;
    List<FilterItem> mGuanlijigouList;
    /**
     * Points at one of the option lists while a popup is in use; the adapter reads it on every
     * call, and onItemClick compares it by reference to decide which selection to update.
     */
    List<FilterItem> mCurrentList;
    ProductListAdapter mProductListAdpater;

    /**
     * Only stores the context and panel; child views are looked up on each showFilterDialog call.
     */
    public ProductFilterUtils(Context context, RelativeLayout mSearchFilterLayout)
    {
        super();
        this.mContext = context;
        this.mSearchFilterLayout = mSearchFilterLayout;

    }

    private void initView()
    {

        mFilterTouziqidianLayout = (LinearLayout) mSearchFilterLayout.findViewById(R.id.filter_touziqidian_layout);
        mFilterShouyileixingLayout = (LinearLayout) mSearchFilterLayout.findViewById(R.id.filter_shouyileixing_layout);
        mFilterTouziqixianLayout = (LinearLayout) mSearchFilterLayout.findViewById(R.id.filter_touziqixian_layout);
        mFilterFengxianjibieLayout = (LinearLayout) mSearchFilterLayout.findViewById(R.id.filter_fengxianjibie_layout);
        mFilterCancleBtn = (Button) mSearchFilterLayout.findViewById(R.id.filter_cancle_btn);
        mFilterSureBtn = (Button) mSearchFilterLayout.findViewById(R.id.filter_sure_btn);

        mTouziqidianTv = (TextView) mSearchFilterLayout.findViewById(R.id.filter_touziqidian_tv);
        mShouyileixingTv = (TextView) mSearchFilterLayout.findViewById(R.id.filter_shouyileixing_tv);
        mTouziqixianTv = (TextView) mSearchFilterLayout.findViewById(R.id.filter_touziqixian_tv);
        mFengxianjibieTv = (TextView) mSearchFilterLayout.findViewById(R.id.filter_fengxianjibie_tv);

    }

    /**
     * Rebinds views, rebuilds data and reattaches listeners on every call, including the call that
     * hides the panel, so choices made in the popup are reset to the first option each time this
     * runs.
     */
    public void showFilterDialog()
    {
        initView();
        initData();
        initEvent();
        // Works as a toggle: a visible panel is hidden, and a gone or invisible one is shown.
        if (mSearchFilterLayout.getVisibility() == View.VISIBLE)
        {
            mSearchFilterLayout.setVisibility(View.GONE);
        }
        else
        {
            mSearchFilterLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds brand-new lists on each call; mCurrentList is reassigned on the next row tap, so the
     * reference checks in onItemClick then compare against these new lists.
     */
    private void initData()
    {
        mTouziqidianList = new ArrayList<FilterItem>();
        mShouyileixingList = new ArrayList<FilterItem>();
        mTouziqixianList = new ArrayList<FilterItem>();
        mFengxianjibieList = new ArrayList<FilterItem>();
        mGuanlijigouList = new ArrayList<FilterItem>();
        for (int i = 0; i < touziqidianNameList.length; i++)
        {
            FilterItem model = new FilterItem();
            model.filterName = touziqidianNameList[i];
            model.filterValue = touziqidianValueList[i];
            mTouziqidianList.add(model);
        }
        for (int i = 0; i < shouyileixingNameList.length; i++)
        {
            FilterItem model = new FilterItem();
            model.filterName = shouyileixingNameList[i];
            model.filterValue = shouyileixingValueList[i];
            mShouyileixingList.add(model);
        }
        for (int i = 0; i < touziqixianNameList.length; i++)
        {
            FilterItem model = new FilterItem();
            model.filterName = touziqixianNameList[i];
            model.filterValue = touziqixianValueList[i];
            mTouziqixianList.add(model);
        }
        for (int i = 0; i < fengxianjibieNameList.length; i++)
        {
            FilterItem model = new FilterItem();
            model.filterName = fengxianjibieNameList[i];
            model.filterValue = fengxianjibieValueList[i];
            mFengxianjibieList.add(model);
        }
        for (int i = 0; i < guanlijigouNameList.length; i++)
        {
            FilterItem model = new FilterItem();
            model.filterName = guanlijigouNameList[i];
            model.filterValue = guanlijigouValueList[i];
            mGuanlijigouList.add(model);
        }

        // Index 0 is the 全部 (all) entry in every array, so each selection starts there.
        mTouziqidianModel = mTouziqidianList.get(0);
        mShouyileixingModel = mShouyileixingList.get(0);
        mTouziqixianModel = mTouziqixianList.get(0);
        mFengxianjibieModel = mFengxianjibieList.get(0);
        mGuanlijigouModel = mGuanlijigouList.get(0);

        setTextData(mTouziqidianTv, mTouziqidianModel.filterName);
        setTextData(mShouyileixingTv, mShouyileixingModel.filterName);
        setTextData(mTouziqixianTv, mTouziqixianModel.filterName);
        setTextData(mFengxianjibieTv, mFengxianjibieModel.filterName);

    }

    /**
     * Wraps the option name in dashes and spaces, e.g. 类固收 becomes "  ——  类固收  ——  ".
     */
    private void setTextData(TextView tv, String name)
    {
        tv.setText("  ——  " + name + "  ——  ");
    }

    private void initEvent()
    {
        mFilterTouziqidianLayout.setOnClickListener(this);
        mFilterShouyileixingLayout.setOnClickListener(this);
        mFilterTouziqixianLayout.setOnClickListener(this);
        mFilterFengxianjibieLayout.setOnClickListener(this);
        mFilterSureBtn.setOnClickListener(this);
        mFilterCancleBtn.setOnClickListener(this);

    }

    @Override
    public void onClick(View v)
    {
        // Confirm hides the panel and posts the five current selections as one event object; the
        // return keeps the row-handling branch below from running.
        if (v == mFilterSureBtn)
        {
            mSearchFilterLayout.setVisibility(View.GONE);
            LogUtils.d("mProductList...ProductFilterEventBus....click:");
            /** setSticky:新订阅者也能获取事件 **/
            EventBus.getDefault().postSticky(
                            new ProductFilterEventBus(mTouziqidianModel, mShouyileixingModel, mTouziqixianModel,
                                            mFengxianjibieModel, mGuanlijigouModel));
            return;
        }
        else if (v == mFilterCancleBtn)
        {
            // Cancel only hides the panel; popup choices stay in the selection fields until the
            // next showFilterDialog call resets them.
            mSearchFilterLayout.setVisibility(View.GONE);
            return;
        }
        else
        {
            // Tapping any row while the popup is up just closes it instead of switching lists; the
            // return skips reopening it.
            if (mPw != null && mPw.isShowing())
            {
                mPw.dismiss();
                return;
            }
            // Independent reference checks; a view matching none leaves mCurrentList as set by the
            // previous row tap.
            if (v == mFilterTouziqidianLayout)
            {
                mCurrentList = mTouziqidianList;
            }
            if (v == mFilterShouyileixingLayout)
            {
                mCurrentList = mShouyileixingList;
            }
            if (v == mFilterTouziqixianLayout)
            {
                mCurrentList = mTouziqixianList;
            }
            if (v == mFilterFengxianjibieLayout)
            {
                mCurrentList = mFengxianjibieList;
            }
            if (v == mFilterGuanlijigouLayout)
            {
                mCurrentList = mGuanlijigouList;
            }
            showFilterPopupWindow(v);
        }
    }

    /**
     * Builds the popup once and refreshes it afterwards, then always positions it under the tapped
     * row.
     */
    private void showFilterPopupWindow(View anchorView)
    {
        if (mPw == null)
        {
            View contentView = View.inflate(mContext, R.layout.search_filter_window, null);
            /** 全部条件列表 **/
            ListView filterLv = (ListView) contentView.findViewById(R.id.filter_window_listview);
            // Width comes from the first anchor's measured width and is kept for later anchors;
            // the final true makes the window focusable.
            mPw = new PopupWindow(contentView, anchorView.getMeasuredWidth(), LinearLayout.LayoutParams.WRAP_CONTENT,
                            true);
            // Setting a background drawable lets the outside-touch setting below take effect on
            // older Android releases.
            mPw.setBackgroundDrawable(new BitmapDrawable());

            // 点击空白区域时,关闭popwindow
            mPw.setOutsideTouchable(true);
            // The adapter holds no list of its own and reads mCurrentList, so switching criteria
            // only needs a reassignment and a notify.
            mProductListAdpater = new ProductListAdapter();
            filterLv.setAdapter(mProductListAdpater);
            filterLv.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {// 点击列表item后回调

                        // position indexes mCurrentList directly, matching the adapter's getItem;
                        // e.g. in mShouyileixingList, position 2 selects 浮收 with value "3".
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                        {
                            if (mCurrentList == mTouziqidianList)
                            {
                                mTouziqidianModel = mCurrentList.get(position);
                                setTextData(mTouziqidianTv, mTouziqidianModel.filterName);
                            }
                            if (mCurrentList == mShouyileixingList)
                            {
                                mShouyileixingModel = mCurrentList.get(position);
                                setTextData(mShouyileixingTv, mShouyileixingModel.filterName);
                            }
                            if (mCurrentList == mTouziqixianList)
                            {
                                mTouziqixianModel = mCurrentList.get(position);
                                setTextData(mTouziqixianTv, mTouziqixianModel.filterName);
                            }
                            if (mCurrentList == mFengxianjibieList)
                            {
                                mFengxianjibieModel = mCurrentList.get(position);
                                setTextData(mFengxianjibieTv, mFengxianjibieModel.filterName);
                            }
                            if (mCurrentList == mGuanlijigouList)
                            {
                                mGuanlijigouModel = mCurrentList.get(position);
                                setTextData(mGuanlijigouTv, mGuanlijigouModel.filterName);
                            }
                            // Closing after each pick means the next row tap reaches the
                            // list-switching code instead of the dismiss branch in onClick.
                            mPw.dismiss();

                        }
                    });
        }
        else
        {
            // mCurrentList may now point at a different list, so the ListView must be told to
            // reread its count and rows.
            mProductListAdpater.notifyDataSetChanged();
        }
        int[] location = new int[2];
        anchorView.getLocationOnScreen(location);
        // x is the row's left edge and y its top plus its height, so the popup sits just below the
        // row; e.g. a row at (0, 400) with height 120 opens the popup at (0, 520).
        mPw.showAtLocation(anchorView, Gravity.NO_GRAVITY, location[0], location[1] + anchorView.getMeasuredHeight());
    }

    /**
     * Lists the names of whatever mCurrentList holds; mCurrentList must be non-null whenever the
     * ListView asks, which onClick ensures by assigning it before the popup is first built.
     */
    private class ProductListAdapter extends BaseAdapter
    {
        public ProductListAdapter()
        {
            super();
        }

        @Override
        public int getCount()
        {
            return mCurrentList.size();
        }

        @Override
        public Object getItem(int position)
        {
            return mCurrentList.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup)
        {
            ViewHolder viewHolder;
            // 重用view
            if (convertView == null)
            {
                viewHolder = new ViewHolder();
                // 将xml转化为view对象
                convertView = View.inflate(mContext, R.layout.filter_list_item, null);
                viewHolder.nameTv = (TextView) convertView.findViewById(R.id.filter_item_name);
                // 将viewHolder存起来
                convertView.setTag(viewHolder);
            }
            else
            {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Set on both new and recycled rows, since a recycled row still shows the name from
            // its previous position.
            viewHolder.nameTv.setText(mCurrentList.get(position).filterName);

            return convertView;
        }

        private class ViewHolder
        {
            TextView nameTv;
        }
    }

    /**
     * Current choice per criterion: reset to index 0 by initData, replaced by item clicks and sent
     * together when confirm is tapped.
     */
    FilterItem mTouziqidianModel;
    FilterItem mShouyileixingModel;
    FilterItem mTouziqixianModel;
    FilterItem mFengxianjibieModel;
    FilterItem mGuanlijigouModel;
}
