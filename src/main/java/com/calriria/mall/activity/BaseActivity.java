/*
 * Base screen for the app's activities. It wires a shared action bar made of left, title, right
 * and search views, and it tints the status and navigation bars. It also sends JSON POST requests
 * through the application's Volley queue. Each request is stored in mRequestMap under its tag, so
 * the response callback can pass the matching Request to onNetSuccess; subclasses override
 * onNetSuccess to read data, and onNetFailed handles errors. A response with the code CF0004 goes
 * through tokenFailure to the login screen, and any other code goes through tokenRight. A loading
 * dialog is shown when a request is queued and dismissed on success, failure or destroy, and
 * cookies are carried both ways through LocalInfoUtils.
 */
package com.calriria.mall.activity;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.calriria.mall.R;
import com.calriria.mall.app.MallApplication;
import com.calriria.mall.fragment.LoginFragment;
import com.calriria.mall.manager.SystemBarTintManager;
import com.calriria.mall.net.DataHandler;
import com.calriria.mall.net.JsonParse;
import com.calriria.mall.utils.LocalInfoUtils;
import com.calriria.mall.utils.LogUtils;
import com.calriria.mall.utils.StringUtils;
import com.calriria.mall.utils.ToastUtils;
import com.calriria.mall.widgets.LoadingDialog;
import com.zhy.autolayout.AutoLayoutActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class BaseActivity extends AutoLayoutActivity {
    /**
     * requestForInit, requestForRefresh and requestForAppend send under the first three tags, so a
     * subclass's onNetSuccess can tell these request kinds apart with request.getTag(); postDate
     * accepts any tag.
     */
    public static final String TAG_INIT = "init";
    public static final String TAG_REFRESH = "refresh";
    public static final String TAG_APPEND = "append";
    public static final String TAG_POST_DATE = "post_date";
    public Context mContext;
    /**
     * Created on the first showLoadingDialog call and reused afterwards; hidden through
     * dismissLoadingDialog.
     */
    public Dialog mLoadingDialog;

    protected RelativeLayout actionBar;
    protected LinearLayout baseBar;
    protected LinearLayout searchBar;
    protected TextView leftTv;
    protected EditText searchEt;
    protected TextView titleTv;
    protected TextView rightTv;
    protected TextView filterTv;

    /**
     * The fragment hosted by this activity, set by subclasses after they add it; it stays null
     * until setFragment is called.
     */
    Fragment baseFragment;

    protected ProgressDialog progressDialog;

    /**
     * Holds the latest request per tag. A newer request with the same tag replaces the entry, so a
     * response to the earlier one is reported with the newer Request object; for example, two
     * refreshes in flight both reach onNetSuccess with the second request.
     */
    Map<String, Request> mRequestMap;

    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
        ((MallApplication) getApplication()).activitys.add(this);
        mContext = BaseActivity.this;
        initActionBar();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        mRequestMap = new HashMap<>();
    }

    public void setFragment(Fragment frag) {
        baseFragment = frag;
    }

    public Fragment getBaseFragment() {
        return baseFragment;
    }

    /**
     * 初始化statusbar颜色，rgb
     */
    public void initTintBar(int color) {
        // FLAG_TRANSLUCENT_STATUS exists from KitKat on, so older versions skip it and only get
        // the tint manager calls.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
        }
        // Tints the status bar and the navigation bar with the same color.
        SystemBarTintManager mTintManager = new SystemBarTintManager(this);
        mTintManager.setStatusBarTintEnabled(true);
        mTintManager.setNavigationBarTintEnabled(true);
        mTintManager.setTintColor(color);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            // Sets or clears only the translucent-status bit and leaves the window's other flags
            // as they were.
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    protected void initActionBar() {
        // The content view must contain R.id.actionbar; otherwise actionBar is null and the
        // lookups that follow throw.
        actionBar = (RelativeLayout) findViewById(R.id.actionbar);
        searchBar = (LinearLayout) actionBar.findViewById(R.id.actionbar_seach_layout);
        baseBar = (LinearLayout) actionBar.findViewById(R.id.actionbar_base_layout);
        leftTv = (TextView) actionBar.findViewById(R.id.actionbar_left_tv);
        titleTv = (TextView) actionBar.findViewById(R.id.actionbar_title_tv);
        rightTv = (TextView) actionBar.findViewById(R.id.actionbar_right_tv);
        filterTv = (TextView) actionBar.findViewById(R.id.actionbar_filter_tv);
        searchEt = (EditText) actionBar.findViewById(R.id.product_search_et);

        // Default back behavior: the left view finishes through finishThisActivity, which
        // subclasses override. The setLeftTv methods replace this listener.
        leftTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finishThisActivity();
            }
        });
    }
    protected void finishThisActivity() {
        finish();
    }

    @Override
    public void onBackPressed() {
        finishThisActivity();
    }

    /**
     * 设置title
     * @param title
     * @param isSearch 是否显示搜索框
     * @param isOrange 是否用橘色背景
     */
    public void setTitleTv(String title, boolean isSearch, boolean isOrange) {
        titleTv.setText(title);
        // INVISIBLE rather than GONE keeps the search bar's space in the layout when it is hidden.
        searchBar.setVisibility(isSearch ? View.VISIBLE : View.INVISIBLE);
        // Either an orange bar with white text or a dark gray bar with orange text; all three text
        // views are recolored so they match the background.
        if (isOrange) {
            baseBar.setBackgroundResource(R.color.orange_fcaa2f);
            leftTv.setTextColor(getResources().getColor(R.color.white));
            titleTv.setTextColor(getResources().getColor(R.color.white));
            rightTv.setTextColor(getResources().getColor(R.color.white));
        } else {
            baseBar.setBackgroundResource(R.color.gray_464646);
            leftTv.setTextColor(getResources().getColor(R.color.orange_fcaa2f));
            titleTv.setTextColor(getResources().getColor(R.color.orange_fcaa2f));
            rightTv.setTextColor(getResources().getColor(R.color.orange_fcaa2f));
        }
    }

    /**
     * 显示搜索框
     */
    public void showSearchBar() {
        // Hides the back and title views and shows the search field on an orange bar. Nothing in
        // this class makes titleTv visible again, and only the setLeftTv methods restore leftTv.
        leftTv.setVisibility(View.GONE);
        titleTv.setVisibility(View.INVISIBLE);
        rightTv.setTextColor(getResources().getColor(R.color.white));
        searchEt.setVisibility(View.VISIBLE);
        baseBar.setBackgroundResource(R.color.orange_fcaa2f);
    }

    /**
     * 设置左边按钮
     * @param text
     * @param l
     */
    public void setLeftTvString(String text, View.OnClickListener l) {
        leftTv.setVisibility(View.VISIBLE);
        // Clears any icon left by setLeftTvDrawable or setLeftTv, so only the text shows.
        leftTv.setCompoundDrawables(null, null, null, null);
        leftTv.setText(text);
        leftTv.setOnClickListener(l);
    }

    public void setLeftTvDrawable(int resID, View.OnClickListener l) {
        leftTv.setVisibility(View.VISIBLE);
        Drawable drawable = getResources().getDrawable(resID);
        // setCompoundDrawables draws with the drawable's own bounds, so they are set to its
        // minimum size first; any text already on leftTv is kept.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        leftTv.setCompoundDrawables(drawable, null, null, null);
        leftTv.setOnClickListener(l);
    }

    public void setLeftTv(int resID, String text, View.OnClickListener l) {
        leftTv.setVisibility(View.VISIBLE);
        leftTv.setText(text);
        Drawable drawable = getResources().getDrawable(resID);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        leftTv.setCompoundDrawables(drawable, null, null, null);
        leftTv.setOnClickListener(l);
    }

    /**
     * 设置右边按钮
     * @param text
     * @param l
     */
    public void setRightTvString(String text, View.OnClickListener l) {
        rightTv.setVisibility(View.VISIBLE);
        rightTv.setText(text);
        rightTv.setOnClickListener(l);
    }

    public void setRightTvDrawable(int resID, View.OnClickListener l) {
        rightTv.setVisibility(View.VISIBLE);
        Drawable drawable = getResources().getDrawable(resID);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        // The icon goes on the left side of rightTv, before any text it holds.
        rightTv.setCompoundDrawables(drawable, null, null, null);
        rightTv.setOnClickListener(l);
    }

    /**
     * 发送网络请求(初始化)
     * @param params
     * @param controlSrc
     */
    public void requestForInit(Map<String, String> params, String controlSrc) {
        this.performRequest(params, TAG_INIT, controlSrc);
    }


    /**
     * 发送网络请求(刷新)
     * @param params
     * @param controlSrc
     */
    public void requestForRefresh(Map<String, String> params, String controlSrc) {
        this.performRequest(params, TAG_REFRESH, controlSrc);
    }

    /**
     * 发送网络请求(加载)
     * @param params
     * @param controlSrc
     */
    public void requestForAppend(Map<String, String> params, String controlSrc) {
        this.performRequest(params, TAG_APPEND, controlSrc);
    }

    public void postDate(Map<String, String> params, String tag, String controlSrc){
        this.performRequest(params, tag, controlSrc);
    }

    /**
     * 发送网络请求
     * @param params
     * @param tag
     * @param controlSrc
     */
    private void performRequest(Map<String, String> params, final String tag, String controlSrc) {

        // With no network a toast is shown and nothing is queued, so neither onNetSuccess nor
        // onNetFailed is called and no loading dialog appears.
        if (!DataHandler.isNetworkConnected(getApplicationContext())) {
            ToastUtils.showToast(getApplicationContext(), getString(R.string.net_error));
            return;
        }

        try {
            // POST to URL_DOMAIN plus controlSrc, with params turned into a JSON body. controlSrc
            // is the server path, while tag only identifies the request locally.
            final Request<JSONObject> mRequest = new JsonObjectRequest
                    (Request.Method.POST, DataHandler.URL_DOMAIN + controlSrc, new JSONObject(JsonParse.mapToJson(params)),
                            new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject jsonObject) {
                                    LogUtils.e("net success response:" + jsonObject.toString());
                                    try {
                                        // A missing code field makes getString throw; the catch
                                        // ignores that, and the finally block still reports
                                        // success.
                                        String code = jsonObject.getString("code");
                                        //如果返回的是一个token无效的code，则要重新登录
                                        if (code.equals("CF0004")){
                                            // The return does not skip finally, so onNetSuccess
                                            // still runs for a CF0004 response after tokenFailure
                                            // has already acted.
                                            tokenFailure(tag);
                                            return;
                                        } else {
                                            tokenRight();
                                            LocalInfoUtils.getInstance().putNetCode(code);
                                        }
                                    } catch (Exception e) {
                                        // 没有code字段时仍按成功处理
                                    } finally {
                                        // The entry is looked up when the response arrives, so it
                                        // may already belong to a newer request with the same tag.
                                        if (mRequestMap.get(tag) != null) {
                                            onNetSuccess(mRequestMap.get(tag), jsonObject);
                                            LogUtils.d("onNetSuccess(mRequestMap.get(tag), jsonObject);");
                                        }
                                    }
                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError volleyError) {
                                    // Timeouts, HTTP errors and parse failures all arrive here;
                                    // the default handler closes the dialog and shows the
                                    // network-error toast.
                                    onNetFailed(volleyError);
                                    LogUtils.e("on error response:" + volleyError.getMessage());
                                }
                            }
                    ) {

                        @Override
                        public Map<String, String> getHeaders() throws AuthFailureError {
                            Map<String, String> headers = new HashMap<String, String>();
                            headers.put("X-Requested-With", "XMLHttpRequest");
                            headers.put("Accept", "application/json");
                            headers.put("cookie", LocalInfoUtils.getInstance().getCookie());
                            headers.put("Content-Type", "application/json; charset=UTF-8");
                            return headers;
                        }

                        @Override
                        protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                            // Runs before the response listener, so a new cookie is stored before
                            // onNetSuccess runs and before any later request reads it. An empty or
                            // absent Set-Cookie keeps the old cookie.
                            LogUtils.e("net.log", "http...response.header.cookie present..:" + (response.headers.get("Set-Cookie") != null));
                            if(!StringUtils.checkStringEmpty(response.headers.get("Set-Cookie"))){
                                LocalInfoUtils.getInstance().putCookie(response.headers.get("Set-Cookie"));
                            }
                            return super.parseNetworkResponse(response);
                        }
                    };
            mRequest.setTag(tag);
            if (mRequestMap == null) {
                mRequestMap = new HashMap<>();
            }
            // The entry is written before queuing so that it exists when the response arrives; the
            // map is also created here in case onCreate did not create it.
            mRequestMap.put(tag, mRequest);
            MallApplication.requestQueue.add(mRequest);

            // A 50,000 ms timeout with zero retries, so a slow POST is sent once and never
            // repeated.
            mRequest.setRetryPolicy(new DefaultRetryPolicy(50000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            //检查更新和判断是否登录时不显示loading对话框
            if (!tag.equals("/app/appUpdateQuery.action") && !tag.equals("/isLogin.action")) {
                showLoadingDialog();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * token有效时的回调，由子类按需重写
     */
    public void tokenRight(){

    }

    /**
     * token失效的回调，已在基类处理跳转到登录
     */
    public void tokenFailure(String tag){
        // Token failures on the update-query tag are ignored, and the redirect happens only when
        // getNetCode() returns true. In that case CF0004 is stored, the login fragment opens in
        // CommonFragmentActivity2 with TAG_LOGIN, and this screen closes.
        if (!tag.equals("/app/appUpdateQuery.action")){
            if (LocalInfoUtils.getInstance().getNetCode()){
                //跳登录
                LocalInfoUtils.getInstance().putNetCode("CF0004");
                CommonFragmentActivity2.switchFragment(getContext(), LoginFragment.class.getName(), "", CommonFragmentActivity2.TAG_LOGIN);
                finish();
            }
        }
    }

    /**
     * Subclasses override this to read the response; an override that skips super leaves the
     * loading dialog showing.
     */
    public void onNetSuccess(Request request, JSONObject jsonObject) {
        dismissLoadingDialog();
    }

    public void onNetFailed(VolleyError error) {
        dismissLoadingDialog();
        LogUtils.d("error", error.toString());
        ToastUtils.showToast(getContext(), getString(R.string.net_error));
    }

    /**
     * 显示loading对话框
     */
    protected void showLoadingDialog() {
        // One dialog per activity, created lazily, so repeated requests reuse it instead of
        // stacking dialogs.
        if (mLoadingDialog == null) {
            mLoadingDialog = LoadingDialog.getLoadingDialog(getContext(), "加载中...");
        }
        mLoadingDialog.show();
    }

    /**
     * 取消显示loading对话框
     */
    protected void dismissLoadingDialog() {
        // Does nothing when no dialog was created or it is already hidden, so it can be called
        // from every exit path.
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    /**
     * Returns this activity; the dialog and the toasts use it, so a subclass can supply another
     * context by overriding it.
     */
    protected Context getContext() {
        return this;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ((MallApplication) getApplication()).activitys.remove(this);
        // 页面关闭时收起仍在显示的loading对话框
        dismissLoadingDialog();
    }
}
