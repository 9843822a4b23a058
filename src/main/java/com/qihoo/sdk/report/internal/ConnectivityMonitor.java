/*
 * Keeps one shared, static set of listeners and a single broadcast receiver for connectivity
 * changes, screen on and screen off. addListener creates the set on first use, adds the listener
 * and registers the receiver on the application context the first time. The receiver then calls
 * dispatchAction for each broadcast, and dispatchAction fans the event out to every listener.
 */
package com.qihoo.sdk.report.internal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import java.util.Collection;
import java.util.EventListener;
import java.util.HashSet;
import java.util.Iterator;

public class ConnectivityMonitor {

    private static boolean registered = false;
    private static BroadcastReceiver receiver = new ScreenStateReceiver();

    /**
     * Reads the network type and availability once per broadcast and passes the same two values to
     * every listener. An action other than the three registered ones reaches no listener method.
     * Any exception, including one thrown by a listener, is logged and skips the listeners not yet
     * reached.
     */
    static void dispatchAction(Context context, String action) {
        try {
            int networkType = CommonUtils.getNetworkType(context);
            boolean active = CommonUtils.isNetworkAvailable(context);
            Iterator iter = listeners.iterator();
            while (iter.hasNext()) {
                ConnectivityMonitor.ConnectivityListener listener = (ConnectivityMonitor.ConnectivityListener) iter.next();
                if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                    listener.onConnectivityChanged(active, networkType);
                } else if (action.equals(Intent.ACTION_SCREEN_ON)) {
                    listener.onScreenOn(active, networkType);
                } else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
                    listener.onScreenOff(active, networkType);
                }
            }
        } catch (Exception e) {
            CommonUtils.logError("BM", "", e);
        }
    }

    private static void registerReceiver2(Context context) {
        CommonUtils.logDebug("BM", "StartRegisterReceiver:" + registered + "," + "listeners.size:" + listeners.size());
        // The flag is only ever set to true, so the receiver is registered at most once and later
        // calls only grow the listener set.
        if (!registered) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            filter.addAction(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            // Registering on the application context rather than the caller's context keeps the
            // receiver tied to the application's lifetime.
            context.getApplicationContext().registerReceiver(receiver, filter);
            registered = true;
        }
        CommonUtils.logDebug("BM", "EndRegisterReceiver:" + registered + "," + "listeners.size:" + listeners.size());
    }

    public interface ConnectivityListener extends EventListener {

        public void onConnectivityChanged(boolean connected, int networkState);

        public void onScreenOn(boolean connected, int networkState);

        public void onScreenOff(boolean connected, int networkState);
    }

    /**
     * Stays null until the first addListener; being a HashSet, it keeps a listener added twice
     * only once.
     */
    private static Collection listeners = null;

    public static void addListener(Context context, ConnectivityListener listener) {
        if (listeners == null) {
            listeners = new HashSet();
        }
        listeners.add(listener);
        registerReceiver2(context);
    }
}
