// Stand-in for the Qihoo statistics SDK's internal HashUtils (not served by any reachable registry): only
// the members this project calls.
package com.qihoo.sdk.report.internal;

import java.security.MessageDigest;

class HashUtils {

    /**
     * 32位小写十六进制的MD5摘要
     */
    static String hash(String text) {
        if (text == null) {
            text = "";
        }
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                sb.append(Character.forDigit((b >> 4) & 0xf, 16));
                sb.append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
