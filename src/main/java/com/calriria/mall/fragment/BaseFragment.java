/*
 * Base for the app's fragments. It inflates the layout id from setMyContentView, then calls
 * initView and initData once the activity is created, and sends JSON POST requests through the
 * application's shared Volley queue. Each request is kept in mRequestMap under its tag, and a
 * reply reaches onNetSuccess together with that stored request, so subclasses tell calls apart by
 * request.getTag(). The session cookie is read from LocalInfoUtils for every request and replaced
 * whenever a reply carries Set-Cookie. One loading dialog is shown while requests are in flight
 * and closed by onNetSuccess, onNetFailed, or a reply that fails to handle.
 */
package com.calriria.mall.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.calriria.mall.R;
import com.calriria.mall.activity.BaseActivity;
import com.calriria.mall.activity.CommonFragmentActivity2;
import com.calriria.mall.app.MallApplication;
import com.calriria.mall.net.DataHandler;
import com.calriria.mall.net.JsonParse;
import com.calriria.mall.net.PostUploadRequest;
import com.calriria.mall.utils.LocalInfoUtils;
import com.calriria.mall.utils.LogUtils;
import com.calriria.mall.utils.StringUtils;
import com.calriria.mall.utils.ToastUtils;
import com.calriria.mall.widgets.LoadingDialog;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment基础类
 */
public abstract class BaseFragment extends Fragment {

    /**
     * These three values equal the tags requestForInit, requestForRefresh and requestForAppend
     * pass to performRequest.
     */
    public static final String TAG_INIT = "init";
    public static final String TAG_REFRESH = "refresh";
    public static final String TAG_APPEND = "append";
    public static final String TAG_POST_DATE = "post_date";
    public static final String TAG_NET_RESULT = "net_result";
    public View rootView;  //contentView
    private boolean ifFirst = true; //第一次加载
    public Activity activity;
    public LayoutInflater inflater;
    /**
     * Set from the context in onAttach, so the host activity must be a BaseActivity or the cast
     * throws.
     */
    public BaseActivity mActivity;
    private Dialog mLoadingDialog;
    /**
     * Holds the latest request per tag. A second request with the same tag replaces the first, and
     * a reply is passed on only if its tag is present here.
     */
    Map<String, Request> mRequestMap;
    /**
     * Subclasses can set this false to send performRequest calls without the dialog;
     * performImgUpload shows it regardless.
     */
    protected boolean mNeedLoading = true;//是否显示loading

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (BaseActivity) context;
        // A new map on each attach, so tags stored during an earlier attach are gone.
        mRequestMap = new HashMap<>();
    }

    public void finishFragment(){
        mActivity.finish();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        // attachToRoot is false: the container only supplies layout params and the fragment
        // manager adds the view.
        rootView = inflater.inflate(setMyContentView(),container,false);
        return rootView;
    }

    /**
    * 设置当前fragment的contentView
    * */
    protected abstract int setMyContentView();

    protected abstract void initView();

    protected abstract void initData();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initView runs first because subclasses fill, in initData, the views that initView looks
        // up in rootView.
        initView();
        initData();
    }


    public void requestForInit(Map<String, String> args,String url) {
        LogUtils.d("requestForInit.....init..:" );
        performRequest(args, "init",url);
    }

    public void requestForRefresh(Map<String, String> args,String url) {
        performRequest(args, "refresh",url);
    }

    public void requestForAppend(Map<String, String> args,String url) {
        performRequest(args, "append",url);
    }

    /**
     * post数据请求
     * @param args
     * @param tag
     * @param url
     */
    public void postDate(Map<String, String> args,String tag,String url){
        performRequest(args,tag,url);
    }





    /**
     * 最外层http请求的方法
     * @param args
     * @param tag
     * @param url
     */
    public void performRequest(final Map<String, String> args, final String tag,String url) {
        // With no connection a toast is shown, and nothing is queued and no dialog appears.
        if (!DataHandler.isNetworkConnected(MallApplication.getInstance())) {
            LogUtils.d("网络未连接");
            ToastUtils.showToast(mActivity,getString(R.string.net_error));
            return;
        }
        try {
            LogUtils.d("http json.......:" + JsonParse.mapToJson(args));
            // Every call is a POST to DataHandler.URL_DOMAIN plus the given path. The body is the
            // args map turned into JSON by JsonParse.mapToJson.
            Request<JSONObject> mRequest = new JsonObjectRequest(Request.Method.POST, (DataHandler.URL_DOMAIN + url),
                    new JSONObject(JsonParse.mapToJson(args)), new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    LogUtils.e(tag + "--->> net success response:" + response.toString());
                    String code = null;
                    try {
                        code = response.getString("code");
                        // CF0004 opens LoginFragment, closes the dialog and finishes the current
                        // activity. The getSpecialVerificationCode tag is exempt and goes through
                        // the normal path.
                        if(code.equals("CF0004")&&!tag.equals("getSpecialVerificationCode")){  //未登录code值  进行登录操作
                            CommonFragmentActivity2.switchFragment(mActivity,
                                    LoginFragment.class.getName(), "", "login");
                            dismissLoadingDialog();
                            mActivity.finish();
                        }else{
                            // Any other code is saved with putNetCode before the reply goes to
                            // onNetSuccess with the request stored for this tag.
                            LocalInfoUtils.getInstance().putNetCode(code);
                            if (mRequestMap.get(tag) != null)
                                onNetSuccess(mRequestMap.get(tag), response);
                        }
                    } catch (Exception e) {
                        // A reply without a code, or a handler that failed, still closes the dialog.
                        dismissLoadingDialog();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    LogUtils.e("on error response:" + error.getStackTrace());
                    error.printStackTrace();
                    // Any Volley error, including a server error status, ends in onNetFailed,
                    // which closes the dialog and shows a fixed toast.
                    onNetFailed(error);
                }
            }) {

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("X-Requested-With", "XMLHttpRequest");
                    headers.put("Accept", "application/json");
                    LogUtils.e("jack.log", "http...request.header.tag..:"+tag);
                    // Sends the cookie kept in LocalInfoUtils, which parseNetworkResponse replaces
                    // from each reply's Set-Cookie header.
                    headers.put("cookie", LocalInfoUtils.getInstance().getCookie());
                    headers.put("Content-Type", "application/json; charset=UTF-8");
                    return headers;
                }

                @Override
                protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                    LogUtils.e("jack.log", "http...response.header.tag..:"+tag);
                    // A reply without Set-Cookie leaves the stored cookie in place.
                    if (!StringUtils.checkStringEmpty(response.headers.get("Set-Cookie")))
                        LocalInfoUtils.getInstance().putCookie(response.headers.get("Set-Cookie"));

                    return super.parseNetworkResponse(response);
                }
            };
            mRequest.setTag(tag);
            if (mRequestMap != null)
                mRequestMap.put(tag, mRequest);
            // Zero retries, so a failed attempt goes straight to onErrorResponse.
            mRequest.setRetryPolicy(new DefaultRetryPolicy(0, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            MallApplication.requestQueue.add(mRequest);
            if (mNeedLoading) {
                showLoadingDialog();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 图片上传的方法
     * @param url  上传图片的url
     * @param fileName 上传文件的路径
     * @param params 需要传的参数
     */
    public void performImgUpload(String url, String fileName,Map params) {
        File file = new File(fileName);
        //创建一个Request
        Request<String> request =new PostUploadRequest((DataHandler.URL_DOMAIN+url), new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                LogUtils.d("test....upload...img...response.:" + s);
                upLoadImgSuccess(s);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                LogUtils.d("test....upload...img...error.:" + volleyError.getMessage());
                uploadImgError();
            }
        },"upfile", file, params){
            /**
             * 设置上传文件的请求头
             */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers=new HashMap<String, String>();
                headers.put("X-Requested-With", "XMLHttpRequest");
                headers.put("cookie", LocalInfoUtils.getInstance().getCookie());
                return headers;
            }
        };

        request.setTag(url);
        mRequestMap.put(url, request);
        // 50000 ms timeout with Volley's default retry count, unlike the zero-retry JSON requests.
        request.setRetryPolicy(new DefaultRetryPolicy(50000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MallApplication.requestQueue.add(request);//使用队列方式发起请求

        //开启弹框显示进度
        showLoadingDialog();
    }

    /**
     * 上传图片失败
     */
    public void uploadImgError(){

    }

    /**
     * 上传图片成功
     * @param s 成功返回的json数据
     */
    public void upLoadImgSuccess(String s){

    }



    public Map getNetMap() {
        return new HashMap();
    }

    /**
     * Subclasses override this and call super first so the loading dialog closes before they parse
     * the reply.
     */
    public void onNetSuccess(Request request, JSONObject response) {
        //关闭loading
        dismissLoadingDialog();
    }





    public void onNetFailed(VolleyError error) {
        LogUtils.d("error",error.toString());
        //关闭loading
        dismissLoadingDialog();
        ToastUtils.showToast(getContext(),"服务器链接失败，请稍后再试！");
    }

    protected void showLoadingDialog() {
        if (mActivity != null) {
            // One dialog per fragment, created on first use and reused. Showing is skipped while
            // it is visible, so overlapping requests share one dialog.
            if (mLoadingDialog == null) {
                mLoadingDialog = LoadingDialog.getLoadingDialog(mActivity, "加载中...");
            }
            if (!mLoadingDialog.isShowing())
                mLoadingDialog.show();
        }
    }

    protected void dismissLoadingDialog() {
        try {
            // Any exception from dismiss is ignored, so reply handlers can call this without
            // checks.
            if (mLoadingDialog != null && mLoadingDialog.isShowing())
                mLoadingDialog.dismiss();
        } catch (Exception e) {

        }

    }
}
