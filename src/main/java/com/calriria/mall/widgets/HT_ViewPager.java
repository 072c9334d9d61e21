/*
 * ViewPager that keeps an attached ShoveIndieTabWidget and the current page in step: selecting a
 * page sets the widget's current tab, and selecting a tab sets the current item. init installs an
 * internal page-change listener that does the tab update and then forwards each event to the
 * caller's listener, which is stored separately.
 */
package com.calriria.mall.widgets;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import com.calriria.mall.view.tabhost.ShoveIndieTabWidget;

public class HT_ViewPager extends ViewPager{

	private ShoveIndieTabWidget mTabWidget;
	private OnPageChangeListener mOnPageChangeListener;
	boolean  mIsScroll = true;

	public HT_ViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public HT_ViewPager(Context context) {
		this(context, null);
	}
 
	private void init() {
		// Registered through super because the overridden setOnPageChangeListener only stores the
		// caller's listener and never replaces this one.
		super.setOnPageChangeListener(new OnPageChangeListener() {
			
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				if (mOnPageChangeListener != null) {
					mOnPageChangeListener.onPageScrolled(position, positionOffset,
							positionOffsetPixels);
				}
			}
			
			@Override
			public void onPageSelected(int position) {
				// The tab widget is updated before the caller's listener sees the selection, and
				// either may be unset.
				if(mTabWidget != null){
					mTabWidget.setCurrentTab(position);
				}
				if (mOnPageChangeListener != null) {
					mOnPageChangeListener.onPageSelected(position);
				}
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				if (mOnPageChangeListener != null) {
					mOnPageChangeListener.onPageScrollStateChanged(state);
				}
			}
		});
	}

	/**
	 * scroll result: yes or no
	 */
	public void setScroll(boolean isScroll){
		this.mIsScroll = isScroll;
	}

	@Override
	public void setOnPageChangeListener(OnPageChangeListener listener) {
		mOnPageChangeListener = listener;
	}
	
	public void setTabWidget(ShoveIndieTabWidget tabWidget){
		// A null tabWidget throws NullPointerException here, before mTabWidget is assigned.
		tabWidget.setOnTabSelectedListener(new ShoveIndieTabWidget.OnTabSelectedListener() {
			
			@Override
			public void onTabSelectionChanged(int tabIndex) {
				HT_ViewPager.this.setCurrentItem(tabIndex);
			}
		});
		mTabWidget = tabWidget;
	}
}
