/*
 * Only inflates fragment_phone_verification and reports page start and end to MobclickAgent. Its
 * view setup and data loading do nothing, and its network callback only passes the response on to
 * BaseFragment.
 */
package com.calriria.mall.fragment;

import com.android.volley.Request;
import com.calriria.mall.R;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

/**
 * 绑定的手机 验证  fragment phone_verification
 */
public class PhoneVerificationFragment extends BaseFragment {

    @Override
    protected int setMyContentView() {
        return R.layout.fragment_phone_verification;
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {

    }

    /**
     * Adds nothing of its own; the response is handled only by the BaseFragment implementation.
     */
    @Override
    public void onNetSuccess(Request request, JSONObject jsonObject) {
        super.onNetSuccess(request, jsonObject);

    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("PhoneVerificationFragment");
    }

    /**
     * Reports the same page name that onPause ends, so the analytics session is paired.
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("PhoneVerificationFragment");
    }
}
