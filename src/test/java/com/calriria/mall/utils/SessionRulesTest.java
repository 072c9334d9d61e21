package com.calriria.mall.utils;

import com.calriria.mall.MallRobolectricBase;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The stored session rules (LocalInfoUtils) and the phone, password and mask rules (StringUtils). */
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

    @Test
    public void phoneAndPasswordChecksAndMasks() {
        assertTrue(StringUtils.checkPhoneNumber("13800000001"));
        for (String bad : new String[]{null, "", "12800000001", "1380000000", "138000000011", "1380000000a"}) {
            assertFalse(bad, StringUtils.checkPhoneNumber(bad));
        }
        assertTrue(StringUtils.checkPassword("abc123"));
        assertTrue(StringUtils.checkPassword("A1234567890bcdef"));
        for (String bad : new String[]{null, "abc12", "abcdef", "123456", "abc 123", "abc123!", "A1234567890bcdefg"}) {
            assertFalse(bad, StringUtils.checkPassword(bad));
        }
        assertEquals("138****0001", StringUtils.getHiddenPhone("13800000001"));
        assertEquals("1101**********1234", StringUtils.getHiddenIDNO("110101199001011234"));
        assertEquals("1234567", StringUtils.getHiddenPhone("1234567"));
        assertEquals("", StringUtils.getHiddenIDNO(null));
    }
}
