/*
 * Keeps the current analytics session in SessionPrefs as its id, its JSON form and the time it was
 * last saved. checkAndRenewSession compares the current time with the saved time. Past the
 * configured continue period, it renews the old session and may enqueue it, then creates a new
 * session with a freshly hashed id and updates the session counters. A smaller gap of more than
 * ten seconds only records into the current session. A one-permit semaphore serialises reads of
 * the stored session, and each finally block releases it when no permits remain.
 */
package com.qihoo.sdk.report.internal;

import android.content.Context;

import com.qihoo.sdk.report.QHConfig;
import com.qihoo.sdk.report.QHStatAgent;
import com.qihoo.sdk.report.network.NetworkState;
import com.qihoo.sdk.report.storage.ReportSender;

import java.util.concurrent.Semaphore;

import org.json.JSONObject;

public class SessionManager {

    /**
     * One permit shared by every method here; the semaphore is not reentrant, so a thread holding
     * it must not call another method that acquires it.
     */
    private static Semaphore lock = new Semaphore(1);

    /**
     * 获取session_id
     *
     * @param context
     */
    public static String getSessionId(Context context) {
        // Returns the stored id, or an empty string when none is stored or the read fails, so
        // callers never receive null.
        try {
            lock.acquire();
            String sessionId;

            if ((sessionId = SessionPrefs.getString("QH_SDK_sessionID", context, "session_id", null)) == null) {
                sessionId = "";
            }
            return sessionId;
        } catch (Exception e) {
            if (CommonUtils.shouldLog(ReportConfig.getLogLevel(context), 2)) {
                QHStatAgent.onError(context, CommonUtils.getStackTrace(e), "dcsdk");
            }

            CommonUtils.logError("Session", "", e);
            return "";
        } finally {
            if (lock.availablePermits() == 0) {
                lock.release();
            }
        }
    }

    /**
     * 更新session
     *
     * @param context
     * @param toPage
     * @param currentTime
     */
    public static void updateSession(Context context, String toPage, long currentTime) {
        // The lock is held only inside loadSession; the update and the write-back happen after it
        // has been released.
        final Session session = loadSession(context);
        if (session != null) {
            session.update(context, toPage, currentTime);
            SessionPrefs.setString("QH_SDK_sessionID", context, "session_json", session.toString());
            CommonUtils.log("Session", session.toString());
        }
    }

    /**
     * 加载session
     *
     * @param context
     * @return
     */
    public static Session loadSession(Context context) {
        // Returns null when no session JSON is stored or when parsing it fails.
        try {
            lock.acquire();
            final String sessionJSON = SessionPrefs.getString("QH_SDK_sessionID", context, "session_json", null);
            if (sessionJSON != null) {
                return new Session(context, sessionJSON);
            } else {
                return null;
            }
        } catch (Exception e) {
            if (CommonUtils.shouldLog(ReportConfig.getLogLevel(context), 2)) {
                QHStatAgent.onError(context, CommonUtils.getStackTrace(e), "dcsdk");
            }
            CommonUtils.logError("Session", "", e);
            return null;
        } finally {
            if (lock.availablePermits() == 0) {
                lock.release();
            }
        }
    }

    /**
     * 是否更新session，并生成session
     *
     * @param context
     * @return
     */
    public static boolean checkAndRenewSession(Context context) {
        // Returns true only when a new session has been created.
        boolean sessionOut = false;
        long currentSaveTime = System.currentTimeMillis();
        long oldSaveTime = SessionPrefs.getLong("QH_SDK_sessionID", context, "session_save_time", 0L);
        // Example: with a continue period of 30000 ms, a gap of 45000 ms starts a new session,
        // 20000 ms only records into the current one, and 5000 ms does nothing. With nothing saved
        // yet, the stored time is 0, so the gap equals the current epoch time.
        long subTime = currentSaveTime - oldSaveTime;
        long sessionTime =  ReportConfig.getSessionContinueMillis(context);
        CommonUtils.log("Session", "上次会话时间为" + oldSaveTime + ",已经过" + subTime + "-" + sessionTime);

        if (subTime > sessionTime) {
            try {
                // 更新session并记录会话时间
                Session currentSession = loadSession(context);
                lock.acquire();
                CommonUtils.log("Session", "Session已超时" + subTime + "毫秒，生成新Session，SessionContinueMillis=" + sessionTime);
                // Only a stored, unexpired session is renewed, and it is enqueued for sending only
                // when the upload policy allows it.
                if (currentSession != null && !currentSession.isExpired()) {
                    currentSession.renew(context);
                    // 发送session
                    if (ReportConfig.getUploadPolicy(context).isEnabled(12)) {
                        CommonUtils.log("Session", currentSession.toJson(false).toString());
                        ReportSender.enqueue(context, currentSession.toJson(false));

                        if (QHConfig.isDebugMode(context) && CommonUtils.isSessionLogEnabled(context)) {
                            CommonUtils.setSessionLogEnabled(context, true);
                        } else {
                            CommonUtils.log("Session", currentSession.toString());
                        }
                    }
                }

                // 重新初始化页面标识及流量
                createSession(context);
                // The new session is created even when the old one was missing or expired. The
                // previous-page and page-depth keys are then cleared and the counters updated.
                try {
                    SessionPrefs.remove(context, "prePage");
                    SessionPrefs.remove(context, "PageDepths");
                    NetworkState.sessionStarted = true;
                    // 更新总会话数和今日会话数
                    long number = SessionPrefs.getLong(context, "TotalSession", 0L);
                    long todayNumber = SessionPrefs.getLong(context, "TodaySession", 0L);
                    number++;
                    // The daily count restarts at 1 on the first new session after the daily flag
                    // lapses and otherwise increments; the total always increments. Errors here
                    // are ignored, so the method still reports a new session.
                    if (!DailyFlags.isSet(context, DailyFlags.SendStateKey.TodayNumber.name())) {
                        todayNumber = 1;
                        DailyFlags.set(context, DailyFlags.SendStateKey.TodayNumber.name());
                    } else {
                        todayNumber++;
                    }
                    SessionPrefs.setLong(context, "TotalSession", number);
                    SessionPrefs.setLong(context, "TodaySession", todayNumber);
                } catch (Exception e) {
                }
                sessionOut = true;
            } catch (OutOfMemoryError e) {
                CommonUtils.logError("Session", "", e);
            } catch (Exception e) {
                if (CommonUtils.shouldLog(ReportConfig.getLogLevel(context), 2)) {
                    QHStatAgent.onError(context, CommonUtils.getStackTrace(e), "dcsdk");
                }
                CommonUtils.logError("Session", "", e);
            } finally {
                if (lock.availablePermits() == 0) {
                    lock.release();
                }
            }
        } else if (subTime > 10000) {
            // 更新当前流量
            CommonUtils.log("Session", "Session已重新记录当前流量，time=" + subTime);
            // An unexpired session is passed to record; its id and saved time stay unchanged.
            Session currentSession = loadSession(context);
            if (currentSession != null && !currentSession.isExpired()) {
                currentSession.record(context);
            }
        }
        return sessionOut;
    }

    /**
     * Returns null for both a missing and an expired session.
     */
    public static JSONObject getSessionJson(Context context) {
        final Session session = loadSession(context);
        if (session != null && !session.isExpired()) {
            return session.toJson(false);
        } else {
            return null;
        }
    }

    /**
     * 创建session
     *
     * @param context
     * @return
     */
    private static Session createSession(Context context) {
        final String appKey = CommonUtils.getAppKey(context);
        final String channel = CommonUtils.getChannel(context);
        final Session newSession = new Session(context);
        // The id hashes the concatenated app key, channel and getNonce value.
        String sessionId = HashUtils.hash(appKey + channel + CommonUtils.getNonce());

        newSession.setId(sessionId);

        SessionPrefs.setString("QH_SDK_sessionID", context, "session_json", newSession.toString());
        SessionPrefs.setString("QH_SDK_sessionID", context, "session_id", sessionId);
        // Saving the current time restarts the continue period that checkAndRenewSession measures.
        saveSessionTime(context, System.currentTimeMillis());
        return newSession;
    }

    /**
     * 保存保存回话时间
     *
     * @param context
     */
    public static void saveSessionTime(Context context, long time) {
        // Errors are logged and swallowed, leaving any earlier save time in place.
        try {
            SessionPrefs.setLong("QH_SDK_sessionID", context, "session_save_time", time);
            CommonUtils.log("Session", "更新会话时间为" + time);
        } catch (Exception e) {
            CommonUtils.logError("Session", "", e);
        }
    }
}
