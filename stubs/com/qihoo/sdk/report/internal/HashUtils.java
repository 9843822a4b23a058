// Stand-in for the Qihoo statistics SDK's internal HashUtils (not served by any reachable registry): only
// the members this project calls. The digest is the one the FenteNix device stand-in already computes.
package com.qihoo.sdk.report.internal;

class HashUtils {

    /**
     * 32位小写十六进制的MD5摘要
     */
    static String hash(String text) {
        return com.fentenix.device.util.HashUtils.hash(text);
    }
}
