// Stand-in for the LiveCloud SDK's RecorderCallBack (SDK not served by any reachable registry):
// only the members this project calls.
package com.qihoo.livecloud.recorder.callback;

public interface RecorderCallBack {
    void snCallback(int sessionID, String sn);

    void recorderState(int sessionID, int state, int errorCode);
}
