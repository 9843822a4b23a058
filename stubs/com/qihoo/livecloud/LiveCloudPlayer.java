// Stand-in for the LiveCloud SDK's LiveCloudPlayer (SDK not served by any reachable registry): the SDK's
// public name for the player; all of its work is the first commit's ALiveCloudPlayer.
package com.qihoo.livecloud;

import android.content.Context;

public class LiveCloudPlayer extends ALiveCloudPlayer {

    public LiveCloudPlayer(Context context) {
        super(context);
    }
}
