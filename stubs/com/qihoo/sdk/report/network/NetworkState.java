// Stand-in for the Qihoo statistics SDK's NetworkState (not served by any reachable registry): only the
// members this project calls.
package com.qihoo.sdk.report.network;

public class NetworkState {

    /**
     * SessionManager sets it when a new session has started
     */
    public static boolean sessionStarted = false;
}
