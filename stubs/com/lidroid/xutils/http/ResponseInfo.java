// Stand-in for the ResponseInfo of this project's xUtils fork (not served by any reachable registry): only the members this project calls.
package com.lidroid.xutils.http;

/**
 * One answer: {@link #result} is the mapped bean (or the saved File of a download),
 * {@link #data} the raw body text as the server sent it (still encrypted for postEncrypt).
 */
public class ResponseInfo<T> {

    public T result;

    public String data;

    public ResponseInfo(T result, String data) {
        this.result = result;
        this.data = data;
    }
}
