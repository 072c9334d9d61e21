/*
 * Validates phone numbers, passwords and email addresses against fixed patterns, and masks phone
 * and ID numbers for display. Each check returns false for null instead of throwing. Both masks
 * share one routine that keeps a head and a tail and stars the middle.
 */
package com.calriria.mall.utils;

import android.content.Context;
import android.util.Patterns;

import java.util.regex.Pattern;

/**
 * 字符串校验与显示工具类
 */
public class StringUtils {

    //手机号：1开头的11位数字，第二位3-9
    private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");
    //密码：6-16位字母与数字组合，两者都要有，不能含空格等其他字符（见R.string.pwd_rule）
    private static final Pattern PASSWORD = Pattern.compile("^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{6,16}$");

    /**
     * null或空串返回true
     */
    public static boolean checkStringEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean checkPhoneNumber(String phone) {
        return phone != null && PHONE.matcher(phone).matches();
    }

    /**
     * Both lookaheads must pass: "abc123" matches, "123456" fails the all-digits lookahead,
     * "abcdef" fails the all-letters one, and "abc 123" fails the character class.
     */
    public static boolean checkPassword(String pwd) {
        return pwd != null && PASSWORD.matcher(pwd).matches();
    }

    public static boolean checkEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * 隐藏手机号中间四位，如138****5678；null返回""，太短的原样返回
     */
    public static String getHiddenPhone(String phone) {
        return hide(phone, 3, 4);
    }

    /**
     * 隐藏证件号中间部分，保留前4位和后4位
     */
    public static String getHiddenIDNO(String idNO) {
        return hide(idNO, 4, 4);
    }

    private static String hide(String str, int head, int tail) {
        if (str == null) {
            return "";
        }
        // With head 3 and tail 4, a string of 7 characters or fewer comes back unmasked, and
        // "13812345678" becomes "138****5678".
        if (str.length() <= head + tail) {
            return str;
        }
        StringBuilder sb = new StringBuilder(str.substring(0, head));
        // The loop runs length minus head minus tail times, so the star count equals the hidden
        // characters: an 18-character ID shows 4 characters, then 10 stars, then 4.
        for (int i = head; i < str.length() - tail; i++) {
            sb.append('*');
        }
        return sb.append(str.substring(str.length() - tail)).toString();
    }

    /**
     * 屏幕宽度，单位px
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
