// Stand-in for the LiveCloud SDK's ILiveCloudPlayer (SDK not served by any reachable registry):
// the methods the first commit's ALiveCloudPlayer implements.
package com.qihoo.livecloud;

import com.qihoo.livecloud.tools.LiveCloudConfig;
import com.qihoo.livecloud.view.LiveCloudPlayView;

public interface ILiveCloudPlayer {
    void setDataSource(String url, int type);

    void setConfig(LiveCloudConfig config);

    void prepareAsync();

    void prepare();

    void start(int seekto);

    void pause();

    void stop();

    void reset();

    void release();

    void setDisplay(LiveCloudPlayView videoView);

    void setScreenOnWhilePlaying(boolean screenOn);

    void setMute(boolean mute);

    boolean isMute();

    void setOnLiveCloudCallback(OnLiveCloudCallback callback);

    OnLiveCloudCallback getOnLiveCloudCallback();

    int getVideoWidth();

    int getVideoHeight();

    boolean isPlaying();

    boolean snapshot(String strImgPath);

    void seekTo(int seekto);

    int getDuration();

    int getCurrentPosition();

    void setLogPrint(int isLogPrint, int isFileLog, String logPath);

    // 10为软解，11为硬解
    void setDecoderMode(int mode);

    boolean isInitialized();

    void setPlayDelayTime(int second);
}
