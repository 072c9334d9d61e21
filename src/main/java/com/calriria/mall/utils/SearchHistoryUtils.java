/*
 * Keeps search history as one string in LocalInfoUtils, with entries joined by "@@". Starting from
 * "", adding "shoes" stores "@@shoes", then adding "bag" stores "@@shoes@@bag"; reading splits on
 * "@@" and drops empty pieces, so the leading separator yields no entry. Adding a term that is
 * already present changes nothing.
 */
package com.calriria.mall.utils;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索历史记录工具类
 */
public class SearchHistoryUtils {
    /**
     * 在本地历史记录末尾加入搜索记录
     *
     * @param history 搜索记录
     */
    public static void putSearchHistoryInLocal(String history) {
        String localString = LocalInfoUtils.getInstance().getSearchHistoryInfo();
        StringBuilder localHistory;
        if (!TextUtils.isEmpty(localString)) {
            String[] historyArray = localString.split(HISTORY_TAG);
            for (int i = 0; i < historyArray.length; i++) {
                if (history.equals(historyArray[i])) {
                    return;
                }
            }
        }
        // When nothing is stored, the builder starts from "", which is why every stored string
        // begins with the separator.
        localHistory = new StringBuilder(localString);
        localHistory.append(HISTORY_TAG + history);
        LocalInfoUtils.getInstance().putSearchHistoryInfo(localHistory.toString());
    }

    /**
     * 从本地获得历史记录集合
     *
     * @return 历史记录列表
     */
    public static List<String> getSearchHistoryInLocal() {
        List<String> localHistory = new ArrayList<String>();
        String history = LocalInfoUtils.getInstance().getSearchHistoryInfo();
        if (!TextUtils.isEmpty(history)) {
            // split also drops trailing empty strings; the empty check removes the leading one.
            String[] historyArray = history.split(HISTORY_TAG);
            for (int i = 0; i < historyArray.length; i++) {
                if (!TextUtils.isEmpty(historyArray[i])) {
                    localHistory.add(historyArray[i]);
                }
            }
        }
        return localHistory;
    }

    /**
     * 清除所有记录
     */
    public static void cleanSearchHistoryInLocal() {
        // Storing "" makes getSearchHistoryInLocal return an empty list.
        LocalInfoUtils.getInstance().putSearchHistoryInfo("");
    }

    private static final String HISTORY_TAG = "@@";
}
