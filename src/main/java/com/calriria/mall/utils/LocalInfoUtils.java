/*
 * Persists user session data, flags and search history through SPUtils under fixed keys, using a
 * singleton created lazily with the application instance. It also holds two in-memory maps from
 * certificate type codes to display names. The string getters pass "" as the SPUtils default, and
 * the boolean refresh getters are one-shot: they return the stored value and write false back.
 */
package com.calriria.mall.utils;

import android.content.Context;

import com.calriria.mall.app.MallApplication;

import java.util.HashMap;
import java.util.Map;

/**
 * 本地存储用户信息
 */

public class LocalInfoUtils {

    private static LocalInfoUtils mLocalInfoUtils;
    private static final String CUST_TYPE = "custType";
    private static final String KEY_COOKIE = "key_cookie";
    private static final String KEY_TOKEN = "key_token";
    /**
     * Not final: setUpdateInfo changes the key name used by every later put/getUpdateInfo call,
     * and setUpdateUrl overwrites UPDATE_URL for all callers.
     */
    private static String KEY_UPDATE = "key_update";
    private static String UPDATE_URL = "updateURL";
    private static final String KEY_USERINFO = "key_userinfo";
    private static final String KEY_SEARCH_HISTORY = "key_search_local_history";
    private static final String KEY_ACTIVITY_TAG = "key_activity_tag";
    private static final String KEY_USERLEVEL = "key_userlevel";
    private static final String KEY_USERISRISKEVALUATION = "key_useriskevaluation";
    private static final String KEY_HTTP_CODE = "key_http_code";
    private static final String KEY_GUIDE_SHOW = "is_guide_show";
    private Context mContext;
    private static final String KEY_PHONE = "key_phone";
    private static final String IF_NEED_REFRESH = "if_need_refresh";
    private static final String IF_NEED_REFRESH_PRODUCT = "if_need_refresh_product";

    /**
     * Filled in the constructor; HashMap.get returns null for a code that is not present.
     */
    private Map agencyMap = new HashMap();
    private Map personalMap = new HashMap();

    /**
     * Keys are single-character string codes; agency codes run from "1" to "8", so
     * getAgencyCustType("9") returns null while getpersonalCustType("9") finds an entry.
     */
    public LocalInfoUtils(Context context) {
        //个人证件类型
        personalMap.put("0", "身份证");
        personalMap.put("2", "军官证");
        personalMap.put("1", "护照");
        personalMap.put("4", "回乡证");
        personalMap.put("D", "台胞证");
        personalMap.put("9", "警官证");
        personalMap.put("3", "士兵证");
        personalMap.put("7", "其他证件");
        //机构证件类型
        agencyMap = new HashMap();
        agencyMap.put("1", "营业执照");
        agencyMap.put("2", "行政机关");
        agencyMap.put("3", "社会团体");
        agencyMap.put("4", "军队");
        agencyMap.put("5", "武警");
        agencyMap.put("6", "下属机构");
        agencyMap.put("7", "基金会");
        agencyMap.put("8", "其他机构");

        this.mContext = context;
    }

    //Map取值
    public String getpersonalCustType(String key) {
        return (String) personalMap.get(key);
    }

    public String getAgencyCustType(String key) {
        return (String) agencyMap.get(key);
    }

    public static String getUpdateUrl() {
        return UPDATE_URL;
    }

    public static void setUpdateUrl(String updateUrl) {
        LocalInfoUtils.UPDATE_URL = updateUrl;
    }

    /**
     * Created on the first call with MallApplication.getInstance() and reused afterwards, so every
     * caller shares one context and one pair of maps.
     */
    public static LocalInfoUtils getInstance() {
        if (null == mLocalInfoUtils) {
            mLocalInfoUtils = new LocalInfoUtils(MallApplication.getInstance());
        }
        return mLocalInfoUtils;
    }

    public void putCustType(boolean type) {
        put(CUST_TYPE, type);
    }

    /**
     * Defaults to true when the key has never been written.
     */
    public boolean getCustType() {
        return (boolean) SPUtils.get(mContext, CUST_TYPE, true);
    }

    public void putCookie(String info) {
        put(KEY_COOKIE, info);
    }

    public String getCookie() {
        return (String) get(KEY_COOKIE);
    }

    public void putToken(String info) {
        put(KEY_TOKEN, info);
    }

    public String getToken() {
        return (String) get(KEY_TOKEN);
    }

    public void putUserInfo(String info) {
        put(KEY_USERINFO, info);
    }

    public String getUserLevel() {
        return (String) SPUtils.get(mContext, KEY_USERLEVEL, "");
    }

    public void putUserLevel(String info) {
        put(KEY_USERLEVEL, info);
    }

    public String getUserIsRiskEvaluation() {
        return (String) SPUtils.get(mContext, KEY_USERISRISKEVALUATION, "");
    }

    public void putUserIsRiskEvaluation(String info) {
        put(KEY_USERISRISKEVALUATION, info);
    }

    public String getUserInfo() {
        return (String) get(KEY_USERINFO);
    }

    public void putUpdateInfo(String info) {
        put(KEY_UPDATE, info);
    }

    public String getUpdateInfo() {
        return (String) get(KEY_UPDATE);
    }

    public void setUpdateInfo(String _key_update) {
        KEY_UPDATE = _key_update;
    }

    public void putSearchHistoryInfo(String info) {
        put(KEY_SEARCH_HISTORY, info);
    }

    public String getSearchHistoryInfo() {
        return (String) get(KEY_SEARCH_HISTORY);
    }

    public void putActivityTag(String info) {
        put(KEY_ACTIVITY_TAG, info);
    }

    public String getActivityTag() {
        return (String) get(KEY_ACTIVITY_TAG);
    }

    public void putNetCode(String info) {
        put(KEY_HTTP_CODE, info);
    }

    /**
     * True only when the stored value equals "CF0004"; with nothing stored, the "" default gives
     * false.
     */
    public boolean getNetCode() {
        if (get(KEY_HTTP_CODE).equals("CF0004")) {
            return true;
        }
        return false;

    }

    public void setGuideShow() {
        put(KEY_GUIDE_SHOW, true);
    }

    public boolean getGuideShow() {
        // Defaults to false until setGuideShow has stored true.
        return (boolean) SPUtils.get(mContext, KEY_GUIDE_SHOW, false);
    }

    /**
     * Every write goes through SPUtils with the context captured at construction.
     */
    private void put(String key, Object value) {
        SPUtils.put(mContext, key, value);
    }


    private Object get(String key) {
        return SPUtils.get(mContext, key, "");
    }

    private Object get(String key, String defaultValue) {
        return SPUtils.get(mContext, key, defaultValue);
    }

    public String getPhone() {
        return (String) get(KEY_PHONE);
    }

    public void setPhone(String phone) {
        put(KEY_PHONE, phone);
    }

    public void setIfNeedRefresh(boolean needRefresh) {
        put(IF_NEED_REFRESH, needRefresh);
    }

    /**
     * Boolean read with a default of false, used by the one-shot refresh getters.
     */
    private Object getBoolean(String key) {
        return SPUtils.get(mContext, key, false);
    }

    /**
     * Read-and-clear: after setIfNeedRefresh(true), the first call returns true and the next
     * returns false.
     */
    public boolean getIfNeedRefresh() {
        boolean ifRefresh = (boolean) getBoolean(IF_NEED_REFRESH);
        put(IF_NEED_REFRESH, false);
        return ifRefresh;
    }

    public void setIfNeedRefreshProduct(boolean needRefresh) {
        put(IF_NEED_REFRESH_PRODUCT, needRefresh);
    }

    /**
     * Same read-and-clear rule as getIfNeedRefresh, applied to the product refresh flag.
     */
    public boolean getIfNeedRefreshProduct() {
        boolean ifRefresh = (boolean) getBoolean(IF_NEED_REFRESH_PRODUCT);
        put(IF_NEED_REFRESH_PRODUCT, false);//置为false
        LogUtils.d("getIfNeedRefreshProduct...:" + ifRefresh);
        return ifRefresh;
    }


}
