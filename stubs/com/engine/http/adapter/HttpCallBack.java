// Stand-in for the engine library's HttpCallBack (not served by any reachable registry): only the members this project calls.
package com.engine.http.adapter;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

/**
 * Answer of one request.
 * <p>
 * Built with a class, the answer's JSON envelope is mapped onto that class
 * ({@link ResponseInfo#result}); built without one, only the raw body
 * ({@link ResponseInfo#data}) is handed over (or the saved File for a download).
 * On success {@link #asyncSuccess} runs on the worker thread first, then
 * {@link #onSuccess} on the main thread. A transport error or a non-zero errno
 * ends in {@link #onFailure} on the main thread.
 */
public abstract class HttpCallBack<T> {

    private Class<T> mResultClass;

    public HttpCallBack() {
    }

    public HttpCallBack(Class<T> resultClass) {
        mResultClass = resultClass;
    }

    /**
     * @return the class the answer is mapped onto, or null for a raw answer
     */
    public Class<T> getResultClass() {
        return mResultClass;
    }

    /**
     * Runs on the worker thread before {@link #onSuccess}; does nothing by default.
     */
    public void asyncSuccess(ResponseInfo<T> responseInfo) {
    }

    public abstract void onSuccess(ResponseInfo<T> responseInfo);

    /**
     * @param error the transport error, or null when the server answered with a non-zero errno
     * @param msg   the server's errmsg or the transport error's message
     * @param errno the server's errno, or -1 for a transport error
     */
    public abstract void onFailure(HttpException error, String msg, int errno);
}
