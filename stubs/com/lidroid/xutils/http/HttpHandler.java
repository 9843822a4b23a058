// Stand-in for xUtils' HttpHandler (not served by any reachable registry): only the members this project calls.
package com.lidroid.xutils.http;

import java.net.HttpURLConnection;

/**
 * Handle of one running request. {@link #cancel()} stops it: the open connection
 * is closed and no callback is delivered afterwards.
 */
public class HttpHandler {

    private volatile boolean mCancelled;
    private volatile HttpURLConnection mConnection;

    public void cancel() {
        mCancelled = true;
        HttpURLConnection connection = mConnection;
        if (connection != null) {
            connection.disconnect();
        }
    }

    public boolean isCancelled() {
        return mCancelled;
    }

    /**
     * The worker attaches the connection it opened (null once it is done), so that cancel can close it.
     */
    public void setConnection(HttpURLConnection connection) {
        mConnection = connection;
        if (connection != null && mCancelled) {
            connection.disconnect();
        }
    }
}
