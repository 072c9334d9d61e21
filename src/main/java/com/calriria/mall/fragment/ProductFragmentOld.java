/*
 * Older product screen with four fixed tabs declared in the layout instead of built from a server
 * response. The tab widget and the pager drive each other: a tab click moves the pager, and a page
 * change scrolls the tab strip through onPageSelected when needed. Both paths write the 1-based
 * type into the static ProductListViewFragment.CURRENT_TYPE, which is shared with the list
 * fragments. onNetSuccess only delegates to the base class, and initData sends no request.
 */
package com.calriria.mall.fragment;

import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.calriria.mall.R;
import com.calriria.mall.adapter.ProductTabPagerAdapterOld;
import com.calriria.mall.model.TypeModel;
import com.calriria.mall.utils.LogUtils;
import com.calriria.mall.utils.StringUtils;
import com.calriria.mall.view.tabhost.ShoveIndieTabWidget;
import com.calriria.mall.widgets.HT_ViewPager;
import com.calriria.mall.widgets.ProductFilterUtils;
import com.calriria.mall.widgets.TabScrollView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ProductFragmentOld extends BaseFragment implements ViewPager.OnPageChangeListener{

	private static final int TAB_COUNT = 4;
	
	ShoveIndieTabWidget mTabWidget;
	HT_ViewPager mProductListViewpager;
	TabScrollView mTabScrollView;
	
	ImageView mArrowLeftIv;
	ImageView mArrowRightIv;
	
	TextView mXianjinguanliTv;
	TextView mZhaiquantouziTv;
	TextView mGuquantouziTv;
	TextView mHaiwaitouziTv;
	
	List<TypeModel> mTypeList;
	
	ProductFilterUtils mFilterUitls;
	
	@Override
	protected int setMyContentView() {
		return R.layout.fragment_product_old;
	}

	@Override
	protected void initView() {
		LogUtils.d("jack.log","ProductFragmentOld......initView");
		
		mTypeList = new ArrayList();
		mTabWidget = (ShoveIndieTabWidget)rootView.findViewById(R.id.product_tabWidget);
		mProductListViewpager = (HT_ViewPager)rootView.findViewById(R.id.product_listview_viewpager);
		mTabScrollView = (TabScrollView)rootView.findViewById(R.id.product_list_tab_scrollview);
		
		mProductListViewpager.setTabWidget(mTabWidget);
		mProductListViewpager.setOnPageChangeListener(this);
		
		mArrowLeftIv = (ImageView)rootView.findViewById(R.id.product_list_tab_left_arrow_iv);
		mArrowRightIv = (ImageView)rootView.findViewById(R.id.product_list_tab_right_arrow_iv);
		
		mTabScrollView.setArrowImageView(mArrowLeftIv, mArrowRightIv);
		
		mXianjinguanliTv = (TextView)rootView.findViewById(R.id.product_xianjinguanli);
		mZhaiquantouziTv = (TextView)rootView.findViewById(R.id.product_zhaiquantouzi);
		mGuquantouziTv = (TextView)rootView.findViewById(R.id.product_guquantouzi);
		mHaiwaitouziTv = (TextView)rootView.findViewById(R.id.product_haiwaitouzi);

		// One LayoutParams instance is shared by all four tabs, each a third of the screen wide.
		// Only three fit on screen, so the fourth needs the strip scrolled; see onPageSelected.
		LinearLayout.LayoutParams tabLp = new LinearLayout.LayoutParams(StringUtils.getScreenWidth(getContext()) / 3, LinearLayout.LayoutParams.MATCH_PARENT);
		mXianjinguanliTv.setLayoutParams(tabLp);
		mZhaiquantouziTv.setLayoutParams(tabLp);
		mGuquantouziTv.setLayoutParams(tabLp);
		mHaiwaitouziTv.setLayoutParams(tabLp);
		
		mTabWidget.setOnTabSelectedListener(new ShoveIndieTabWidget.OnTabSelectedListener() {
			
			@Override
			public void onTabSelectionChanged(int tabIndex) {
				mTabWidget.setCurrentTab(tabIndex);
				// The tab index is 0-based but the type is 1-based: tab 0 gives "1" and tab 3
				// gives "4".
				ProductListViewFragment.CURRENT_TYPE = (tabIndex + 1) + "";
				mProductListViewpager.setCurrentItem(tabIndex);
				LogUtils.d("jack.log", "mTabWidget...."+tabIndex);
			}
		});
	}
	
	@Override
	protected void initData() {
		LogUtils.d("jack.log","ProductFragmentOld......initData");
		
		// A limit of TAB_COUNT (4) keeps every other page of the four alive, so pages are not
		// recreated when switching.
		mProductListViewpager.setOffscreenPageLimit(TAB_COUNT);
		ProductTabPagerAdapterOld tabPagerAdapter = new ProductTabPagerAdapterOld(getChildFragmentManager());
		
		mProductListViewpager.setAdapter(tabPagerAdapter);
		
		mProductListViewpager.post(new Runnable() {
			
			@Override
			public void run() {
				mTabWidget.setCurrentTab(0);
			}
		});
	}
	
	@Override
	public void onNetSuccess(Request request, JSONObject response) {
		super.onNetSuccess(request, response);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		LogUtils.d("jack.log","ProductFragmentOld......onPause");
		MobclickAgent.onPageEnd("ProductFragmentOld"); //统计页面
	}

	@Override
	public void onResume() {
		super.onResume();
		LogUtils.d("jack.log","ProductFragmentOld......onResume");
		MobclickAgent.onPageStart("ProductFragmentOld");
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}
	
	/**
	 * Holds the last selected page, which is compared with the new position to tell forward from
	 * backward paging. It starts at 0, the first page.
	 */
	int mCurrentPage = 0;
	@Override
	public void onPageSelected(int position) {
		ProductListViewFragment.CURRENT_TYPE = (position + 1) + "";
		
		// scroll the tab strip when paging past its visible edge
		if(position == 3 && mCurrentPage < position){
			mTabScrollView.smoothScrollToNextPage();
		}
		
		if(position == 1 && mCurrentPage > position){
			mTabScrollView.smoothScrollToPrePage();
		}
		
		// This is updated only after both checks, which must compare against the previous page,
		// not the new one.
		mCurrentPage = position;
	}
	
	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
