/*
 * Checks LocalInfoUtils defaults on a fresh install and two kinds of flags. getNetCode is true
 * after putNetCode("CF0004") and false again after "0". The refresh flags are read once: the first
 * get after a set returns true and the next returns false.
 */
package com.calriria.mall.utils;

import com.calriria.mall.MallRobolectricBase;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The stored session rules (LocalInfoUtils). */
public class SessionRulesTest extends MallRobolectricBase {

    @Test
    public void localInfoDefaultsExpiredCodeAndConsumeOnceFlags() {
        LocalInfoUtils info = LocalInfoUtils.getInstance();
        assertTrue("personal until a login says otherwise", info.getCustType());
        assertFalse(info.getGuideShow());
        assertEquals("", info.getPhone());
        assertFalse(info.getNetCode());
        info.putNetCode("CF0004");
        assertTrue(info.getNetCode());
        info.putNetCode("0");
        assertFalse(info.getNetCode());

        info.setIfNeedRefresh(true);
        info.setIfNeedRefreshProduct(true);
        assertTrue(info.getIfNeedRefresh());
        assertFalse(info.getIfNeedRefresh());
        assertTrue(info.getIfNeedRefreshProduct());
        assertFalse(info.getIfNeedRefreshProduct());
    }
}
