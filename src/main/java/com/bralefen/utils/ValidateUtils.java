/*
 * Checks phone numbers against an anchored pattern and password length within 6 to 16 inclusive.
 * It also rejects passwords whose characters form one repeated or strictly step-by-one run.
 */
package com.bralefen.utils;

import java.util.regex.Pattern;

/**
 * 注册/绑定手机时的输入检查
 */
public class ValidateUtils {

    public static final int PASSWORD_MIN_LENGTH = 6;
    public static final int PASSWORD_MAX_LENGTH = 16;

    // 11 位大陆手机号，1 开头，第二位 3-9
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    public static boolean isMobile(String mobile) {
        // No trimming, so surrounding spaces or a +86 prefix fail the match.
        return mobile != null && MOBILE.matcher(mobile).matches();
    }

    /**
     * 密码长度 6-16 位
     */
    public static boolean checkPasswordLength(String pwd) {
        return pwd != null && pwd.length() >= PASSWORD_MIN_LENGTH && pwd.length() <= PASSWORD_MAX_LENGTH;
    }

    /**
     * 过于简单的密码不通过：全部是同一个字符（111111、aaaaaa），
     * 或者是逐个递增/递减的连续字符（123456、654321、abcdef）
     */
    public static boolean checkPasswordSafety(String pwd) {
        if (pwd == null || pwd.length() < 2) {
            return false;
        }
        boolean same = true;
        boolean ascending = true;
        boolean descending = true;
        // A password is rejected only if every adjacent pair has the same code difference, e.g.
        // 123457 passes because one step is 2; a single mixed step clears all three flags.
        for (int i = 1; i < pwd.length(); i++) {
            int diff = pwd.charAt(i) - pwd.charAt(i - 1);
            if (diff != 0) {
                same = false;
            }
            if (diff != 1) {
                ascending = false;
            }
            if (diff != -1) {
                descending = false;
            }
        }
        return !(same || ascending || descending);
    }
}
