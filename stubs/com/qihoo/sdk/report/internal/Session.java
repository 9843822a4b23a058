// Stand-in for the Qihoo statistics SDK's Session (not served by any reachable registry): only the
// members SessionManager calls. toString() gives the full JSON (toJson(true)), which the (Context, String)
// constructor reads back, because SessionManager keeps the session in preferences that way.
package com.qihoo.sdk.report.internal;

import android.content.Context;
import android.net.TrafficStats;

import org.json.JSONException;
import org.json.JSONObject;

class Session {

    private String id = "";
    private long start;
    private long end;
    private String page = "";
    private long pageCount;
    private long flow;
    private long flowBase;
    private boolean expired;

    /**
     * 从现在开始的新会话，id由SessionManager设置
     */
    Session(Context context) {
        start = System.currentTimeMillis();
        end = start;
        flowBase = trafficOf(context);
    }

    /**
     * 从toString()的结果恢复
     */
    Session(Context context, String json) throws JSONException {
        JSONObject jo = new JSONObject(json);
        id = jo.getString("sid");
        start = jo.getLong("start");
        end = jo.getLong("end");
        page = jo.optString("page", "");
        pageCount = jo.optLong("pv", 0);
        flow = jo.optLong("flow", 0);
        flowBase = jo.optLong("flowBase", 0);
        expired = jo.optBoolean("expired", false);
    }

    /**
     * 本应用自开机以来收发的字节数，系统不支持时为0
     */
    private static long trafficOf(Context context) {
        int uid = context.getApplicationInfo().uid;
        long rx = TrafficStats.getUidRxBytes(uid);
        long tx = TrafficStats.getUidTxBytes(uid);
        if (rx == TrafficStats.UNSUPPORTED || tx == TrafficStats.UNSUPPORTED) {
            return 0;
        }
        return rx + tx;
    }

    private void updateFlow(Context context) {
        long now = trafficOf(context);
        if (now >= flowBase) {
            flow = now - flowBase;
        }
    }

    void setId(String id) {
        this.id = id;
    }

    /**
     * 进入页面toPage：记下页面、访问页数和最后活动时间
     */
    void update(Context context, String toPage, long now) {
        if (toPage != null && toPage.length() > 0) {
            page = toPage;
            pageCount++;
        }
        end = now;
        updateFlow(context);
    }

    boolean isExpired() {
        return expired;
    }

    /**
     * 结束会话：算出最后的流量，此后不再更新
     */
    void renew(Context context) {
        updateFlow(context);
        expired = true;
    }

    /**
     * 记录当前流量并保存
     */
    void record(Context context) {
        updateFlow(context);
        SessionPrefs.setString("QH_SDK_sessionID", context, "session_json", toString());
    }

    /**
     * full为true时带上恢复会话所需的全部字段
     */
    JSONObject toJson(boolean full) {
        JSONObject jo = new JSONObject();
        try {
            jo.put("sid", id);
            jo.put("start", start);
            jo.put("end", end);
            jo.put("dur", end - start);
            jo.put("page", page);
            jo.put("pv", pageCount);
            jo.put("flow", flow);
            if (full) {
                jo.put("flowBase", flowBase);
                jo.put("expired", expired);
            }
        } catch (JSONException e) {
            CommonUtils.logError("Session", "", e);
        }
        return jo;
    }

    @Override
    public String toString() {
        return toJson(true).toString();
    }
}
