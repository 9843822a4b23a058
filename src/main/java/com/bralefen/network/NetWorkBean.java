/*
 * Carries one network state code through the event bus, and getNetNameByState gives its display
 * name; the codes are not HttpUtils' codes, so convert them as NetworkStateManager does.
 */
package com.bralefen.network;

/**
 * 网络变化事件，由 {@link NetworkStateManager} 通过 EventBus 发出。
 * state: -1 未知, 0 无网络, 1 2G（网络差）, 2 3G, 3 4G, 4 WIFI。
 */
public class NetWorkBean {

    public static final int STATE_UNKNOWN = -1;
    public static final int STATE_NONE = 0;
    public static final int STATE_2G = 1;
    public static final int STATE_3G = 2;
    public static final int STATE_4G = 3;
    public static final int STATE_WIFI = 4;

    public int state;

    public NetWorkBean(int state) {
        this.state = state;
    }

    /**
     * Any code other than 0 to 4, STATE_UNKNOWN included, gives the default name.
     */
    public static String getNetNameByState(int state) {
        switch (state) {
            case STATE_NONE:
                return "无网络";
            case STATE_2G:
                return "2G";
            case STATE_3G:
                return "3G";
            case STATE_4G:
                return "4G";
            case STATE_WIFI:
                return "WIFI";
            default:
                return "未知";
        }
    }
}
