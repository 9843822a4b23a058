/*
 * Wraps a PlayerControl behind the ILiveCloudPlayer interface and turns its numeric player events
 * into OnLiveCloudCallback calls. Callers call setConfig, then setDataSource, then prepare or
 * prepareAsync, then start. Prepare either asks a LiveCloudDispatch for the play URL (types 1000
 * and 2000) or uses the config's rid as the URL. start opens the stream with the open call that
 * matches mPlayType and registers this object as the control's callback, so onPlayerMsg and
 * onUpdateStatus then update mCurrentState, isPlaying and the buffering reports. For VOD types a
 * one-second Timer polls the packed position to report progress and completion; stop cancels the
 * timer, closes the control and releases any wake lock.
 */
package com.qihoo.livecloud;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.PowerManager;
import android.text.TextUtils;

import com.qihoo.livecloud.play.PlayerControl;
import com.qihoo.livecloud.play.callback.PlayerCallback;
import com.qihoo.livecloud.tools.LiveCloudConfig;
import com.qihoo.livecloud.tools.LiveCloudDispatch;
import com.qihoo.livecloud.tools.Logger;
import com.qihoo.livecloud.tools.Stats;
import com.qihoo.livecloud.view.LiveCloudPlayView;

import java.util.Timer;
import java.util.TimerTask;

/**
 * <p>直播云播放器</p>
 * <p>
 * 实现ILiveCloudPlayer接口,通过PlayerControl支持直播、回放及本地播放.
 */
public class ALiveCloudPlayer implements ILiveCloudPlayer, PlayerCallback {
    /**
     * The constant TAG.
     */
    public static final String TAG = "ALiveCloudPlayer";

    /**
     * start acts only when the state is at least STATE_IDLE, so UNINIT (-1), ERROR (-2) and INIT
     * (0) are refused while STOP (6) and COMPLETED (7) pass that check. isInitialized counts only
     * PREPARING and PLAYING.
     */
    public static final int STATE_UNINIT = -1;
    public static final int STATE_INIT = 0;
    public static final int STATE_IDLE = 1;
    public static final int STATE_PREPARING = 2;
    public static final int STATE_PREPARED = 3;
    public static final int STATE_PLAYING = 4;
    public static final int STATE_STOP = 6;
    public static final int STATE_COMPLETED = 7;
    public static final int STATE_ERROR = -2;

    // 当前播放器状态
    private int mCurrentState = STATE_UNINIT;

    /**
     * 相应的回调
     */
    private OnLiveCloudCallback mCallback;

    // 上下文
    private Context mContext;

    // 是否使用屏幕唤醒
    private boolean mScreenOnWhilePlaying = false;

    // 设置电源管理
    private PowerManager.WakeLock mWakeLock = null;

    // 设置分发服务
    private LiveCloudDispatch mCloudVideoDispatch = null;

    // 当前分发是否为同步请求
    private volatile boolean mDispatchSynchronize = false;

    // 播放类型
    private int mPlayType;

    // 缓冲百分比，避免重复上抛
    private int lastBuffering = 0;
    /**
     * Starts at -1 so that the first status update is reported even when its progress is 0.
     */
    private int lastLoadProgress = -1;
    // 播放配置类
    private LiveCloudConfig mLiveCloudConfig;

    // 播放器控制
    private PlayerControl mPlayerControl;

    // 是否静音
    private boolean mMute = false;

    // mute标识
    private boolean mUpdateMute = false;

    // 是否正在播放
    private boolean isPlaying = false;

    // 解码模式，10为软解，11为硬解
    private int mDecodeMode = 10;

    // 延时时间，单位秒
    private int mDelaySecond = 0;

    /**
     * Set by event -930 after that event has already raised onError. The next -1001 event then
     * clears the flag without reporting a second error.
     */
    private boolean mFormatNotSupport = false;

    // 播放url
    private String mPlayUrl;
    /**
     * Set by each start and cleared by the first -999 event that follows, so onInfo(104, 101L) is
     * reported once per start.
     */
    private boolean isNeedCallBackStart = false;

    /**
     * Receives each player handle through setPlayerId, next to the control.
     */
    private LiveCloudPlayView videoView;

    /**
     * Keeps the application context. It is used later for the package name lookup and for
     * PowerManager.
     */
    public ALiveCloudPlayer(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * Needs setConfig first; without a config it reports onError(201, 1001L) and leaves the state
     * unchanged. The url is stored as the config's rid and the type as a string. mPlayType selects
     * dispatch in prepare and the open path in start. IDLE is the lowest state that start accepts.
     */
    @Override
    public void setDataSource(String url, int type) {
        if(mLiveCloudConfig == null) {
            if(mCallback != null) {
                mCallback.onError(201, 1001L);
            }
        } else {
            mLiveCloudConfig.setRid(url);
            mLiveCloudConfig.setType(String.valueOf(type));
            mPlayType = type;
            mCurrentState = STATE_IDLE;
        }
    }

    @Override
    public void setConfig(LiveCloudConfig config) {
        // release sets this back to null, so setConfig must be called again before setDataSource
        // after a release.
        mLiveCloudConfig = config;
        if (Logger.LOG_ENABLE) {
            Logger.e(TAG, "" + mLiveCloudConfig);
        }
    }

    /**
     * Types 2000 and 1000 go through doPrepare(false), whose dispatch callback later reports
     * onPrepared or onError. Other types play the rid directly. The state moves to PREPARING only
     * when a callback is set. Because start opens a stream only in PREPARING, a callback must be
     * registered before preparing.
     */
    @Override
    public void prepareAsync() {
        if(isNeedDispatchOrNot()) {
            doPrepare(false);
        } else {
            if (mLiveCloudConfig != null) {
                mPlayUrl = mLiveCloudConfig.getRid();
                mLiveCloudConfig.setUrl(mPlayUrl);
            }
            if (mCallback != null) {
                mCurrentState = STATE_PREPARING;
                mCallback.onPrepared();
            }
        }
    }

    /**
     * Passes true to doPrepare. In that mode the dispatch callback updates the URL and the state
     * but reports neither onPrepared nor onError. The non-dispatch path behaves the same as
     * prepareAsync.
     */
    @Override
    public void prepare() {
        if(isNeedDispatchOrNot()) {
            doPrepare(true);
        } else {
            if (mLiveCloudConfig != null) {
                mPlayUrl = mLiveCloudConfig.getRid();
                mLiveCloudConfig.setUrl(mPlayUrl);
            }
            if (mCallback != null) {
                mCurrentState = STATE_PREPARING;
                mCallback.onPrepared();
            }
        }
    }

    /**
     * seekto is used only by the replay and local play paths, as the start offset.
     * initPlayerControl reuses an existing control. Locking on the control shares a monitor with
     * stop, so a close and an open on the same instance do not interleave.
     */
    @Override
    public void start(int seekto) {
        if(mCurrentState >= STATE_IDLE) {
            isNeedCallBackStart = true;
            initPlayerControl(mPlayType);
            if(mPlayerControl != null) {
                synchronized (mPlayerControl) {
                    if (Logger.LOG_ENABLE) {
                        Logger.d(TAG, "start = " + mPlayType + "==" + mCurrentState);
                    }
                    // The first start after prepare opens the stream. A later start on a paused
                    // VOD calls pause(0) instead and sets isPlaying. A type not listed in this
                    // chain opens nothing.
                    if(mCurrentState == STATE_PREPARING) {
                        if(isRelayLive()) {
                            setUseHw();
                            if(mPlayerControl != null) {
                                // A return of 0 from openLivePlayer is treated as failure: the
                                // state becomes ERROR and onError(203, 1012L) is reported. Unlike
                                // the other open paths, the handle is registered only on success.
                                int ret = mPlayerControl.openLivePlayer(0, 0);
                                if(ret != 0) {
                                    setPlayerId(ret);
                                    mPlayerControl.setCallback(this);
                                    mPlayerControl.startLive();
                                } else {
                                    mCurrentState = STATE_ERROR;
                                    if(mCallback != null) {
                                        mCallback.onError(203, 1012L);
                                    }
                                }
                            }
                        } else if(isReplay()) {
                            setUseHw();
                            replay(seekto);
                        } else if(isHlsVod()) {
                            replay(seekto);
                        } else if(isNetworkLive()) {
                            setUseHw();
                            networkLive();
                        } else if(isLocalPlay()) {
                            localPlay(seekto);
                        } else if(isRtmpLive()) {
                            rtmpLive();
                        } else if(isHlsLive()) {
                            hlsLive();
                        }
                    } else if(!isPlaying && isVod()) {
                        if(mPlayerControl != null) {
                            mPlayerControl.pause(0);
                            isPlaying = true;
                        }
                    }
                }
            }
        }
    }

    /**
     * Acts only when the decode mode is 11. It passes the app's own package name, or an empty
     * string if the lookup throws. start calls it before opening types 1001, 2000 and 1002 only.
     */
    private void setUseHw() {
        if (mDecodeMode == 11) {
            if (Logger.LOG_ENABLE) {
                Logger.d(TAG, "hardware decode");
            }
            String packageNames = "";
            try {
                PackageInfo info = mContext.getPackageManager()
                        .getPackageInfo(mContext.getPackageName(), 0);
                packageNames = info.packageName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            if (Logger.LOG_ENABLE) {
                Logger.d(TAG, "packageName : " + packageNames);
            }

            if (mPlayerControl != null) {
                mPlayerControl.setUseHwDecoderPriority(1, packageNames);
            }
        }
    }

    /**
     * Acts only on VOD types (2000, 2001, 4000); live types ignore it. pause(-1) is sent and
     * isPlaying is cleared, so a later start takes the resume branch.
     */
    @Override
    public void pause() {
        if (isVod()) {
            if(mPlayerControl != null) {
                mPlayerControl.pause(-1);
                isPlaying = false;
            }
        }
    }

    /**
     * The timer is cancelled first so the polling task no longer reads position from a control
     * that is being closed. Setting the control to null makes the next start build a fresh
     * PlayerControl. The wake lock is released only while the screen-on flag is set, and the flag
     * is then cleared.
     */
    @Override
    public void stop() {
        unInitTimer();
        mCurrentState = STATE_STOP;
        if(mPlayerControl != null) {
            synchronized (mPlayerControl) {
                // Checked again under the lock because another thread may have closed and cleared
                // the control after the outer check.
                if (mPlayerControl != null) {
                    mPlayerControl.close();
                    mPlayerControl = null;
                }
            }
        }
        if(mScreenOnWhilePlaying) {
            if (mWakeLock != null) {
                mWakeLock.release();
                mWakeLock = null;
            }
            mScreenOnWhilePlaying = false;
        }
    }

    /**
     * Does nothing; the state, the config and the control are left as they are.
     */
    @Override
    public void reset() {

    }

    /**
     * Resets the state to UNINIT and drops the config, so setDataSource will report an error until
     * setConfig is called again. Closing the control is left to stop.
     */
    @Override
    public void release() {
        mCurrentState = STATE_UNINIT;
        if(mLiveCloudConfig != null) {
            mLiveCloudConfig = null;
        }
    }

    @Override
    public void setDisplay(LiveCloudPlayView videoView) {
        this.videoView = videoView;
    }

    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
        if (Logger.LOG_ENABLE) {
            Logger.d(TAG, "ScreenOnWhilePlaying : " + screenOn);
        }
        this.mScreenOnWhilePlaying = screenOn;
    }

    /**
     * Only records the value. mUpdateMute marks that it must be pushed to the control on the next
     * -999 event. Setting the current value again is ignored.
     */
    @Override
    public void setMute(boolean mute) {
        if (mMute != mute) {
            if (Logger.LOG_ENABLE) {
                Logger.d(TAG, "setMute : " + mute + " oldmute : " + mMute);
            }
            mUpdateMute = true;
            mMute = mute;
        }
    }

    @Override
    public void setOnLiveCloudCallback(OnLiveCloudCallback callback) {
        this.mCallback = callback;
    }

    /**
     * Always 0; the real dimensions arrive through onSizeChanged.
     */
    @Override
    public int getVideoWidth() {
        return 0;
    }

    @Override
    public int getVideoHeight() {
        return 0;
    }

    /**
     * The flag is set when replay or local play opens, on the first -999 event and on resume, and
     * it is cleared by pause.
     */
    @Override
    public boolean isPlaying() {
        if(Logger.LOG_ENABLE) {
            Logger.d(TAG, "isPlaying() = " + isPlaying + " mCurrentState = " + mCurrentState);
        }
        return isPlaying;
    }

    /**
     * Returns false when no control exists, that is before start or after stop.
     */
    @Override
    public boolean snapshot(String strImgPath) {
        return mPlayerControl != null ? mPlayerControl.snapshot(strImgPath) : false;
    }

    @Override
    public void seekTo(int seekto) {
        if (isVod()) {
            if(mPlayerControl != null) {
                mPlayerControl.seekTo(seekto);
            }
        }
    }

    /**
     * getPosition packs two 32-bit values, and the duration is the low half. For example, tmp =
     * (5000L << 32) | 60000 gives 60000 here and 5000 from getCurrentPosition. Non-VOD types, a
     * missing control or a packed value of 0 return 0.
     */
    @Override
    public int getDuration() {
        if (isVod()) {
            if(mPlayerControl != null) {
                long tmp = mPlayerControl.getPosition();
                if (tmp != 0) {
                    return (int) tmp;
                }
            }
        }
        return 0;
    }

    /**
     * The current position is the high 32 bits of the packed value, taken with >> 32.
     */
    @Override
    public int getCurrentPosition() {
        if (isVod()) {
            if(mPlayerControl != null) {
                long tmp = mPlayerControl.getPosition();
                if (tmp != 0) {
                    return (int)(tmp >> 32);
                }
            }
        }
        return 0;
    }

    /**
     * Creates the control once and then copies uri, uid, cid, rid (as SN) and sid from the config
     * on every call. Type 1001 also sets protocol 1. A screen-bright wake lock is acquired only if
     * screen-on was requested and none is held. Exceptions are printed and swallowed, so start
     * goes on with whatever control exists.
     */
    @SuppressLint("Wakelock")
    private void initPlayerControl(int playType) {
        try {
            if(mPlayerControl == null) {
                mPlayerControl = new PlayerControl();
            }

            if(mPlayerControl != null && mLiveCloudConfig != null) {
                mPlayerControl.setUri(mLiveCloudConfig.getUri());
            }

            if(mPlayerControl != null && mLiveCloudConfig != null) {
                mPlayerControl.setUid(mLiveCloudConfig.getUid());
            }

            if(mPlayerControl != null && mLiveCloudConfig != null) {
                mPlayerControl.setCid(mLiveCloudConfig.getCid());
            }

            if(mPlayerControl != null && mLiveCloudConfig != null) {
                mPlayerControl.setSN(mLiveCloudConfig.getRid());
            }

            if(mPlayerControl != null && mLiveCloudConfig != null) {
                mPlayerControl.setSid(mLiveCloudConfig.getSid());
            }

            if (playType == 1001) {
                if(mPlayerControl != null) {
                    mPlayerControl.setProtocol(1);
                }
            }

            if (mScreenOnWhilePlaying && mWakeLock == null) {
                mWakeLock = ((PowerManager)mContext.getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "Play Lock");
                mWakeLock.acquire();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean isRelayLive() {
        return mPlayType == 1001;
    }

    private boolean isReplay() {
        return mPlayType == 2000;
    }

    private boolean isNetworkLive() {
        return mPlayType == 1002;
    }

    private boolean isLocalPlay() {
        return mPlayType == 4000;
    }

    private boolean isRtmpLive() {
        return mPlayType == 1000;
    }

    private boolean isHlsLive() {
        return mPlayType == 1003;
    }

    private boolean isHlsVod() {
        return mPlayType == 2001;
    }

    /**
     * The non-short-circuit | gives the same result as || here because the tests have no side
     * effects. VOD means types 2000, 2001 and 4000.
     */
    private boolean isVod() {
        return isReplay() | isHlsVod() | isLocalPlay();
    }

    /**
     * Only types 2000 and 1000 resolve their URL through the dispatch service.
     */
    private boolean isNeedDispatchOrNot() {
        return isReplay() | isRtmpLive();
    }

    /**
     * The progress timer starts before the open, and isPlaying is set before the result is known.
     * The handle is registered with the control and the view even when it is 0, but startLive runs
     * only for a nonzero handle. A null config throws inside the try and is only printed.
     */
    private void replay(int seekto) {
        if (Logger.LOG_ENABLE) {
            Logger.d(TAG, "replay : " + seekto);
        }
        initTimer();
        try {
            if(mPlayerControl != null) {
                isPlaying = true;
                int ret = mPlayerControl.openHls(mPlayUrl, 1, seekto, true, mLiveCloudConfig.getIbMode());
                setPlayerId(ret);
                mPlayerControl.setCallback(this);
                if(ret != 0) {
                    mPlayerControl.startLive();
                }
                if(Logger.LOG_ENABLE) {
                    Logger.d(TAG, "open hls handle : "+ret + " seekto : " + seekto);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same open as replay but with offset 0, without the progress timer and without touching
     * isPlaying.
     */
    private void hlsLive() {
        if(Logger.LOG_ENABLE) {
            Logger.d(TAG, "hlsLive");
        }
        try {
            if(mPlayerControl != null) {
                int ret = mPlayerControl.openHls(mPlayUrl, 1, 0, true, mLiveCloudConfig.getIbMode());
                setPlayerId(ret);
                mPlayerControl.setCallback(this);
                if(ret != 0) {
                    mPlayerControl.startLive();
                }
                if(Logger.LOG_ENABLE) {
                    Logger.d(TAG, "open hls handle : "+ret);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens through openVideoUrl. setPlayerId runs even for a 0 handle, while startLive runs only
     * for a nonzero one.
     */
    private void networkLive() {
        if (Logger.LOG_ENABLE) {
            Logger.d(TAG, "networkLive");
        }
        if (mPlayerControl != null) {
            int ret = mPlayerControl.openVideoUrl(mPlayUrl);
            if (Logger.LOG_ENABLE) {
                Logger.d(TAG, "open video url handle : " + ret);
            }
            setPlayerId(ret);
            mPlayerControl.setCallback(this);
            if (ret != 0) {
                mPlayerControl.startLive();
            }
        }
    }

    /**
     * Follows the replay path exactly: timer first, isPlaying set, openHls with the given offset.
     */
    private void localPlay(int seekto) {
        if (Logger.LOG_ENABLE) {
            Logger.d(TAG, "localPlay : " + seekto);
        }
        try {
            initTimer();
            if(mPlayerControl != null) {
                isPlaying = true;
                int ret = mPlayerControl.openHls(mPlayUrl, 1, seekto, true, mLiveCloudConfig.getIbMode());
                setPlayerId(ret);
                mPlayerControl.setCallback(this);
                if(ret != 0) {
                    mPlayerControl.startLive();
                }
                if(Logger.LOG_ENABLE) {
                    Logger.d(TAG, "open hls handle : "+ret + " seekto : " + seekto);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as networkLive, but start does not call setUseHw before it.
     */
    private void rtmpLive()
    {
        if(Logger.LOG_ENABLE) {
            Logger.d(TAG, "rtmpLive");
        }
        if(mPlayerControl != null) {
            int ret = mPlayerControl.openVideoUrl(mPlayUrl);
            setPlayerId(ret);
            mPlayerControl.setCallback(this);
            if(ret != 0) {
                mPlayerControl.startLive();
            }
            if(Logger.LOG_ENABLE) {
                Logger.d(TAG, "open video url handle : "+ret);
            }
        }
    }

    /**
     * A single dispatcher is created on first use with cid, token and mDelaySecond, so later
     * setPlayDelayTime calls do not reach it. On reuse, stopGet is called before the new request.
     * mDispatchSynchronize is volatile because the dispatch callback reads it.
     */
    private void doPrepare(final boolean isSynchronize) {
        if(Logger.LOG_ENABLE) {
            Logger.d(TAG, "doDispatch:" + isSynchronize);
        }
        mDispatchSynchronize = isSynchronize;
        if(mCloudVideoDispatch != null) {
            mCloudVideoDispatch.stopGet();
        } else {
            mCloudVideoDispatch = new LiveCloudDispatch(mLiveCloudConfig.getCid(), mLiveCloudConfig.getToken(), mDelaySecond);
            mCloudVideoDispatch.setOnDisPatchCallBack(new LiveCloudDispatch.OnDisPatchCallBack() {
                @Override
                public void onCallBack(String url, int returnCode, int times) {
                    if (Logger.LOG_ENABLE) {
                        Logger.d(TAG, "onCallBack url : " + url + " returnCode : " + returnCode + " times : " + times);
                    }
                    if(mLiveCloudConfig != null) {
                        Stats.scheduleResult(mLiveCloudConfig.getSid(), returnCode, 0, 0, "ip", 0, uri, mLiveCloudConfig.getRid());
                    }
                    if(TextUtils.isEmpty(url)) {
                        if(mLiveCloudConfig != null) {
                            mPlayUrl = mLiveCloudConfig.getRid();
                        }
                    } else {
                        mPlayUrl = url;
                    }
                    mCurrentState = STATE_PREPARING;

                    if(!mDispatchSynchronize) {
                        if(TextUtils.isEmpty(url)) {
                            if(mCallback != null) {
                                mCallback.onError(202, 1002L);
                            }
                        } else {
                            if(mLiveCloudConfig != null) {
                                mLiveCloudConfig.setUrl(mPlayUrl);
                            }
                            if (mCallback != null) {
                                mCallback.onPrepared();
                            }
                        }
                    }
                }

                @Override
                public void onRequest(String uri, int retryCount) {
                    if (Logger.LOG_ENABLE) {
                        Logger.d(TAG, "retryCount : " + retryCount);
                    }
                    ALiveCloudPlayer.this.uri = uri;
                    if(mLiveCloudConfig != null) {
                        Stats.scheduleStart(mLiveCloudConfig.getSid());
                    }
                }
            });
        }

        // Type 1000 requests with 1 and "rtmp", and type 2000 with 2 and "m3u8"; other types send
        // no request.
        switch (mPlayType) {
            case 1000:
                mCloudVideoDispatch.doDispatch(1, mLiveCloudConfig.getRid(), mLiveCloudConfig.getSid(), "rtmp", isSynchronize, mLiveCloudConfig.getTs());
                break;
            case 2000:
                mCloudVideoDispatch.doDispatch(2, mLiveCloudConfig.getRid(), mLiveCloudConfig.getSid(), "m3u8", isSynchronize, mLiveCloudConfig.getTs());
                break;
            default:
                break;
        }
    }

    /**
     * id, position and user carry values that depend on the event, such as the error variant, the
     * video size or the status counters.
     */
    @Override
    public void onPlayerMsg(int handle, int event, long id, long position, int user) {
        if(Logger.LOG_ENABLE) {
            Logger.d(TAG, "handle : " + handle + " command : " + event + " para1 : " + id + " para2 : " + position + " user : " + user);
        }
        switch (event) {
            case 10:
                if(Logger.LOG_ENABLE) {
                    Logger.d(TAG, "JPLAYER_MSG_START_SUCCESS");
                }
                break;
            // All variants report error 203. id 0 maps to 1013L, id 1 to 1030L, and any other id
            // to 1000L.
            case -975:
                mCurrentState = STATE_ERROR;
                if(Logger.LOG_ENABLE) {
                    Logger.e(TAG, "JPLAYER_MSG_CONNECT_FAILED");
                }
                if (id == 0) {
                    if(mCallback != null) {
                        mCallback.onError(203, 1013L);
                    }
                } else if (id == 1) {
                    if(mCallback != null) {
                        mCallback.onError(203, 1030L);
                    }
                } else {
                    if(mCallback != null) {
                        mCallback.onError(203, 1000L);
                    }
                }
                break;
            case -899:
                if(Logger.LOG_ENABLE) {
                    Logger.d(TAG, "JPLAYER_MSG_BUSY");
                }
                break;
            case -1001:
                if(Logger.LOG_ENABLE) {
                    Logger.e(TAG, "JPLAYER_MSG_NO_INIT_FAIL");
                }
                if(mFormatNotSupport) {
                    mFormatNotSupport = false;
                } else {
                    mCurrentState = STATE_ERROR;
                    if(mCallback != null) {
                        mCallback.onError(203, 1011L);
                    }
                }
                break;
            // Muting at first frame applies a setMute made before the control existed. mUpdateMute
            // carries later changes to the next -999 event, so both blocks may run on the same
            // event.
            case -999:
                // 首次出画时上抛开始播放，并同步静音状态
                if(mCurrentState != STATE_PLAYING && isNeedCallBackStart) {
                    mCurrentState = STATE_PLAYING;
                    isPlaying = true;
                    isNeedCallBackStart = false;
                    if(Logger.LOG_ENABLE) {
                        Logger.e(TAG, "isPlaying : " + isPlaying);
                    }
                    if(mPlayerControl != null) {
                        mPlayerControl.setMute(mMute);
                    }
                    if(mCallback != null) {
                        mCallback.onInfo(104, 101L);
                    }
                }
                if(mUpdateMute) {
                    if(Logger.LOG_ENABLE) {
                        Logger.d(TAG, "setMute : " + mMute);
                    }
                    if(mPlayerControl != null) {
                        mPlayerControl.setMute(mMute);
                    }
                    mUpdateMute = false;
                }
                break;
            // The STOP state set here also suppresses later start-of-buffering reports, which
            // check for STOP.
            case -974:
                mCurrentState = STATE_STOP;
                if(Logger.LOG_ENABLE) {
                    Logger.e(TAG, "JPLAYER_MSG_CONNECT_COMPLETE");
                }
                if(mCallback != null) {
                    mCallback.onCompletion();
                }
                break;
            case -950:
                if(Logger.LOG_ENABLE) {
                    Logger.d(TAG, "JPLAYER_MSG_STARTBUFFERING");
                }
                // No start-of-buffering report is sent after an error or a stop. The
                // stop-buffering report below has no such check.
                if(mCurrentState != STATE_ERROR && mCurrentState != STATE_STOP) {
                    if(mCallback != null) {
                        mCallback.onBufferingUpdate(0, 0);
                    }
                }
                break;
            case -949:
                if(Logger.LOG_ENABLE) {
                    Logger.d(TAG, "JPLAYER_MSG_STOPBUFFERING");
                }

                if(mCallback != null) {
                    mCallback.onBufferingUpdate(1, 100);
                }
                break;
            case -995:
                if(Logger.LOG_ENABLE) {
                    Logger.d(TAG, "JPLAYER_MSG_VIDEO_SIZE_CHANGE");
                }
                // The size comes in id and position and is truncated to int.
                int video_width = (int)id;
                int video_height = (int)position;

                if(mCallback != null) {
                    mCallback.onSizeChanged(video_width, video_height);
                }
                break;
            case -1000:
                if(Logger.LOG_ENABLE) {
                    Logger.e(TAG, "JPLAYER_MSG_SUBSCRIBE_FAILED");
                }
                mCurrentState = STATE_ERROR;
                if(mCallback != null) {
                    mCallback.onError(203, 1014L);
                }
                break;
            case -978:
                if(Logger.LOG_ENABLE) {
                    Logger.d(TAG, "JPLAYER_MSG_SESSION_CONNECTED");
                }
                break;
            case -998:
                if(Logger.LOG_ENABLE) {
                    Logger.d(TAG, "JPLAYER_MSG_VIDEO_RESOLUTION");
                }
                break;
            case -979:
                if(Logger.LOG_ENABLE) {
                    Logger.e(TAG, "JPLAYER_MSG_SESSION_CLOSED");
                }
                if(mCallback != null) {
                    mCallback.onInfo(107, -979L);
                }
                break;
            case -997:
                if(Logger.LOG_ENABLE) {
                    Logger.d(TAG, "JPLAYER_MSG_AUDIO_IS_SILENT");
                }
                break;
            case -977:
                if(Logger.LOG_ENABLE) {
                    Logger.d(TAG, "JPLAYER_MSG_RECORD_TIMER");
                }
                if(mCallback != null) {
                    mCallback.onInfo(102, id);
                }
                break;
            case -988:
                if(Logger.LOG_ENABLE) {
                    Logger.e(TAG, "JPLAYER_MSG_RECORD_ENDSTREAM");
                }
                if(mCallback != null) {
                    mCallback.onInfo(103, 101L);
                }
                break;
            case -930:
                mCurrentState = STATE_ERROR;
                if(Logger.LOG_ENABLE) {
                    Logger.e(TAG, "JPLAYER_MSG_ERROR_FORMATNOTSUPPORT");
                }
                mFormatNotSupport = true;
                if(mCallback != null) {
                    mCallback.onError(205, 1042L);
                }
                break;
            case -989:
                mCurrentState = STATE_ERROR;
                if(Logger.LOG_ENABLE) {
                    Logger.e(TAG, "JPLAYER_MSG_RECORD_ERROR");
                }
                if(mCallback != null) {
                    mCallback.onError(204, 1040L);
                }
                break;
            case -987:
                mCurrentState = STATE_ERROR;
                if(Logger.LOG_ENABLE) {
                    Logger.e(TAG, "JPLAYER_MSG_RECORD_INVALID_FILE");
                }
                if(mCallback != null) {
                    mCallback.onError(204, 1041L);
                }
                break;
            // The three values are passed on to replayStatusUpdate, which turns them into a
            // percentage.
            case -996:
                if(Logger.LOG_ENABLE) {
                    Logger.d(TAG, "JPLAYER_MSG_STATUS_UPDATE===" + id + "===" + position + "===" + user);
                }
                replayStatusUpdate(id, position, user);
                break;
            default:
                if(Logger.LOG_ENABLE) {
                    Logger.e(TAG, "JPLAYER_MSG_OTHER = "+event);
                }
                break;
        }
    }

    /**
     * The percentage is 100 * id / position in integer math. For example, id 30 and position 120
     * give 25, which is reported as onBufferingUpdate(user, 25). At 100 or more it reports 100 and
     * then onSeekComplete. A repeated (percentage, user) pair is not reported, and the last values
     * are stored even when no callback is set.
     */
    private void replayStatusUpdate(long id, long position, int user) {
        int capId = user;
        int pro = (int)(100 * id / position);
        if(pro != lastLoadProgress || capId != lastBuffering) {
            if(mCallback != null) {
                if(pro < 100) {
                    if(mCallback != null) {
                        mCallback.onBufferingUpdate(capId, pro);
                    }
                } else {
                    if(mCallback != null) {
                        mCallback.onBufferingUpdate(capId, 100);
                        mCallback.onSeekComplete();
                    }
                }
            }
            lastLoadProgress = pro;
            lastBuffering = capId;
        }
    }

    /**
     * Written by the dispatch onRequest and read by onCallBack for Stats.scheduleResult.
     */
    String uri = null;

    /**
     * Reported only while PLAYING. The rate is the sum of the video and audio capture bit rates
     * divided by 1024; for example 1536000 + 131072 = 1667072 gives onInfo(105, 1628). A
     * non-positive sum reports 0, and onInfo(106, ...) then carries video_encode_frame_rate.
     */
    @Override
    public void onUpdateStatus(int playerId, int video_capture_bit_rate, int audio_capture_bit_rate, int video_encode_frame_rate, int audio_encode_frame_rate, int video_send_bit_rate, int audio_send_bit_rate, int video_send_frame_rate, int AudioSendFrameRate, int user) {
        int videoKbps = (video_capture_bit_rate + audio_capture_bit_rate)/1024;
        if (mCurrentState == STATE_PLAYING && mCallback != null) {
            if (videoKbps > 0) {
                mCallback.onInfo(105, videoKbps <= 0 ? 0 : videoKbps);
            } else {
                mCallback.onInfo(105, 0);
            }
            mCallback.onInfo(106, video_encode_frame_rate);
        }
    }

    /**
     * Forwarded only while a control exists, which is between start and stop. A null path becomes
     * an empty string.
     */
    @Override
    public void setLogPrint(int isLogPrint, int isFileLog, String logPath) {
        if(mPlayerControl != null) {
            String lp = logPath == null ? "" : logPath;
            mPlayerControl.setLogPrint(isLogPrint, isFileLog, lp);
        }
    }

    private Timer mTimer = null;
    private TimerTask mTimerTask = null;

    /**
     * Creates the timer and the task at most once each, and the task runs immediately and then
     * every 1000 ms. On ERROR the task cancels the timer. For VOD in PLAYING it unpacks the
     * position as getDuration and getCurrentPosition do and reports onProgressChange(duration,
     * position).
     */
    private void initTimer() {
        if(mTimer == null) {
            mTimer = new Timer();
        }
        if(mTimerTask == null) {
            mTimerTask = new TimerTask() {
                @Override
                public void run() {
                    if(mCurrentState == STATE_ERROR) {
                        if(Logger.LOG_ENABLE) {
                            Logger.d(TAG, "drop run");
                        }
                        unInitTimer();
                    } else if(isVod()) {
                            if(mPlayerControl != null && mCurrentState == STATE_PLAYING) {
                                long tmp = mPlayerControl.getPosition();
                                if(tmp != 0) {
                                    int cp = (int)(tmp >> 32);
                                    int duration = (int)tmp;
                                    if(mCallback != null && duration != 0) {
                                        mCallback.onProgressChange(duration, cp);

                                        // Completion requires an exact match, for example a packed
                                        // position of 60000 and a duration of 60000. The timer is
                                        // then cancelled, so completion is reported once per
                                        // timer.
                                        if(duration == cp) {
                                            mCallback.onCompletion();
                                            unInitTimer();
                                        }
                                    }
                                }
                            }
                    }
                }
            };
            mTimer.scheduleAtFixedRate(mTimerTask, 0, 1000);
        }
    }

    /**
     * Both objects are set to null because a cancelled java.util.Timer cannot schedule again. This
     * lets the next initTimer build new ones.
     */
    private void unInitTimer() {
        if(mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        if(mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
    }

    /**
     * Read only by setUseHw during start. 11 requests hardware decoder priority; any other value
     * sends no decoder setting.
     */
    @Override
    public void setDecoderMode(int mode) {
        this.mDecodeMode = mode;
    }

    @Override
    public boolean isInitialized() {
        return mCurrentState == STATE_PREPARING || mCurrentState == STATE_PLAYING;
    }

    @Override
    public OnLiveCloudCallback getOnLiveCloudCallback() {
        return mCallback;
    }

    @Override
    public boolean isMute() {
        return mMute;
    }

    /**
     * Used only when doPrepare first creates the dispatcher, so it must be set before the first
     * prepare.
     */
    @Override
    public void setPlayDelayTime(int second) {
        if(Logger.LOG_ENABLE) {
            Logger.d(TAG, "setPlayDelayTime second : "+second);
        }
        this.mDelaySecond = second;
    }

    /**
     * Set player ID
     * @param playerId player handle
     */
    private void setPlayerId(int playerId){
        // Pushes the handle to both the control and the view. Most open paths call this even with
        // a 0 handle.
        if(mPlayerControl != null)
            mPlayerControl.setPlayerId(playerId);
        if(videoView != null)
            videoView.setHandle(playerId);
    }

    /**
     * Returns 0 when no control exists.
     */
    public int getPlayerId(){
        return mPlayerControl != null ? mPlayerControl.getPlayerId() : 0;
    }
}
