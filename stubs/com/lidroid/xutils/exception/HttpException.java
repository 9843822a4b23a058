// Stand-in for xUtils' HttpException (not served by any reachable registry): only the members this project calls.
package com.lidroid.xutils.exception;

/**
 * 请求在传输层失败：连不上、读写出错，或服务器回了非 2xx 的状态码。
 */
public class HttpException extends Exception {

    private static final long serialVersionUID = 1L;

    /** HTTP status code, or 0 when no answer arrived */
    private int exceptionCode;

    public HttpException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public HttpException(int exceptionCode, String detailMessage) {
        super(detailMessage);
        this.exceptionCode = exceptionCode;
    }

    public int getExceptionCode() {
        return exceptionCode;
    }
}
