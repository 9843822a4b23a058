// Stand-in for the engine library's HttpEncryptUtils (not served by any reachable registry): only the members this project calls.
package com.engine.utils;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES + Base64 for the wallet requests (Http.postEncrypt) and their answers.
 * <p>
 * Format: Base64 (no line breaks) of a random 16-byte IV followed by the
 * AES/CBC/PKCS5Padding cipher text of the UTF-8 text. The 128-bit key is the MD5
 * of a secret the app shares with its server.
 */
public class HttpEncryptUtils {

    private static final String SECRET = "bralefen.live.http.secret";
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final int IV_LENGTH = 16;

    private static SecretKeySpec sKey;

    private static synchronized SecretKeySpec getKey() throws Exception {
        if (sKey == null) {
            byte[] key = MessageDigest.getInstance("MD5").digest(SECRET.getBytes("UTF-8"));
            sKey = new SecretKeySpec(key, "AES");
        }
        return sKey;
    }

    /**
     * @return the encrypted text, or null if the text could not be encrypted
     */
    public static String encryptWithAESAndBase64(String text) {
        if (text == null) {
            return null;
        }
        try {
            byte[] iv = new byte[IV_LENGTH];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, getKey(), new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(text.getBytes("UTF-8"));
            byte[] out = new byte[IV_LENGTH + encrypted.length];
            System.arraycopy(iv, 0, out, 0, IV_LENGTH);
            System.arraycopy(encrypted, 0, out, IV_LENGTH, encrypted.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * @return the plain text, or null if the text is not a valid encrypted text
     */
    public static String decryptWithBase64AndAES(String text) {
        if (text == null) {
            return null;
        }
        try {
            byte[] in = Base64.decode(text.trim(), Base64.DEFAULT);
            if (in.length <= IV_LENGTH) {
                return null;
            }
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, getKey(), new IvParameterSpec(in, 0, IV_LENGTH));
            byte[] plain = cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH);
            return new String(plain, "UTF-8");
        } catch (Exception e) {
            return null;
        }
    }
}
