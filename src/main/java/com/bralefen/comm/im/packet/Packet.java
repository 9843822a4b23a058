package com.bralefen.comm.im.packet;

import java.io.Serializable;

/**
 * 长连接交给 BusinessReceiver 的数据包（放在 Intent 的 "key8" 中）。
 * action: 1 消息, 4 连接状态变化, 8 当前连接状态。
 */
public abstract class Packet implements Serializable {

    private static final long serialVersionUID = 1L;

    private int appid;

    protected Packet(int appid) {
        this.appid = appid;
    }

    public abstract int getAction();

    public int get_appid() {
        return appid;
    }
}
