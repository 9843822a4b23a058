/*
 * Hashes a string's UTF-8 bytes with MessageDigest and renders the 16-byte digest as 32 lowercase
 * hex characters, returning null for null input.
 */
package com.bralefen.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 字符串的 MD5，32 位小写十六进制（UTF-8 编码）。MD5FileUtil、SecurityUtils 都用这里的实现
 */
public class MD5Util {

    private static final char[] HEX = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    public static String getMD5code(String src) {
        if (src == null) {
            return null;
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(src.getBytes(StandardCharsets.UTF_8));
            char[] out = new char[digest.length * 2];
            for (int i = 0; i < digest.length; i++) {
                // Masking with 0x0f undoes the sign extension from the shift, e.g. byte 0xA3 (-93)
                // gives high nibble a and low nibble 3.
                out[i * 2] = HEX[(digest[i] >> 4) & 0x0f];
                out[i * 2 + 1] = HEX[digest[i] & 0x0f];
            }
            return new String(out);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
