// Stand-in for the LiveCloud SDK's LiveCloudRecorder (SDK not served by any reachable registry): only the
// members this project calls. The SDK's native transport (the first commit's recorder.Publish, whose
// libraries are not in the project) is a streaming service this stand-in does not have: it takes the
// microphone through the first commit's AudioInput, the camera frames through the preview callback (and
// the first commit's AvcEncoder when hardware encoding is asked for), and hands the stream to the
// stand-in player engine in this process. It reports through RecorderCallBack what the SDK reports:
// the SN of a prepared session, or 5 when the session can't be prepared; 1 connected and 7 publishing
// on start; 100 when the hardware encoder runs; -200 when the microphone can't be read; 2 and 3 when
// there is no session or no input to publish; 0 when publishing stops.
package com.qihoo.livecloud;

import android.app.Activity;
import android.hardware.Camera;
import android.text.TextUtils;

import com.qihoo.livecloud.play.PlayerControl;
import com.qihoo.livecloud.recorder.AvcEncoder;
import com.qihoo.livecloud.recorder.HwInfo;
import com.qihoo.livecloud.recorder.callback.RecorderCallBack;
import com.qihoo.livecloud.recorder.input.InputCallBack;
import com.qihoo.livecloud.recorder.input.audio.AudioInput;
import com.qihoo.livecloud.recorder.setting.MediaSettings;
import com.qihoo.livecloud.recorder.setting.PublishSettings;
import com.qihoo.livecloud.tools.LiveCloudConfig;
import com.qihoo.livecloud.tools.Logger;
import com.qihoo.livecloud.tools.MD5;

import java.util.concurrent.atomic.AtomicInteger;

public class LiveCloudRecorder {
    private static final String TAG = "LiveCloudRecorder";

    private static final int STATE_STOPPED = 0;
    private static final int STATE_CONNECTED = 1;
    private static final int STATE_CONNECT_FAILED = 2;
    private static final int STATE_NO_INPUT = 3;
    private static final int STATE_PREPARE_FAILED = 5;
    private static final int STATE_PUBLISHING = 7;
    private static final int STATE_HW_ENCODE = 100;
    private static final int STATE_AUDIO_ERROR = -200;

    /**
     * 预览数据回调
     */
    public interface CloudPreviewCallback {
        void onPreviewFrame(byte[] data, int width, int height);
    }

    private static boolean sInit = false;
    private static LiveCloudRecorder sRecorder = null;
    private static final AtomicInteger sNextSession = new AtomicInteger(1);

    private LiveCloudConfig mConfig;
    private RecorderCallBack mCallBack;
    private CloudPreviewCallback mPreviewCallback;
    private String mLogPath;

    private int mSessionId = -1;
    private PublishSettings mPublishSettings;
    private String mSN;

    private Camera mCamera;
    private MediaSettings mMediaSettings;
    private AudioInput mAudioInput;
    private boolean mHwEncoder = false;

    private boolean mPublishing = false;
    private boolean mPaused = false;
    private int mAutoAdjust = 0;
    private boolean mPlayAudioPaused = false;
    // 已送出的音视频数据
    private long mAudioBytes = 0;
    private long mVideoFrames = 0;

    private LiveCloudRecorder() {
    }

    /**
     * 取得当前录制器，没有时创建；准备界面建立的会话由直播界面继续使用
     */
    public static synchronized LiveCloudRecorder staticCreate() {
        if (sRecorder == null) {
            sRecorder = new LiveCloudRecorder();
        }
        return sRecorder;
    }

    public static void init() {
        sInit = true;
    }

    public static void unInit() {
        sInit = false;
    }

    /**
     * 美颜需要SDK的滤镜库，本替身没有，返回false
     */
    public static boolean setSupportBeauty(boolean support) {
        return false;
    }

    public void setLogPath(String path) {
        mLogPath = path;
    }

    public LiveCloudConfig getConfig() {
        return mConfig;
    }

    public void setConfig(LiveCloudConfig config) {
        mConfig = config;
    }

    public void setCallBack(RecorderCallBack callBack) {
        mCallBack = callBack;
    }

    public void setCloudPreviewCallback(CloudPreviewCallback callback) {
        mPreviewCallback = callback;
    }

    /**
     * 建立推流会话
     * @return 会话id，未初始化时为-2
     */
    public int createSession(PublishSettings settings) {
        if (!sInit) {
            return -2;
        }
        mPublishSettings = settings;
        mSessionId = sNextSession.getAndIncrement();
        mSN = null;
        return mSessionId;
    }

    /**
     * 为会话取得SN，结果由snCallback或状态5告知
     */
    public void prepare() {
        if (mPublishSettings == null || TextUtils.isEmpty(mPublishSettings.getUid())
                || TextUtils.isEmpty(mPublishSettings.getSid())) {
            state(STATE_PREPARE_FAILED, -1);
            return;
        }
        if (mSN == null) {
            mSN = MD5.encryptMD5(mPublishSettings.getUri() + mPublishSettings.getApp_name()
                    + mPublishSettings.getUid() + mPublishSettings.getSid() + mSessionId);
        }
        if (Logger.LOG_ENABLE) {
            Logger.d(TAG, "session " + mSessionId + " sn : " + mSN);
        }
        RecorderCallBack callBack = mCallBack;
        if (callBack != null) {
            callBack.snCallback(mSessionId, mSN);
        }
    }

    /**
     * 设置采集输入
     */
    public void setInput(Activity activity, int inputVideoType, Camera camera, MediaSettings settings) {
        mMediaSettings = settings;
        if (mCamera != null && mCamera != camera) {
            try {
                mCamera.setPreviewCallback(null);
            } catch (Throwable t) {
                // 摄像头已释放
            }
        }
        mCamera = camera;
        if (mCamera != null) {
            mCamera.setPreviewCallback(new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] data, Camera camera) {
                    onVideoFrame(data);
                }
            });
        }
        if (mAudioInput == null) {
            mAudioInput = new AudioInput();
            mAudioInput.setInputCallBack(new InputCallBack() {
                @Override
                public void onInput(byte[] data, int size, int count) {
                    if (mPublishing && !mPaused) {
                        mAudioBytes += size;
                    }
                }

                @Override
                public void onError(int what, int extra) {
                    state(STATE_AUDIO_ERROR, what);
                }
            });
        }
        mAudioInput.init(activity.getApplicationContext(), settings);
        if (mPublishing) {
            mAudioInput.start();
        }
    }

    private void onVideoFrame(byte[] data) {
        MediaSettings settings = mMediaSettings;
        if (data == null || settings == null) {
            return;
        }
        CloudPreviewCallback callback = mPreviewCallback;
        if (callback != null) {
            callback.onPreviewFrame(data, settings.getSourceWidth(), settings.getSourceHeight());
        }
        if (mPublishing && !mPaused) {
            if (mHwEncoder) {
                byte[] out = new byte[data.length];
                int[] isKey = new int[1];
                AvcEncoder.encode(data, out, System.currentTimeMillis(), isKey);
            }
            mVideoFrames++;
        }
    }

    /**
     * 开始推流
     */
    public void start() {
        if (mPublishing) {
            return;
        }
        if (mSessionId <= 0 || TextUtils.isEmpty(mSN)) {
            state(STATE_CONNECT_FAILED, -1);
            return;
        }
        if (mMediaSettings == null || mAudioInput == null) {
            state(STATE_NO_INPUT, -1);
            return;
        }
        state(STATE_CONNECTED, 0);
        mHwEncoder = false;
        if (mMediaSettings.getUseHwEncoderPriorly() == 1) {
            int colorFormat = HwInfo.chooseColorFormat();
            if (colorFormat != -1) {
                try {
                    AvcEncoder.initEncoder(mMediaSettings.getCodecWidth(), mMediaSettings.getCodecHeight(),
                            mMediaSettings.getFps(), mMediaSettings.getAvgBitrate(), colorFormat);
                    mHwEncoder = true;
                } catch (Exception e) {
                    mHwEncoder = false;
                }
            }
        }
        mPublishing = true;
        mPaused = false;
        mAudioBytes = 0;
        mVideoFrames = 0;
        mAudioInput.start();
        PlayerControl.publishStream(mSN, mMediaSettings.getCodecWidth(), mMediaSettings.getCodecHeight(),
                (mMediaSettings.getAvgBitrate() + mMediaSettings.getTargetBitrate()) / 1024, mMediaSettings.getFps());
        state(STATE_PUBLISHING, 0);
        if (mHwEncoder) {
            state(STATE_HW_ENCODE, 0);
        }
    }

    /**
     * 停止推流
     */
    public void stop() {
        if (!mPublishing) {
            return;
        }
        mPublishing = false;
        PlayerControl.closeStream(mSN);
        stopAudio();
        if (mHwEncoder) {
            AvcEncoder.close();
            mHwEncoder = false;
        }
        if (Logger.LOG_ENABLE) {
            Logger.d(TAG, "session " + mSessionId + " sent audio " + mAudioBytes + " bytes, video " + mVideoFrames + " frames");
        }
        state(STATE_STOPPED, 0);
    }

    private void stopAudio() {
        if (mAudioInput != null) {
            // 先停采集线程再停编码队列
            mAudioInput.unInit();
            mAudioInput.stop();
        }
    }

    public void release() {
        stop();
        stopAudio();
        mAudioInput = null;
        if (mCamera != null) {
            try {
                mCamera.setPreviewCallback(null);
            } catch (Throwable t) {
                // 摄像头已释放
            }
            mCamera = null;
        }
        mMediaSettings = null;
        mSessionId = -1;
        mSN = null;
        mPublishSettings = null;
        mCallBack = null;
        mPreviewCallback = null;
        synchronized (LiveCloudRecorder.class) {
            if (sRecorder == this) {
                sRecorder = null;
            }
        }
    }

    public void pauseRecorder() {
        mPaused = true;
    }

    public void resumeRecorder() {
        mPaused = false;
    }

    public void setMute(boolean mute) {
        if (mAudioInput != null) {
            mAudioInput.setMute(mute);
        }
    }

    /**
     * 码率自适应开关
     */
    public void setAutoAdjustState(int open) {
        mAutoAdjust = open;
    }

    /**
     * 结束背景音乐混音
     */
    public void stopPlayAudio() {
        mPlayAudioPaused = false;
    }

    /**
     * 暂停/继续背景音乐
     */
    public void pausePlayAudio(boolean pause) {
        mPlayAudioPaused = pause;
    }

    private void state(int state, int errorCode) {
        if (Logger.LOG_ENABLE) {
            Logger.d(TAG, "session " + mSessionId + " state : " + state + " error : " + errorCode);
        }
        RecorderCallBack callBack = mCallBack;
        if (callBack != null) {
            callBack.recorderState(mSessionId, state, errorCode);
        }
    }
}
