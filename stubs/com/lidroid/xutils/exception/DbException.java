// Stand-in for xUtils' DbException (not served by any reachable registry): only the members this project calls.
package com.lidroid.xutils.exception;

/**
 * 数据库操作失败时抛出（受检异常，DbManager 的每个调用都捕获它）
 */
public class DbException extends Exception {

    public DbException(String detailMessage) {
        super(detailMessage);
    }

    public DbException(Throwable throwable) {
        super(throwable);
    }
}
