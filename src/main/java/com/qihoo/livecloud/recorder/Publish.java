/*
 * Java front end for a native live-publishing library. Loading the class loads the native
 * libraries and registers one shared callback, which forwards native events to the callback
 * registered for the matching session. The static initPublish must succeed before sessions can be
 * created; each instance then holds one session ID and passes it to the native prepare, connect,
 * encode and stats calls. Process-wide tables record the created session IDs and the per-session
 * callbacks, keyed by the ID's decimal string; freeing a session or unInitPublish removes those
 * entries.
 */
package com.qihoo.livecloud.recorder;

import android.text.TextUtils;

import com.qihoo.livecloud.recorder.callback.RecorderCallBack;
import com.qihoo.livecloud.recorder.info.MediaTransportInfo;
import com.qihoo.livecloud.recorder.setting.MediaSettings;
import com.qihoo.livecloud.recorder.setting.PublishSettings;

import java.util.Hashtable;
import java.util.Vector;

public class Publish {
    private final static String TAG = "Publish";
    /**
     * Set once initPublish has run; createPublishSesion and freePublishSesion return -2 while it
     * is false.
     */
    private static boolean bInit = false;
    private static Vector<String> sessionList = null;
    private static Hashtable<String, RecorderCallBack> callBackList = null;

    /**
     * Single native-facing callback that looks up the session's own callback by ID string; events
     * for sessions without one are dropped.
     */
    private static RecorderCallBack callBack = new RecorderCallBack() {
        @Override
        public void snCallback(int sessionID, String sn) {
            if (callBackList != null) {
                RecorderCallBack call = callBackList.get(String.valueOf(sessionID));
                if (call != null) {
                    call.snCallback(sessionID, sn);
                }
            }
        }

        @Override
        public void recorderState(int sessionID, int state, int errorCode) {
            if (callBackList != null) {
                RecorderCallBack call = callBackList.get(String.valueOf(sessionID));
                if (call != null) {
                    call.recorderState(sessionID, state, errorCode);
                }
            }
        }
    };

    /**
     * Stays -1 until createPublishSesion gets a valid ID or setSessionID assigns one.
     */
    private int sessionID = -1;

    static {
        System.loadLibrary("stats");
        System.loadLibrary("yuv");
        System.loadLibrary("openh264");
        System.loadLibrary("transport");
        System.loadLibrary("publish");
        System.loadLibrary("publishjni");
        setCallBack(callBack);
    }

    private native static int init();

    private native static int uninit();

    public native static String getVersion();

    private native static void setlogpath(String path);

    private native static int connect(int sessionID);

    private native static int setAutoadjust(int sessionID, int open);

    private native static int getMediaTransportInfo(int sessionID, MediaTransportInfo statsinfo);

    private native static int prepare(int sessionID);

    private native static int freeSession(int sessionID);

    private native static int setCallBack(RecorderCallBack callBack);

    private native static int createNewSession(PublishSettings settings);

    private native static String getSn(int sessionID);

    public native static int setMediaSetting(int sessionId, MediaSettings param);

    private native static int encode(int sessionID, byte[] inData, int inLen, int ninterval, long ts);

    private static native void argb2i420(byte[] nv21, int[] argb, int width, int height);

    private static native void yv122argb(byte[] yv12, int[] argb, int width, int height);

    public void setLogPath(String path) {
        setlogpath(path);
    }

    public int setAutoAdjust(int open) {
        return setAutoadjust(sessionID, open);
    }

    /**
     * Returns 0 when no session exists yet; a null callback leaves any earlier mapping in place
     * yet still returns 1.
     */
    public int setPublishCallBack(RecorderCallBack callBack) {
        if (sessionID == -1) {
            return 0;
        }
        if (callBackList == null) {
            callBackList = new Hashtable<String, RecorderCallBack>();
        }
        if (callBack != null) {
            callBackList.put(String.valueOf(sessionID), callBack);
        }
        return 1;
    }

    /**
     * Returns -1 when already initialized; otherwise the native result, and bInit becomes true
     * even when that result reports failure.
     */
    public static int initPublish() {
        if (!bInit) {
            int ret = init();
            bInit = true;
            return ret;
        }
        return -1;
    }

    /**
     * The session and callback tables are cleared even when init never ran, so callbacks
     * registered earlier stop receiving events.
     */
    public static int unInitPublish() {
        int ret = -1;
        if (bInit) {
            ret = uninit();
            bInit = false;
        }
        if (sessionList != null) {
            sessionList.clear();
            sessionList = null;
        }
        if (callBackList != null) {
            callBackList.clear();
            callBackList = null;
        }
        return ret;
    }

    /**
     * Linear search comparing decimal strings, so it only sees IDs recorded by createPublishSesion
     * in this process.
     */
    public static boolean isSessionCreate(int sessionID) {
        String str = null;
        String tmp = null;
        if (sessionList != null) {
            str = String.valueOf(sessionID);
            for (int i = 0; i < sessionList.size(); ++i) {
                tmp = sessionList.get(i);
                if (!TextUtils.isEmpty(tmp) && str.equals(tmp)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A returned -1 is stored in sessionID but not recorded, leaving the instance without a usable
     * session.
     */
    public int createPublishSesion(PublishSettings settings) {
        if (!bInit) {
            return -2;
        }
        sessionID = createNewSession(settings);
        if (sessionID != -1) {
            if (sessionList == null) {
                sessionList = new Vector<String>();
            }
            sessionList.add(String.valueOf(sessionID));
        }
        return sessionID;
    }

    public int prepare() {
        return prepare(sessionID);
    }

    public int connect() {
        return connect(sessionID);
    }

    public String getSN() {
        return getSn(sessionID);
    }

    /**
     * Table entries are removed only when the native free does not return -1; sessionID keeps its
     * old value either way.
     */
    public int freePublishSesion() {
        if (!bInit) {
            return -2;
        }
        int ret = freeSession(sessionID);
        if (ret != -1) {
            String id = String.valueOf(sessionID);
            if (sessionList != null) {
                sessionList.remove(id);
            }
            if (callBackList != null) {
                callBackList.remove(id);
            }
        }
        return ret;
    }

    public int encode(byte[] inData, int inLen, int type, long timestamp) {
        return encode(sessionID, inData, inLen, type, timestamp);
    }

    public int getMediaTransportInfo(MediaTransportInfo statsinfo) {
        return getMediaTransportInfo(sessionID, statsinfo);
    }

    public int getSessionID() {
        return sessionID;
    }

    /**
     * An ID set this way is not added to the session table, so isSessionCreate will not report it.
     */
    public void setSessionID(int sessionID) {
        this.sessionID = sessionID;
    }

    public static void turnARGB2I420(byte[] nv21, int[] argb, int width, int height) {
        argb2i420(nv21, argb, width, height);
    }

    public static void turnYV12ToARGB(byte[] yv12, int[] argb, int width, int height) {
        yv122argb(yv12, argb, width, height);
    }
}
