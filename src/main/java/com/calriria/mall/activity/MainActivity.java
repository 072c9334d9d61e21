/*
 * Hosts the main screen's three tabs (product list, account, settings) in a ShoveTabHost and
 * decides which one the user lands on. onCreate builds the tabs, shows the account tab at first
 * and posts a user-info request; when it answers, the user's risk-evaluation flag selects the
 * account or product tab. Clicks on the product tab are checked first: unless a cached flag
 * exists, user info is fetched again with the PRODUCT_CLICK tag, and the answer either opens the
 * product tab or offers an H5 risk questionnaire. A tab-change listener keeps mCurrentTab and the
 * action bar in step. Fragments reach back through two interfaces registered on focus change, and
 * onResume applies a one-shot tab request stored by other screens.
 */
package com.calriria.mall.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TabHost;

import com.android.volley.Request;
import com.calriria.mall.R;
import com.calriria.mall.fragment.MessageFragment;
import com.calriria.mall.fragment.MyAccountFragment;
import com.calriria.mall.fragment.ProductFragmentOld;
import com.calriria.mall.fragment.SetFragment;
import com.calriria.mall.model.UpdateInfoModel;
import com.calriria.mall.model.UserModel;
import com.calriria.mall.net.DataHandler;
import com.calriria.mall.utils.LocalInfoUtils;
import com.calriria.mall.utils.LogUtils;
import com.calriria.mall.utils.PublicUtils;
import com.calriria.mall.utils.StringUtils;
import com.calriria.mall.utils.ToastUtils;
import com.calriria.mall.view.tabhost.ShoveTabHost;
import com.calriria.mall.view.tabhost.ShoveTabView;
import com.calriria.mall.widgets.MallAlertDialog;
import com.calriria.mall.widgets.ProductFilterUtils;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

/**
 * The two fragment interfaces let the account fragment refresh the user-level label (getUserLevel)
 * and the settings fragment switch the settings title (setBar).
 */
public class MainActivity extends BaseActivity implements View.OnClickListener, MyAccountFragment.AccountUserLevelInterface, SetFragment.ActionBarInterface {


    ShoveTabHost tabHost;

    /**
     * Request tag for the product-tab check; it lets onNetSuccess tell that request apart from the
     * startup one, although both post to USER_INFO_URL.
     */
    private static final String PRODUCT_CLICK = "product_tab_click";

    /**
     * These labels double as tab-spec tags, as fragment tags looked up in onWindowFocusChanged and
     * as the values onResume accepts from the stored activity tag.
     */
    public static final String TAB_PRODUCT = "产品列表";
    public static final String TAB_ACCOUNT = "我的帐户";
    public static final String TAB_SET = "设置";

    public static final String MAIN_TAB = "main_tab";

    RelativeLayout mSearchFilterLayout;

    ProductFilterUtils mFilterUtils;

    /**
     * Starts on the account tab, so the first setTabCheck in initView shows the account tab before
     * the user-info answer arrives.
     */
    private String mCurrentTab = TAB_ACCOUNT;

    ShoveTabView tabProduct, tabAccount, tabSet;

    FragmentManager fragmentManager;

    private AlertDialog dialog;

    private boolean isRiskEvaluation = false;

    UpdateInfoModel model;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PublicUtils.mAllActivitys.add(this);
        setContentView(R.layout.activity_main);
        initTintBar(getResources().getColor(R.color.orange_fcaa2f));
        initActionBar();
        initView();
        initData();
    }

    private void initData() {
        // The URL is also passed as the request tag, which the first branch of onNetSuccess
        // matches.
        postDate(DataHandler.getParameters(), DataHandler.USER_INFO_URL, DataHandler.USER_INFO_URL);
    }

    @Override
    public void onNetSuccess(Request request, JSONObject response) {
        super.onNetSuccess(request, response);
        try {
            // Both branches expect a "data" object and parse it into a UserModel; which branch
            // runs depends only on the tag given to postDate.
            if (request.getTag().equals(DataHandler.USER_INFO_URL)) {
                JSONObject obj = response.getJSONObject("data");
                UserModel userModel = new Gson().fromJson(obj.toString(), UserModel.class);

                // Not yet evaluated leads to the account tab, evaluated to the product tab;
                // setTabCheck then selects it and installs its listeners again.
                if (!userModel.isRiskEvaluation()) {
                    mCurrentTab = TAB_ACCOUNT;
                } else {
                    mCurrentTab = TAB_PRODUCT;
                }
                setTabCheck();
            }else if (request.getTag().equals(PRODUCT_CLICK)) {
                JSONObject obj = response.getJSONObject("data");
                final UserModel userModel = new Gson().fromJson(obj.toString(), UserModel.class);
                if (!userModel.isRiskEvaluation()) {
                    // The dialog is kept in a field so both button listeners can dismiss it.
                    cepingDialog = MallAlertDialog.showTwoButtonDialog(getContext(), getString(R.string.fengxianceping_one_info), getString(R.string.zanbuceping), getString(R.string.lijiceping), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            cepingDialog.dismiss();
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            cepingDialog.dismiss();
                            Intent toH5 = new Intent(MainActivity.this, CommonH5Activity.class);
                            toH5.putExtra("title", "风险测评");
                            Bundle bundle = new Bundle();
                            // The user model goes to the H5 page only when isAuthOk is true;
                            // otherwise the page gets just the title, url and risk-level extras.
                            if (userModel.isAuthOk()) {
                                bundle.putSerializable("model", userModel);
                                toH5.putExtras(bundle);
                            }
                            // getCustType picks the questionnaire: true loads questionnaire.html
                            // from URL_H5, false loads orgquestionnaire.html from URL_H5_TEST.
                            if (LocalInfoUtils.getInstance().getCustType()) {
                                toH5.putExtra("url", DataHandler.URL_H5 + "/webviews/questionnaire.html");
                            } else {
                                toH5.putExtra("url", DataHandler.URL_H5_TEST + "/webviews/orgquestionnaire.html");
                            }
                            toH5.putExtra("risk_level_type", true);
                            toH5.putExtra("risk_level_button_name", "查看产品列表");
                            startActivity(toH5);
                        }
                    });
                } else {
                    // Caching the flag makes later product-tab clicks skip the network check in
                    // setTabCheck.
                    LocalInfoUtils.getInstance().putUserIsRiskEvaluation("true");
                    tabHost.setCurrentTabByTag(TAB_PRODUCT);
                }
            }
        } catch (Exception e) {

        }
    }

    @Override
    protected void initActionBar() {
        super.initActionBar();
        actionBar.setBackgroundResource(R.color.orange_fcaa2f);
        setTitleTv("", false, true);
        searchBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent toSearchIntent = new Intent(MainActivity.this, SearchActivity.class);
                startActivity(toSearchIntent);
            }
        });
        filterTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mFilterUtils is created in initView, which runs after initActionBar; the
                // listener only reads it when clicked, by which time it exists.
                mFilterUtils.showFilterDialog();
            }
        });
    }


    public void initView() {
        mSearchFilterLayout = (RelativeLayout) findViewById(R.id.search_filter_layout);
        mFilterUtils = new ProductFilterUtils(getContext(), mSearchFilterLayout);

        tabHost = (ShoveTabHost) findViewById(R.id.tabHost);
        fragmentManager = getSupportFragmentManager();
        // The tab host needs its context and fragment manager before addTab is called, so this
        // must come first.
        tabHost.setup(getContext(), fragmentManager);

        tabProduct = (ShoveTabView) View.inflate(getContext(), R.layout.main_tab_item, null);
        tabProduct.setIcon(R.drawable.selector_nav_tab_product).setLabel(TAB_PRODUCT);
        // Each tab spec binds its tag to a fragment class that the tab host creates when the tab
        // is first shown.
        tabHost.addTab(tabHost.newTabSpec(TAB_PRODUCT).setIndicator(tabProduct), ProductFragmentOld.class, null);

        tabAccount = (ShoveTabView) View.inflate(getContext(), R.layout.main_tab_item, null);
        tabAccount.setIcon(R.drawable.selector_nav_tab_account).setLabel(TAB_ACCOUNT);
        tabHost.addTab(tabHost.newTabSpec(TAB_ACCOUNT).setIndicator(tabAccount), MyAccountFragment.class, null);

        tabSet = (ShoveTabView) View.inflate(getContext(), R.layout.main_tab_item, null);
        tabSet.setIcon(R.drawable.selector_nav_tab_set).setLabel(TAB_SET);
        tabHost.addTab(tabHost.newTabSpec(TAB_SET).setIndicator(tabSet), SetFragment.class, null);
        setTabCheck();
    }

    /**
     * Selects the tab named by mCurrentTab by simulating a click on its indicator, then installs
     * the product-tab gate and the tab-change listener. Called from initView and from the
     * user-info response, so both listeners are replaced on each call.
     */
    private void setTabCheck() {
        if (mCurrentTab.equals(TAB_PRODUCT)) {
            setTitleTv("", true, true);
            // This click goes through whatever listener an earlier call set below. On the first
            // call from initView none from here is set yet.
            tabProduct.performClick();
        } else if (mCurrentTab.equals(TAB_ACCOUNT)) {
            setTitleTv("", false, true);

            setLeftTv(R.mipmap.account_user_icon, LocalInfoUtils.getInstance().getUserLevel(), new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            setRightTvDrawable(R.mipmap.account_message_icon, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommonFragmentActivity.switchFragment(getContext(), MessageFragment.class.getName(), getString(R.string.wodexiaoxi));
                }
            });
            tabAccount.performClick();
        } else if (mCurrentTab.equals(TAB_SET)) {
            tabSet.performClick();
        }
        // Gate on the product indicator: an empty cached risk flag sends a PRODUCT_CLICK request,
        // which decides in onNetSuccess; a non-empty flag switches straight to the product tab.
        tabProduct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtils.d("app.log", "Home tab change click.." + LocalInfoUtils.getInstance().getUserIsRiskEvaluation());
                if (StringUtils.checkStringEmpty(LocalInfoUtils.getInstance().getUserIsRiskEvaluation())) {
                    postDate(DataHandler.getParameters(), PRODUCT_CLICK, DataHandler.USER_INFO_URL);
                } else {
                    tabHost.setCurrentTabByTag(TAB_PRODUCT);
                }
            }
        });
        // Records the new tab in mCurrentTab, which setBar and onResume read, and restyles the
        // action bar for it: hidden side buttons for products, user level and messages for the
        // account tab, an optional title for settings.
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                LogUtils.d("app.log", "Home tab change...." + tabId);
                if (tabId.equals(TAB_PRODUCT)) {
                    mCurrentTab = TAB_PRODUCT;
                    initTintBar(getResources().getColor(R.color.orange_fcaa2f));
                    setTitleTv("", true, false);
                    leftTv.setVisibility(View.INVISIBLE);
                    rightTv.setVisibility(View.INVISIBLE);
                } else if (tabId.equals(TAB_ACCOUNT)) {
                    mCurrentTab = TAB_ACCOUNT;
                    initTintBar(getResources().getColor(R.color.orange_fcaa2f));
                    setTitleTv("", false, true);

                    setLeftTv(R.mipmap.account_user_icon, LocalInfoUtils.getInstance().getUserLevel(), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    });
                    setRightTvDrawable(R.mipmap.account_message_icon, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CommonFragmentActivity.switchFragment(getContext(), MessageFragment.class.getName(), getString(R.string.wodexiaoxi));
                        }
                    });

                } else if (tabId.equals(TAB_SET)) {
                    mCurrentTab = TAB_SET;
                    initTintBar(getResources().getColor(R.color.orange_fcaa2f));
                    actionBar.setBackgroundResource(R.color.orange_fcaa2f);
                    // ifShowTabSet is the last value passed to setBar by the settings fragment; it
                    // starts false, so the title stays empty until that call.
                    if (ifShowTabSet) {
                        setTitleTv("专属理财师", false, true);
                        titleTv.setTextColor(getResources().getColor(R.color.orange_ffd1a2));
                    } else {
                        setTitleTv("", false, true);
                    }
                    leftTv.setVisibility(View.GONE);
                    rightTv.setVisibility(View.GONE);
                }
            }
        });
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // A fragment exists only after its tab has been shown, so the null checks skip tabs not
        // yet opened, and re-registering on each focus change reaches fragments created since the
        // last one.
        if (fragmentManager.findFragmentByTag(TAB_ACCOUNT) != null) {
            ((MyAccountFragment) fragmentManager.findFragmentByTag(TAB_ACCOUNT)).setAccountUserLevelInterface(this);
        }
        if (fragmentManager.findFragmentByTag(TAB_SET) != null) {
            ((SetFragment) fragmentManager.findFragmentByTag(TAB_SET)).setActionBar(this);
        }

    }


    int count = 0;


    public void onBackPressed() {
        // Back first closes an open filter layout; only when it is hidden does back start the exit
        // check.
        if (mSearchFilterLayout.getVisibility() == View.VISIBLE){
            mSearchFilterLayout.setVisibility(View.GONE);
        }else {
            finishThisActivity();
        }
    }

    long exitTime = 0;

    protected void finishThisActivity() {
        // exitTime starts at 0, so the first press always shows the toast and stores the time t. A
        // second press at t+1500 ms finishes every activity in PublicUtils.mAllActivitys and exits
        // the process; one at t+2500 ms shows the toast again and restarts the window.
        if ((System.currentTimeMillis() - exitTime) > 2000) {
            ToastUtils.showToast(MainActivity.this, "再按一次退出");
            exitTime = System.currentTimeMillis();
        } else {
            PublicUtils.finishAllActivitys();
            System.exit(0);
            android.os.Process.killProcess(android.os.Process.myPid());
            moveTaskToBack(true);
        }
    }

    AlertDialog cepingDialog;

    @Override
    public void onResume() {
        super.onResume();
        // Starts the analytics session; onPause ends it.
        MobclickAgent.onResume(this);
        // Another screen can ask for a tab by storing its tag. Null or empty keeps the current
        // tab. The tag is cleared below, so it applies once.
        String tag = LocalInfoUtils.getInstance().getActivityTag();

        LogUtils.d("app.log", "main activity onResume...mCurrentTab....:" + mCurrentTab + ":");
        if (tag != null && !tag.equals("")) {
            mCurrentTab = tag;
            if (mCurrentTab.equals(TAB_PRODUCT)) {
                // This passes through the risk-evaluation gate installed in setTabCheck.
                tabProduct.performClick();
            } else if (mCurrentTab.equals(TAB_ACCOUNT)) {
                tabAccount.performClick();
            } else if (mCurrentTab.equals(TAB_SET)) {
                tabSet.performClick();
            }
        }
        // The tag is cleared even when it was empty, so a request is applied at most once.
        LocalInfoUtils.getInstance().putActivityTag("");
        LogUtils.d("app.log", "onResume...mCurrentTab...end.:" + mCurrentTab + ":");

    }


    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        LogUtils.d("app.log", "onPause...mCurrentTab...end.:" + mCurrentTab + ":");
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void getUserLevel() {
        String userLevel = LocalInfoUtils.getInstance().getUserLevel();
        leftTv.setText(userLevel);
    }

    public boolean ifShowTabSet = false;

    /**
     * The flag is always stored so that switching to settings later applies it in onTabChanged.
     * The title changes right away only when settings is the current tab.
     */
    @Override
    public void setBar(boolean ifShow) {
        ifShowTabSet = ifShow;
        LogUtils.d("app.log", "setBar....:" + mCurrentTab);
        if (mCurrentTab.equals(TAB_SET)) {
            if (ifShowTabSet) {
                titleTv.setText("专属理财师");
                titleTv.setTextColor(getResources().getColor(R.color.orange_ffd1a2));
            } else {
                setTitleTv("", false, true);
            }
        }
    }

}
