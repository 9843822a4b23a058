/*
 * Sends app analytics to the QHStatAgent reporting SDK through static helpers, so callers never
 * build SDK calls themselves. Most helpers put their arguments into a new HashMap of string
 * attributes and pass it, with an event id from Events, to the three-argument onEvent. That method
 * drops the report when the context is null and otherwise picks the SDK overload with or without
 * attributes. The QHC constant gates page, pause, resume and onEvent reporting, but the push
 * helpers call the SDK directly and ignore it. No mutable state is kept, because every call builds
 * its own map.
 */
package com.bralefen.statistics;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.qihoo.sdk.report.QHStatAgent;

import java.util.Calendar;
import java.util.HashMap;

public class EventAgentWrapper {
    /**
     * Compile-time switch for all reporting that goes through onEvent and the page, pause and
     * resume helpers. Setting it to false silences those, but onNotification and onPushEvent would
     * still reach the SDK because they call QHStatAgent without checking it.
     */
    public static final boolean QHC = true;
    /**
     * Separator placed between the three parts of the ids built by onClickEvent.
     */
    public static final String NAME_DIVIDER = "_";

    /**
     * Passes a null map, so the SDK receives the bare event id with no attributes. The context
     * check here repeats the one in the three-argument overload.
     */
    public static void onEvent(Context cxt, String eventId) {
        if (cxt != null) {
            onEvent(cxt, eventId, null);
        }
    }

    public static void onClickEvent(Context cxt, String parentTag, String clickTag) {
        onClickEvent(cxt, parentTag, clickTag, null);
    }

    /**
     * The id is built from the runtime class of the context plus both tags. For example, a context
     * of class MainActivity with tags "tab" and "search" gives "MainActivity_tab_search". Callers
     * from different screens therefore produce different ids even when they pass the same tags. A
     * null tag or context sends nothing.
     */
    public static void onClickEvent(Context cxt, String parentTag, String clickTag, HashMap<String, String> map) {
        if (cxt == null || parentTag == null || clickTag == null) {
            return;
        }
        String eventId = cxt.getClass().getSimpleName() + NAME_DIVIDER + parentTag + NAME_DIVIDER + clickTag;
        onEvent(cxt, eventId, map);
    }

    /**
     * Each helper ends in this method. A null map selects the SDK call without attributes, and a
     * non-null map is sent as is, even when it is empty.
     */
    public static void onEvent(Context cxt, String eventId, HashMap<String, String> map) {
        if (cxt != null) {
            if (QHC) {
                if (map == null) {
                    QHStatAgent.onEvent(cxt, eventId);
                } else {
                    QHStatAgent.onEvent(cxt, eventId, map);
                }
            }
        }
    }

    public static final String NOTIFICATION_TRACEID = "notification_traceid";
    public static final String NOTIFICATION_TYPE = "notification_type";

    /**
     * mUid is stored under "uid" and mTid under "liveid", so mTid is expected to hold a live id.
     */
    public static void onFocuseEvent(Context cxt, String mUid, String mTid) {
        HashMap<String, String> map = new HashMap<>();
        map.put("uid", mUid);
        map.put("liveid", mTid);
        onEvent(cxt, Events.FOCUSE_EVENT, map);
    }

    /**
     * mUids is a comma-separated list and must not be null. For "12,,34," the split gives "12", ""
     * and "34", because String.split drops trailing empty strings. The empty entry is skipped, so
     * two follow events are sent, each with liveid "0".
     */
    public static void onFocuseMultiEvent(Context cxt, String mUids) {
        String[] uids = mUids.split(",");
        for (String uid : uids) {
            if (uid.length() > 0) {
                onFocuseEvent(cxt, uid, "0");
            }
        }
    }

    public static void onFocuseCancelEvent(Context cxt, String mUid) {
        HashMap<String, String> map = new HashMap<>();
        map.put("uid", mUid);
        onEvent(cxt, Events.CANCEL_FOCUSE_EVENT, map);
    }

    /**
     * Older share report: it uses SHARE_CONTENT_EVENT and a numeric from, while the overload below
     * uses SHARE_EVENT, a page string and an extra type attribute.
     */
    @Deprecated
    public static void onContentShare(Context cxt, String channel, String releateId, int from) {
        HashMap<String, String> map = new HashMap<>();
        map.put("channel", channel);
        map.put("relatedId", releateId);
        map.put("from", String.valueOf(from));
        onEvent(cxt, Events.SHARE_CONTENT_EVENT, map);
    }

    public static void onContentShare(Context cxt, String channel, String releateId, String page, String type) {
        HashMap<String, String> map = new HashMap<>();
        map.put("channel", channel);
        map.put("relatedId", releateId);
        map.put("from", page);
        map.put("type", type);
        onEvent(cxt, Events.SHARE_EVENT, map);
    }

    public static void onShareCopyLink(Context cxt, String releateId, int from) {
        HashMap<String, String> map = new HashMap<>();
        map.put("relatedId", releateId);
        map.put("from", String.valueOf(from));
        onEvent(cxt, Events.SHARE_COPY_LINK, map);
    }

    public static void onShareForward(Context cxt, String releateId, int from) {
        HashMap<String, String> map = new HashMap<>();
        map.put("relatedId", releateId);
        map.put("from", String.valueOf(from));
        onEvent(cxt, Events.SHARE_FORWARD, map);
    }

    public static void onLivingClickPraiseEvent(Context cxt, String mTid) {
        HashMap<String, String> map = new HashMap<>();
        map.put("liveid", mTid);
        onEvent(cxt, Events.LIVING_CLICK_PRAISE, map);
    }

    /**
     * String.valueOf on a null String returns the text "null", so a missing tab name is still sent
     * as the attribute value "null" rather than being dropped. The topic helpers below behave the
     * same way.
     */
    public static void onHomeTabClickEvent(Context cxt, String tabName) {
        HashMap<String, String> map = new HashMap<>();
        map.put("tabname", String.valueOf(tabName));
        onEvent(cxt, Events.HOME_TAB_CLICK, map);
    }

    public static void onTopicClickEvent(Context cxt, String tid) {
        HashMap<String, String> map = new HashMap<>();
        map.put("tid", String.valueOf(tid));
        onEvent(cxt, Events.TOPIC_CLICK, map);
    }

    public static void onRewardTopicEvent(Context cxt, String tid) {
        HashMap<String, String> map = new HashMap<>();
        map.put("tid", String.valueOf(tid));
        onEvent(cxt, Events.REWARD_TOPIC_CLICK, map);
    }

    public static void onNormalTopicEvent(Context cxt, String tid) {
        HashMap<String, String> map = new HashMap<>();
        map.put("tid", String.valueOf(tid));
        onEvent(cxt, Events.NORMAL_TOPIC_CLICK, map);
    }

    public static void onAdsClick(Context cxt, String id, int p) {
        HashMap<String, String> map = new HashMap<>();
        map.put("aid", id);
        map.put("position", String.valueOf(p));
        onEvent(cxt, Events.ADS_CLICK, map);
    }

    public static void onTopicLivingpickcoverClickevent(Context cxt, String topicId) {
        HashMap<String, String> map = new HashMap<>();
        map.put("tid", topicId);
        onEvent(cxt, Events.TOPIC_LIVINGPICKCOVER_CLICK, map);
    }

    /**
     * The elapse argument is stored under the key "startTime" and timeValue under "watchTime".
     * Both go out as decimal strings.
     */
    public static void onLivingWatchTimeEvent(Context cxt, long elapse, long timeValue, String liveid) {
        HashMap<String, String> map = new HashMap<>();
        map.put("startTime", String.valueOf(elapse));
        map.put("watchTime", String.valueOf(timeValue));
        map.put("liveid", liveid);
        onEvent(cxt, Events.LIVING_WATCH_TIME_EVENT, map);
    }

    public static void onReplayWatchTimeEvent(Context cxt, long elapse, long timeValue, String id) {
        HashMap<String, String> map = new HashMap<>();
        map.put("startTime", String.valueOf(elapse));
        map.put("watchTime", String.valueOf(timeValue));
        map.put("replayid", String.valueOf(id));
        onEvent(cxt, Events.REPLAY_WATCH_TIME_EVENT, map);
    }

    /**
     * Accepted values for the from argument of onFlyViewClick; each selects a different event id.
     */
    public static final int FLY_VIEW_CLICK_LIVE = 1;
    public static final int FLY_VIEW_CLICK_WATCH = 2;

    public static void onLiveMessageReceived(Context context, int liveid) {
        onNotification(context, liveid, Events.MESSAGER_RECEIVED);
    }

    /**
     * Reads the live id from the intent extra, with 0 as the default. A missing extra or a zero id
     * sends nothing. The intent itself must not be null.
     */
    public static void onLiveMessageDisplayed(Context context, Intent intent) {
        final int liveid = intent.getIntExtra(Events.LIVE_MESSAGE_LIVE_ID, 0);
        if (liveid != 0) {
            onNotification(context, liveid, 2);
        }
    }

    /**
     * Reports a push event straight to the SDK with the live id as a string. It skips the QHC
     * switch and the null-context check that onEvent applies.
     */
    private static void onNotification(Context context, int liveid, int type) {
        QHStatAgent.onPushEvent(context, String.valueOf(liveid), type);
    }

    /**
     * The "pathTracer start" and "pathTracer end" log tags let start and end lines be filtered
     * together in logcat, using the same tag string that is sent to the SDK.
     */
    public static void onPagestart(Context context, String tag) {
        if (QHC) {
            Log.d("pathTracer start", tag);
            QHStatAgent.onPageStart(context, tag);
        }
    }

    public static void onPageEnd(Context context, String tag) {
        if (QHC) {
            Log.d("pathTracer end", tag);
            QHStatAgent.onPageEnd(context, tag);
        }
    }

    public static void onPause(Context context) {
        if (QHC) {
            QHStatAgent.onPause(context);
        }
    }

    public static void onResume(Context context) {
        if (QHC) {
            QHStatAgent.onResume(context);
        }
    }

    /**
     * Builds the event id by filling the login method into the Events.LOGIN_SUCESS format
     * template, then sends it with no attributes.
     */
    public static void onLogingSucessEvent(Context mContext, String mLoginMethod) {
        String eventid = String.format(Events.LOGIN_SUCESS, mLoginMethod);
        onEvent(mContext, eventid);
    }

    public static void onActiveSucessEvent(Context mContext, String mLoginMethod) {
        String eventid = String.format(Events.ACTIVE_SUCESS, mLoginMethod);
        onEvent(mContext, eventid);
    }

    /**
     * Adds the hour of day from the device's default calendar, 0 to 23. For example, a play at
     * 14:30 local time records "14".
     */
    public static void onLivePlayEvent(Context cxt, String mFromPage, String playId, String uid, String mUid, int currPosition, String coverURL) {
        HashMap<String, String> map = new HashMap<>();
        map.put("from", mFromPage);
        map.put("playId", playId);
        map.put("uid", uid);
        map.put("viewerid", mUid);
        map.put("position", String.valueOf(currPosition));
        map.put("coverURL", coverURL);
        map.put("hour", String.valueOf(Calendar.getInstance().get(Calendar.HOUR_OF_DAY)));
        onEvent(cxt, Events.LIVE_PLAY_SUCESS_EVENT, map);
    }

    /**
     * Null arguments are left out of the map instead of being stored as null. The map is never
     * null, so the attribute overload is used even when both values are missing.
     */
    public static void onReplayEvent(Context cxt, String fromPage, String playId) {
        HashMap<String, String> map = new HashMap<>();
        if (fromPage != null) {
            map.put("from", fromPage);
        }
        if (playId != null) {
            map.put("playId", String.valueOf(playId));
        }
        onEvent(cxt, Events.REPLAY_SUCESS_EVENT, map);
    }

    public static void onEnterImageEvent(Context cxt, String relateId) {
        HashMap<String, String> map = new HashMap<>();
        map.put("relateId", relateId);
        onEvent(cxt, Events.ENTER_IMAGE_EVENT, map);
    }

    public static void onEnterVideoEvent(Context cxt, String relateId) {
        HashMap<String, String> map = new HashMap<>();
        map.put("relateId", relateId);
        onEvent(cxt, Events.ENTER_VIDEO_EVENT, map);
    }

    /**
     * The action type becomes part of the event id through the FEED_LIST_ACTION template. Content
     * type and related id travel as attributes, so each action type is counted as its own event.
     */
    public static void onFeedActionEvent(Context cxt, String actionType, String contentType, String relateId) {
        String eventid = String.format(Events.FEED_LIST_ACTION, actionType);
        HashMap<String, String> map = new HashMap<>();
        map.put("contentType", contentType);
        map.put("relateId", relateId);
        onEvent(cxt, eventid, map);
    }

    public static void onLivingPrepareShare(Context cxt, String type) {
        HashMap<String, String> map = new HashMap<>();
        map.put("type", type);
        onEvent(cxt, Events.LIVINGPREPARE_SHARE_CONTENT_EVENT, map);
    }

    public static void onVideoOverShareEvent(Context cxt, String relateid, String type) {
        HashMap<String, String> map = new HashMap<>();
        map.put("relateid", relateid);
        map.put("type", type);
        onEvent(cxt, Events.VIDEO_OVER_SHARE, map);
    }

    // 分享统计
    public static void onShareSuccess(Context cxt, String channel, String releateId, int from) {
        HashMap<String, String> map = new HashMap<>();
        map.put("channel", channel);
        map.put("relatedId", releateId);
        map.put("from", String.valueOf(from));
        onEvent(cxt, Events.SHARE_CONTENT_SUCESS, map);
    }

    /**
     * Uses the same keys as the success and cancel reports and adds errCode, so the three outcomes
     * can be compared by channel, relatedId and from.
     */
    public static void onShareFailed(Context cxt, String channel, String releateId, int from, String errCode) {
        HashMap<String, String> map = new HashMap<>();
        map.put("channel", channel);
        map.put("relatedId", releateId);
        map.put("from", String.valueOf(from));
        map.put("errCode", errCode);
        onEvent(cxt, Events.SHARE_CONTENT_FAILED, map);
    }

    public static void onShareCancel(Context cxt, String channel, String releateId, int from) {
        HashMap<String, String> map = new HashMap<>();
        map.put("channel", channel);
        map.put("relatedId", releateId);
        map.put("from", String.valueOf(from));
        onEvent(cxt, Events.SHARE_CONTENT_CANCEL, map);
    }

    // 支付统计
    public static void onPayment(Context context, Events.PaymentChannel paymentChannel, Events.PaymentStatus status) {
        // A null channel or status sends nothing. The enum constant names go out as values, so
        // renaming a constant changes the reported data.
        if (paymentChannel == null || status == null) {
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("channel", paymentChannel.name());
        map.put("status", status.name());
        onEvent(context, Events.PAYMENT_EVENT, map);
    }

    /**
     * Passes the trace id, type and label straight to the SDK, bypassing QHC and the null-context
     * check.
     */
    public static void onPushEvent(Context cxt, String mTraceid, int type, String label) {
        QHStatAgent.onPushEvent(cxt, mTraceid, type, label);
    }

    //  添加到静音名单
    public static void onRecordCommentsBlock(Context context, String liveID, String uid, String viewerID) {
        HashMap<String, String> map = new HashMap<>();
        map.put("liveID", liveID);
        map.put("uid", uid);
        map.put("viewerID", viewerID);
        onEvent(context, Events.RECORD_COMMENTS_BLOCK, map);
    }

    // 添加到黑名单
    public static void onRecordAddBlacklist(Context context, String uid, String viewerID) {
        HashMap<String, String> map = new HashMap<>();
        map.put("uid", uid);
        map.put("viewerID", viewerID);
        onEvent(context, Events.RECORD_ADD_BLACKLIST, map);
    }

    //  飞屏按钮被点击
    public static void onFlyViewClick(Context context, int from, String liveID, String uid, String viewerID) {
        // Only FLY_VIEW_CLICK_LIVE (1) and FLY_VIEW_CLICK_WATCH (2) map to an event. Any other
        // from value leaves event null, and nothing is reported.
        String event = null;
        switch (from) {
            case FLY_VIEW_CLICK_LIVE:
                event = Events.RECORD_HOST_CLICK_FEIPING;
                break;
            case FLY_VIEW_CLICK_WATCH:
                event = Events.RECORD_VIEWER_CLICK_FEIPING;
                break;
            default:
                break;
        }
        if (event != null) {
            HashMap<String, String> map = new HashMap<>();
            map.put("liveID", liveID);
            map.put("uid", uid);
            map.put("viewerID", viewerID);
            onEvent(context, event, map);
        }
    }

    //  飞屏
    public static void onRecordFeipingSend(Context context, String liveID, String uid, String viewerID) {
        HashMap<String, String> map = new HashMap<>();
        map.put("liveID", liveID);
        map.put("uid", uid);
        map.put("viewerID", viewerID);
        onEvent(context, Events.RECORD_FEIPING_SEND, map);
    }

    //  收到推送
    public static void onReceiveNotification(Context context, int from, String traceID) {
        // The numeric from is stored as a decimal string next to the trace id. The display and
        // enter-from-notification helpers below use the same two keys.
        HashMap<String, String> map = new HashMap<>();
        map.put("from", String.valueOf(from));
        map.put("traceID", traceID);
        onEvent(context, Events.RECEIVE_NOTIFICATION, map);
    }

    //  点击推送打开APP
    public static void onEnterFromNotification(Context context, int from, String traceID) {
        HashMap<String, String> map = new HashMap<>();
        map.put("from", String.valueOf(from));
        map.put("traceID", traceID);
        onEvent(context, Events.ENTER_FROM_NOTIFICATION, map);
    }

    //  显示推送
    public static void onDisplayNotification(Context context, int from, String traceID) {
        HashMap<String, String> map = new HashMap<>();
        map.put("from", String.valueOf(from));
        map.put("traceID", traceID);
        onEvent(context, Events.DISPLAY_NOTIFICATION, map);
    }

    //  直播播放开始計時
    public static void onLivePlayStartTimecost(Context context, String networkName, long timeCost, String liveID) {
        // timeCost is sent unchanged as a decimal string, so its unit is whatever the caller
        // measured.
        HashMap<String, String> map = new HashMap<>();
        map.put("timecost", String.valueOf(timeCost));
        map.put("network", networkName);
        map.put("liveID", liveID);
        onEvent(context, Events.LIVE_PLAY_START_TIMECOST, map);
    }
}
