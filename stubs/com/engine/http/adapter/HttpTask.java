// Stand-in for the engine library's HttpTask (not served by any reachable registry): only the members this project calls.
package com.engine.http.adapter;

import com.lidroid.xutils.http.HttpHandler;

/**
 * What Http returns for each request: lets the caller cancel it.
 */
public class HttpTask {

    private final HttpHandler mHandler;

    public HttpTask(HttpHandler handler) {
        mHandler = handler;
    }

    public void cancel() {
        mHandler.cancel();
    }
}
