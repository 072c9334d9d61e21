/*
 * Checks that risk codes "1" to "6" map in order to the six labels and to 5, 4, 3, 2, 1 and 0
 * stars, and that unknown input ("9" for the label, "" for the stars) falls back as the asserts
 * show.
 */
package com.calriria.mall.utils;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class UserLevelUtilsTest {

    @Test
    public void riskCodesMapToLabelsAndStars() {
        String[] labels = {"高风险", "中高风险", "中等风险", "中低风险", "低风险", "无风险"};
        for (int i = 0; i < 6; i++) {
            assertEquals(labels[i], UserLevelUtils.checkRiskLevel("" + (i + 1)));
            assertEquals(i < 5 ? 5 - i : 0, UserLevelUtils.checkRiskLevelStar("" + (i + 1)), 0f);
        }
        // an unknown code: the low-risk label but no star
        assertEquals("低风险", UserLevelUtils.checkRiskLevel("9"));
        assertEquals(0, UserLevelUtils.checkRiskLevelStar(""), 0f);
    }
}
