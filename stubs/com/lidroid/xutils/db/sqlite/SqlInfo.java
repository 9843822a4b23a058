// Stand-in for xUtils' SqlInfo (not served by any reachable registry): only the members this project calls.
package com.lidroid.xutils.db.sqlite;

/**
 * 一条 SQL 语句及其 "?" 占位符对应的参数
 */
public class SqlInfo {
    private final String sql;
    private final Object[] bindArgs;

    public SqlInfo(String sql, Object... bindArgs) {
        this.sql = sql;
        this.bindArgs = bindArgs == null ? new Object[0] : bindArgs;
    }

    public String getSql() {
        return sql;
    }

    public Object[] getBindArgs() {
        return bindArgs;
    }
}
