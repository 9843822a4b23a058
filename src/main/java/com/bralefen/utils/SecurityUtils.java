/*
 * Returns MD5Util's lowercase hex MD5 of the string, null for null.
 */
package com.bralefen.utils;

public class SecurityUtils {

    public static String encryptMD5(String src) {
        return MD5Util.getMD5code(src);
    }
}
