// Stand-in for the LiveCloud SDK's PlayerControl (SDK not served by any reachable registry): the native
// player engine, a decoder and renderer, which this stand-in does not have. It opens what it is given and
// reports to ALiveCloudPlayer the messages the engine sends: an empty stream fails to connect; a live
// stream connects and shows its first frame, with the size and rates of the stream when it is published
// in this process by LiveCloudRecorder, and ends when that publisher stops; an HLS replay reads its
// playlist for the duration (and the resolution, if the playlist gives one) and its clock runs with
// pause and seek. Only the members this project calls, plus publishStream/closeStream through which the
// stand-in recorder hands its streams over.
package com.qihoo.livecloud.play;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.qihoo.livecloud.play.callback.PlayerCallback;
import com.qihoo.livecloud.tools.Logger;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class PlayerControl {
    private static final String TAG = "PlayerControl";

    // 引擎消息
    private static final int MSG_START_SUCCESS = 10;
    private static final int MSG_CONNECT_FAILED = -975;
    private static final int MSG_FIRST_FRAME = -999;
    private static final int MSG_CONNECT_COMPLETE = -974;
    private static final int MSG_START_BUFFERING = -950;
    private static final int MSG_STOP_BUFFERING = -949;
    private static final int MSG_VIDEO_SIZE_CHANGE = -995;
    private static final int MSG_SESSION_CONNECTED = -978;
    private static final int MSG_FORMAT_NOT_SUPPORT = -930;
    private static final int MSG_STATUS_UPDATE = -996;

    private static final AtomicInteger sNextHandle = new AtomicInteger(1);

    // 本进程中正在推的流：sn -> {宽, 高, 码率kbps, 帧率}
    private static final Map<String, int[]> sStreams = new HashMap<String, int[]>();
    private static final List<PlayerControl> sWatchers = new ArrayList<PlayerControl>();

    private PlayerCallback mCallback;
    private String mUri;
    private String mUid;
    private String mCid;
    private String mSN;
    private String mSid;
    private int mProtocol = 0;
    private int mHwDecoder = 0;
    private int mPlayerId = 0;

    private int mHandle = 0;
    private String mSource;
    private boolean mLive = true;
    private boolean mMute = false;
    private boolean mFirstFrame = false;
    private int mWidth = 0;
    private int mHeight = 0;

    // 点播时钟，毫秒
    private int mDuration = 0;
    private int mPosition = 0;
    private long mResumeAt = 0;
    private boolean mPaused = false;

    public PlayerControl() {
    }

    public void setCallback(PlayerCallback callback) {
        mCallback = callback;
    }

    public void setUri(String uri) {
        mUri = uri;
    }

    public void setUid(String uid) {
        mUid = uid;
    }

    public void setCid(String cid) {
        mCid = cid;
    }

    public void setSN(String sn) {
        mSN = sn;
    }

    public void setSid(String sid) {
        mSid = sid;
    }

    public void setProtocol(int protocol) {
        mProtocol = protocol;
    }

    public void setUseHwDecoderPriority(int priority, String packageName) {
        mHwDecoder = priority;
    }

    public void setLogPrint(int isLogPrint, int isFileLog, String logPath) {
        if (isLogPrint == 1) {
            Logger.enable();
        }
    }

    public void setPlayerId(int playerId) {
        mPlayerId = playerId;
    }

    public int getPlayerId() {
        return mPlayerId;
    }

    /**
     * 打开直播播放，流由setUri/setSN给出
     * @return 句柄
     */
    public int openLivePlayer(int a, int b) {
        mSource = TextUtils.isEmpty(mUri) ? mSN : mUri;
        mLive = true;
        mHandle = sNextHandle.getAndIncrement();
        return mHandle;
    }

    /**
     * 打开HLS
     * @return 句柄，0为失败
     */
    public int openHls(String url, int a, int seekMs, boolean b, int ibMode) {
        if (TextUtils.isEmpty(url)) {
            return 0;
        }
        mSource = url;
        mLive = false;
        mPosition = Math.max(seekMs, 0);
        mHandle = sNextHandle.getAndIncrement();
        return mHandle;
    }

    /**
     * 打开网络流
     * @return 句柄，0为失败
     */
    public int openVideoUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return 0;
        }
        mSource = url;
        mLive = true;
        mHandle = sNextHandle.getAndIncrement();
        return mHandle;
    }

    public void startLive() {
        if (mHandle == 0) {
            return;
        }
        // 引擎在自己的线程里连接、出画，消息从该线程上抛
        new Thread("PlayerControl-" + mHandle) {
            @Override
            public void run() {
                msg(MSG_START_SUCCESS, 0, 0, 0);
                if (TextUtils.isEmpty(mSource)) {
                    // 没有可调度的流
                    msg(MSG_CONNECT_FAILED, 0, 0, 0);
                    return;
                }
                if (mLive) {
                    startLiveStream();
                } else {
                    startHls();
                }
            }
        }.start();
    }

    private void startLiveStream() {
        msg(MSG_SESSION_CONNECTED, 0, 0, 0);
        msg(MSG_START_BUFFERING, 0, 0, 0);
        int[] stream;
        synchronized (sStreams) {
            stream = sStreams.get(mSource);
            sWatchers.add(this);
        }
        if (stream != null) {
            onSize(stream[0], stream[1]);
        }
        msg(MSG_STOP_BUFFERING, 0, 0, 0);
        mFirstFrame = true;
        msg(MSG_FIRST_FRAME, 0, 0, 0);
        if (stream != null) {
            onStatus(stream[2], stream[3]);
        }
    }

    private void startHls() {
        List<String> lines = readLines(mSource);
        if (lines == null) {
            msg(MSG_CONNECT_FAILED, 1, 0, 0);
            return;
        }
        if (lines.isEmpty() || !lines.get(0).trim().startsWith("#EXTM3U")) {
            msg(MSG_FORMAT_NOT_SUPPORT, 0, 0, 0);
            return;
        }
        msg(MSG_SESSION_CONNECTED, 0, 0, 0);
        // 主列表：取第一路的分辨率和子列表
        String variant = null;
        for (int i = 0; i < lines.size(); i++) {
            String line = lines.get(i).trim();
            if (line.startsWith("#EXT-X-STREAM-INF")) {
                int r = line.indexOf("RESOLUTION=");
                if (r >= 0) {
                    String[] wh = line.substring(r + 11).split("[,\\s]")[0].split("x");
                    try {
                        mWidth = Integer.parseInt(wh[0]);
                        mHeight = Integer.parseInt(wh[1]);
                    } catch (Exception e) {
                        mWidth = 0;
                        mHeight = 0;
                    }
                }
                for (int j = i + 1; j < lines.size(); j++) {
                    if (lines.get(j).trim().length() > 0 && !lines.get(j).startsWith("#")) {
                        variant = lines.get(j).trim();
                        break;
                    }
                }
                break;
            }
        }
        if (variant != null) {
            try {
                lines = readLines(new URL(new URL(mSource), variant).toString());
            } catch (Exception e) {
                lines = null;
            }
            if (lines == null) {
                msg(MSG_CONNECT_FAILED, 1, 0, 0);
                return;
            }
        }
        double seconds = 0;
        int segments = 0;
        for (String line : lines) {
            line = line.trim();
            if (line.startsWith("#EXTINF:")) {
                String d = line.substring(8);
                int comma = d.indexOf(',');
                if (comma >= 0) {
                    d = d.substring(0, comma);
                }
                try {
                    seconds += Double.parseDouble(d.trim());
                    segments++;
                } catch (NumberFormatException e) {
                    // 跳过无效的分片时长
                }
            }
        }
        if (segments == 0) {
            msg(MSG_FORMAT_NOT_SUPPORT, 0, 0, 0);
            return;
        }
        mDuration = (int) Math.round(seconds * 1000);
        if (mPosition > mDuration) {
            mPosition = mDuration;
        }
        msg(MSG_STATUS_UPDATE, 0, segments, 1);
        if (mWidth > 0 && mHeight > 0) {
            msg(MSG_VIDEO_SIZE_CHANGE, mWidth, mHeight, 0);
        }
        msg(MSG_STATUS_UPDATE, segments, segments, 0);
        mResumeAt = System.currentTimeMillis();
        mPaused = false;
        mFirstFrame = true;
        msg(MSG_FIRST_FRAME, 0, 0, 0);
    }

    private static List<String> readLines(String url) {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(new URL(url).openStream(), "UTF-8"));
            List<String> lines = new ArrayList<String>();
            String line;
            while ((line = reader.readLine()) != null) {
                lines.add(line);
            }
            reader.close();
            return lines;
        } catch (Exception e) {
            if (Logger.LOG_ENABLE) {
                Logger.e(TAG, "open " + url + " : " + e);
            }
            return null;
        }
    }

    /**
     * -1 暂停，0 继续
     */
    public void pause(int pause) {
        if (mLive) {
            return;
        }
        if (pause == -1 && !mPaused) {
            mPosition = currentPosition();
            mPaused = true;
        } else if (pause == 0 && mPaused) {
            mResumeAt = System.currentTimeMillis();
            mPaused = false;
        }
    }

    public void seekTo(int seekto) {
        if (mLive || mDuration == 0) {
            return;
        }
        mPosition = Math.max(0, Math.min(seekto, mDuration));
        mResumeAt = System.currentTimeMillis();
        msg(MSG_STATUS_UPDATE, 0, 1, 1);
        msg(MSG_STATUS_UPDATE, 1, 1, 0);
    }

    private int currentPosition() {
        if (mPaused) {
            return mPosition;
        }
        long pos = mPosition + (System.currentTimeMillis() - mResumeAt);
        return (int) Math.min(pos, mDuration);
    }

    /**
     * 高32位为当前位置，低32位为时长，单位毫秒
     */
    public long getPosition() {
        if (mLive || mDuration == 0) {
            return 0;
        }
        return ((long) currentPosition() << 32) | (mDuration & 0xffffffffL);
    }

    public void setMute(boolean mute) {
        mMute = mute;
    }

    /**
     * 截取当前画面；本替身不解码，画面为黑色，大小为视频大小
     */
    public boolean snapshot(String path) {
        if (!mFirstFrame || mWidth <= 0 || mHeight <= 0 || TextUtils.isEmpty(path)) {
            return false;
        }
        Bitmap bitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
        try {
            FileOutputStream out = new FileOutputStream(path);
            boolean ret = bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            return ret;
        } catch (Exception e) {
            return false;
        } finally {
            bitmap.recycle();
        }
    }

    public void close() {
        synchronized (sStreams) {
            sWatchers.remove(this);
        }
        mHandle = 0;
        mFirstFrame = false;
        mCallback = null;
    }

    private void onSize(int width, int height) {
        mWidth = width;
        mHeight = height;
        msg(MSG_VIDEO_SIZE_CHANGE, width, height, 0);
    }

    private void onStatus(int kbps, int fps) {
        PlayerCallback callback = mCallback;
        if (callback != null) {
            callback.onUpdateStatus(mPlayerId, kbps * 1024, 0, fps, 0, 0, 0, 0, 0, 0);
        }
    }

    private void msg(int event, long id, long position, int user) {
        PlayerCallback callback = mCallback;
        if (callback != null) {
            callback.onPlayerMsg(mHandle, event, id, position, user);
        }
    }

    /**
     * 推流端开始推流（替身录制器调用）
     */
    public static void publishStream(String sn, int width, int height, int kbps, int fps) {
        List<PlayerControl> watchers = new ArrayList<PlayerControl>();
        synchronized (sStreams) {
            sStreams.put(sn, new int[]{width, height, kbps, fps});
            for (PlayerControl pc : sWatchers) {
                if (sn.equals(pc.mSource)) {
                    watchers.add(pc);
                }
            }
        }
        for (PlayerControl pc : watchers) {
            pc.onSize(width, height);
            pc.onStatus(kbps, fps);
        }
    }

    /**
     * 推流端停止推流（替身录制器调用）
     */
    public static void closeStream(String sn) {
        List<PlayerControl> watchers = new ArrayList<PlayerControl>();
        synchronized (sStreams) {
            sStreams.remove(sn);
            for (PlayerControl pc : sWatchers) {
                if (sn.equals(pc.mSource)) {
                    watchers.add(pc);
                }
            }
            sWatchers.removeAll(watchers);
        }
        for (PlayerControl pc : watchers) {
            pc.msg(MSG_CONNECT_COMPLETE, 0, 0, 0);
        }
    }
}
