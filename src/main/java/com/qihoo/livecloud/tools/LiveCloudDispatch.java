/*
 * Gets a playable stream address from a live or replay dispatch service. doDispatch validates its
 * inputs and builds a query carrying a random value and an MD5 signature over the key fields.
 * startGet then runs the request on the caller's thread or on a shared cached pool. getUrl makes
 * up to three attempts, strips part of the response, Base64-decodes it, parses it as JSON and
 * passes the "main" address to the registered callback. A startID counter lets stopGet or a newer
 * request make older loops quit at their next attempt.
 */
package com.qihoo.livecloud.tools;

import android.text.TextUtils;
import android.util.Base64;

import java.net.URLEncoder;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class LiveCloudDispatch {
    private static final String TAG = "LiveCloudDispatch";
    /**
     * Static, so one pool serves every instance.
     */
    private static ExecutorService cacheThreadPool = Executors.newCachedThreadPool();

    private static final String DISPATCH_URL_LIVE = "http://play.example/liveplay?";
    private static final String DISPATCH_URL_LIVE_DEBUG = "http://test.example/liveplay?";
    private static final String DISPATCH_URL_REPLAY = "http://replay.example/replay?";
    private static final String DISPATCH_URL_REPLAY_DEBUG = "http://test.example/replay?";

    private String channel = "";        // 渠道名
    private String usign = "";          // 用户标识
    // 码率type，取值范围
    // rtmp : sd:普清512k, xd:原画1M
    // m3u8 : std:普清512k, hd:清晰1M
    private String rate = "xd";
    /**
     * Becomes true only when both channel and usign are non-empty. mCloudHttp is created only in
     * that case, so a false bInit also means there is no HTTP client.
     */
    private boolean bInit = false;      // 初始化标识
    private String cip = "";            // 客户端ip地址 可选 默认从http请求数据中可以得到
    private String debug = "";          // 调试标识  可选 0:关闭调试 1:打开调试

    private LiveCloudHttp mCloudHttp = null; // 网络请求
    private long startID = 0;
    private String url_live = DISPATCH_URL_LIVE;
    private String url_replay = DISPATCH_URL_REPLAY;
    private int mDelayPlayTimes = 0;

    // 调度回调
    private OnDisPatchCallBack myOnDisPatchCallBack = null;  
    public interface OnDisPatchCallBack {
        void onCallBack(String url, int errCode, int times);
        void onRequest(String url, int times);
    }

    public LiveCloudDispatch(String channel, String usign, int delayPlayTime) {
        if(Logger.LOG_ENABLE) {
            Logger.d(TAG, "channel:" + channel + " usign:" + usign
                    + " delayPlayTime : " + delayPlayTime);
        }

        this.channel = channel;
        this.usign = usign;
        mDelayPlayTimes = delayPlayTime;

        if (TextUtils.isEmpty(usign) || TextUtils.isEmpty(channel)) {
            this.bInit = false;
        } else {
            if (mCloudHttp == null) {
                mCloudHttp = new LiveCloudHttp();
            }
            bInit = true;
        }
    }

    public void setRate(String rate) {
        if (!TextUtils.isEmpty(rate)) {
            this.rate = rate;
        }
    }

    public void setCip(String cip) {
        if (!TextUtils.isEmpty(cip)) {
            this.cip = cip;
        }
    }

    /**
     * Switches the live and replay base URLs together, so both always point at the same
     * environment.
     */
    public void setDebug(boolean bDebug) {
        if (bDebug) {          // 1:表示debug
            debug = "1";
            url_live = DISPATCH_URL_LIVE_DEBUG;
            url_replay = DISPATCH_URL_REPLAY_DEBUG;
        } else {
            debug = "0";
            url_live = DISPATCH_URL_LIVE;
            url_replay = DISPATCH_URL_REPLAY;
        }
    }

    /*
     * cloud dispatch
     * @param urlType
     *          1 : 直播
     *          2 : 点播
     * @param sn 流标识：主播端推流的sn，主播必填，观众根据具体的sn填入
     * @param sid 服务id
     * @param playType 播放流类型  rtmp 、 m3u8 的视频流
     * @param isSynchronize 同步还是异步请求
     * @param ts 直播时间戳
     *
     * @return 大于0 请求正常  小于0为错误码
     */
    public int doDispatch(int urlType, String sn, String sid, String playType, boolean isSynchronize, String ts) {
        if (Logger.LOG_ENABLE) {
            Logger.d(TAG, "urlType : " + urlType + " sn : " + sn
                    + " sid : " + sid + " playType : " + playType + " ts : " + ts);
        }

        // An uninitialized instance returns 0, which is neither the success value 1 nor one of the
        // negative codes.
        if (!bInit) {
            if (Logger.LOG_ENABLE) {
                Logger.e(TAG, "No init error！");
            }
            return 0;
        }

        // Error codes: -1 unknown urlType, -2 empty sn, -3 empty sid, -4 playType missing or not
        // "rtmp"/"m3u8", -10 no HTTP client.
        String url = "";
        if (urlType == 1) {
            url += url_live;
        } else if (urlType == 2) {
            url += url_replay;
        } else {
            return -1;
        }

        url += "_ostype=android";
        url += "&channel=" + URLEncoder.encode(channel);
        url += "&_usign=" + URLEncoder.encode(usign);

        // 主播必填
        if (!TextUtils.isEmpty(sn)) {
            url += "&sn=" + URLEncoder.encode(sn);
        } else {
            return -2;
        }

        if (!TextUtils.isEmpty(sid)) {
            url += "&sid=" + URLEncoder.encode(sid);
        } else {
            return -3;
        }

        if (!TextUtils.isEmpty(playType)) {
            if (playType.equals("rtmp") || playType.equals("m3u8")) {
                url += "&stype=" + playType;
            } else {
                return -4;
            }
        } else {
            return -4;
        }

        url += "&ts=" + ts;

        Random random = new Random();
        // nextInt() spans the whole int range, so r may be negative. The same r goes into the
        // signature string below.
        int r = random.nextInt();
        url += "&r=" + r;
        url += "&_rate="+ rate;

        if (!TextUtils.isEmpty(cip)) {
            url += "&_cip=" + URLEncoder.encode(cip);
        }

        url += "&_ver=9";
        url += "&_delay=" + mDelayPlayTimes;

        // The signature input joins raw, unencoded values in a fixed order. For example, channel
        // "c", r 5, sid "s", sn "n", stype "rtmp" and ts "1" give
        // "channel__cr__5sid__ssn__nstype__rtmpts__1". usign, rate and cip are not part of it.
        String _new = "channel__" + channel + "r__" + r + "sid__" + sid + "sn__" + sn + "stype__" + playType + "ts__" + ts;

        String _sign = MD5.encryptMD5(_new);
        url += "&_sign=" + _sign;

        if (Logger.LOG_ENABLE) {
            Logger.e(TAG, "dispatch url : " + url);
        }

        if (mCloudHttp != null) {
            startGet(url, isSynchronize);
        } else {
            return -10;
        }

        // 1 only means the request was started; the address itself arrives through the callback.
        return 1;
    }

    /**
     * Increments startID before issuing the request. The new loop then holds the newest ID, and
     * any older running loop sees a mismatch and stops.
     */
    private void startGet(String url, boolean isSynchronize) {
        addStartID();
        if (isSynchronize) {
            getUrl(url, startID);
        } else {
            threadGetUrl(url, startID);
        }
    }

    private void threadGetUrl(final String url, final long startID) {
        cacheThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                getUrl(url, startID);
            }
        });
    }

    // 返回地址 submain 加密 解密 获取  main 
    private void getUrl(final String url, long startID) {
        // At most three attempts. The loop ends early when its ID is stale or once a "main" value
        // has been delivered.
        for (int times = 0; times < 3; times ++ ) {
            // Checked only at the start of each attempt, so an HTTP call already in progress still
            // finishes.
            if (startID != this.startID) {
                break;
            }

            if (myOnDisPatchCallBack != null) {
                myOnDisPatchCallBack.onRequest(url, times);
            }

            String res = mCloudHttp.httpGet(url, 0);
            int errorCode = mCloudHttp.getErrorCode();

            // Needs more than six characters, because the first three are kept and indexes 3 to 5
            // are dropped. For example "abcXYZdef" becomes "abcdef" before Base64 decoding.
            if (!TextUtils.isEmpty(res) && errorCode == 200 && res.length() > 6) {  // 请求成功
                try {
                    String s1 = res.substring(0, 3);
                    String s2 = res.substring(6);
                    String s = s1 + s2;
                    String decode = new String(Base64.decode(s.getBytes(), Base64.DEFAULT));
                    JSONObject jsonObject = new JSONObject(decode);
                    // A response without "main", or one that fails to parse, falls through to the
                    // next attempt without any callback.
                    if (!jsonObject.isNull("main")) {
                        String playUrl = jsonObject.getString("main");

                        if (myOnDisPatchCallBack != null) {
                            myOnDisPatchCallBack.onCallBack(playUrl, errorCode, times);
                        }
                        break;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                // Failure callbacks with a null url go out only for attempts 0 and 1, so the third
                // failed attempt ends without notifying the callback.
                if (myOnDisPatchCallBack != null && times < 2) {
                    myOnDisPatchCallBack.onCallBack(null, errorCode, times);
                }
            }
        }
    }

    /**
     * Moves startID back by 50, so it no longer equals the ID held by any running loop. The next
     * startGet increments from the lowered value.
     */
    public void stopGet() {
        initStartID();
    }

    /**
     * Synchronized on the instance, so concurrent startGet calls each get a distinct value.
     */
    synchronized private void addStartID() {
        startID ++;
    }

    synchronized private void initStartID() {
        startID -= 50;
    }


    /**
     * For asynchronous requests the callback runs on a pool thread; for synchronous ones it runs
     * on the caller's thread.
     */
    public void setOnDisPatchCallBack(OnDisPatchCallBack myOnDisPatchCallBack) {
        this.myOnDisPatchCallBack = myOnDisPatchCallBack;
    }
}
