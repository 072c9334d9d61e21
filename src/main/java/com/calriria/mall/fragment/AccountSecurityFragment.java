/*
 * Shows a user's account-security status: bound phone, real-name authentication,
 * qualified-investor state, mailbox and risk-test result. initData issues two requests, and
 * onNetSuccess tells their replies apart by request tag. The user-info reply fills the rows and
 * wires their click handlers, while the investor reply maps a status code to a label.
 * LocalInfoUtils.getCustType decides throughout whether personal-user or institutional-user rows
 * and pages apply. Pull-to-refresh, and onResume when LocalInfoUtils reports a pending refresh,
 * rerun both requests.
 */
package com.calriria.mall.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.calriria.mall.R;
import com.calriria.mall.activity.CommonFragmentActivity;
import com.calriria.mall.activity.CommonH5Activity;
import com.calriria.mall.jingchen.pulltorefresh.PullToRefreshLayout;
import com.calriria.mall.model.UserModel;
import com.calriria.mall.net.DataHandler;
import com.calriria.mall.utils.LocalInfoUtils;
import com.calriria.mall.utils.LogUtils;
import com.calriria.mall.utils.StringUtils;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class AccountSecurityFragment extends BaseFragment implements PullToRefreshLayout.OnRefreshListener {
    /**
     * Bundle key under which the authenticated UserModel is handed to
     * AuthenticationResultFragment.
     */
    public static final String MODEL = "model";
    private TextView tvPhoneNO;
    private RelativeLayout rlAuthentication;
    private TextView tvIDState;
    private RelativeLayout rlInvestorsState;
    private TextView tvInvestorsState;
    private ImageView inInvestorsState;
    private TextView tvMailboxState;
    private RelativeLayout rlContactInfo;
    private RelativeLayout rlChangePwd;
    private PullToRefreshLayout pLayout;
    /**
     * Set once a pull-to-refresh starts and not cleared in this class, so after the first pull
     * every user-info reply also calls refreshFinish(0).
     */
    private boolean isRefresh = false;
    private RelativeLayout rlBankState;//银行卡认证
    private TextView tvBankCardState;
    private TextView tvRiskTestResult;
    private static final String CHANGE_PWD = "修改登录密码";
    private static final String MAILBOX_VERIFICATION = "邮箱验证";
    AlertDialog cepingDialog;

    @Override
    protected int setMyContentView() {
        return R.layout.fragment_account_security;
    }

    @Override
    protected void initView() {
        pLayout = (PullToRefreshLayout) rootView.findViewById(R.id.book_flow_refresh_view);
        pLayout.setOnRefreshListener(this);
        tvPhoneNO = (TextView) rootView.findViewById(R.id.tv_phone_no);
        rlAuthentication = (RelativeLayout) rootView.findViewById(R.id.rl_authentication);
        // This default handler opens the authentication form. A user-info reply whose model passes
        // isAuthOk replaces it with a handler that opens the result page.
        rootView.findViewById(R.id.rl_authentication).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonFragmentActivity.switchFragment(mActivity, AuthenticationFragment.class.getName(), "实名认证");
            }
        });
        tvIDState = (TextView) rootView.findViewById(R.id.tv_id_state);
        rlInvestorsState = (RelativeLayout) rootView.findViewById(R.id.rl_invetors_state);
        tvInvestorsState = (TextView) rootView.findViewById(R.id.tv_investors_state);
        inInvestorsState = (ImageView) rootView.findViewById(R.id.iv_arrow_investors_state);
        tvMailboxState = (TextView) rootView.findViewById(R.id.tv_mailbox_state);
        rlContactInfo = (RelativeLayout) rootView.findViewById(R.id.rl_contact_informatiomn);
        rlChangePwd = (RelativeLayout) rootView.findViewById(R.id.rl_change_pwd);
        //true 是个人用户;false是机构用户
        if (LocalInfoUtils.getInstance().getCustType()) {
            rlContactInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommonFragmentActivity.switchFragment(mActivity, ConnactInforFragment.class.getName(), "联系信息");
                }
            });
            rlChangePwd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommonFragmentActivity.switchFragment(mActivity, ChangePwdFragment.class.getName(), CHANGE_PWD);
                }
            });
        } else {
            // Institutional users get neither the contact-info row nor the change-password row.
            rlContactInfo.setVisibility(View.GONE);
            rlChangePwd.setVisibility(View.GONE);
        }
        tvRiskTestResult = (TextView) rootView.findViewById(R.id.tv_risk_test_result);
    }

    @Override
    protected void initData() {
        queryUserInfo();
        queryInvestorState();
    }

    private void queryInvestorState() {
        // The second argument equals the case label in onNetSuccess that handles this reply, so
        // the two strings must change together.
        Map<String, String> map = DataHandler.getParameters();
        String url = "/app/uploadInfo.action";
        postDate(map, "/app/uploadInfo.action", url);
    }

    private void queryUserInfo() {
        Map<String, String> map = DataHandler.getParameters();
        String url = "/app/regUserQuery.action";
        requestForInit(map, url);
    }

    @Override
    public void onNetSuccess(Request request, JSONObject jsonObject) {
        // Replies are routed by their request tag; a tag that matches no case is ignored.
        final String flag = (String) request.getTag();
        switch (flag) {
            case "init":
                if (isRefresh) {
                    pLayout.refreshFinish(0);
                }
                dismissLoadingDialog();
                String result = jsonObject.optString("data");
                Gson gson = new Gson();
                // Declared final because the click listeners created below capture it and read it
                // when tapped.
                final UserModel model = gson.fromJson(result, UserModel.class);
                LogUtils.d("风险测评：" + model.risk_level_dic);
                if (model.binding_mobile_tel != null) {
                    // The phone row is left unchanged when no bound number is returned; otherwise
                    // it shows the masked form produced by getHiddenPhone.
                    tvPhoneNO.setText(StringUtils.getHiddenPhone(model.binding_mobile_tel));
                }
                LogUtils.d("is auth ok " + model.isAuthOk());
                if (model.isAuthOk()) {
                    rlAuthentication.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Bundle bundle = new Bundle();
                            bundle.putSerializable(MODEL, model);
                            CommonFragmentActivity.switchFragment(mActivity, AuthenticationResultFragment.class.getName(), bundle,
                                    "实名认证");
                        }
                    });
                    tvIDState.setText("已认证");
                    //true 是个人用户;false是机构用户
                    if (LocalInfoUtils.getInstance().getCustType()) {
                        // The investor-qualification row is made visible only for authenticated
                        // personal users.
                        rlInvestorsState.setVisibility(View.VISIBLE);
                    }
                } else {
                    tvIDState.setText("未认证");
                }
                //true 是个人用户;false是机构用户
                if (LocalInfoUtils.getInstance().getCustType()) {
                    // Personal users see a verified or unverified label and can always open
                    // mailbox verification.
                    if (model.isBindMail()) {
                        tvMailboxState.setText("已认证");
                    } else {
                        tvMailboxState.setText("未认证");
                    }
                    rootView.findViewById(R.id.rl_mailbox_verification).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CommonFragmentActivity.switchFragment(mActivity, MailVerificationFragment.class.getName(), MAILBOX_VERIFICATION);
                        }
                    });
                } else {
                    // Institutional users with a bound mail see the address itself with its arrow
                    // hidden; without a bound mail the whole mailbox row is removed.
                    if (model.isBindMail()) {
                        tvMailboxState.setText(model.e_mail);
                        rootView.findViewById(R.id.iv_arrow_email).setVisibility(View.INVISIBLE);
                    } else {
                        rootView.findViewById(R.id.rl_mailbox_verification).setVisibility(View.GONE);
                    }
                }
                tvRiskTestResult.setText(model.risk_level_dic);
                rootView.findViewById(R.id.rl_risk_test).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Builds the risk-test page intent, attaching the model only for
                        // authenticated users. An empty risk level leads to a questionnaire page,
                        // otherwise to a result page. Personal users get pages under URL_H5 and
                        // institutional users get pages under URL_H5_TEST, so an institutional
                        // user with no risk level opens orgquestionnaire.html.
                        Intent toH5 = new Intent(getActivity(), CommonH5Activity.class);
                        toH5.putExtra("title", "风险测评");
                        Bundle bundle = new Bundle();
                        if (model.isAuthOk()) {
                            bundle.putSerializable("model", model);
                            toH5.putExtras(bundle);
                        }
                        toH5.putExtra("risk_level_dic", model.risk_level_dic);
                        toH5.putExtra("risk_level_button_name", "确定");
                        //true 是个人用户;false是机构用户
                        LogUtils.d("getCustType....:"+LocalInfoUtils.getInstance().getCustType());
                        //风险等级为空
                        if (StringUtils.checkStringEmpty(model.risk_level_dic)) {
                            if (LocalInfoUtils.getInstance().getCustType()) {
                                toH5.putExtra("url", DataHandler.URL_H5 + "/webviews/questionnaire.html");
                            } else {
                                toH5.putExtra("url", DataHandler.URL_H5_TEST + "/webviews/orgquestionnaire.html");
                            }
                            //风险等级不为空
                        } else {
                            if (LocalInfoUtils.getInstance().getCustType()) {
                                toH5.putExtra("url", DataHandler.URL_H5 + "/webviews/risk.html");
                            } else {
                                toH5.putExtra("url", DataHandler.URL_H5_TEST + "/webviews/orgrisk.html");
                            }
                        }
                        startActivity(toH5);
                    }
                });
                // Posted sticky, so EventBus subscribers that register after this point still
                // receive the latest UserModel.
                EventBus.getDefault().postSticky(model);
                dismissLoadingDialog();
                break;
            case "/app/uploadInfo.action":
                // The investor state comes from the reply's code string, not from its data.
                String code = jsonObject.optString("code");
                LogUtils.d("投资人状态：" + code);
                // Codes 2 and 98 only set a label. Codes 0, 1, 3, 4 and 99 also make the row open
                // the certification page. An unknown code changes nothing, and a handler attached
                // by an earlier reply stays in place.
                switch (code) {
                    case "0":
                        tvInvestorsState.setText("草稿");
                        addListerer();
                        break;
                    case "1":
                        tvInvestorsState.setText("待审核");
                        addListerer();
                        break;
                    case "2":
                        tvInvestorsState.setText("审核通过");
                        break;
                    case "3":
                        tvInvestorsState.setText("审核驳回");
                        addListerer();
                        break;
                    case "4":
                        tvInvestorsState.setText("已撤销");
                        addListerer();
                        break;
                    case "98":
                        tvInvestorsState.setText("已认定");
                        break;
                    case "99":
                        tvInvestorsState.setText("未认定");
                        addListerer();
                        break;
                }
                break;
        }
    }

    private void addListerer() {
        // setOnClickListener replaces any earlier handler, so repeated calls across refreshes
        // leave a single listener.
        rlInvestorsState.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //合格投资人认定
                CommonFragmentActivity.switchFragment(mActivity,
                        QualifiedInvestorsCertificationFragment.class.getName(), "合格投资人认定");
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // The page name must match the one passed to onPageStart so Umeng can pair the two events.
        MobclickAgent.onPageEnd("AccountSecurityFragment");
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("AccountSecurityFragment");
        // Both queries rerun only when the stored refresh flag is set; this method does not clear
        // the flag.
        if (LocalInfoUtils.getInstance().getIfNeedRefresh()) {
            queryUserInfo();
            queryInvestorState();
        }
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // mNeedLoading is turned off before the queries are issued. isRefresh is set after them,
        // for the reply handler to read.
        mNeedLoading = false;
        initData();
        isRefresh = true;
    }

    /**
     * Loading more is not supported; this callback does nothing.
     */
    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {

    }
}
