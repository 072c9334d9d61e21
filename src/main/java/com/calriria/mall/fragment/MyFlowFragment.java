/*
 * Menu page whose two rows open the booking flow list and the transaction flow list in
 * CommonFragmentActivity. Each row passes the target fragment's class name and a fixed label. It
 * loads no data, and reports page start and end to MobclickAgent.
 */
package com.calriria.mall.fragment;

import android.view.View;
import android.widget.RelativeLayout;

import com.calriria.mall.R;
import com.calriria.mall.activity.CommonFragmentActivity;
import com.umeng.analytics.MobclickAgent;

public class MyFlowFragment extends BaseFragment {
    private RelativeLayout rlBookFlow;
    private RelativeLayout rlSuccessFlow;
    private RelativeLayout rlPointsFlow;

    /**
     * Fixed labels passed to switchFragment together with the class name of BookFlowFragment or
     * SuccessFlowFragment.
     */
    private final static String BOOK_FLOW = "预约流水";
    private final static String SUCCESS_FLOW = "交易流水";

    @Override
    protected int setMyContentView() {
        return R.layout.fragment_order_flow;
    }

    @Override
    protected void initView() {
        // Listeners are attached as soon as each view is found, so the rows work without any data
        // being loaded.
        rlBookFlow = (RelativeLayout) rootView.findViewById(R.id.rl_book_flow);
        rlBookFlow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonFragmentActivity.switchFragment(mActivity,
                        BookFlowFragment.class.getName(), BOOK_FLOW);
            }
        });

        rlSuccessFlow = (RelativeLayout) rootView.findViewById(R.id.rl_success_flow);
        rlSuccessFlow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                CommonFragmentActivity.switchFragment(mActivity,
                        SuccessFlowFragment.class.getName(), SUCCESS_FLOW);
            }
        });

    }

    @Override
    protected void initData() {

    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MyFlowFragment");
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("MyFlowFragment");
    }
}
