/*
 * Creates the HTTP client used to upload log files, with connection and read timeouts both set to
 * NetworkUtils.TIME_OUT and routing through the system proxy settings.
 */
package com.bralefen.logfile;

import com.qihoo.utils.NetworkUtils;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.ProxySelectorRoutePlanner;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class HttpConnManager {

    /**
     * 上传日志用的 HttpClient，超时与 NetworkUtils 一致。
     * 每次返回新的实例：调用方不读取响应内容，共用连接池会把连接占满
     */
    public static HttpClient getHttpClient() {
        HttpParams params = new BasicHttpParams();
        // The connection timeout limits connecting; the socket timeout limits each wait for data.
        HttpConnectionParams.setConnectionTimeout(params, NetworkUtils.TIME_OUT);
        HttpConnectionParams.setSoTimeout(params, NetworkUtils.TIME_OUT);
        // The params passed here apply to every request sent through this client.
        DefaultHttpClient client = new DefaultHttpClient(params);
        // 与平台的 DefaultHttpClient 一样按系统代理（ProxySelector）选路
        client.setRoutePlanner(new ProxySelectorRoutePlanner(client.getConnectionManager().getSchemeRegistry(), null));
        return client;
    }
}
