// Stand-in for the engine library's EncryptBean (not served by any reachable registry): only the members this project calls.
package com.engine.utils;

import org.json.JSONObject;

/**
 * Reads an encrypted answer (ResponseInfo.data of Http.postEncrypt): decrypts it and maps
 * its envelope onto a bean, errno and errmsg included, whatever the errno is.
 */
public class EncryptBean<T> {

    public EncryptBean() {
    }

    /**
     * @return the bean, or null if the text does not decrypt to a JSON answer
     */
    public <E> E parseString(String encrypted, Class<E> cls) {
        String plain = HttpEncryptUtils.decryptWithBase64AndAES(encrypted);
        if (plain == null || plain.length() == 0) {
            return null;
        }
        try {
            return JSONUtils.fromEnvelope(cls, new JSONObject(plain));
        } catch (Exception e) {
            return null;
        }
    }
}
