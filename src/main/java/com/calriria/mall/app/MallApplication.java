package com.calriria.mall.app;

import android.app.Activity;
import android.app.Application;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.List;

/**
 * Application类：保存全局实例、Volley请求队列和打开的页面列表
 */
public class MallApplication extends Application {

    private static MallApplication instance;
    /**
     * The one queue every screen adds its requests to; created in onCreate, before any activity
     * runs.
     */
    public static RequestQueue requestQueue;
    public List<Activity> activitys = new ArrayList<Activity>();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        requestQueue = Volley.newRequestQueue(this);
    }

    public static MallApplication getInstance() {
        return instance;
    }
}
