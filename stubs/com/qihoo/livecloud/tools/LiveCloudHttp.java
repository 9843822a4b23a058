// Stand-in for the LiveCloud SDK's LiveCloudHttp (SDK not served by any reachable registry): only the
// members this project calls. Called on worker threads.
package com.qihoo.livecloud.tools;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class LiveCloudHttp {
    private static final String TAG = "LiveCloudHttp";
    private int mErrorCode = 0;

    /**
     * GET请求
     * @param url 地址
     * @param timeout 超时毫秒，0为不设超时
     * @return 返回内容，失败为null
     */
    public String httpGet(String url, int timeout) {
        mErrorCode = 0;
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            mErrorCode = conn.getResponseCode();
            if (mErrorCode != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            in.close();
            return out.toString("UTF-8");
        } catch (Exception e) {
            if (Logger.LOG_ENABLE) {
                Logger.e(TAG, "httpGet " + url + " : " + e);
            }
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * 上次请求的HTTP状态码，200为成功，0为未连上
     */
    public int getErrorCode() {
        return mErrorCode;
    }
}
