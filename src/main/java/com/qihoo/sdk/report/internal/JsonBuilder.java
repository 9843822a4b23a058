/*
 * Turns SDK records into JSONObjects for reporting: error reports, the client header, custom
 * events and social-platform data. Each builder fills a fresh object field by field. A
 * JSONException or encoding failure is logged, not thrown, so callers always get an object back,
 * possibly with only the fields put before the failure.
 */
package com.qihoo.sdk.report.internal;

import android.content.Context;

import com.qihoo.sdk.report.QHStatAgent;
import com.qihoo.sdk.report.event.CustomEvent;
import com.qihoo.sdk.report.social.PlatformData;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonBuilder {

    /**
     * Fills the activity name, the current wall-clock time in milliseconds and the version name
     * from the context.
     */
    public static JSONObject buildErrorJson(String errorInfo, Context context, String level) {
        return buildErrorRecord(errorInfo, level, CommonUtils.getActivityName(context), System.currentTimeMillis(), CommonUtils.getVersionName(context));
    }

    public static JSONObject buildErrorRecord(String errorInfo, String level, String activity, long ts, String vn) {
        JSONObject json = new JSONObject();
        try {
            // The stack trace is URL-encoded as UTF-8, so "a b" is stored as "a+b". If this line
            // throws, time, level, activity and vn are all left out.
            json.put("stacktrace", URLEncoder.encode(errorInfo, "utf-8"));
            json.put("time", ts);
            json.put("level", level);
            json.put("activity", activity);
            JsonUtil.put(json, "vn", vn);
        } catch (JSONException e) {
            CommonUtils.logError("JSON", "", e);
        } catch (UnsupportedEncodingException e1) {
            CommonUtils.logError("JSON", "", e1);
        }
        return json;
    }

    public static JSONObject buildHeaderJson(Context context, long cur) {
        // The client data object gains "fs" set to cur and is nested under "header", beside a
        // fixed "type" of 2.
        JSONObject jo = QHStatAgent.getClientDataJSONObject(context, false);
        JSONObject header = new JSONObject();
        try {
            JsonUtil.put(jo, "fs", cur);
            header.put("header", jo);
            header.put("type", 2);
        } catch (JSONException e1) {
            CommonUtils.logError("JSON", "", e1);
        }
        return header;
    }

    public static JSONObject buildCustomEventJson(CustomEvent customEvent) {
        JSONObject json = new JSONObject();
        try {
            json.put("time", customEvent.getTime());
            json.put("dur", customEvent.getDuration());
            json.put("key", customEvent.getKey());
            // A null label is left out rather than stored.
            if (customEvent.getLabel() != null) {
                json.put("label", customEvent.getLabel());
            }
            json.put("acc", customEvent.getAcc());
            // Segments go into a nested "seg" object only when the map is non-null. An empty map
            // still yields an empty "seg".
            HashMap seg = customEvent.getSegments();
            if (seg != null) {
                JSONObject seg2 = new JSONObject();
                for (Object key0 : seg.keySet()) {
                    String key = key0.toString();
                    seg2.put(key, seg.get(key));
                }
                json.put("seg", seg2);
            }
        } catch (JSONException e) {
            CommonUtils.logError("JSON", "json error in emitCustomLogReport", e);
        }
        return json;
    }

    public static JSONObject buildPlatformJson(PlatformData pData) {
        JSONObject json = new JSONObject();
        try {
            json.put("time", pData.getTime());
            // Platform and gender are stored as enum ordinals, so reordering those enum constants
            // changes the numbers in new records. A null gender is left out.
            json.put("plat", pData.getPlatform().ordinal());
            json.put("uid", pData.getUserId());
            json.put("wid", pData.getWeiboId());
            json.put("name", pData.getName());
            if (pData.getGender() != null) {
                json.put("gender", pData.getGender().ordinal());
            }
        } catch (JSONException e) {
            CommonUtils.logError("JSON", "json error in emitCustomLogReport", e);
        }
        return json;
    }
}
