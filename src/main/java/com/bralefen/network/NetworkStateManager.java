/*
 * Keeps at most one connectivity BroadcastReceiver per Context, each posting a NetWorkBean with
 * the new state on the event bus when the connection changes. registerNetReceiver also subscribes
 * the Context to the bus and unRegisterNetReceiver undoes both, so each register needs a matching
 * unregister with the same Context.
 */
package com.bralefen.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.bralefen.manager.EventBusManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 监听网络变化：registerNetReceiver 把页面注册到 EventBus，并在网络变化时发出 {@link NetWorkBean}。
 */
public class NetworkStateManager {

    private static NetworkStateManager sInstance;

    /**
     * Strong references: a Context stays reachable from the singleton until it is unregistered.
     */
    private final Map<Context, BroadcastReceiver> mReceivers = new HashMap<Context, BroadcastReceiver>();

    private NetworkStateManager() {
    }

    public static synchronized NetworkStateManager getInstance() {
        if (sInstance == null) {
            sInstance = new NetworkStateManager();
        }
        return sInstance;
    }

    public void registerNetReceiver(Context context) {
        if (context == null) {
            return;
        }
        EventBusManager.register(context);
        synchronized (mReceivers) {
            if (mReceivers.containsKey(context)) {
                return;
            }
            BroadcastReceiver receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context c, Intent intent) {
                    // Skips the sticky broadcast delivered as soon as the receiver is registered,
                    // so events are posted only for later changes.
                    if (isInitialStickyBroadcast()) {
                        return;
                    }
                    EventBusManager.post(new NetWorkBean(getState(c)));
                }
            };
            mReceivers.put(context, receiver);
            context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    public void unRegisterNetReceiver(Context context) {
        if (context == null) {
            return;
        }
        EventBusManager.unregister(context);
        BroadcastReceiver receiver;
        synchronized (mReceivers) {
            // Removed under the lock and unregistered outside it; a Context that was never
            // registered only leaves the bus.
            receiver = mReceivers.remove(context);
        }
        if (receiver != null) {
            context.unregisterReceiver(receiver);
        }
    }

    /**
     * Example: NETWORK_WIFI 1 becomes STATE_WIFI 4 and NETWORK_UNKNOWN 5 becomes STATE_UNKNOWN -1.
     */
    private static int getState(Context context) {
        switch (HttpUtils.getNetWorkType(context)) {
            case HttpUtils.NETWORK_NONE:
                return NetWorkBean.STATE_NONE;
            case HttpUtils.NETWORK_WIFI:
                return NetWorkBean.STATE_WIFI;
            case HttpUtils.NETWORK_2G:
                return NetWorkBean.STATE_2G;
            case HttpUtils.NETWORK_3G:
                return NetWorkBean.STATE_3G;
            case HttpUtils.NETWORK_4G:
                return NetWorkBean.STATE_4G;
            default:
                return NetWorkBean.STATE_UNKNOWN;
        }
    }
}
