/*
 * Packet reporting that the connection has moved to newState.
 */
package com.bralefen.comm.im.packet;

import com.bralefen.comm.im.ConnectionState;

/**
 * 长连接状态发生变化。
 */
public class StateChangedPacket extends Packet {

    private static final long serialVersionUID = 1L;

    private ConnectionState newState;

    public StateChangedPacket(int appid, ConnectionState newState) {
        super(appid);
        this.newState = newState;
    }

    @Override
    public int getAction() {
        // Action code 4 separates a state change from the current-state report, which uses 8.
        return 4;
    }

    public ConnectionState get_newState() {
        return newState;
    }
}
