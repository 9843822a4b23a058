/*
 * Packet reporting the connection state current at the moment it was built.
 */
package com.bralefen.comm.im.packet;

import com.bralefen.comm.im.ConnectionState;

/**
 * 长连接当前的状态（登录的结果）。
 */
public class CurrentStatePacket extends Packet {

    private static final long serialVersionUID = 1L;

    private ConnectionState current_state;

    public CurrentStatePacket(int appid, ConnectionState current_state) {
        super(appid);
        this.current_state = current_state;
    }

    @Override
    public int getAction() {
        // Action code 8 tells receivers to treat this as the current-state packet.
        return 8;
    }

    public ConnectionState get_current_state() {
        return current_state;
    }
}
