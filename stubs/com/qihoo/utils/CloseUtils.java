// Stand-in for the Qihoo utility library's CloseUtils (not served by any reachable registry): only the
// members this project calls.
package com.qihoo.utils;

import java.io.Closeable;
import java.net.HttpURLConnection;

/**
 * 安静地关闭流和连接，忽略null和关闭时的异常
 */
public final class CloseUtils {

	private CloseUtils() {
		throw new AssertionError();
	}

	public static void close(Closeable closeable) {
		if (closeable == null) {
			return;
		}
		try {
			closeable.close();
		} catch (Exception e) {
		}
	}

	public static void close(HttpURLConnection conn) {
		if (conn == null) {
			return;
		}
		try {
			conn.disconnect();
		} catch (Exception e) {
		}
	}
}
