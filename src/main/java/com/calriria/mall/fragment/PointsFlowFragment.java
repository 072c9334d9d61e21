/*
 * Shows a member's points: the current balance, the amount about to expire, and a list of points
 * records. initData sends three independent requests, each with its URL constant as the last
 * argument. onNetSuccess matches request.getTag() against those same constants to route each
 * response to one text view or to the list. Each branch writes a different view, so the order in
 * which the three responses arrive does not matter. The rules row opens PdfViewFragment through
 * CommonFragmentActivity.
 */
package com.calriria.mall.fragment;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.calriria.mall.R;
import com.calriria.mall.activity.CommonFragmentActivity;
import com.calriria.mall.adapter.PointsFlowAdapter;
import com.calriria.mall.model.PointsModel;
import com.calriria.mall.net.DataHandler;
import com.calriria.mall.utils.LogUtils;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

//积分流水
public class PointsFlowFragment extends BaseFragment{

	private ListView lvPointsFlow;
	
	private List mList;
	//积分规则说明
	LinearLayout mJifenguizeshuomingLayout;
	//当前积分
	TextView mDangqianjifenTv;
	//即将到期积分
	TextView mJijiangdaoqijifenTv;
	
	/**
	 * Page 1 with a page size of 2000 asks for the whole record list in one request; pageNO is
	 * never advanced, so no further pages are fetched.
	 */
	private int pageNO = 1;
	private int pageSize = 2000;
	private static final String PAGE_NO = "page_no";
	private static final String PAGE_SIZE = "page_size";
	
	@Override
	protected int setMyContentView() {
		return R.layout.fragment_points_flow;
	}

	@Override
	protected void initView() {
		lvPointsFlow = (ListView)rootView.findViewById(R.id.lv_points_flow);
		mDangqianjifenTv = (TextView)rootView.findViewById(R.id.jifen_dangqianjifen_tv);
		mJijiangdaoqijifenTv = (TextView)rootView.findViewById(R.id.jifen_jijiangdaoqijifen_tv);
		mJifenguizeshuomingLayout = (LinearLayout)rootView.findViewById(R.id.jifenguizeshuoming_layout);
		// Click wiring must come after the findViewById calls, because initEvent dereferences
		// mJifenguizeshuomingLayout.
		initEvent();
	}
	
	@Override
	protected void initData() {
		//查询会员积分
		postDate(DataHandler.getParameters(), DataHandler.JIFENYUE_URL, DataHandler.JIFENYUE_URL);
		//即将到期积分
		postDate(DataHandler.getParameters(), DataHandler.JIJIANGDAOQIJIFEN_URL, DataHandler.JIJIANGDAOQIJIFEN_URL);
		//积分列表
		postDate(getListMap(),DataHandler.JIFENLIEBIAO_URL,DataHandler.JIFENLIEBIAO_URL);
	}
	
	private void initEvent(){
		//积分规则说明...
		mJifenguizeshuomingLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CommonFragmentActivity.switchFragment(getActivity(), PdfViewFragment.class.getName(), "积分规则说明", "default");
			}
		});
	}
	
	
	@Override
	public void onNetSuccess(Request request, JSONObject response) {
		super.onNetSuccess(request, response);
		try {
			LogUtils.d("account....user...net....tag...:"+request.getTag());
			// A response whose tag matches none of the three constants is ignored, and a JSON
			// error in any branch is caught below, leaving that view unchanged.
			if(request.getTag().equals(DataHandler.JIFENYUE_URL)){
				mDangqianjifenTv.setText(response.getJSONObject("data").getString("count"));
			} else if(request.getTag().equals(DataHandler.JIJIANGDAOQIJIFEN_URL)){
				mJijiangdaoqijifenTv.setText(response.getJSONObject("data").getString("count"));
			} else if(request.getTag().equals(DataHandler.JIFENLIEBIAO_URL)){
				initPointsData(response);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void initPointsData(JSONObject response){
		// A fresh list is built on every call, so a repeated list response replaces the adapter
		// contents instead of appending. If parsing fails partway, the records parsed before the
		// failure are still shown; a missing data array yields an empty list.
		mList = new ArrayList();
		try {
			JSONArray pointsArray = response.getJSONArray("data");
			for (int i = 0; i < pointsArray.length(); i++) {
				LogUtils.d("mProductList.......:"+pointsArray.getJSONObject(i).toString());
				JSONObject pointsObject = pointsArray.getJSONObject(i);
				PointsModel pointsModel = new Gson().fromJson(pointsObject.toString(), PointsModel.class);
				mList.add(pointsModel);
			}
		} catch (Exception e) {
		}
		lvPointsFlow.setAdapter(new PointsFlowAdapter(mActivity, mList));
	}
	
	private Map getListMap(){
		Map dataMap = new HashMap();
		dataMap.put(PAGE_NO,pageNO);
		dataMap.put(PAGE_SIZE,pageSize);
		return dataMap;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("PointsFlowFragment"); //统计页面
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("PointsFlowFragment");
	}
}
