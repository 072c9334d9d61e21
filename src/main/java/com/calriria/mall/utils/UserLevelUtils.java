/*
 * Maps a risk-level code string "1" to "6" to a display label and to a star count, from five stars
 * for "1" down to none for "6".
 */
package com.calriria.mall.utils;

public class UserLevelUtils {


    public static String checkRiskLevel(String riskLevel) {
        String result = "";
        if (riskLevel.equals("1")) {/* 高风险-5星*/
            result = "高风险";
        } else if (riskLevel.equals("2")) {/*中高风险-4星*/
            result = "中高风险";
        } else if (riskLevel.equals("3")) {/*中等风险-3星*/
            result = "中等风险";
        } else if (riskLevel.equals("4")) {/*中低风险-2星*/
            result = "中低风险";
        } else if (riskLevel.equals("5")) {/*低风险-1星*/
            result = "低风险";
        } else if (riskLevel.equals("6")) {/*无风险*/
            result = "无风险";
        }else{
            result = "低风险";
        }

        return result;
    }


    public static float checkRiskLevelStar(String riskLevel) {
        float result = 0;
        if (riskLevel.equals("1")) {/* 高风险-5星*/
            result = 5;
        } else if (riskLevel.equals("2")) {/*中高风险-4星*/
            result = 4;
        } else if (riskLevel.equals("3")) {/*中等风险-3星*/
            result = 3;
        } else if (riskLevel.equals("4")) {/*中低风险-2星*/
            result = 2;
        } else if (riskLevel.equals("5")) {/*低风险-1星*/
            result = 1;
        } else if (riskLevel.equals("6")) {/*无风险*/
            result = 0;
        }
        // Codes outside "1" to "6" keep the initial 0, the same result as "6".
        return result;
    }
}
