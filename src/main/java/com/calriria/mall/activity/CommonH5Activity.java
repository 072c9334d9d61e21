/*
 * Shows a web page in a WebView and passes values from the launching intent and the stored login
 * state into it. onCreate reads the intent extras, shows a loading dialog, then builds the
 * WebView, which loads the intent's URL. After each page finishes, HomeWebviewClient calls
 * page-side JavaScript functions with escaped values, records the URL and hides the dialog. The
 * token and user details go only to pages whose origin matches the home URL. Back presses step
 * back through web history, and close the activity with RESULT_OK once there is nothing to go back
 * to or the home page is showing.
 */
package com.calriria.mall.activity;

import android.app.Dialog;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.calriria.mall.R;
import com.calriria.mall.model.UserModel;
import com.calriria.mall.utils.JSInterface;
import com.calriria.mall.utils.LocalInfoUtils;
import com.calriria.mall.utils.LogUtils;
import com.calriria.mall.utils.PublicUtils;
import com.calriria.mall.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;

public class CommonH5Activity extends BaseActivity {

    public static final String URL = "url";
    public static final String TITLE = "title";
    public static final String MODEL = "model";
    public static final String RISK_LEVEL_DIC = "risk_level_dic";
    public static final String RISK_LEVEL_TYPE = "risk_level_type";
    public static final String RISK_LEVEL_BUTTON_NAME = "risk_level_button_name";

    /**
     * successBtnName and riskLevelDic come from intent extras and are sent to every finished page.
     * currentUrl is the last finished page, null until the first page finishes.
     */
    String successBtnName, riskLevelDic, currentUrl;

    /**
     * The intent's URL: the first page loaded, the origin that isOwnPage checks against, and the
     * page where back closes the activity.
     */
    String homeUrl;

    Dialog loadingDialog;

    private WebView mWebView;

    private UserModel model;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers the activity in the shared list in PublicUtils so it can be reached from
        // outside.
        PublicUtils.mAllActivitys.add(this);
        setContentView(R.layout.activity_common_h5);
        riskLevelDic = getIntent().getStringExtra(RISK_LEVEL_DIC);
        successBtnName = getIntent().getStringExtra(RISK_LEVEL_BUTTON_NAME);
        model = (UserModel) getIntent().getSerializableExtra(MODEL);
        // The dialog is shown before the WebView exists; onPageFinished dismisses it.
        showLoadingDialog();
        initActionBar();
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }


    /**
     * Reads the RISK_LEVEL_TYPE extra and falls back to false when it is absent.
     */
    public boolean getType() {
        return getIntent().getBooleanExtra(RISK_LEVEL_TYPE, false);
    }

    @Override
    protected void initActionBar() {
        super.initActionBar();
        initTintBar(getResources().getColor(R.color.gray_464646));
        setLeftTvDrawable(R.mipmap.back_icon, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishThisActivity();
            }
        });
        titleTv.setText(getIntent().getStringExtra(TITLE));
    }

    @JavascriptInterface
    private void initView() {
        mWebView = (WebView) findViewById(R.id.common_webview);
        WebSettings webSettings = mWebView.getSettings();
        // Turns off saving passwords and form data, so what users type in the page is not stored
        // by the WebView.
        webSettings.setSavePassword(false);
        webSettings.setSaveFormData(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        HomeWebviewClient webviewClient = new HomeWebviewClient();
        mWebView.setWebViewClient(webviewClient);
        JSInterface inter = new JSInterface(this);
        // Exposes the JSInterface to every page this WebView loads, as a global JavaScript object
        // named "calriria".
        mWebView.addJavascriptInterface(inter, "calriria");
        homeUrl = getIntent().getStringExtra(URL);
        LogUtils.d("jack.log", "url...homeUrl:" + homeUrl);
        // Before Lollipop, CookieSyncManager has to be created before cookies are used; newer
        // versions do not need it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.createInstance(this);
        }
        mWebView.loadUrl(homeUrl);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isKeyDown = true;  //返回键已处理时返回false，其余按键交给系统处理
        // Only key-down events are handled here; other actions return true without going to the
        // system.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {   //键位按键判断
                case KeyEvent.KEYCODE_BACK:     //后退键
                    isKeyDown = false;
                    finishThisActivity();
                    break;
                default:
                    return super.onKeyDown(keyCode, event);
            }
        }
        return isKeyDown;
    }


    @Override
    protected void finishThisActivity() {
        // Any exception while deciding is swallowed, so a back press then neither goes back nor
        // closes.
        try {
            LogUtils.d("js.....to.....homeUrl：" + homeUrl + "...currentUrl:" + currentUrl + "..." + TextUtils.equals(currentUrl, homeUrl));
            // 没有可后退的网页（首页未加载完或已被重定向）时直接关闭
            if (!mWebView.canGoBack() || currentUrl.equals(homeUrl) || StringUtils.checkStringEmpty(homeUrl)) {
                setResult(RESULT_OK);
                finish();
            } else {
                mWebView.goBack();
            }

        } catch (Exception e) {

        }
    }

    @Override
    public void showLoadingDialog() {
        // The dialog is built once and reused; later calls only show it again if it is hidden.
        if (loadingDialog == null) {
            loadingDialog = new Dialog(getContext(), R.style.DialogTheme);
            RelativeLayout layout = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.waiting_view_loading_widget, null);
            loadingDialog.setContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }

    }


    //关闭dialog
    public void disLoadingDialog() {
        try {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
        } catch (Exception e) {

        }
    }

    //令牌和用户资料只交给与首页同源的页面
    private boolean isOwnPage(String url) {
        Uri page = Uri.parse(url), home = Uri.parse(homeUrl);
        return TextUtils.equals(page.getScheme(), home.getScheme()) && TextUtils.equals(page.getHost(), home.getHost())
                && page.getPort() == home.getPort();
    }

    //转义后放入单引号JS字符串，null仍输出"null"
    private static String jsEscape(String value) {
        // Backslashes are doubled first so the backslashes added later are not doubled again. For
        // example, it's becomes it\'s. A % becomes \x25 so it is not read as a URL escape when the
        // javascript: URL loads. Line breaks and U+2028/U+2029 are escaped because they would end
        // the string literal.
        return String.valueOf(value).replace("\\", "\\\\").replace("'", "\\'").replace("%", "\\x25")
                .replace("\n", "\\n").replace("\r", "\\r").replace("\u2028", "\\u2028").replace("\u2029", "\\u2029");
    }

    class HomeWebviewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The super call returns false, so the WebView loads every link itself.
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // The button name and riskLevelDic are sent to every page, whatever its origin.
            mWebView.loadUrl("javascript:getProductStr('" + jsEscape(successBtnName) + "');");
            if (isOwnPage(url)) {
                mWebView.loadUrl("javascript:getUserId('" + jsEscape(LocalInfoUtils.getInstance().getToken()) + "');");
            }
            LogUtils.d("js.....to.....java..3...");
            mWebView.loadUrl("javascript:getLaderType('" + jsEscape(riskLevelDic) + "');");
            try {
                // Model details are sent only when the intent carried a model and the page has the
                // home origin. Any exception is swallowed so that currentUrl is still updated and
                // the dialog is still closed.
                if (model != null && isOwnPage(url)) {
                    LogUtils.d("jack.log", "h5...model != null:" + model.id_kind_gb);
                    mWebView.loadUrl("javascript:getMobileTel('" + jsEscape(model.mobile_tel) + "');");  //mobile_tel
                    mWebView.loadUrl("javascript:getIdType('" + jsEscape(model.id_kind_gb) + "');");  //id_kind_gb
                    // When getCustType is true, client_name is sent as the username. Otherwise it
                    // is sent as the organisation name, and the contact name is sent as the
                    // username, each only if it is not empty.
                    if (LocalInfoUtils.getInstance().getCustType()) {
                        mWebView.loadUrl("javascript:getUsername('" + jsEscape(model.client_name) + "');");
                    } else {
                        if (!StringUtils.checkStringEmpty(model.client_name)) {
                            mWebView.loadUrl("javascript:getOrgName('" + jsEscape(model.client_name) + "');");   //机构户名称
                        }
                        if (!StringUtils.checkStringEmpty(model.org_contact_name)) {
                            mWebView.loadUrl("javascript:getUsername('" + jsEscape(model.org_contact_name) + "');");  //联系人姓名
                        }
                    }

                    mWebView.loadUrl("javascript:getIdNo('" + jsEscape(model.id_no) + "');");  //id_no
                } else {
                    LogUtils.d("jack.log", "h5...model == null");
                }
            } catch (Exception e) {

            }
            // Set after the scripts run; finishThisActivity compares it with homeUrl.
            currentUrl = url;
            LogUtils.d("jack.log", "url...:" + url);
            disLoadingDialog();

        }

    }


}
