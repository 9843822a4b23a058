/*
 * Delegates MD5 hashing of a string to MD5Util.getMD5code unchanged.
 */
package com.bralefen.utils;

public class MD5FileUtil {

    public static String getMD5String(String src) {
        return MD5Util.getMD5code(src);
    }
}
