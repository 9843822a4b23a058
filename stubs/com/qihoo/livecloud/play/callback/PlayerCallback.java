// Stand-in for the LiveCloud SDK's PlayerCallback (SDK not served by any reachable registry):
// the messages the player engine (PlayerControl) sends to ALiveCloudPlayer.
package com.qihoo.livecloud.play.callback;

public interface PlayerCallback {
    void onPlayerMsg(int handle, int event, long id, long position, int user);

    void onUpdateStatus(int playerId, int videoCaptureBitRate, int audioCaptureBitRate,
                        int videoEncodeFrameRate, int audioEncodeFrameRate, int videoSendBitRate,
                        int audioSendBitRate, int videoSendFrameRate, int audioSendFrameRate, int user);
}
