package com.bralefen.logfile;

import com.qihoo.utils.NetworkUtils;

import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.impl.client.HttpClients;

public class HttpConnManager {

    /**
     * 上传日志用的 HttpClient，超时与 NetworkUtils 一致。
     * 每次返回新的实例：调用方不读取响应内容，共用连接池会把连接占满
     */
    public static HttpClient getHttpClient() {
        RequestConfig config = RequestConfig.custom()
                .setConnectTimeout(NetworkUtils.TIME_OUT)
                .setSocketTimeout(NetworkUtils.TIME_OUT)
                .build();
        return HttpClients.custom().setDefaultRequestConfig(config).build();
    }
}
