/*
 * Builds the product screen's tabs from a type list returned by the server. initData requests the
 * list, and onNetSuccess parses each entry into a TypeModel and keeps the eligible ones.
 * initTabType then adds one tab view per kept type and hands the same list to
 * ProductTabPagerAdapter, so tab index i and page i refer to the same type. mTypeList is created
 * in initView and must exist before the response arrives.
 */
package com.calriria.mall.fragment;

import android.annotation.TargetApi;
import android.os.Build;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.calriria.mall.R;
import com.calriria.mall.adapter.ProductTabPagerAdapter;
import com.calriria.mall.model.TypeModel;
import com.calriria.mall.net.DataHandler;
import com.calriria.mall.utils.LogUtils;
import com.calriria.mall.utils.StringUtils;
import com.calriria.mall.view.tabhost.ShoveIndieTabWidget;
import com.calriria.mall.widgets.HT_ViewPager;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductFragment extends BaseFragment{

	private static final int TAB_COUNT = 5;
	
	ShoveIndieTabWidget mTabWidget;
	HT_ViewPager mProductListViewpager;
	HorizontalScrollView mTabScrollView;
	
	ImageView mArrowLeftIv;
	ImageView mArrowRightIv;
	
	TextView mXianjinguanliTv;
	TextView mZhaiquantouziTv;
	TextView mGuquantouziTv;
	TextView mHaiwaitouziTv;
	TextView mQitafuwuTv;
	
	List<TypeModel> mTypeList;
	
	@Override
	protected int setMyContentView() {
		return R.layout.fragment_product;
	}

	@Override
	protected void initView() {
		mTypeList = new ArrayList();
		
		mTabWidget = (ShoveIndieTabWidget)rootView.findViewById(R.id.product_tabWidget);
		mProductListViewpager = (HT_ViewPager)rootView.findViewById(R.id.product_listview_viewpager);
		// The pager is linked to the tab widget while it still has no tabs; the tabs are added
		// later in initTabType.
		mProductListViewpager.setTabWidget(mTabWidget);
		
		mTabScrollView = (HorizontalScrollView)rootView.findViewById(R.id.product_list_tab_scrollview);
		mArrowLeftIv = (ImageView)rootView.findViewById(R.id.product_list_tab_left_arrow_iv);
		mArrowRightIv = (ImageView)rootView.findViewById(R.id.product_list_tab_right_arrow_iv);

		mTabWidget.setOnTabSelectedListener(new ShoveIndieTabWidget.OnTabSelectedListener() {
			
			@Override
			public void onTabSelectionChanged(int tabIndex) {
				// The listener only updates the widget's selected index and does not move the
				// pager itself.
				mTabWidget.setCurrentTab(tabIndex);
				LogUtils.d("jack.log", "mTabWidget...."+tabIndex);
			}
		});
	}
	
	@Override
	protected void initData() {
		
		requestForInit(getNetMap(), DataHandler.PRODUCT_TYPE_URL);
	}
	
	@Override
	public Map getNetMap() {
		// This map is what initData passes to requestForInit as the request parameters.
		Map m = new HashMap();
		m.put("key", "FUNDCRM3541");
		return m;
	}
	
	@Override
	public void onNetSuccess(Request request, JSONObject response) {
		super.onNetSuccess(request, response);
		
		try {
			JSONArray productArray = response.getJSONArray("data");
			for (int i = 0; i < productArray.length(); i++) {
				LogUtils.d("mProductList.......:"+productArray.getJSONObject(i).toString());
				JSONObject typeObject = productArray.getJSONObject(i);
				TypeModel typeMdoel = new Gson().fromJson(typeObject.toString(), TypeModel.class);
				// "#" marks a type that gets no tab
				if(!typeMdoel.key_value.equals("#")){
					mTypeList.add(typeMdoel);
				}
			}
			
			// With no kept types, no tabs or adapter are created and the pager stays empty. A
			// parse error also skips this step, even if some types were already added to the list.
			if(mTypeList.size()>0){
				initTabType();
			}
		} catch (Exception e) {
		}
	}
	
	@TargetApi(Build.VERSION_CODES.M)
	private void initTabType(){
		for(TypeModel typeModel : mTypeList){
			TextView tabTextView = (TextView)TextView.inflate(getContext(),R.layout.tab_type_item, null);
			tabTextView.setText(typeModel.caption);
			
			// Each tab is a third of the screen wide, so on a 1080 px screen a tab is 360 px and
			// three tabs fill the width.
			LinearLayout.LayoutParams tabLp = new LinearLayout.LayoutParams(StringUtils.getScreenWidth(getContext()) / 3, LinearLayout.LayoutParams.MATCH_PARENT);
			
			mTabWidget.addView(tabTextView,tabLp);
		}
		
		// Keeping as many offscreen pages as there are types means no page is destroyed while
		// switching. For example, with 5 types each page keeps up to 5 neighbours on either side.
		mProductListViewpager.setOffscreenPageLimit(mTypeList.size());
		ProductTabPagerAdapter tabPagerAdapter = new ProductTabPagerAdapter(getActivity().getSupportFragmentManager(),mTypeList);
		
		mProductListViewpager.setAdapter(tabPagerAdapter);
		
		// Selecting the first tab is posted to the pager's message queue, so it runs after the
		// views and adapter set up above have been handled.
		mProductListViewpager.post(new Runnable() {
			
			@Override
			public void run() {
				mTabWidget.setCurrentTab(0);
			}
		});
	}
	
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ProductFragment"); //统计页面
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("ProductFragment");
	}
}
