/*
 * Keeps one process-wide xUtils DbUtils handle for the database file living.db at schema version
 * 7, and passes its create, save, find, update, delete, count and raw-query calls through to it.
 * The handle is built once, on the first getInstance call, from the application context, with
 * transactions enabled. Every wrapper catches DbException, prints the stack trace and falls back
 * to null, false, 0 or no effect, so callers cannot tell a failure from an empty result.
 */
package com.bralefen.manager;

import android.database.Cursor;

import com.bralefen.base.BaseApplication;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.DbUtils.DaoConfig;
import com.lidroid.xutils.DbUtils.DbUpgradeListener;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.SqlInfo;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.util.List;

public class DbManager {

	private final static String DB_NAME = "living.db";
	/**
	 * When an existing file carries a different version, DbUtils passes the old and new numbers to
	 * mDbUpgradeListener.onUpgrade as it opens the file.
	 */
	private static final int DB_VERSION = 7;
	private DbUtils mDbUtils;
	private static DbManager mDbManager;
	
	private DbManager() {
		DaoConfig config = new DaoConfig(BaseApplication.getContext());
		config.setDbName(DB_NAME);
		config.setDbVersion(DB_VERSION);
		// mDbUpgradeListener is an instance field, so its initializer has already run before this
		// constructor body and the listener passed here is not null.
		config.setDbUpgradeListener(mDbUpgradeListener );
		
		mDbUtils = DbUtils.create(config);
		// Lets DbUtils run its write operations inside transactions.
		mDbUtils.configAllowTransaction(true);
	}

	/**
	 * Synchronized so that two threads racing on the first call cannot build two DbUtils handles;
	 * BaseApplication.getContext() must already be available by then.
	 */
	public static synchronized DbManager getInstance() {
		if (mDbManager == null) {
			mDbManager = new DbManager();
		}
		return mDbManager;
	}

	/**
	 * 配置数据库调试开关
	 */
	public void configDebug(boolean isDebug) {
		mDbUtils.configDebug(isDebug);
	}
	
	/** 创建数据表 */
	public void createTable(Class<?> clazz) {
		try {
			mDbUtils.createTableIfNotExist(clazz);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/** 获取DbUtils对象 */
	public DbUtils getDbUtils() {
		return mDbUtils;
	}

	/** 判断表是否存在 */
	public boolean tableIsExist(Class<?> clazz) {
		boolean isTableExist = false;
		try {
			isTableExist = mDbUtils.tableIsExist(clazz);
		} catch (DbException e) {
			e.printStackTrace();
		}
		return isTableExist;
	}
	
	public void save(Object entity) {
		try {
			mDbUtils.save(entity);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	public void saveBindingId(Object entity) {
		try {
			mDbUtils.saveBindingId(entity);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	public void saveOrUpdateAll(List<?> entities) {
		try {
			mDbUtils.saveOrUpdateAll(entities);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	public void saveAll(List<?> entities) {
		try {
			mDbUtils.saveAll(entities);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	public void saveOrUpdate(Object entity) {
		try {
			mDbUtils.saveOrUpdate(entity);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns null rather than an empty list when the query throws; T is an unchecked type and
	 * must match the table class the Selector was built from.
	 */
	public <T> List<T> find(Selector selector) {
		List<T> list = null;
		try {
			list = mDbUtils.findAll(selector);
		} catch (DbException e) {
			e.printStackTrace();
		}
		return list;
	}
	
	public <T> List<T> find(Class<?> clazz, WhereBuilder wBuilder) {
		List<T> list = null;
		try {
			list = mDbUtils.findAll(Selector.from(clazz).where(wBuilder));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * Writes only the columns named in propertyNames, on the rows that match wBuilder.
	 */
	public void update(Object entity, WhereBuilder wBuilder, String... propertyNames) {
		try {
			mDbUtils.update(entity, wBuilder, propertyNames);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	public void updateAll(List<?> entities, String... propertyNames) {
		try {
			mDbUtils.updateAll(entities, propertyNames);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	public void updateAll(List<?> entities, WhereBuilder wBuilder, String... propertyNames) {
		try {
			mDbUtils.updateAll(entities, wBuilder, propertyNames);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	public <T> List<T> findAll(Class<T> clazz) {
		List<T> list = null;
		try {
			list = mDbUtils.findAll(clazz);
		} catch (DbException e) {
			e.printStackTrace();
		}
		return list;
	}

	public void delete(Class<?> clazz, WhereBuilder wBuilder) {
		try {
			mDbUtils.delete(clazz, wBuilder);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	public void delete(Object object) {
		try {
			mDbUtils.delete(object);
		} catch (DbException e1) {
			e1.printStackTrace();
		}
	}
	
	public void deleteAll(List<?> entities) {
		try {
			mDbUtils.deleteAll(entities);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Null on failure; otherwise the returned Cursor belongs to the caller, who must close it.
	 */
	public Cursor execSql(String sql) {
		Cursor c = null;
		try {
			c = mDbUtils.execQuery(sql);
		} catch (DbException e) {
			e.printStackTrace();
		}
		return c;
	}
	
	public Cursor execSql(SqlInfo sqlinfo) {
		Cursor c = null;
		try {
			c = mDbUtils.execQuery(sqlinfo);
		} catch (DbException e) {
			e.printStackTrace();
		}
		return c;
	}

	/**
	 * Loads every matching row just to test for one; true only when the list is non-null and has
	 * at least one element.
	 */
	public boolean isExist(Class<?> clazz, WhereBuilder wBuilder) {
		try {
			List<?> dlist = mDbUtils.findAll(Selector.from(clazz).where(wBuilder));
			if (dlist != null && dlist.size() > 0) {
				return true;
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Yields 0 both when nothing matches and when the count query fails.
	 */
	public long count(Class<?> clazz, WhereBuilder wBuilder) {
		long count = 0;
		try {
			count = mDbUtils.count(Selector.from(clazz).where(wBuilder));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return count;
	}

	public void dropTable(Class<?> clazz) {
		try {
			mDbUtils.dropTable(clazz);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/** 数据库升级监听 */
	DbUpgradeListener mDbUpgradeListener = new DbUpgradeListener() {
		// The body is empty, so moving an older file to version 7 runs no migration step here.
		@Override
		public void onUpgrade(DbUtils db, int oldVersion, int newVersion) {
		}
	};
}
