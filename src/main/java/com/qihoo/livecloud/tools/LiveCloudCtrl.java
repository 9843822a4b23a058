/*
 * Sends device and app details to a control endpoint as one fire-and-forget HTTP GET. doCtrl
 * builds the query from the business id, type, device model, network type, OS release, current
 * time and a random value. It URL-encodes the query as UTF-8 and appends it to the current base
 * URL. The request runs on a cached thread pool and its result is only logged. Call setDebug
 * before doCtrl, because the base URL is read when the request string is built.
 */
package com.qihoo.livecloud.tools;

import android.content.Context;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

/*
 * @brief 云控
 */
public class LiveCloudCtrl implements LiveCloudMeta {
    private static final String TAG = "LiveCloudCtrl";
    private static final String CLOUD_CTRL_URL_DEBUG = "http://ctrl-test.example/cloudctrl?";
    private static final String CLOUD_CTRL_URL = "http://ctrl.example/cloudctrl?";
    /**
     * Both base URLs end in '?', so the encoded query can be appended directly.
     */
    private String mUrl = CLOUD_CTRL_URL;

    private List<NameValuePair> mParams; // 请求参数
    /**
     * A cached pool reuses idle threads, so repeated doCtrl calls need not each start a new one.
     */
    private ExecutorService cacheThreadPool = Executors.newCachedThreadPool(); // 缓存线程池
    private LiveCloudHttp mCloudVideoHttp = null;
    private String mType;
    private String mBid;
    private Context mContext = null;

    public LiveCloudCtrl(Context context, String bid, String type) {
        // Keeps the application context rather than the one passed in, so this object does not
        // hold a short-lived context alive. The argument must be non-null.
        mContext = context.getApplicationContext();
        mCloudVideoHttp = new LiveCloudHttp();
        mType = type;
        mBid = bid;
    }

    public void setDebug(boolean isDebug) {
        if(isDebug) {
            mUrl = CLOUD_CTRL_URL_DEBUG;
        } else {
            mUrl = CLOUD_CTRL_URL;
        }
    }

    /**
     * mParams is rebuilt on every call, so each request carries a fresh timestamp and random
     * value.
     */
    public void doCtrl() {
        generateParam();
        String param = URLEncodedUtils.format(mParams, "UTF-8");
        doRequst(mUrl + param);
    }

    private void generateParam() {
        mParams = generateNameValuePairList(null, "bid", mBid, "type", mType,
                                    "pid", "ANDROID", "model", Build.MODEL, "net",
                                    NetUtil.getNetworkTypeName(mContext), "osver", android.os.Build.VERSION.RELEASE,
                                    "buildTime", String.valueOf(System.currentTimeMillis()), "r", String.valueOf(new Random().nextInt(3000)+ 1));

    }

    /*
     * 生成签名
     */
    private String generateToken() {
        return null;
    }

    // 执行http请求
    private void doRequst(final String url) {
        if (Logger.LOG_ENABLE) {
            Logger.d(TAG, "doRequst url:" + url);
        }
        
        cacheThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                if (null != mCloudVideoHttp) {
                    // Runs on a pool thread; the response is only logged and never returned to the
                    // caller.
                    String result = mCloudVideoHttp.httpGet(url, 0);
                    Logger.d(TAG, "result : " + result);
                }
            }
        });
    }

    /**
     * Copies any given pairs first, then reads the varargs as alternating name and value. The
     * count must be even, since an odd count reads one index past the end. For example
     * ("bid","7","type","x") adds bid=7 and type=x.
     */
    private List<NameValuePair> generateNameValuePairList(List<NameValuePair> nameValuePairs,
            String... nameValues) {
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        if (null != nameValuePairs) {
            list.addAll(nameValuePairs);
        }

        if (null == nameValues || nameValues.length == 0) {
            return list;
        }

        int len = nameValues.length;
        for (int i = 0; i < len; i += 2) {
            list.add(new BasicNameValuePair(nameValues[i], nameValues[i + 1]));
        }
        return list;
    }

}
