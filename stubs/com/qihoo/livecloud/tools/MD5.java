// Stand-in for the LiveCloud SDK's MD5 (SDK not served by any reachable registry): only the members
// this project calls.
package com.qihoo.livecloud.tools;

import java.security.MessageDigest;

public class MD5 {

    /**
     * 32位小写十六进制的MD5
     */
    public static String encryptMD5(String input) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(input.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                sb.append(Character.forDigit((b >> 4) & 0xf, 16));
                sb.append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
