/*
 * Abstract description of something to play: each subclass reports one type code, where live kinds
 * use 0 to 2, replay kinds 16 to 18, and -1 means no dispatch.
 */
package com.qihoo.livecloud.play;

public abstract class PlayInfo {
    public abstract int getPlayType();

    public static final int PLAY_TYPE_NO_DISPATCH = -1;
    public static final int PLAY_TYPE_LIVE_UNKNOWN = 0;
    public static final int PLAY_TYPE_LIVE_RTMP = 1;
    public static final int PLAY_TYPE_LIVE_RELAY = 2;

    public static final int PLAY_TYPE_REPLAY_UNKNOWN = 16;
    public static final int PLAY_TYPE_REPLAY_M3U8 = 17;
    public static final int PLAY_TYPE_REPLAY_LOCAL = 18;
}
