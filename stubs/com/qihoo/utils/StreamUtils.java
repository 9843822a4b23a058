// Stand-in for the Qihoo utility library's StreamUtils (not served by any reachable registry): only the
// members this project calls.
package com.qihoo.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 流操作相关工具类
 */
public final class StreamUtils {

	private StreamUtils() {
		throw new AssertionError();
	}

	/**
	 * 把输入流的全部数据写入输出流，不关闭两个流
	 */
	public static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		out.flush();
	}

	/**
	 * 以UTF-8读出输入流的全部文本，不关闭流
	 */
	public static String getString(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		copy(in, out);
		return out.toString("UTF-8");
	}
}
