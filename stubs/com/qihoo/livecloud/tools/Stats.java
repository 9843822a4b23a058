// Stand-in for the LiveCloud SDK's Stats (SDK not served by any reachable registry): the SDK's
// quality-of-service statistics, an analytics service; this stand-in only writes the events to the log.
package com.qihoo.livecloud.tools;

public class Stats {
    private static final String TAG = "Stats";

    public static void userStart(String sid, String uid, String bid, String cid, String ver, String os,
                                 String net, String mid, String rid) {
        Logger.d(TAG, "userStart sid=" + sid + " uid=" + uid + " bid=" + bid + " cid=" + cid + " ver=" + ver
                + " os=" + os + " net=" + net + " mid=" + mid + " rid=" + rid);
    }

    public static void userStop(String sid) {
        Logger.d(TAG, "userStop sid=" + sid);
    }

    public static void userForeground(String sid) {
        Logger.d(TAG, "userForeground sid=" + sid);
    }

    public static void userBackground(String sid) {
        Logger.d(TAG, "userBackground sid=" + sid);
    }

    public static void pubOpen(String sid) {
        Logger.d(TAG, "pubOpen sid=" + sid);
    }

    public static void scheduleStart(String sid) {
        Logger.d(TAG, "scheduleStart sid=" + sid);
    }

    public static void scheduleResult(String sid, int code, int a, int b, String ip, int c, String uri, String rid) {
        Logger.d(TAG, "scheduleResult sid=" + sid + " code=" + code + " ip=" + ip + " uri=" + uri + " rid=" + rid);
    }
}
