/*
 * Shows the fragment_risk_test layout with no view or data setup, and reports page start and end
 * to the analytics agent on resume and pause under "RiskTestFragment".
 */
package com.calriria.mall.fragment;

import com.calriria.mall.R;
import com.umeng.analytics.MobclickAgent;

public class RiskTestFragment extends BaseFragment {

	@Override
	protected int setMyContentView() {
		return R.layout.fragment_risk_test;
	}

    @Override
    protected void initView() {
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("RiskTestFragment");
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("RiskTestFragment");
    }
}
