// Stand-in for the Qihoo statistics SDK's facade QHStatAgent (not served by any reachable registry): only
// the members this project calls. It joins up the SDK classes of this project: events, pages, pushes and
// errors go into ReportStore, sessions into SessionManager, and the periodic ReportTask prepares the
// stored data for ReportSender, which has no server to deliver it to.
package com.qihoo.sdk.report;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.qihoo.sdk.report.event.CustomEvent;
import com.qihoo.sdk.report.internal.CommonUtils;
import com.qihoo.sdk.report.internal.ConnectivityMonitor;
import com.qihoo.sdk.report.internal.DailyFlags;
import com.qihoo.sdk.report.internal.JsonBuilder;
import com.qihoo.sdk.report.internal.JsonUtil;
import com.qihoo.sdk.report.internal.PrefsUtils;
import com.qihoo.sdk.report.internal.ReportConfig;
import com.qihoo.sdk.report.internal.SessionManager;
import com.qihoo.sdk.report.storage.ReportSender;
import com.qihoo.sdk.report.storage.ReportStorage;
import com.qihoo.sdk.report.storage.ReportStore;

import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class QHStatAgent {

    /**
     * 数据的上报级别：L5随时合并上报（默认数据文件），L1每天合并一次
     */
    public enum DataUploadLevel {
        L1, L5
    }

    private static boolean initialized = false;
    private static boolean activityDurationTrack = false;
    private static final HashMap<String, Long> pageStarts = new HashMap<String, Long>();
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * 初始化SDK；其它方法第一次调用时也会自动初始化
     */
    public static synchronized void init(Context context) {
        if (initialized || context == null) {
            return;
        }
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        ReportConfig.setContext(appContext);
        // 数据文件以当前版本为准
        PrefsUtils.putUserData(appContext, "vn", ReportConfig.getCurrentVersion());
        ReportStore.init(appContext);
        initialized = true;
        ConnectivityMonitor.addListener(appContext, new ConnectivityMonitor.ConnectivityListener() {
            @Override
            public void onConnectivityChanged(boolean connected, int networkState) {
                if (connected) {
                    postReport(appContext);
                }
            }

            @Override
            public void onScreenOn(boolean connected, int networkState) {
            }

            @Override
            public void onScreenOff(boolean connected, int networkState) {
                if (connected) {
                    postReport(appContext);
                }
            }
        });
    }

    /**
     * 开启时onResume/onPause按Activity自动记录页面；本应用自己记录页面，默认关闭
     */
    public static void openActivityDurationTrack(Context context, boolean open) {
        activityDurationTrack = open;
    }

    public static void setTags(Context context, String tags) {
        PrefsUtils.putUserData(context, "tags", tags);
    }

    public static void setChannel(Context context, String channel) {
        PrefsUtils.putUserData(context, "channel", channel);
    }

    /**
     * 设置用户id，null表示已退出登录
     */
    public static void setUserId(Context context, String userId) {
        if (userId == null) {
            PrefsUtils.removeUserData(context, "uid");
        } else {
            PrefsUtils.putUserData(context, "uid", userId);
        }
    }

    public static void onEvent(Context context, String eventId) {
        onEvent(context, eventId, null);
    }

    public static void onEvent(Context context, String eventId, HashMap<String, String> segments) {
        init(context);
        CustomEvent event = new CustomEvent(eventId, null, segments, System.currentTimeMillis(), 0, 1);
        record(context, "event", JsonBuilder.buildCustomEventJson(event), DataUploadLevel.L5);
    }

    /**
     * 进入页面
     */
    public static void onPageStart(Context context, String page) {
        init(context);
        long now = System.currentTimeMillis();
        synchronized (pageStarts) {
            pageStarts.put(page, now);
        }
        SessionManager.updateSession(context, page, now);
    }

    /**
     * 离开页面：记下页面停留时长、来源页面和本次会话的访问深度
     */
    public static void onPageEnd(Context context, String page) {
        init(context);
        long now = System.currentTimeMillis();
        Long start;
        synchronized (pageStarts) {
            start = pageStarts.remove(page);
        }
        if (start == null) {
            return;
        }
        String prePage = PrefsUtils.getUserString(context, "prePage", "");
        long depth = PrefsUtils.getUserLong(context, "PageDepths", 0L) + 1;
        JSONObject json = new JSONObject();
        try {
            json.put("page", page);
            JsonUtil.put(json, "ref", prePage);
            json.put("time", start);
            json.put("dur", now - start);
            json.put("depth", depth);
        } catch (JSONException e) {
            CommonUtils.logError("QHStatAgent", "", e);
        }
        record(context, "page", json, DataUploadLevel.L5);
        PrefsUtils.putUserData(context, "prePage", page);
        PrefsUtils.putUserData(context, "PageDepths", depth);
        SessionManager.updateSession(context, null, now);
    }

    /**
     * 回到前台：离开超过会话间隔时开始新的会话
     */
    public static void onResume(Context context) {
        init(context);
        SessionManager.checkAndRenewSession(context);
        if (activityDurationTrack) {
            onPageStart(context, context.getClass().getName());
        }
    }

    /**
     * 退到后台：记下会话时间，整理待上报数据
     */
    public static void onPause(Context context) {
        init(context);
        if (activityDurationTrack) {
            onPageEnd(context, context.getClass().getName());
        }
        SessionManager.saveSessionTime(context, System.currentTimeMillis());
        postReport(context);
    }

    public static void onPushEvent(Context context, String id, int type) {
        onPushEvent(context, id, type, null);
    }

    public static void onPushEvent(Context context, String id, int type, String label) {
        init(context);
        JSONObject json = new JSONObject();
        try {
            json.put("time", System.currentTimeMillis());
            JsonUtil.put(json, "id", id);
            json.put("type", type);
            JsonUtil.put(json, "label", label);
        } catch (JSONException e) {
            CommonUtils.logError("QHStatAgent", "", e);
        }
        record(context, "push", json, DataUploadLevel.L5);
    }

    /**
     * 记录SDK自身的错误，放在每天合并一次的L1数据里
     */
    public static void onError(Context context, String stack, String tag) {
        if (context == null) {
            return;
        }
        init(context);
        record(context, "error", JsonBuilder.buildErrorJson(stack, context, tag), DataUploadLevel.L1);
    }

    private static void record(Context context, String logKey, JSONObject json, DataUploadLevel level) {
        ReportStore.getInstance().appendRecord(context, logKey, SessionManager.getSessionId(context), json, level);
    }

    public static boolean isLoggingEnabled() {
        Context context = ReportConfig.getContext();
        return context != null && QHConfig.isDebugMode(context);
    }

    /**
     * 上报数据的头信息；withSession为true时带上当前会话id
     */
    public static JSONObject getClientDataJSONObject(Context context, boolean withSession) {
        JSONObject header = new JSONObject();
        try {
            JsonUtil.put(header, "k", CommonUtils.getAppKey(context));
            JsonUtil.put(header, "ch", CommonUtils.getChannel(context));
            JsonUtil.put(header, "vn", CommonUtils.getVersionName(context));
            JsonUtil.put(header, "os", Build.VERSION.RELEASE);
            header.put("sdk", Build.VERSION.SDK_INT);
            JsonUtil.put(header, "mo", Build.MODEL);
            JsonUtil.put(header, "mf", Build.MANUFACTURER);
            JsonUtil.put(header, "br", Build.BRAND);
            JsonUtil.put(header, "bo", Build.BOARD);
            JsonUtil.put(header, "la", Locale.getDefault().getLanguage());
            JsonUtil.put(header, "co", Locale.getDefault().getCountry());
            JsonUtil.put(header, "im", CommonUtils.getDeviceId(context));
            JsonUtil.put(header, "u", PrefsUtils.getUserString(context, "uid", null));
            JsonUtil.put(header, "tag", PrefsUtils.getUserString(context, "tags", null));
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                JsonUtil.put(header, "op", tm.getNetworkOperatorName());
            }
            if (withSession) {
                JsonUtil.put(header, "sid", SessionManager.getSessionId(context));
            }
        } catch (JSONException e) {
            CommonUtils.logError("QHStatAgent", "", e);
        }
        return header;
    }

    private static void postReport(Context context) {
        executor.execute(new ReportTask(context.getApplicationContext() != null ? context.getApplicationContext() : context));
    }

    /**
     * ReportTask在后台执行：有网络时整理出下一份待上报数据交给ReportSender，送达后从本地去掉
     */
    static void doBackgroundWork(Context context) {
        init(context);
        if (!CommonUtils.isNetworkAvailable(context)) {
            return;
        }
        ReportStorage storage = ReportStore.getInstance();
        byte[] payload = storage.readPayload(context);
        if (payload.length > 0 && ReportSender.upload(context, payload)) {
            storage.clearReport(context);
            DailyFlags.set(context, DailyFlags.SendStateKey.LastSendDate.name());
        }
    }
}
