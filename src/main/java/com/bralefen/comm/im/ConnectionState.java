package com.bralefen.comm.im;

/**
 * 长连接状态。BusinessReceiver 以 toString() 比较这些名字。
 */
public enum ConnectionState {
    Connecting,
    Connected,
    Disconnected,
    AuthFailed,
    LoggedInElsewhere
}
