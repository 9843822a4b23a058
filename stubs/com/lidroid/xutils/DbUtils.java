// Stand-in for xUtils' DbUtils (not served by any reachable registry): only the members this project calls.
package com.lidroid.xutils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.SqlInfo;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 基于 Android SQLite 的简单 ORM：
 * 表名 = bean 类的全名（"." 换成 "_"），列 = bean 及其父类的非 static、非 transient 的简单类型字段；
 * 名为 "id" 或 "_id" 的字段是主键，int/long 类型时自增，保存后回写到 bean。
 */
public class DbUtils {
    private static final String TAG = "DbUtils";

    private final SQLiteDatabase database;
    private boolean debug = false;
    private boolean allowTransaction = false;

    private static final Map<Class<?>, Table> tables = new HashMap<Class<?>, Table>();
    private final Set<Class<?>> createdTables = Collections.synchronizedSet(new HashSet<Class<?>>());

    private DbUtils(DaoConfig config) {
        this.database = config.getContext().openOrCreateDatabase(config.getDbName(), Context.MODE_PRIVATE, null);
        int oldVersion = database.getVersion();
        int newVersion = config.getDbVersion();
        if (oldVersion != newVersion) {
            // When the stored version differs and no upgrade listener is set, this stub keeps
            // every existing table and only records the new version, unlike xUtils, which drops
            // all tables of the database in that case.
            if (oldVersion != 0 && config.getDbUpgradeListener() != null) {
                config.getDbUpgradeListener().onUpgrade(this, oldVersion, newVersion);
            }
            database.setVersion(newVersion);
        }
    }

    public static DbUtils create(DaoConfig daoConfig) {
        // Each call opens a new DbUtils, unlike xUtils, which keeps one instance per database name
        // and hands it back, with the new config, on later calls for the same name.
        return new DbUtils(daoConfig);
    }

    public DbUtils configDebug(boolean debug) {
        this.debug = debug;
        return this;
    }

    public DbUtils configAllowTransaction(boolean allowTransaction) {
        this.allowTransaction = allowTransaction;
        return this;
    }

    /** bean 类对应的表名 */
    public static String getTableName(Class<?> entityType) {
        return entityType.getName().replace('.', '_');
    }

    // ---------------------------------------------------------------- 表

    public void createTableIfNotExist(Class<?> entityType) throws DbException {
        Table table = getTable(entityType);
        if (createdTables.contains(entityType)) {
            return;
        }
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ");
        sql.append(quote(table.name)).append(" (");
        boolean first = true;
        if (table.id != null) {
            sql.append(quote(table.id.getName())).append(' ').append(columnType(table.id.getType()))
                    .append(table.autoId ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
            first = false;
        }
        for (Field field : table.columns) {
            if (!first) {
                sql.append(", ");
            }
            sql.append(quote(field.getName())).append(' ').append(columnType(field.getType()));
            first = false;
        }
        sql.append(')');
        execNonQuery(new SqlInfo(sql.toString()));
        createdTables.add(entityType);
    }

    public boolean tableIsExist(Class<?> entityType) throws DbException {
        if (createdTables.contains(entityType)) {
            return true;
        }
        Cursor cursor = execQuery(new SqlInfo("SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' AND name = ?",
                getTableName(entityType)));
        try {
            if (cursor.moveToFirst() && cursor.getInt(0) > 0) {
                createdTables.add(entityType);
                return true;
            }
            return false;
        } finally {
            cursor.close();
        }
    }

    public void dropTable(Class<?> entityType) throws DbException {
        execNonQuery(new SqlInfo("DROP TABLE IF EXISTS " + quote(getTableName(entityType))));
        createdTables.remove(entityType);
    }

    // ---------------------------------------------------------------- 增

    public void save(Object entity) throws DbException {
        try {
            beginTransaction();
            createTableIfNotExist(entity.getClass());
            // Through insert, save writes an auto-increment id back into the bean, unlike xUtils,
            // where save leaves the bean's id untouched and only saveBindingId binds it.
            insert(entity, false);
            setTransactionSuccessful();
        } finally {
            endTransaction();
        }
    }

    /** 保存并把自增 id 写回 bean，成功返回 true */
    public boolean saveBindingId(Object entity) throws DbException {
        try {
            beginTransaction();
            createTableIfNotExist(entity.getClass());
            boolean result = insert(entity, false) > 0;
            setTransactionSuccessful();
            return result;
        } finally {
            endTransaction();
        }
    }

    public void saveAll(List<?> entities) throws DbException {
        insertAll(entities, false);
    }

    /** id 未设置时插入，否则按 id 替换 */
    public void saveOrUpdate(Object entity) throws DbException {
        try {
            beginTransaction();
            createTableIfNotExist(entity.getClass());
            insert(entity, true);
            setTransactionSuccessful();
        } finally {
            endTransaction();
        }
    }

    public void saveOrUpdateAll(List<?> entities) throws DbException {
        insertAll(entities, true);
    }

    private void insertAll(List<?> entities, boolean replace) throws DbException {
        if (entities == null || entities.size() == 0) {
            return;
        }
        try {
            beginTransaction();
            createTableIfNotExist(entities.get(0).getClass());
            for (Object entity : entities) {
                insert(entity, replace);
            }
            setTransactionSuccessful();
        } finally {
            endTransaction();
        }
    }

    // ---------------------------------------------------------------- 改

    /**
     * 用 entity 的值更新满足条件的行（条件为 null 时更新全部行）
     *
     * @param propertyNames 要更新的列，不传时更新除 id 以外的全部列
     */
    public void update(Object entity, WhereBuilder whereBuilder, String... propertyNames) throws DbException {
        if (!tableIsExist(entity.getClass())) {
            return;
        }
        try {
            beginTransaction();
            execNonQuery(buildUpdate(entity, whereBuilder, propertyNames));
            setTransactionSuccessful();
        } finally {
            endTransaction();
        }
    }

    /** 按各自的 id 更新 */
    public void updateAll(List<?> entities, String... propertyNames) throws DbException {
        if (entities == null || entities.size() == 0 || !tableIsExist(entities.get(0).getClass())) {
            return;
        }
        try {
            beginTransaction();
            for (Object entity : entities) {
                execNonQuery(buildUpdate(entity, null, propertyNames));
            }
            setTransactionSuccessful();
        } finally {
            endTransaction();
        }
    }

    public void updateAll(List<?> entities, WhereBuilder whereBuilder, String... propertyNames) throws DbException {
        if (entities == null || entities.size() == 0 || !tableIsExist(entities.get(0).getClass())) {
            return;
        }
        try {
            beginTransaction();
            for (Object entity : entities) {
                execNonQuery(buildUpdate(entity, whereBuilder, propertyNames));
            }
            setTransactionSuccessful();
        } finally {
            endTransaction();
        }
    }

    // ---------------------------------------------------------------- 删

    public void delete(Class<?> entityType, WhereBuilder whereBuilder) throws DbException {
        if (!tableIsExist(entityType)) {
            return;
        }
        String where = whereBuilder == null || whereBuilder.toString().length() == 0 ? "" : " WHERE " + whereBuilder.toString();
        try {
            beginTransaction();
            execNonQuery(new SqlInfo("DELETE FROM " + quote(getTableName(entityType)) + where));
            setTransactionSuccessful();
        } finally {
            endTransaction();
        }
    }

    /** 按 id 删除 */
    public void delete(Object entity) throws DbException {
        if (!tableIsExist(entity.getClass())) {
            return;
        }
        try {
            beginTransaction();
            execNonQuery(buildDeleteById(entity));
            setTransactionSuccessful();
        } finally {
            endTransaction();
        }
    }

    public void deleteAll(List<?> entities) throws DbException {
        if (entities == null || entities.size() == 0 || !tableIsExist(entities.get(0).getClass())) {
            return;
        }
        try {
            beginTransaction();
            for (Object entity : entities) {
                execNonQuery(buildDeleteById(entity));
            }
            setTransactionSuccessful();
        } finally {
            endTransaction();
        }
    }

    // ---------------------------------------------------------------- 查

    /** 表不存在时返回 null */
    @SuppressWarnings("unchecked")
    public <T> List<T> findAll(Selector selector) throws DbException {
        Class<?> entityType = selector.getEntityType();
        if (!tableIsExist(entityType)) {
            return null;
        }
        Table table = getTable(entityType);
        List<T> result = new ArrayList<T>();
        Cursor cursor = execQuery(selector.toString());
        try {
            while (cursor.moveToNext()) {
                result.add((T) readEntity(table, cursor));
            }
        } finally {
            cursor.close();
        }
        return result;
    }

    public <T> List<T> findAll(Class<T> entityType) throws DbException {
        return findAll(Selector.from(entityType));
    }

    public long count(Selector selector) throws DbException {
        Class<?> entityType = selector.getEntityType();
        if (!tableIsExist(entityType)) {
            return 0;
        }
        Cursor cursor = execQuery("SELECT COUNT(*) FROM " + quote(getTableName(entityType)) + selector.getWhereClause());
        try {
            return cursor.moveToFirst() ? cursor.getLong(0) : 0;
        } finally {
            cursor.close();
        }
    }

    public Cursor execQuery(String sql) throws DbException {
        debugSql(sql);
        try {
            return database.rawQuery(sql, null);
        } catch (Throwable e) {
            throw new DbException(e);
        }
    }

    public Cursor execQuery(SqlInfo sqlInfo) throws DbException {
        debugSql(sqlInfo.getSql());
        Object[] args = sqlInfo.getBindArgs();
        String[] strArgs = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            Object value = toSqlValue(args[i]);
            strArgs[i] = value == null ? null : value.toString();
        }
        try {
            return database.rawQuery(sqlInfo.getSql(), strArgs);
        } catch (Throwable e) {
            throw new DbException(e);
        }
    }

    // ---------------------------------------------------------------- 内部实现

    private void execNonQuery(SqlInfo sqlInfo) throws DbException {
        debugSql(sqlInfo.getSql());
        SQLiteStatement statement = null;
        try {
            statement = compile(sqlInfo);
            statement.executeUpdateDelete();
        } catch (Throwable e) {
            throw new DbException(e);
        } finally {
            if (statement != null) {
                statement.close();
            }
        }
    }

    /**
     * 插入一行；replace 为 true 且 id 已设置时按 id 替换。自增 id 写回 bean。
     *
     * @return 新行的 rowid
     */
    private long insert(Object entity, boolean replace) throws DbException {
        Table table = getTable(entity.getClass());
        try {
            boolean withId = table.id != null
                    && (!table.autoId || (replace && !isIdUnset(table.id.get(entity))));
            List<String> names = new ArrayList<String>();
            List<Object> values = new ArrayList<Object>();
            if (withId) {
                names.add(quote(table.id.getName()));
                values.add(table.id.get(entity));
            }
            for (Field field : table.columns) {
                names.add(quote(field.getName()));
                values.add(field.get(entity));
            }
            StringBuilder sql = new StringBuilder(replace ? "INSERT OR REPLACE INTO " : "INSERT INTO ");
            sql.append(quote(table.name));
            if (names.size() == 0) {
                sql.append(" DEFAULT VALUES");
            } else {
                sql.append(" (").append(join(names)).append(") VALUES (");
                for (int i = 0; i < names.size(); i++) {
                    sql.append(i == 0 ? "?" : ", ?");
                }
                sql.append(')');
            }
            SqlInfo sqlInfo = new SqlInfo(sql.toString(), values.toArray());
            debugSql(sqlInfo.getSql());
            SQLiteStatement statement = compile(sqlInfo);
            long rowId;
            try {
                rowId = statement.executeInsert();
            } finally {
                statement.close();
            }
            if (table.autoId && !withId && rowId > 0) {
                setId(table.id, entity, rowId);
            }
            return rowId;
        } catch (Throwable e) {
            throw new DbException(e);
        }
    }

    private SqlInfo buildUpdate(Object entity, WhereBuilder whereBuilder, String... propertyNames) throws DbException {
        Table table = getTable(entity.getClass());
        Set<String> only = propertyNames == null || propertyNames.length == 0
                ? null : new HashSet<String>(Arrays.asList(propertyNames));
        try {
            StringBuilder sql = new StringBuilder("UPDATE ").append(quote(table.name)).append(" SET ");
            List<Object> values = new ArrayList<Object>();
            for (Field field : table.columns) {
                if (only != null && !only.contains(field.getName())) {
                    continue;
                }
                sql.append(values.isEmpty() ? "" : ", ").append(quote(field.getName())).append(" = ?");
                values.add(field.get(entity));
            }
            if (values.isEmpty()) {
                throw new DbException("no column to update in " + table.name);
            }
            if (whereBuilder != null) {
                if (whereBuilder.toString().length() > 0) {
                    sql.append(" WHERE ").append(whereBuilder.toString());
                }
            } else {
                if (table.id == null) {
                    throw new DbException("field 'id' not found in " + entity.getClass().getName());
                }
                sql.append(" WHERE ").append(quote(table.id.getName())).append(" = ?");
                values.add(table.id.get(entity));
            }
            return new SqlInfo(sql.toString(), values.toArray());
        } catch (IllegalAccessException e) {
            throw new DbException(e);
        }
    }

    private SqlInfo buildDeleteById(Object entity) throws DbException {
        Table table = getTable(entity.getClass());
        if (table.id == null) {
            throw new DbException("field 'id' not found in " + entity.getClass().getName());
        }
        try {
            return new SqlInfo("DELETE FROM " + quote(table.name) + " WHERE " + quote(table.id.getName()) + " = ?",
                    table.id.get(entity));
        } catch (IllegalAccessException e) {
            throw new DbException(e);
        }
    }

    private Object readEntity(Table table, Cursor cursor) throws DbException {
        try {
            Object entity = table.constructor.newInstance();
            if (table.id != null) {
                readField(table.id, entity, cursor);
            }
            for (Field field : table.columns) {
                readField(field, entity, cursor);
            }
            return entity;
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    private static void readField(Field field, Object entity, Cursor cursor) throws IllegalAccessException {
        int index = cursor.getColumnIndex(field.getName());
        if (index < 0) {
            return;
        }
        Class<?> type = field.getType();
        if (cursor.isNull(index)) {
            if (!type.isPrimitive()) {
                field.set(entity, null);
            }
            return;
        }
        if (type == int.class || type == Integer.class) {
            field.set(entity, cursor.getInt(index));
        } else if (type == long.class || type == Long.class) {
            field.set(entity, cursor.getLong(index));
        } else if (type == short.class || type == Short.class) {
            field.set(entity, cursor.getShort(index));
        } else if (type == byte.class || type == Byte.class) {
            field.set(entity, (byte) cursor.getInt(index));
        } else if (type == boolean.class || type == Boolean.class) {
            field.set(entity, cursor.getInt(index) != 0);
        } else if (type == float.class || type == Float.class) {
            field.set(entity, cursor.getFloat(index));
        } else if (type == double.class || type == Double.class) {
            field.set(entity, cursor.getDouble(index));
        } else if (type == char.class || type == Character.class) {
            String s = cursor.getString(index);
            field.set(entity, s.length() > 0 ? s.charAt(0) : '\0');
        } else if (type == String.class) {
            field.set(entity, cursor.getString(index));
        } else if (type == byte[].class) {
            field.set(entity, cursor.getBlob(index));
        } else if (type == java.sql.Date.class) {
            field.set(entity, new java.sql.Date(cursor.getLong(index)));
        } else if (type == Date.class) {
            field.set(entity, new Date(cursor.getLong(index)));
        }
    }

    private SQLiteStatement compile(SqlInfo sqlInfo) {
        SQLiteStatement statement = database.compileStatement(sqlInfo.getSql());
        Object[] args = sqlInfo.getBindArgs();
        for (int i = 0; i < args.length; i++) {
            Object value = toSqlValue(args[i]);
            int index = i + 1;
            if (value == null) {
                statement.bindNull(index);
            } else if (value instanceof byte[]) {
                statement.bindBlob(index, (byte[]) value);
            } else if (value instanceof Float || value instanceof Double) {
                statement.bindDouble(index, ((Number) value).doubleValue());
            } else if (value instanceof Number) {
                statement.bindLong(index, ((Number) value).longValue());
            } else {
                statement.bindString(index, value.toString());
            }
        }
        return statement;
    }

    private static Object toSqlValue(Object value) {
        if (value instanceof Boolean) {
            return ((Boolean) value) ? 1 : 0;
        }
        if (value instanceof Date) {
            return ((Date) value).getTime();
        }
        if (value instanceof Character) {
            return value.toString();
        }
        return value;
    }

    private static boolean isIdUnset(Object id) {
        return id == null || ((Number) id).longValue() == 0;
    }

    private static void setId(Field idField, Object entity, long id) throws IllegalAccessException {
        Class<?> type = idField.getType();
        if (type == int.class || type == Integer.class) {
            idField.set(entity, (int) id);
        } else {
            idField.set(entity, id);
        }
    }

    private static Table getTable(Class<?> entityType) throws DbException {
        synchronized (tables) {
            Table table = tables.get(entityType);
            if (table == null) {
                table = new Table(entityType);
                tables.put(entityType, table);
            }
            return table;
        }
    }

    /** SQLite 列类型，不支持的字段类型返回 null（该字段不入库） */
    private static String columnType(Class<?> type) {
        if (type == int.class || type == Integer.class || type == long.class || type == Long.class
                || type == short.class || type == Short.class || type == byte.class || type == Byte.class
                || type == boolean.class || type == Boolean.class || Date.class.isAssignableFrom(type)) {
            return "INTEGER";
        }
        if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
            return "REAL";
        }
        if (type == String.class || type == char.class || type == Character.class) {
            return "TEXT";
        }
        if (type == byte[].class) {
            return "BLOB";
        }
        return null;
    }

    private static String quote(String name) {
        return "\"" + name + "\"";
    }

    private static String join(List<String> items) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < items.size(); i++) {
            sb.append(i == 0 ? "" : ", ").append(items.get(i));
        }
        return sb.toString();
    }

    private void debugSql(String sql) {
        if (debug) {
            Log.d(TAG, sql);
        }
    }

    private void beginTransaction() {
        if (allowTransaction) {
            database.beginTransaction();
        }
    }

    private void setTransactionSuccessful() {
        if (allowTransaction) {
            database.setTransactionSuccessful();
        }
    }

    private void endTransaction() {
        if (allowTransaction) {
            database.endTransaction();
        }
    }

    /** bean 类到表结构的映射 */
    private static class Table {
        final String name;
        final Constructor<?> constructor;
        Field id;
        boolean autoId;
        final List<Field> columns = new ArrayList<Field>();

        Table(Class<?> entityType) throws DbException {
            // Table, column and id names come only from the class name and the field names here;
            // xUtils' @Table, @Column, @Id and @Transient annotations are not read, so a bean that
            // relies on them maps to other names or columns in this stub.
            name = getTableName(entityType);
            try {
                constructor = entityType.getDeclaredConstructor();
                constructor.setAccessible(true);
            } catch (NoSuchMethodException e) {
                throw new DbException(e);
            }
            // 父类字段在前
            List<Class<?>> hierarchy = new ArrayList<Class<?>>();
            for (Class<?> c = entityType; c != null && c != Object.class; c = c.getSuperclass()) {
                hierarchy.add(0, c);
            }
            Field idField = null;
            Field underscoreIdField = null;
            for (Class<?> c : hierarchy) {
                for (Field field : c.getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()
                            || columnType(field.getType()) == null) {
                        continue;
                    }
                    field.setAccessible(true);
                    if ("id".equals(field.getName())) {
                        idField = field;
                    } else if ("_id".equals(field.getName())) {
                        underscoreIdField = field;
                    }
                    columns.add(field);
                }
            }
            id = idField != null ? idField : underscoreIdField;
            if (id != null) {
                columns.remove(id);
                Class<?> type = id.getType();
                autoId = type == int.class || type == Integer.class || type == long.class || type == Long.class;
            }
        }
    }

    /** 数据库配置 */
    public static class DaoConfig {
        private final Context context;
        private String dbName = "xUtils.db";
        private int dbVersion = 1;
        private DbUpgradeListener dbUpgradeListener;

        public DaoConfig(Context context) {
            this.context = context;
        }

        public Context getContext() {
            return context;
        }

        public String getDbName() {
            return dbName;
        }

        public void setDbName(String dbName) {
            this.dbName = dbName;
        }

        public int getDbVersion() {
            return dbVersion;
        }

        public void setDbVersion(int dbVersion) {
            this.dbVersion = dbVersion;
        }

        public DbUpgradeListener getDbUpgradeListener() {
            return dbUpgradeListener;
        }

        public void setDbUpgradeListener(DbUpgradeListener dbUpgradeListener) {
            this.dbUpgradeListener = dbUpgradeListener;
        }
    }

    /** 数据库版本升级回调 */
    public interface DbUpgradeListener {
        void onUpgrade(DbUtils db, int oldVersion, int newVersion);
    }
}
