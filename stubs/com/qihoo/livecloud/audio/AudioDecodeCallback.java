// Stand-in for the LiveCloud SDK's AudioDecodeCallback (SDK not served by any reachable registry):
// only the members this project calls.
package com.qihoo.livecloud.audio;

public interface AudioDecodeCallback {
    void mixState(int id, int state);

    void progress(int id, int curr, int max);
}
