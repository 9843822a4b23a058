// Stand-in for the FenteNix device library's HashUtils (not served by any reachable registry): only the
// members this project calls.
package com.fentenix.device.util;

import java.security.MessageDigest;

public final class HashUtils {

	private HashUtils() {
	}

	/**
	 * 32位小写十六进制的MD5摘要；输入为null时按空串计算
	 */
	public static String hash(String text) {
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
