/*
 * Checks the stored search history. After "现金" is added twice, the expected list holds each
 * keyword once, in the order shown. Clearing then yields an empty list, not null.
 */
package com.calriria.mall.utils;

import com.calriria.mall.MallRobolectricBase;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;

public class SearchHistoryUtilsTest extends MallRobolectricBase {

    @Test
    public void historyKeepsOrderSkipsRepeatsAndClears() {
        SearchHistoryUtils.putSearchHistoryInLocal("现金");
        SearchHistoryUtils.putSearchHistoryInLocal("信托");
        SearchHistoryUtils.putSearchHistoryInLocal("现金");
        assertEquals(Arrays.asList("现金", "信托"), SearchHistoryUtils.getSearchHistoryInLocal());
        SearchHistoryUtils.cleanSearchHistoryInLocal();
        assertEquals(Collections.emptyList(), SearchHistoryUtils.getSearchHistoryInLocal());
    }
}
