/*
 * Shows the settings and help screen and manages the user's main finance adviser. initView wires
 * each row to its screen, web page, dialog or request, then starts an adviser query. The same
 * query runs again on pull-to-refresh, and on resume when a local flag asks for it. Server calls
 * go through postDate with an action path. onNetSuccess switches on that path, read back from the
 * request tag, to pick the adviser panel, report an unbind, or leave for the login screen. The
 * mActionBarInterface callback gets true when a main adviser is found and false after an unbind.
 */
package com.calriria.mall.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.calriria.mall.R;
import com.calriria.mall.activity.CommonFragmentActivity;
import com.calriria.mall.activity.CommonFragmentActivity2;
import com.calriria.mall.activity.MainActivity;
import com.calriria.mall.jingchen.pulltorefresh.PullToRefreshLayout;
import com.calriria.mall.model.FinanceAdviserModel;
import com.calriria.mall.model.UpdateInfoModel;
import com.calriria.mall.net.DataHandler;
import com.calriria.mall.utils.LocalInfoUtils;
import com.calriria.mall.utils.LogUtils;
import com.calriria.mall.utils.ToastUtils;
import com.calriria.mall.utils.UpdateUtils;
import com.calriria.mall.webview.WebViewActivity;
import com.calriria.mall.widgets.MallAlertDialog;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置&帮助中心Fragment
 */
public class SetFragment extends BaseFragment implements PullToRefreshLayout.OnRefreshListener {
    /**
     * 账户安全
     */
    public static final String ACCOUNT_SEUCRITY = "账户安全";
    /** 跳转地址 */
    public static final String URL = "url";
    /** 版本更新信息 */
    private UpdateInfoModel model;
    /** <账户安全> */
    private RelativeLayout rlAccountSecurity;
    /** <帮助中心> */
    private RelativeLayout rlHelpCenter;
    /** <关于我们> */
    private RelativeLayout rlAboutUs;
    /** <版本信息> */
    private RelativeLayout rlVersionInfo;
    /** 版本号 */
    private TextView tvVersionCode;
    /** 本地版本号 */
    private String localVersionName;
    /** "退出"按钮 */
    private Button btLoginout;

    /** 阻尼上下拉刷新 */
    private PullToRefreshLayout pLayout;
    /** 是否由下拉刷新触发的查询 */
    private boolean isRefresh = false;

    /**
     * Holds the two-button unbind dialog so its own button listeners can dismiss it; each tap on
     * the unbind button replaces it with a new dialog.
     */
    private AlertDialog dialog;
    /**
     * 通知主页面是否有专属理财师
     */
    public interface ActionBarInterface {
        /**
         * Called with true when the adviser query finds an entry whose is_main is "1", and with
         * false after a successful unbind.
         */
        void setBar(boolean isShowActionBar);
    }

    /**
     * Stays null until setActionBar is called; every use checks for null, so the fragment works
     * without a listener.
     */
    private ActionBarInterface mActionBarInterface;

    @Override
    protected int setMyContentView() {
        return R.layout.fragment_set;
    }

    @Override
    protected void initView() {
        pLayout = (PullToRefreshLayout) rootView.findViewById(R.id.book_flow_refresh_view);
        pLayout.setOnRefreshListener(this);
        rootView.findViewById(R.id.bt_immediately_appointed).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On return from the binding screen, the adviser panel is queried again only if
                // onResume finds the local refresh flag set.
                CommonFragmentActivity.switchFragment(mActivity, BindFinanceAdviserFragment.class.getName(), "专属理财师");
            }
        });
        // Starts the first adviser query as soon as the views exist; the reply, handled in
        // onNetSuccess, picks which of the two adviser panels is visible.
        queryFinanceAdviser();
        // 账户安全
        rlAccountSecurity = (RelativeLayout) rootView.findViewById(R.id.rl_account_security);
        rlAccountSecurity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonFragmentActivity.switchFragment(mActivity, AccountSecurityFragment.class.getName(), "账户安全");
            }
        });

        // 安全提示
        rootView.findViewById(R.id.rl_safety_tips).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MallAlertDialog.showAnquantishiDialog(mActivity);
            }
        });
        // 帮助中心
        rlHelpCenter = (RelativeLayout) rootView.findViewById(R.id.rl_help_center);
        rlHelpCenter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, WebViewActivity.class);
                // The page loads in WebViewActivity from the H5 base address, and the screen title
                // is passed as a separate extra under "title".
                intent.putExtra(URL, DataHandler.URL_H5 + "/webviews/helpful.html");
                intent.putExtra("title", "帮助中心");
                startActivity(intent);
            }
        });
        // 关于我们
        rlAboutUs = (RelativeLayout) rootView.findViewById(R.id.rl_about_us);
        rlAboutUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, WebViewActivity.class);
                intent.putExtra(URL, DataHandler.URL_H5 + "/webviews/regard.html");
                intent.putExtra("title", "关于我们");
                startActivity(intent);
            }
        });

        // 版本号
        tvVersionCode = (TextView) rootView.findViewById(R.id.tv_version_code);
        localVersionName = UpdateUtils.getLocalVersion(mActivity);
        tvVersionCode.setText(localVersionName);
        // 版本信息
        rlVersionInfo = (RelativeLayout) rootView.findViewById(R.id.rl_version_info);
        rlVersionInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The update check is left to UpdateUtils; the label above only shows the
                // installed version name, read once when the view is built.
                UpdateUtils.checkForUpdaters(mActivity);
            }
        });
        // 拨打客服
        rootView.findViewById(R.id.rl_service_hotline).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse("tel:4000000000");
                // ACTION_DIAL only opens the dialer with the number filled in; the user still
                // places the call, so no call permission is needed.
                Intent it = new Intent(Intent.ACTION_DIAL, uri);
                startActivity(it);
            }
        });
        // 退出
        btLoginout = (Button) rootView.findViewById(R.id.bt_loginout);
        btLoginout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //退出登录
                Map<String, String> map = DataHandler.getParameters();
                // The reply is routed by this action path; on status "0" onNetSuccess opens the
                // login screen and finishes the host activity.
                postDate(map, "/app/loginOut.action", "/app/loginOut.action");
            }
        });
    }

    /**
     * 查询客户信息
     */
    private void queryCustomerInfo() {
        Map<String, String> map = DataHandler.getParameters();
        // onNetSuccess has no case for this path, so its reply falls to the default branch and
        // changes nothing on this screen.
        postDate(map, "/app/regUserQuery.action", "/app/regUserQuery.action");
    }

    /**
     * 查询专属理财师
     */
    private void queryFinanceAdviser() {
        Map<String, String> map = DataHandler.getParameters();
        // Sends only the shared base parameters; the reply lists the user's advisers and is read
        // in the custBroRelQuery.action case of onNetSuccess.
        postDate(map, "/app/custBroRelQuery.action", "/app/custBroRelQuery.action");
    }

    /**
     * 有专属理财师的界面
     *
     * @param model
     */
    public void showWithFinanceAdviser(final FinanceAdviserModel model) {
        // Swaps the two adviser panels, then fills in the adviser's name, job number, phone and
        // company from the model.
        rootView.findViewById(R.id.rl_no_finanical_adviser).setVisibility(View.GONE);
        rootView.findViewById(R.id.rl_with_finanical_adviser).setVisibility(View.VISIBLE);
        // 设置姓名
        TextView tvName = (TextView) rootView.findViewById(R.id.tv_name);
        tvName.setText(model.broker_name);
        // 工号
        TextView tvJobNO = (TextView) rootView.findViewById(R.id.tv_job_no);
        tvJobNO.setText("工号 " + model.broker_account);
        // 手机号
        TextView tvPhoneNO = (TextView) rootView.findViewById(R.id.tv_phone_no);
        tvPhoneNO.setText("手机 " + model.mobile_tel);
        // 公司名称
        TextView tvCompanyName = (TextView) rootView.findViewById(R.id.tv_company_name);
        tvCompanyName.setText("所属公司：" + model.dpt_name);
        // 解除绑定
        rootView.findViewById(R.id.bt_lift_set).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog = MallAlertDialog.showTwoButtonDialog(mActivity, "是否要解除专属理财师", "取消", "确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Map<String, String> map = DataHandler.getParameters();
                        // Every "H" is removed from the account before sending, e.g. "H1024"
                        // becomes "1024"; the job number shown above keeps the original text.
                        map.put("broker_account", model.broker_account.replace("H", ""));

                        // Sends is_main "0", the opposite of the "1" the query reply uses to mark
                        // the main adviser; the result is handled in the
                        // customerBrokerMaintenance.action case.
                        map.put("is_main", "0");
                        postDate(map, "/app/customerBrokerMaintenance.action", "/app/customerBrokerMaintenance.action");
                        dialog.dismiss();
                    }
                });
            }
        });
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        mNeedLoading = false;
        // isRefresh tells the query reply to end the pull animation with refreshFinish(0); nothing
        // sets it back to false, so later query replies also call refreshFinish.
        queryFinanceAdviser();
        isRefresh = true;
    }

    /**
     * Load-more does nothing here; only the pull-down refresh runs the adviser query again.
     */
    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
    }

    /**
     * Registers the listener that is told whether a main adviser exists; any call that comes
     * before this is skipped.
     */
    public void setActionBar(ActionBarInterface mInterface) {
        this.mActionBarInterface = mInterface;
    }

    @Override
    protected void initData() {
    }

    /**
     * 没有专属理财师的界面
     */
    public void showWithoutFinanceAdviser() {
        rootView.findViewById(R.id.rl_no_finanical_adviser).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.rl_with_finanical_adviser).setVisibility(View.GONE);
        // If the host is not a MainActivity or the fragment is detached, the cast or the call
        // throws and the exception is ignored, so the panel swap above still takes effect.
        try {
            ((MainActivity) getActivity()).setBar(false);
        } catch (Exception e) {

        }
    }

    @Override
    public void onNetSuccess(Request request, JSONObject jsonObject) {
        super.onNetSuccess(request, jsonObject);
        // The action path stored as the request tag picks the branch below; any other path falls
        // to default.
        String url = (String) request.getTag();
        switch (url) {
            case "/app/custBroRelQuery.action":
                // Ends the pull animation only when a pull has started a query.
                if (isRefresh) {
                    pLayout.refreshFinish(0);
                }
                // 专属理财师
                JSONArray array = jsonObject.optJSONArray("data");
                if (array != null && array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        try {
                            JSONObject object = array.getJSONObject(i);
                            // 解析理财师model
                            Gson gson = new Gson();
                            FinanceAdviserModel model = gson.fromJson(object.toString(), FinanceAdviserModel.class);
                            LogUtils.d("model" + model.toString());
                            // The first entry with is_main "1" is shown and the method returns;
                            // e.g. for entries with is_main "0", "1", "1" only the second is
                            // shown. An entry that fails to read as JSON is logged and skipped.
                            if (model.is_main.equals("1")) {
                                if (mActionBarInterface != null) {
                                    mActionBarInterface.setBar(true);
                                }
                                showWithFinanceAdviser(model);
                                return;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                }
                // Reached when data is missing, empty, or holds no entry with is_main "1".
                showWithoutFinanceAdviser();
                break;
            case "/app/customerBrokerMaintenance.action":
                // Only status "0" counts as success; any other status shows the failure toast and
                // leaves the adviser panel unchanged.
                if (jsonObject.optString("status").equals("0")) {
                    ToastUtils.showToast(mActivity, "解除成功");
                    if (mActionBarInterface != null) {
                        mActionBarInterface.setBar(false);
                    }
                    showWithoutFinanceAdviser();
                } else {
                    ToastUtils.showToast(mActivity, "解除失败");
                }
                break;
            case "/app/loginOut.action":
                if (jsonObject.optString("status").equals("0")) {
                    // Opens the login screen in the second fragment host and finishes the current
                    // activity; any other status leaves the user on this screen.
                    CommonFragmentActivity2.switchFragment(mActivity, LoginFragment.class.getName(), "", "login");
                    mActivity.finish();
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("SetFragment");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Analytics page timing starts here and ends in onPause under the same page name.
        MobclickAgent.onPageStart("SetFragment");
        // The adviser query runs again on every resume while the local refresh flag is set; this
        // fragment never clears that flag.
        if (LocalInfoUtils.getInstance().getIfNeedRefresh()) {
            queryFinanceAdviser();
        }
    }
}
