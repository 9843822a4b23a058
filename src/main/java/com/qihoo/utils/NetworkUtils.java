/*
 * Android HTTP helpers built around getHttpURLConnection. That method parses the URL and, when not
 * on Wi-Fi, routes through the preferred APN's proxy. For HTTPS it adds a TLS factory and strict
 * hostname checking, then sets the method, the input/output flags and 15-second timeouts. get,
 * both post variants and downloadFile take their connection from it, connect, write any body, and
 * read the body only on HTTP 200. These request methods swallow every exception: get and post
 * return null, and downloadFile deletes the target file.
 */
package com.qihoo.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.ProtocolException;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.UUID;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import org.apache.http.conn.ssl.StrictHostnameVerifier;

public class NetworkUtils {
	/**
	 * 代理APN表URI
	 */
	public static final Uri PREFERRED_APN_URI = Uri.parse("content://telephony/carriers/preferapn");

	/**
	 * 是否为wifi连接的标志
	 */
	public static boolean isWifiConnected(Context context){
		// Any failure, such as a null context or manager, counts as not on Wi-Fi.
		try{
		    ConnectivityManager manager = (ConnectivityManager) context 
		            .getSystemService(Context.CONNECTIVITY_SERVICE);
		    NetworkInfo netInfo = manager.getActiveNetworkInfo();
			return netInfo != null && netInfo.isConnected() && ConnectivityManager.TYPE_WIFI == netInfo.getType();
		}catch (Exception e){
			return false;
		}
	}

    public static boolean isNetworkConnected(Context context) {
        // Same check as isWifiConnected without the type test. Errors yield false.
        try {
            ConnectivityManager manager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = manager.getActiveNetworkInfo();
            return netInfo != null && netInfo.isConnected();
        } catch (Exception e) {
            return false;
        }
    }

	/**
	 * 连接超时时间
	 */
	public static final int TIME_OUT = 15 * 1000;

	/**
	 * Returns null when the URL cannot be parsed, the connection cannot be opened, or the method
	 * is rejected. Callers use the result inside their own try blocks, so a null here ends in
	 * their catch.
	 */
	public static HttpURLConnection getHttpURLConnection(Context context, String url, String method) {
		URL connUrl = null;
		try {
			connUrl = new URL(url);
		} catch (Exception e) {
			return null;
		}
		HttpURLConnection conn = null;
		// A null context skips the proxy lookup, as does an active Wi-Fi connection.
		if (context != null && !isWifiConnected(context)) {
			// 非wifi环境，检查是否使用代理
			Cursor cursor = null;
			try {
				// 判断是否使用代理
				cursor = context.getContentResolver().query(PREFERRED_APN_URI, null, null, null, null);
				if (cursor != null && cursor.moveToFirst()) {
					String proxyHost = cursor.getString(cursor.getColumnIndex("proxy"));
					if (proxyHost != null && proxyHost.trim().length() > 0) {
						// The APN proxy host is always paired with port 80. A blank host means no
						// proxy.
						Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyHost, 80));
						conn = (HttpURLConnection) connUrl.openConnection(proxy);
					}
				}
			} catch (Exception e) {
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		// Reached when there is no proxy, when on Wi-Fi, or when the lookup failed; the connection
		// is opened directly.
		if (conn == null) {
			try {
				conn = (HttpURLConnection) connUrl.openConnection();
			} catch (IOException e) {
				return null;
			}
		}
		if (conn instanceof HttpsURLConnection) {
			HttpsURLConnection conn2 = (HttpsURLConnection) conn;
			// If the factory cannot be built, the connection keeps its default one.
			SSLSocketFactory sslSocketFactory = getSSLSocketFacory();
			if (sslSocketFactory != null) {
				conn2.setSSLSocketFactory(sslSocketFactory);
			}
			// Strict verification rejects certificates whose names do not match the host, and a
			// wildcard covers only a single name level.
			conn2.setHostnameVerifier(new StrictHostnameVerifier());
		}
		try {
			// An unknown verb makes setRequestMethod throw. The connection is then closed and null
			// returned.
			conn.setRequestMethod(method);
		} catch (ProtocolException e) {
			CloseUtils.close(conn);
			return null;
		}

		// Only GET and POST change the flags. Other methods keep the connection defaults.
		if ("GET".equalsIgnoreCase(method)) {
			conn.setDoOutput(false);
			conn.setDoInput(true);
		} else if ("POST".equalsIgnoreCase(method)) {
			conn.setDoOutput(true);
			conn.setDoInput(true);
		}
		// The same 15000 ms limit applies to connecting and to each read.
		conn.setConnectTimeout(TIME_OUT);
		conn.setReadTimeout(TIME_OUT);
		return conn;
	}

	private static SSLSocketFactory getSSLSocketFacory() {
		SSLSocketFactory sslSocketFactory = null;
		try {
			SSLContext sslContext = SSLContext.getInstance("TLS");
			// 使用系统默认的证书校验
			sslContext.init(null, null, null);
			// Any error leaves the factory null, which the caller treats as keeping the default.
			sslSocketFactory = sslContext.getSocketFactory();
		} catch (Exception e) {
		}
		return sslSocketFactory;
	}

	/**
	 * 获取指定URL结果，返回字符串形式数据
	 * 
	 * @param context 上下文对象
	 * @param url 需要GET获取的URL地址
	 * @return 服务器正常返回返回内容，如果网络异常或服务器返回错误，返回null
	 */
	public static String get(Context context, String url) {
		HttpURLConnection conn = null;
		InputStream in = null;
		String result = null;
		try {
			// A null connection throws on the next line and lands in the catch, so the method
			// returns null.
			conn = getHttpURLConnection(context, url, "GET");
			conn.connect();
			int code = conn.getResponseCode();
			if (HttpURLConnection.HTTP_OK == code) {
				in = conn.getInputStream();
				result = StreamUtils.getString(in);
			} else {
				// Non-200 statuses go to the same catch as I/O errors, so the result stays null.
				throw new RuntimeException();
			}
		} catch (Exception e) {
		} finally {
			CloseUtils.close(in);
			CloseUtils.close(conn);
		}
		return result;
	}

	/**
	 * POST提交命令
	 * 
	 * @param context 上下文对象
	 * @param url 需要POST获取的URL地址
	 * @param params 键值对集合，作为POST参数使用
	 * @return 服务器正常返回返回内容，如果网络异常或服务器返回错误，返回null
	 */
	public static String post(Context context, String url, List<KeyValue> params) {
		HttpURLConnection conn = null;
		OutputStream out = null;
		InputStream in = null;
		String result = null;
		try {
			conn = getHttpURLConnection(context, url, "POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			conn.connect();
			out = conn.getOutputStream();
			String query = getQuery(params);
			// getBytes uses the platform default charset. Values arrive already percent-encoded by
			// getQuery.
			out.write(query.getBytes());
			out.flush();
			// The body is written and closed before getResponseCode sends the request and reads
			// the status.
			out.close();
			int code = conn.getResponseCode();
			if (HttpURLConnection.HTTP_OK == code) {
				in = conn.getInputStream();
				result = StreamUtils.getString(in);
			} else {
				throw new RuntimeException();
			}
		} catch (Exception e) {
		} finally {
			CloseUtils.close(in);
			CloseUtils.close(out);
			CloseUtils.close(conn);
		}
		return result;
	}

	/**
	 * POST提交命令和文件
	 * 
	 * @param context 上下文对象
	 * @param url 需要POST获取的URL地址
	 * @param params 命令参数，键值对集合
	 * @param files 文件集合，键值对，key为文件参数，value为文件路径
	 * @return 成功返回响应内容文本，失败返回null
	 */
	public static String post(Context context, String url,
			List<KeyValue> params, List<KeyValue> files) {
		HttpURLConnection conn = null;
		OutputStream out = null;
		InputStream in = null;
		String result = null;
		// A random UUID framed by dashes serves as the multipart boundary.
		String BOUNDARY = "-" + UUID.randomUUID() + "-";
		try {
			conn = getHttpURLConnection(context, url, "POST");
			conn.setRequestProperty("Content-Type",
					"multipart/form-data; boundary=" + BOUNDARY);
			conn.connect();
			out = conn.getOutputStream();
			// 添加命令参数
			if (params != null && !params.isEmpty()) {
				StringBuffer buffer = new StringBuffer();
				for (KeyValue nameValue : params) {
					String key = nameValue.getKey();
					String value = nameValue.getValue();
					// Each part starts with CRLF, two dashes and the boundary, then its header, a
					// blank line and the raw value. The CRLF before the next boundary ends the
					// previous part.
					buffer.append("\r\n").append("--").append(BOUNDARY)
							.append("\r\n");
					buffer.append(
							"Content-Disposition: form-data; name=\"" + key + "\"\r\n\r\n");
					buffer.append(value);
				}
				out.write(buffer.toString().getBytes());
			}
			// 添加文件
			if (files != null && !files.isEmpty()) {
				for (KeyValue nameValue : files) {
					String key = nameValue.getKey();
					String value = nameValue.getValue();
					File file = new File(value);
					String fileName = file.getName();
					try {
						// Only the file name is percent-encoded. On failure the raw name is kept.
						fileName = URLEncoder.encode(fileName, "UTF-8");
					} catch (Exception e) {
					}
					StringBuffer buffer = new StringBuffer();
					buffer.append("\r\n").append("--").append(BOUNDARY)
							.append("\r\n");
					buffer.append("Content-Disposition: form-data; name=\""
							+ key + "\"; filename=\"" + fileName + "\"\r\n");
					buffer.append("Content-Type:application/octet-stream\r\n\r\n");
					// 设置文件数据内容
					out.write(buffer.toString().getBytes());
					in = new FileInputStream(file);
					StreamUtils.copy(in, out);
					in.close();
				}
			}
			// The closing delimiter is the boundary followed by two extra dashes.
			byte[] endData = ("\r\n--" + BOUNDARY + "--\r\n").getBytes();
			out.write(endData);
			out.flush();
			out.close();
			int code = conn.getResponseCode();
			if (HttpURLConnection.HTTP_OK == code) {
				in = conn.getInputStream();
				result = StreamUtils.getString(in);
			} else {
				throw new RuntimeException();
			}
		} catch (Exception e) {
		} finally {
			CloseUtils.close(in);
			CloseUtils.close(out);
			CloseUtils.close(conn);
		}
		return result;
	}

	/**
	 * For example, [(a, x y), (b, 1)] gives a=x+y&b=1. Values are URL-encoded as UTF-8 and keys
	 * are not, and the trailing & is dropped. A null or empty list gives an empty string.
	 */
	private static String getQuery(List<KeyValue> params) {
		StringBuffer sb = new StringBuffer();
		if (params != null && params.size() > 0) {
			for (KeyValue nameValue : params) {
				sb.append(nameValue.getKey());
				sb.append("=");
				try {
					sb.append(URLEncoder.encode(nameValue.getValue(), "UTF-8"));
				} catch (Exception e) {
					sb.append(nameValue.getValue());
				}
				sb.append("&");
			}
			sb.deleteCharAt(sb.length() - 1);
		}
		return sb.toString();
	}

	/**
	 * Writes the body of an HTTP 200 response to saveFile. Any other status or error removes
	 * saveFile, so no partial download remains.
	 */
	public static void downloadFile(Context context, String url, File saveFile) {
		HttpURLConnection conn = null;
		InputStream in = null;
		FileOutputStream fos = null;
		try {
			conn = getHttpURLConnection(context, url, "GET");
			conn.connect();
			int code = conn.getResponseCode();
			if (HttpURLConnection.HTTP_OK == code) {
				in = conn.getInputStream();
				fos = new FileOutputStream(saveFile);
				StreamUtils.copy(in, fos);
			} else {
				throw new RuntimeException();
			}
		} catch (Exception e) {
			// The stream is closed before deleting, so the file is no longer held open. The
			// finally block closes it again harmlessly.
			CloseUtils.close(fos);
			if (saveFile != null) {
				saveFile.delete();
			}
		} finally {
			CloseUtils.close(in);
			CloseUtils.close(fos);
			CloseUtils.close(conn);
		}
	}
}
