// Stand-in for xUtils' WhereBuilder (not served by any reachable registry): only the members this project calls.
package com.lidroid.xutils.db.sqlite;

import java.util.Date;

/**
 * 拼接 SQL 的 WHERE 条件，值直接写成 SQL 字面量
 */
public class WhereBuilder {
    private final StringBuilder where = new StringBuilder();

    private WhereBuilder() {
    }

    /**
     * @param columnName 列名（即 bean 的字段名）
     * @param op         运算符，如 "=", "!=", "<", ">", "like"
     * @param value      值，null 配合 "=" / "!=" 生成 IS NULL / IS NOT NULL
     */
    public static WhereBuilder b(String columnName, String op, Object value) {
        WhereBuilder builder = new WhereBuilder();
        builder.append(null, columnName, op, value);
        return builder;
    }

    public WhereBuilder and(String columnName, String op, Object value) {
        append(where.length() == 0 ? null : "AND", columnName, op, value);
        return this;
    }

    public WhereBuilder or(String columnName, String op, Object value) {
        append(where.length() == 0 ? null : "OR", columnName, op, value);
        return this;
    }

    private void append(String conj, String columnName, String op, Object value) {
        if (conj != null) {
            where.append(' ').append(conj).append(' ');
        }
        where.append(columnName).append(' ');
        if (value == null) {
            if ("=".equals(op)) {
                where.append("IS NULL");
            } else if ("!=".equals(op) || "<>".equals(op)) {
                where.append("IS NOT NULL");
            } else {
                where.append(op).append(" NULL");
            }
        } else {
            where.append(op).append(' ').append(toLiteral(value));
        }
    }

    private static String toLiteral(Object value) {
        if (value instanceof Boolean) {
            return ((Boolean) value) ? "1" : "0";
        }
        if (value instanceof Number) {
            return value.toString();
        }
        if (value instanceof Date) {
            return String.valueOf(((Date) value).getTime());
        }
        return "'" + value.toString().replace("'", "''") + "'";
    }

    /** 不含 "WHERE" 关键字的条件串，没有条件时为空串 */
    @Override
    public String toString() {
        return where.toString();
    }
}
