// Stand-in for the LiveCloud SDK's OnLiveCloudCallback (SDK not served by any reachable registry):
// only the members this project calls.
package com.qihoo.livecloud;

public interface OnLiveCloudCallback {
    void onPrepared();

    void onBufferingUpdate(int percent, int extra);

    void onProgressChange(int duration, int position);

    void onSeekComplete();

    void onCompletion();

    void onSizeChanged(int width, int height);

    void onInfo(int what, long extra);

    void onError(int what, long extra);
}
