/*
 * Loads the user's messages and shows them in a slide-expandable list. initData sends a single
 * request for page 1 with room for 2000 entries. onNetSuccess turns each element of the response's
 * "data" array into a HelpCenter with Gson, appends it to mMessageList, and then calls
 * setListData. setListData binds a new HelpCenterAdapter over that list, and when it holds exactly
 * one message, clicks that row's toggle view after a short delay so the row opens by itself.
 * onResume and onPause report the start and end of the page to MobclickAgent.
 */
package com.calriria.mall.fragment;

import android.os.Build;
import android.view.View;

import com.android.volley.Request;
import com.calriria.mall.R;
import com.calriria.mall.adapter.HelpCenterAdapter;
import com.calriria.mall.library.AbstractSlideExpandableListAdapter;
import com.calriria.mall.library.ActionSlideExpandableListView;
import com.calriria.mall.model.HelpCenter;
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

public class MessageFragment extends BaseFragment {

    ActionSlideExpandableListView listView;

    /**
     * Created empty in initData and only appended to in onNetSuccess; the adapter and the expand
     * listener both read this same list by position.
     */
    List<HelpCenter> mMessageList;

    private HelpCenterAdapter mAdapter;

    // 暂以页号标记为第一页，每页暂时定为2000
    private int pageNO = 1;
    private int pageSize = 2000;

    /**
     * Keys under which pageNO and pageSize go into the request map; neither value changes in this
     * class, so every load asks for the same page.
     */
    private final static String PAGE_NO = "page_no";
    private final static String PAGE_SIZE = "page_size";


    @Override
    protected int setMyContentView() {
        return R.layout.activity_promote_member;
    }

    @Override
    protected void initView() {
        listView = (ActionSlideExpandableListView) rootView.findViewById(R.id.memberlist);

    }

    @Override
    protected void initData() {
        mMessageList = new ArrayList<HelpCenter>();
        Map dataMap = new HashMap();
        dataMap.put(PAGE_NO, pageNO);
        dataMap.put(PAGE_SIZE, pageSize);
        // The parameter map is handed to requestForInit from BaseFragment, and its response comes
        // back through onNetSuccess below.
        requestForInit(dataMap, DataHandler.MESSAGELIST_URL);
    }

    @Override
    public void onNetSuccess(Request request, JSONObject jsonObject) {
        super.onNetSuccess(request, jsonObject);
        // If "data" is missing or an element fails to parse, the exception is only printed.
        // Elements added before the failure stay in mMessageList, and setListData is not reached,
        // so no adapter is bound.
        try {
                JSONArray array = jsonObject.getJSONArray("data");
                for (int i = 0; i < array.length(); i++) {
                    LogUtils.d("mProductList.......:" + array.getJSONObject(i).toString());
                    JSONObject obj = array.getJSONObject(i);
                    HelpCenter model = new Gson().fromJson(obj.toString(), HelpCenter.class);
                    mMessageList.add(model);
                }
                // An empty array shows a toast but still falls through to setListData, so an empty
                // adapter is bound.
                if (mMessageList.size() == 0) {
                    ToastUtils.showToast(getActivity(), "您还没有消息");
                }
                setListData();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setListData() {
        // Each successful response builds a new adapter over the shared list rather than notifying
        // the old one.
        mAdapter = new HelpCenterAdapter(getContext(), mMessageList);
        listView.setAdapter(mAdapter);

        // Both expand and collapse only call notifyDataSetChanged, so every visible row is redrawn
        // after each toggle.
        listView.getAdapter().setItemExpandCollapseListener(new AbstractSlideExpandableListAdapter.OnItemExpandCollapseListener() {

            @Override
            public void onExpand(View itemView, int position) {
                HelpCenter center = mMessageList.get(position);
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onCollapse(View itemView, int position) {
                mAdapter.notifyDataSetChanged();
            }
        });

        // 只有一条消息时自动展开
        listView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The 50 ms delay gives the list time to create its first row; getChildAt(0) is
                // null before that, and then nothing is expanded.
                if (mAdapter != null && mAdapter.getCount() == 1 && listView.getChildAt(0) != null) {
                    HelpCenter item = (HelpCenter) mAdapter.getItem(0);
                    View toggelbtn = listView.getChildAt(0).findViewById(R.id.borrow_right_iv);
                    // callOnClick only exists from API level 15, so older devices use
                    // performClick; either one runs the toggle's click listener, which opens the
                    // row.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                        toggelbtn.performClick();
                    } else {
                        toggelbtn.callOnClick();
                    }
                }
            }
        }, 50);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with onPageStart in onResume, and uses the same page name so the analytics
        // sessions match.
        MobclickAgent.onPageEnd("MessageFragment");
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("MessageFragment");
    }

}
