/*
 * Receives the connectivity-change, screen-on and screen-off broadcasts that ConnectivityMonitor
 * registers for. It logs each one and hands its action to ConnectivityMonitor.dispatchAction.
 */
package com.qihoo.sdk.report.internal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

final class ScreenStateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        CommonUtils.logDebug("BM", action);
        // Each of the three actions is forwarded unchanged; dispatchAction repeats the same match
        // to choose which listener method to call. Any other action is only logged.
        if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            CommonUtils.logDebug("BM", "网络状态已经改变");
            ConnectivityMonitor.dispatchAction(context, action);
        } else if (action.equals(Intent.ACTION_SCREEN_ON)) {
            CommonUtils.logDebug("BM", "屏幕已解锁");
            ConnectivityMonitor.dispatchAction(context, action);
        } else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
            CommonUtils.logDebug("BM", "已锁屏");
            ConnectivityMonitor.dispatchAction(context, action);
        }
    }

}
