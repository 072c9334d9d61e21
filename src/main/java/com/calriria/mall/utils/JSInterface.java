/*
 * Bridge object whose @JavascriptInterface methods are callable from page script in a WebView it
 * is attached to. The methods cast the stored context, so it must be a CommonH5Activity for
 * callNativeToProductList and a BaseActivity for callNativeToWeb; each method returns a string to
 * the page.
 */
package com.calriria.mall.utils;

import android.content.Context;
import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.calriria.mall.activity.BaseActivity;
import com.calriria.mall.activity.CommonH5Activity;
import com.calriria.mall.activity.MainActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * 此类用来标识所有js调用到本地的方法
 */
public class JSInterface {
    Context mContext;

    /**
     * Instantiate the interface and set the context
     */
    public JSInterface(Context ctx) {
        mContext = ctx;
    }

    /**
     * Marks the risk evaluation as done, optionally opens MainActivity, and always finishes the H5
     * page; the tag is stored before startActivity so it is already saved when the next screen
     * starts.
     */
    @JavascriptInterface
    public String callNativeToProductList() {
        LogUtils.d("js.....to.....java....1.产品列表");
        LocalInfoUtils.getInstance().putUserIsRiskEvaluation("true");
        if (((CommonH5Activity) mContext).getType()) {
            Intent toProductIntent = new Intent(mContext, MainActivity.class);
            //判断的字段为要显示哪个tab的
            LocalInfoUtils.getInstance().putActivityTag("产品列表");
            mContext.startActivity(toProductIntent);
        }
        ((CommonH5Activity) mContext).finish();

        return "";

    }

    @JavascriptInterface
    public String callNativeToWeb() {
        // Both refresh flags are one-shot: LocalInfoUtils getters return them and reset them to
        // false.
        LocalInfoUtils.getInstance().setIfNeedRefreshProduct(true);
        LocalInfoUtils.getInstance().setIfNeedRefresh(true);
        LogUtils.d("js.....to.....java....2.请求接口");
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> req_map = new HashMap<>();
                // The request runs on a new thread with the stored token under key "j"; the method
                // returns before the request finishes.
                req_map.put("j", LocalInfoUtils.getInstance().getToken());
                ((BaseActivity) mContext).requestForInit(req_map, "/app/m2s.action");
            }
        }).start();

        return "";
    }


    @JavascriptInterface
    public String getUserCookie() {
        LogUtils.d("js.....to.....java.....");
        // Returns the stored token, or the default "" that LocalInfoUtils.get passes to SPUtils
        // when nothing is stored.
        return LocalInfoUtils.getInstance().getToken();
    }
}
