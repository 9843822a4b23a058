// Stand-in for xUtils' Selector (not served by any reachable registry): only the members this project calls.
package com.lidroid.xutils.db.sqlite;

import com.lidroid.xutils.DbUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 拼接 SELECT 语句：表名取自 bean 类，条件、排序、分页
 */
public class Selector {
    private final Class<?> entityType;
    private WhereBuilder whereBuilder;
    private final List<String> orderBys = new ArrayList<String>();
    private int limit = 0;
    private int offset = 0;

    private Selector(Class<?> entityType) {
        this.entityType = entityType;
    }

    public static Selector from(Class<?> entityType) {
        return new Selector(entityType);
    }

    public Selector where(WhereBuilder whereBuilder) {
        this.whereBuilder = whereBuilder;
        return this;
    }

    public Selector orderBy(String columnName) {
        orderBys.add(columnName);
        return this;
    }

    public Selector orderBy(String columnName, boolean desc) {
        orderBys.add(desc ? columnName + " DESC" : columnName);
        return this;
    }

    public Selector limit(int limit) {
        this.limit = limit;
        return this;
    }

    public Selector offset(int offset) {
        this.offset = offset;
        return this;
    }

    public Class<?> getEntityType() {
        return entityType;
    }

    /** " WHERE ..."，没有条件时为空串 */
    public String getWhereClause() {
        if (whereBuilder == null || whereBuilder.toString().length() == 0) {
            return "";
        }
        return " WHERE " + whereBuilder.toString();
    }

    @Override
    public String toString() {
        StringBuilder sql = new StringBuilder("SELECT * FROM ");
        sql.append('"').append(DbUtils.getTableName(entityType)).append('"');
        sql.append(getWhereClause());
        for (int i = 0; i < orderBys.size(); i++) {
            sql.append(i == 0 ? " ORDER BY " : ", ").append(orderBys.get(i));
        }
        // With only an offset set, this stub still skips rows via SQLite's LIMIT -1 (no limit);
        // xUtils writes LIMIT and OFFSET only for a limit above zero, so there that offset is
        // ignored.
        if (limit > 0) {
            sql.append(" LIMIT ").append(limit);
            if (offset > 0) {
                sql.append(" OFFSET ").append(offset);
            }
        } else if (offset > 0) {
            sql.append(" LIMIT -1 OFFSET ").append(offset);
        }
        return sql.toString();
    }
}
