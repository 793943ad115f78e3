/*
 * Maps plain bean classes to SQLite tables by reflection: a class is stored in the table TB_ plus
 * its simple name, with one column per non-static declared field. Write paths read field values
 * through getFieldValue and turn them into ContentValues with initCV. Read paths walk a Cursor and
 * write columns back into new bean instances through setFieldValue. Database operations first call
 * openDB, which caches one writable handle from the SQLiteOpenHelper until closeDB clears it. Most
 * bean-aware operations call checkTableVersion before touching the table, and this class issues
 * CREATE TABLE only inside truncate, which checkTableVersion calls when a bean's TABLE_VERSION
 * rises.
 */
package cn.mivetro.android.tools.db;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.mivetro.android.tools.PreTool;
import cn.mivetro.android.tools.log.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * 实现数据库操作，添加、删除、查询等。注意：对于使用该工具的数据库，主键字段名一定要为【id】或【_id】。
 * 
 */
public class DBTool {

	/**
	 * Name of the int field a bean declares to carry its table version; checkTableVersion looks it
	 * up by this exact name and reads it from a fresh instance.
	 */
	public static final String TABLE_VERSION = "TABLE_VERSION";
	
	public static final String DBTOOL_PRE_DATA = "DBToolPreData";
	/**
	 * Store name passed to PreTool for each bean's last seen table version, keyed by the class's
	 * simple name.
	 */
	public static final String DBTOOL_PRE_TABLE = "DBToolPreTable";
	
	/**
	 * Prefix of every table name; a bean class User maps to table TB_User.
	 */
	public static final String TABLE_NAME_PRE = "TB_";
	/**
	 * Cached writable handle; null means closed, and openDB fills it on demand.
	 */
	private SQLiteDatabase db = null;// 数据库
	private SQLiteOpenHelper dbHelper = null;// 用于管理创建和版本迭代
	private Context context = null;

	/**
	 * 根据传入的DBHelper对象构造工具类对象。
	 * 
	 * @param dbHelper
	 * @return
	 */
	public static DBTool getInstance(SQLiteOpenHelper dbHelper, Context context, int dbVersion) {
		// A null helper only prints a stack trace here; the instance is still returned, and the
		// helper is first dereferenced in openDB.
		if (dbHelper == null) {
			new Exception("dbHelper is null!").printStackTrace();
		}
		// Each call builds a separate instance with its own cached handle, so closeDB on one
		// instance leaves another's handle field untouched.
		DBTool dbTool = new DBTool();
		dbTool.context = context;
		dbTool.dbHelper = dbHelper;
		return dbTool;
	}

	/**
	 * 根据传入的DBHelper对象构造工具类对象。
	 * 
	 * @param dbHelper
	 * @return
	 */
	public static DBTool getInstance(SQLiteOpenHelper dbHelper, Context context) {
		if (dbHelper == null) {
			new Exception("dbHelper is null!").printStackTrace();
		}
		DBTool dbTool = new DBTool();
		dbTool.context = context;
		dbTool.dbHelper = dbHelper;
		return dbTool;
	}

	private DBTool() {
		super();
	}

	/**
	 * Inserts every bean of the list in one transaction, into the table of the first element's
	 * class; all elements are read with the first element's declared fields, so they must share
	 * that class.
	 */
	public <T> boolean batchInsert(List<T> list) {
		if (list == null || list.size() == 0) {
			return false;
		}
		Object obj = list.get(0);
		Class<?> clazz = obj.getClass();
		Field[] arrField = clazz.getDeclaredFields();
		List<ContentValues> lstCv = new ArrayList<ContentValues>();
		for (T t : list) {
			ContentValues cv = new ContentValues();
			for (Field field : arrField) {
				String fieldName = field.getName();
				Object objValue = getFieldValue(t, field);
				// Null values are left out, so those columns get the table default; initCV also
				// drops an int or long id of 0 so that AUTOINCREMENT assigns one.
				if (objValue == null) {
					continue;
				}
				initCV(cv, fieldName, field, objValue);
			}
			lstCv.add(cv);
		}

		openDB();
		String tableName = getTableName(clazz);
		// The version check runs before the transaction, so a version bump drops and recreates the
		// table before these rows go in.
		checkTableVersion(clazz);

		db.beginTransaction();
		try {
			for (ContentValues cv : lstCv) {
				// SQLiteDatabase.insert returns -1 for a failed row instead of throwing, so one
				// bad row does not stop the batch or the commit.
				db.insert(tableName, null, cv);
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			Log.e(e);
			// Returning inside try still runs finally; because setTransactionSuccessful was not
			// reached, endTransaction rolls back the rows inserted so far.
			return false;
		} finally {
			db.endTransaction();
		}
		return true;
	}

	/**
	 * 根据bean对象类型的字段生成对应类型的表。非数字和字符串使用二进制方式存储对象（要求对象支持序列化和反序列化）
	 * 
	 * @param clazz
	 * @return
	 */
	@SuppressLint("DefaultLocale")
    public String buildCreateTableSQL(Class<?> clazz) {
		// Builds CREATE TABLE IF NOT EXISTS from the declared non-static fields; a null class
		// yields null.
		if(clazz != null){
			StringBuilder sb = new StringBuilder();
			// The table name is upper-cased here, while getTableName keeps the simple name's case;
			// SQLite compares table names case-insensitively, so TB_USER and TB_User name the same
			// table.
			sb.append("CREATE TABLE IF NOT EXISTS ").append(TABLE_NAME_PRE)
					.append(clazz.getSimpleName().toUpperCase()).append(" (");
			Field[] arrField = clazz.getDeclaredFields();
			for (Field field : arrField) {
				String fieldName = field.getName();
				if ((field.getModifiers() & Modifier.STATIC) != 0) {
					continue;
				}
				// int, Integer, long and Long become INTEGER; a field named id or _id in any
				// letter case, e.g. Id of type long, becomes INTEGER PRIMARY KEY AUTOINCREMENT.
				if (field.getType().isAssignableFrom(Integer.class) || field.getType().isAssignableFrom(int.class) || field.getType().isAssignableFrom(Long.class) || field.getType().isAssignableFrom(long.class)) {
					if(fieldName.toUpperCase().equals("ID") || fieldName.toUpperCase().equals("_ID")){
						sb.append(fieldName).append(" INTEGER PRIMARY KEY AUTOINCREMENT ,");
					}else{
						sb.append(fieldName).append(" INTEGER,");
					}
				} else if (field.getType().isAssignableFrom(Float.class) || field.getType().isAssignableFrom(float.class)) {
					sb.append(fieldName).append(" REAL,");
				} else if (field.getType().isAssignableFrom(Boolean.class)) {
					sb.append(fieldName).append(" BOOLEAN,");
				} else if (field.getType().isAssignableFrom(Date.class)) {
					sb.append(fieldName).append(" DATE,");
				} else if (field.getType().isAssignableFrom(String.class)) {
					sb.append(fieldName).append(" TEXT,");
				} else {
					// Any type not matched above becomes a BLOB column; a List field, for example,
					// is declared BLOB.
					sb.append(fieldName).append(" BLOB,");
				}
			} 

			// Removes the comma left after the last column definition.
			if (sb.toString().endsWith(",")) {
				sb.deleteCharAt(sb.length() - 1);
			}
			sb.append(")");
			return sb.toString();
		}
		
		return null;
	} 
	
	/**
	 * 判断表的版本号，如果没有，则获取新的版本号，并删除原来版本的数据（因为无法对原来有数据的表进行解析），并创建新版本的表，以供下次使用。
	 * @param clazz
	 */
	public void checkTableVersion(Class<?> clazz){
		/**
		 * 获取表的上个版本号，如果没有则会获取到默认值“1”，默认值（1）一定要小于新版本号，否则会导致所有新增加的表都被清空，如果有重要数据则会被删掉。
		 */
		int tableVersion = PreTool.getInt(clazz.getSimpleName(), 1, DBTOOL_PRE_TABLE, context);
		/**
		 * 获取新的版本号。表名和表版本都是在对象中定义的，所以可以通过传入bean对象的class来获取相应的信息。
		 * 新版本号一定要大于旧版本号才不会导致旧表被意外删除
		 */
		int tableNewVersion = 1;
		// If the field is missing, newInstance fails or the value can't be read as an int, the
		// catch falls back to version 1, which never exceeds a stored version of 1 or more, so no
		// truncate follows.
		try{
			Field fld = null;
			Field[] arrField = clazz.getDeclaredFields();
			for(Field fields:arrField){
				String fieldName = fields.getName();
				if(TABLE_VERSION.equals(fieldName)){
					fld = fields;
					break;
				}
			}
			// Needs an accessible no-argument constructor; getInt reads the value through this
			// instance, which works for a static field as well as an instance field.
			Object obj = clazz.newInstance();
			if(fld != null){
				fld.setAccessible(true);
				tableNewVersion = fld.getInt(obj);
				// The new version is stored here, before the comparison below; that comparison
				// still uses tableVersion, which was read earlier.
				PreTool.putInt(clazz.getSimpleName(), tableNewVersion, DBTOOL_PRE_TABLE, context);
			}
		}catch(Exception e){
			Log.e(e);
			Log.d(clazz.getSimpleName() + ":" + e.toString());
			tableNewVersion = 1;
		}
		
		/**
		 * 如果新版本号大于老版本号，则清空此表（如果存在的话），并重建此表。
		 */
		if(tableNewVersion > tableVersion){
			/**
			 * 没有检测是否已删除干净? TODO
			 */
			truncate(clazz);
			// Example: stored 1 and TABLE_VERSION 3 gives 3 > 1, so the table is dropped,
			// recreated empty and 3 is stored; the next call compares 3 with 3 and leaves the data
			// alone.
			PreTool.putInt(clazz.getSimpleName(), tableNewVersion, DBTOOL_PRE_TABLE, context);
		}
	}
	
	/**
	 * 关闭数据库
	 */
	public void closeDB() {
		// Closing clears the field, so the next openDB call fetches a new handle from the helper.
		if (db != null) {
			db.close();
			db = null;
		}
	}

	/**
	 * 将cursor转换为对象列表
	 * @param cursor 需要转换的Cursor
	 * @param beanClazz 结果集合记录的对象
	 * @return List<T> 对象列表
	 */
	@SuppressWarnings("unchecked")
	public <T> List<T> cursorToList(Cursor cursor, Class<T> beanClazz) {
		// Returns an empty list for a null or empty cursor; a non-null cursor is closed at the
		// end, so the caller must not use it afterwards.
		List<T> list = new ArrayList<T>();
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					try {
						// A row whose bean cannot be instantiated or filled is skipped, and the
						// loop goes on with the next row.
						T t = beanClazz.newInstance();
						Field[] arrField = beanClazz.getDeclaredFields();
						for (Field field : arrField) {
							String fieldName = field.getName();
							int index = cursor.getColumnIndex(fieldName);
							if (index != -1) {
								// 找到cursor中改下标对应的值，如果只有在bean中有的字段，Cursor中结果集没有的字段是默认值（如基础类型的默认0等）
								setFieldValue(field, t, cursor, index);
							}
						}
						list.add(t);
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					} catch (InstantiationException e) {
						e.printStackTrace();
					}
				} while (cursor.moveToNext());
			}
			cursor.close();
		}

		return list;
	}

	/**
	 * The condition is raw SQL passed as whereClause with no bound arguments; a null condition
	 * deletes every row. Returns true only when at least one row was removed.
	 */
	public <T> boolean delete(Class<?> clazz, String condition) {
		openDB();
		String tableName = getTableName(clazz);
		checkTableVersion(clazz);
		int affect = db.delete(tableName, condition, null);
		return affect > 0;
	}
	
	/**
	 * 根据飞null值删除对象，多余1个非空值用and联接
	 * @param t 根据传入的bean数据的非空值删除符合条件的记录
	 * @return 是否删除成功
	 */
	public <T> boolean delete(T t) {
		// Builds an AND-joined equality filter from the bean's non-static field values and deletes
		// the matching rows of its table.
		openDB();
		StringBuffer sbCondition = new StringBuffer();
		List<String> conditionArgs = new ArrayList<String>();
		String strTableName = getTableName(t.getClass());
		Field[] arrField = t.getClass().getDeclaredFields();
		for (Field field : arrField) {
			if ((field.getModifiers() & Modifier.STATIC) != 0) {
				continue;
			}
			String strFieldName = field.getName();
			Object objValue = getFieldValue(t, field);
			// int, long and float values of 0 are treated as unset and left out; e.g. a bean with
			// id 0 and name a yields 'name = ? AND  1=1 ' with args [a].
			if(field.getType().isAssignableFrom(Integer.class) || field.getType().isAssignableFrom(int.class)){
				if(objValue != null && (Integer)objValue != 0){
					sbCondition.append(strFieldName).append(" = ? AND ");
					conditionArgs.add(String.valueOf(objValue));
				}
			}else if(field.getType().isAssignableFrom(Long.class) || field.getType().isAssignableFrom(long.class)){
				if(objValue != null && (Long)objValue != 0){
					sbCondition.append(strFieldName).append(" = ? AND ");
					conditionArgs.add(String.valueOf(objValue));
				}
			}else if(field.getType().isAssignableFrom(Float.class) || field.getType().isAssignableFrom(float.class)){
				if(objValue != null && (Float)objValue != 0){
					sbCondition.append(strFieldName).append(" = ? AND ");
					conditionArgs.add(String.valueOf(objValue));
				}
			}else if(objValue instanceof Boolean){
				sbCondition.append(strFieldName).append(" = ").append((Boolean) objValue ? 1 : 0).append(" AND ");
			}else if(objValue instanceof Date){
				sbCondition.append(strFieldName).append(" = ? AND ");
				// Dates are bound in the same yyyy-MM-dd HH:mm:ss text that initCV stores.
				conditionArgs.add(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(objValue));
			}else if(objValue != null && !objValue.toString().trim().isEmpty()){
				sbCondition.append(strFieldName).append(" = ? AND ");
				conditionArgs.add(String.valueOf(objValue));
			}
		}
		// The closing 1=1 absorbs the trailing AND; if no field qualifies, the filter is just '
		// 1=1 ', which matches every row of the table.
		sbCondition.append(" 1=1 ");
		long resu = db.delete(strTableName, sbCondition.toString(), conditionArgs.toArray(new String[0]));
		// db.delete returns the number of deleted rows, so a run that removes nothing still
		// returns true.
		return resu != -1;
	}

	/**
	 * 根据数据对象的ID删除一条数据，必须在定义的bean中定义主键为（[id 或 _id 都可以]，类型可以为Int或Long）。
	 * @param obj 根据主键删除记录
	 * @return 是否删除成功
	 */
	public boolean deleteById(Object obj) {
		openDB();
		String tableName = getTableName(obj.getClass());
		Field[] arrField = obj.getClass().getDeclaredFields(); 
		String condition = null;
		// Each field named id or _id of int or long type overwrites condition, so the last such
		// declared field decides the filter.
		for(Field field : arrField){
			String fieldName = field.getName();
			if(fieldName.toUpperCase().equals("ID") || fieldName.toUpperCase().equals("_ID")){
				if (field.getType().isAssignableFrom(Integer.class) || field.getType().isAssignableFrom(int.class)) {
					try {
						// The value is concatenated into the SQL text; e.g. id 7 gives 'id = 7'.
						condition = new StringBuilder(fieldName)
								.append(" = ").append(getFieldValue(obj, field)).toString();
					} catch (Exception e) {
						Log.e(e);
					}
					continue;
				} else if (field.getType().isAssignableFrom(Long.class) || field.getType().isAssignableFrom(long.class)) {
					try {
						condition = new StringBuilder(fieldName).append(" = ")
								.append(getFieldValue(obj, field)).toString();
					} catch (Exception e) {
						Log.e(e);
					}
					continue;
				}
			}
		}
		
		// Without such an id field, the method returns false before checking the table version or
		// deleting.
		if(condition != null){
			checkTableVersion(obj.getClass());
			int affect = db.delete(tableName, condition, null);
			return affect > 0;
		}
		return false;
		
	}

	/**
	 * 执行一条查询语句并返回结果为bean列表
	 * @see android.database.Cursor
	 * @param sql 执行一条查询sql语句
	 * @return
	 */
	public <T> List<T> doQueryToBeanList(String sql, Class<T> bean) {
		return queryToBeanList(sql, bean);
	}

	/**
	 * 执行多条sql语句，如果语句中有带占位符的语句，则需要将sql添加到List<String> sqls中，其占位符在List<Object[]> params中的位置需要与sql在sqls中的位置保持一致
	 * 
	 * @param sqls
	 * @param params
	 * @return
	 */
	public boolean execute(List<String> sqls, List<Object[]> params) {
		openDB();
		if (sqls == null || sqls.size() == 0) {
			return false;
		}
		boolean success = false;
		StringBuffer sb = new StringBuffer();
		try {

			db.beginTransaction();
			for (int i = 0, iLen = sqls.size(); i < iLen; i++) {
				sb = new StringBuffer();
				sb.append("index:").append(i);
				sb.append("SQL:").append(sqls.get(i));
				// params must hold a non-null array for every statement at the same index, because
				// params.get(i) is read for each i; a statement without placeholders needs an
				// empty array there.
				for (Object obj : params.get(i)) {
					sb.append(obj).append(";");
				}

				// A constraint violation on one statement is logged with its index, SQL and args,
				// and the batch goes on; the transaction still commits the other statements.
				try {
					db.execSQL(sqls.get(i), params.get(i));
				} catch (SQLiteConstraintException e) {
					Log.d(sb);
					Log.w(e.toString());
				}
			}
			db.setTransactionSuccessful();
			success = true;
		} catch (Exception e) {
			Log.e(sb);
			Log.e(e);
		} finally {
			db.endTransaction();
		}
		return success;

	}

	/**
	 * Runs checkTableVersion for each listed bean class before the batch, so a version bump clears
	 * those tables first.
	 */
	public boolean execute(List<String> sqls, List<Object[]> params, Class<?>... bean) {
		openDB();
		for(Class<?> clazz : bean){
			checkTableVersion(clazz);
		}
		return execute(sqls, params);
	}

	/**
	 * 执行一条sql语句
	 * 
	 * @param sql
	 * @return
	 */
	public boolean execute(String sql) {
		// Returns false and logs if execSQL throws, e.g. on a syntax error; no transaction wraps
		// the single statement.
		openDB();
		try {
			db.execSQL(sql);
		} catch (Exception e) {
			Log.e(e);
			return false;
		}
		return true;
	}

	/**
	 * 执行一条sql语句
	 * 
	 * @param sql
	 * @return
	 */
	public boolean execute(String sql, Class<?>... bean) {
		// An exception from a version check or from the statement both lead to false.
		openDB();
		try {
			for(Class<?> clazz : bean){
				checkTableVersion(clazz);
			}
			db.execSQL(sql);
			return true;
		} catch (Exception e) {
			Log.e(e);
		}
		return false;
	}

	/**
	 * Errors are only logged; the void return gives the caller no signal of failure.
	 */
	public void execute(String sql, Object[] args) {
		openDB();
		try {
			db.execSQL(sql, args);
		} catch (Exception e) {
			Log.e(e);
		}
	}

	/**
	 * All statements run in one transaction: the first failure skips the rest and rolls back those
	 * already run.
	 */
	public boolean execute(String[] sqls) {
		openDB();
		if (sqls == null || sqls.length == 0) {
			return false;
		}
		boolean isSuccess = false;

		try {
			db.beginTransaction();
			for (String sql : sqls) {
				db.execSQL(sql);
			}
			db.setTransactionSuccessful();
			isSuccess = true;

		} catch (Exception e) {
			Log.e(e);
		} finally {
			db.endTransaction();
		}
		return isSuccess;
	}

	public boolean execute(String[] sqls, Class<?>... bean) {
		openDB();
		if (sqls == null || sqls.length == 0) {
			return false;
		}
		boolean isSuccess = false;

		try {
			// The version checks run before the transaction begins, so tables they drop and
			// recreate are not restored by a later rollback.
			for(Class<?> clazz : bean){
				checkTableVersion(clazz);
			}
			db.beginTransaction();
			for (String sql : sqls) {
				db.execSQL(sql);
			}
			db.setTransactionSuccessful();
			isSuccess = true;

		} catch (Exception e) {
			Log.e(e);
		} finally {
			db.endTransaction();
		}
		return isSuccess;
	}

	/**
	 * Runs the statements on the database passed in rather than on the cached field, with no
	 * transaction; the first failing statement stops the loop, and earlier ones stay applied.
	 */
	public boolean execute(String[] sqls, SQLiteDatabase db) {
		if (db == null) {
			openDB();
		}
		if (sqls == null || sqls.length == 0) {
			return false;
		}
		boolean isSuccess = false;

		try {
			for (String sql : sqls) {
				db.execSQL(sql);
			}
			isSuccess = true;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return isSuccess;
	}

	/**
	 * @param tablename
	 * @param clumns
	 *            ：字段集合
	 * @param pMap
	 *            ：包含key和value的键值对集合，为相等关系
	 * @param pMapLike
	 *            ：包含key和value的键值对集合，为包含关系
	 * @param pMapGreater
	 * @param pMapGreaterInclude
	 * @param pMapSmaller
	 * @param pMapSmallerInclude
	 * @param orderbyClause
	 * @param limit
	 * @return
	 */
	public Cursor getCursor(String tablename, Map<String, String> clumns,
			Map<String, String> pMap, Map<String, String> pMapLike,
			Map<String, String> pMapGreater,
			Map<String, String> pMapGreaterInclude,
			Map<String, String> pMapSmaller,
			Map<String, String> pMapSmallerInclude, String orderbyClause,
			int limit) {
		// The column list always starts with _ID, followed by the keys of clumns in that map's
		// iteration order.
		String[] mNarrow;
		int i = 0;
		mNarrow = new String[clumns.size() + 1];
		mNarrow[0] = "_ID";
		i++;
		// 更新列的名称
		for (String key : clumns.keySet()) {
			mNarrow[i] = key;
			i++;
		}
		Cursor cursor;
		String limitStr = null;
		// A limit is applied only together with a non-blank orderbyClause; limit 20 becomes '
		// Limit 20 Offset 0 ', which sends the private overload down its raw-SQL branch.
		if (orderbyClause != null && !orderbyClause.trim().equals("")) {
			if (limit > 0) {
				try {
					limitStr = String.valueOf(limit);
					limitStr = " Limit " + limitStr + " Offset " + 0 + " ";
				} catch (Exception e) {

				}
			}
			cursor = getCursor(tablename, mNarrow, pMap, pMapLike, pMapGreater,
					pMapGreaterInclude, pMapSmaller, pMapSmallerInclude,
					orderbyClause, limitStr);
		} else {
			// Without an order clause, both order and limit are dropped, so the private overload
			// uses db.query.
			cursor = getCursor(tablename, mNarrow, pMap, pMapLike, pMapGreater,
					pMapGreaterInclude, pMapSmaller, pMapSmallerInclude, null,
					null);
		}

		return cursor;
	}

	private Cursor getCursor(String table, String[] columns,
			Map<String, String> pMap, Map<String, String> pMapLike,
			Map<String, String> pMapGreater,
			Map<String, String> pMapGreaterInclude,
			Map<String, String> pMapSmaller,
			Map<String, String> pMapSmallerInclude, String orderBy, String limit) {
		openDB();

		String[] selectionArgs = null;
		String selectionStr = null;

		// count sizes selectionArgs exactly: one bound argument for each map entry across all six
		// maps.
		int count = 0;
		int index = 0;
		if (pMap != null) {
			count += pMap.size();
		}
		if (pMapLike != null) {
			count += pMapLike.size();
		}
		if (pMapGreater != null) {
			count += pMapGreater.size();
		}
		if (pMapGreaterInclude != null) {
			count += pMapGreaterInclude.size();
		}
		if (pMapSmaller != null) {
			count += pMapSmaller.size();
		}
		if (pMapSmallerInclude != null) {
			count += pMapSmallerInclude.size();
		}
		if (count > 0) {
			StringBuffer selection = new StringBuffer("");
			selectionArgs = new String[count];

			// Conditions are emitted in a fixed map order (equal, like, greater, greater-or-equal,
			// less, less-or-equal), and index keeps selectionArgs in step with the ? marks; e.g.
			// pMap {name=a} and pMapGreater {age=3} give 'name =?  AND age >? ' with args [a, 3].
			if (pMap != null && pMap.size() > 0) {
				for (Entry<String, String> pme : pMap.entrySet()) {
					if (index > 0) {
						selection.append(" AND ");
					}
					selection.append(pme.getKey()).append(" =? ");
					selectionArgs[index++] = pme.getValue();
				}
			}
			if (pMapLike != null && pMapLike.size() > 0) {
				for (Entry<String, String> pme : pMapLike.entrySet()) {
					if (index > 0) {
						selection.append(" AND ");
					}
					// The value is bound, and the % wildcards are concatenated around it in SQL,
					// so the value ab matches any text containing ab.
					selection.append(pme.getKey()).append(" like '%' || ? || '%' ");
					selectionArgs[index++] = pme.getValue();
				}
			}
			if (pMapGreater != null && pMapGreater.size() > 0) {
				for (Entry<String, String> pme : pMapGreater.entrySet()) {
					if (index > 0) {
						selection.append(" AND ");
					}
					selection.append(pme.getKey()).append(" >? ");
					selectionArgs[index++] = pme.getValue();
				}
			}
			if (pMapGreaterInclude != null && pMapGreaterInclude.size() > 0) {
				for (Entry<String, String> pme : pMapGreaterInclude.entrySet()) {
					if (index > 0) {
						selection.append(" AND ");
					}
					selection.append(pme.getKey()).append(" >=? ");
					selectionArgs[index++] = pme.getValue();
				}
			}
			if (pMapSmaller != null && pMapSmaller.size() > 0) {
				for (Entry<String, String> pme : pMapSmaller.entrySet()) {
					if (index > 0) {
						selection.append(" AND ");
					}
					selection.append(pme.getKey()).append(" <?  ");
					selectionArgs[index++] = pme.getValue();
				}
			}
			if (pMapSmallerInclude != null && pMapSmallerInclude.size() > 0) {
				for (Entry<String, String> pme : pMapSmallerInclude.entrySet()) {
					if (index > 0) {
						selection.append(" AND ");
					}
					selection.append(pme.getKey()).append(" <=?  ");
					selectionArgs[index++] = pme.getValue();
				}
			}
			selectionStr = selection.toString();
		}
		Cursor cursor;
		// A non-blank limit forces a hand-built SELECT, since the query call in the other branch
		// is given no limit here.
		if (limit != null && !"".equals(limit.trim())) {
			StringBuffer sqlBuffer = new StringBuffer();
			sqlBuffer.append("SELECT ");
			for (int i = 0; i < columns.length; i++) {
				sqlBuffer.append(columns[i]);
				if (i < columns.length - 1) {
					sqlBuffer.append(",");
				}
			}
			sqlBuffer.append(" FROM ").append(table).append(" ");
			if (selectionStr != null && !"".equals(selectionStr)) {
				sqlBuffer.append(" WHERE ").append(selectionStr);
			}
			if (orderBy != null) {
				sqlBuffer.append(" ORDER BY ").append(orderBy).append(" ");
			}
			sqlBuffer.append(limit);
			if (selectionStr != null) {
				Log.v(sqlBuffer.toString());
			}

			cursor = db.rawQuery(sqlBuffer.toString(), selectionArgs);

		} else {

			if (selectionStr != null) {
				Log.v(selectionStr.toString());
				StringBuffer sb = new StringBuffer("");
				for (String arg : selectionArgs) {
					sb.append(arg).append(";");
				}
				Log.v(sb.toString());
			}
			cursor = db.query(table, // table the table to query
					columns, // columns a list of which columns to return
					selectionStr, // where A filter declaring which rows to
									// return, formatted as an SQL WHERE clause
									// (excluding the WHERE itself).
					selectionArgs, // selectionArgs You may include ?s in
									// selection, which will be replaced by the
									// values from selectionArgs, in order that
									// they appear in the selection.
					null, // groupBy A filter declaring how to group rows,
							// formatted as an SQL GROUP BY clause (excluding
							// the GROUP BY itself). Passing null will cause the
							// rows to not be grouped.
					null, // having A filter declare which row groups to
							// include in the cursor, if row grouping is being
							// used, formatted as an SQL HAVING clause
							// (excluding the HAVING itself). Passing null will
							// cause all row groups to be included, and is
							// required when row grouping is not being used.
					orderBy); // orderBy How to order the rows, formatted as an
								// SQL ORDER BY clause (excluding the ORDER BY
								// itself). Passing null will use the default
								// sort order, which may be unordered.
		}
		// 预先执行查询
		cursor.getCount();
		return cursor;
	}

	/**
	 * 获取字段的返回值，如果字段类型为基础类型，则使用对应的基础类型对象包装，使得方法支持基础类型的获取和对象的获取
	 * @param obj bean示例对象，可以是尚未初始化或填充（但对字段有访问权限）
	 * @param field 需要获取类型的字段
	 * @return
	 */
	@SuppressLint("UseValueOf") 
	private Object getFieldValue(Object obj, Field field) {
		// int and long are always boxed from their current value, so those fields are never null
		// and always reach initCV.
		Object objValue = null;
		// setAccessible(true) allows reading private fields; the finally resets the flag after
		// each read.
		field.setAccessible(true);
		try {
			/**
			 * 针对基础数据类型的获取方式
			 */
			if (field.getType().isAssignableFrom(Integer.class) || field.getType().isAssignableFrom(int.class)) {
				objValue = field.get(obj);
			}else if (field.getType().isAssignableFrom(Long.class) || field.getType().isAssignableFrom(long.class)) {
				objValue = field.get(obj);
			}else if (field.getType().isAssignableFrom(Float.class)) {
				objValue = field.get(obj);
			}else if (field.getType().isAssignableFrom(Boolean.class)) {
				objValue = field.get(obj);
			}else{
				objValue = field.get(obj);
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} finally {
			field.setAccessible(false);
		}

		return objValue;
	}
	
	/**
	 * 根据构造类的class生成相应的表名
	 * @param clazz
	 * @return
	 */
	public String getTableName(Class<?> clazz){
		// Example: User.class gives TB_User; a null class gives null.
		return clazz == null ? null : (TABLE_NAME_PRE+clazz.getSimpleName());
	}

	/**
	 * 给ContentValues添加参数值
	 * @param cv
	 * @param fieldName 列名
	 * @param field 对应的bean字段
	 * @param objValue 对应的bean字段的值
	 */
	private void initCV(ContentValues cv, String fieldName, Field field,
			Object objValue) {
		// Static fields such as TABLE_VERSION are never written into ContentValues.
		if ((field.getModifiers() & Modifier.STATIC) == 0) {
			if (field.getType().isAssignableFrom(Integer.class) || field.getType().isAssignableFrom(int.class)) {
				// 新增的时候如果Id值为0，系统会自动添加id，否则会按指定的值添加，如果id值有重复会造成主键冲突
				// 设置了自增主键，ContentValues中就不需要添加主键（id）了
				if(!(fieldName.toUpperCase().equals("ID") || fieldName.toUpperCase().equals("_ID")) 
						|| !(new Integer(0).equals((Integer) objValue))){
					cv.put(fieldName, (Integer) objValue);
				}
			}else if (field.getType().isAssignableFrom(Long.class) || field.getType().isAssignableFrom(long.class)) {
				if(!(fieldName.toUpperCase().equals("ID") || fieldName.toUpperCase().equals("_ID")) 
						|| !(new Long(0).equals((Long) objValue))){
					cv.put(fieldName, (Long) objValue);
				}
			}else if (field.getType().isAssignableFrom(Float.class) || field.getType().isAssignableFrom(float.class)) {
				cv.put(fieldName, (Float) objValue);
			} else if (field.getType().isAssignableFrom(String.class)) {
				cv.put(fieldName, (String) objValue);
			} else if (field.getType().isAssignableFrom(Boolean.class) || field.getType().isAssignableFrom(boolean.class)) {
				cv.put(fieldName, (Boolean) objValue);
			} else if (field.getType().isAssignableFrom(Date.class)) {
				// Dates are stored as yyyy-MM-dd HH:mm:ss text, the same form that delete(T) binds
				// when filtering.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				cv.put(fieldName, sdf.format(objValue));
			} else {
				// Other types are written with Java serialization into a byte array; a value that
				// is not Serializable throws NotSerializableException, an IOException, so it is
				// logged and the column is left out.
				try {
					ByteArrayOutputStream os = new ByteArrayOutputStream();
					ObjectOutputStream oos = new ObjectOutputStream(os);
					oos.writeObject(objValue);
					cv.put(fieldName, os.toByteArray());
				} catch (IOException e) {
					Log.e(e);
				}
			}
		}
	}

	/**
	 * 直接保存方式，插入类型和数据库中的列类型保存一致。
	 * 
	 * @param t
	 *            bean中定义了列名
	 * @return 如果保存成功则返回主键的ID
	 */
	public <T> long insert(T t) {
		// Returns the row id from SQLiteDatabase.insert, or -1 when the insert fails.
		openDB();
		Class<?> clazz = t.getClass();

		// 初始化表名
		String tableName = getTableName(clazz);

		ContentValues cv = new ContentValues();
		Field[] arrField = clazz.getDeclaredFields();
		for (Field field : arrField) {
			String fieldName = field.getName();
			Object objValue = getFieldValue(t, field);
			if (objValue == null) {
				continue;
			}
			
			initCV(cv, fieldName, field, objValue);
		}
		// The version check runs after the values are built and before the insert, so a bumped
		// version empties the table and this row becomes its first row.
		checkTableVersion(clazz);
		long newid = db.insert(tableName, null, cv);
		return newid;
	}

	/**
	 * condition is raw SQL with no bound arguments; null matches all rows, so the result then
	 * tells whether the table has any row.
	 */
	public boolean isExist(Class<?> clazz, String condition) {
		openDB();
		String tableName = getTableName(clazz);
		checkTableVersion(clazz);
		Cursor cur = db.query(tableName, null, condition, null, null, null, null);
		boolean isExist = cur.getCount() > 0;
		cur.close();
		return isExist;
	}

	/**
	 * 打开数据库
	 */
	public void openDB() {
		// getWritableDatabase may create or upgrade the database through the helper on first use;
		// later calls reuse the cached handle.
		if (db == null) {
			db = dbHelper.getWritableDatabase();
		}
	}

	/**
	 * 根据查询条件查询bean对应的表
	 * @param condition 查询条件
	 * @param groupBy	分组方式
	 * @param orderBy	排序方式
	 * @return 返回bean集合
	 */
	@SuppressWarnings("unchecked")
	public <T> List<T> query(Class<T> clazz, String condition, String groupBy, String orderBy){
		openDB();
		String tableName = getTableName(clazz);
		checkTableVersion(clazz);
		// Selects all columns through a null projection; the cursor is closed inside cursorToList.
		Cursor cur = db.query(tableName, null, condition, null, groupBy, null, orderBy);
		return (List<T>) cursorToList(cur, clazz);
	}
	
	/**
	 * Every column is read with getString, so numbers come back as text, and a later column with
	 * the same name overwrites an earlier one in the row map. Errors are printed, and the rows
	 * read so far are returned.
	 */
	public List<Map<String, String>> query(String sql) {
		openDB();
		List<Map<String, String>> lstMap = new ArrayList<Map<String, String>>();
		Cursor cur = null;
		try {
			cur = db.rawQuery(sql, null);
			Map<String, String> map;	
			String columnName;
			String columnValue;
			while (cur.moveToNext()) {
				map = new HashMap<String, String>();
				int colNum = cur.getColumnCount();
				for(int i = 0; i < colNum; i++){
				      columnName = cur.getColumnName(i);
				      columnValue = cur.getString(i);
				     map.put(columnName, columnValue);
				}
				lstMap.add(map);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
		return lstMap;
	}
	
	public List<Map<String, String>> query(String sql, Class... bean) {
		openDB();
		List<Map<String, String>> lstMap = new ArrayList<Map<String, String>>();
		Cursor cur = null;
		try {
			// Behaves like query(String) after running the version check for each listed bean
			// class.
			for(Class<?> clazz : bean){
				checkTableVersion(clazz);
			}
			cur = db.rawQuery(sql, null);
			Map<String, String> map;	
			String columnName;
			String columnValue;
			while (cur.moveToNext()) {
				map = new HashMap<String, String>();
				int colNum = cur.getColumnCount();
				for(int i = 0; i < colNum; i++){
				      columnName = cur.getColumnName(i);
				      columnValue = cur.getString(i);
				     map.put(columnName, columnValue);
				}
				lstMap.add(map);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
		return lstMap;
	}

	/**
	 * 执行一条查询语句并返回结果为bean列表
	 * @see android.database.Cursor
	 * @param sql 执行一条查询sql语句
	 * @return
	 */
	public <T> List<T> queryToBeanList(String sql, Class<T> bean) {
		openDB();
		ArrayList<T> lstObj = new ArrayList<T>();
		// rawQuery runs outside the try, so a SQL error propagates to the caller instead of being
		// printed.
		Cursor cur = db.rawQuery(sql, null);
		try {
			if (cur.moveToFirst()) {
				do {
					// An instantiation or access failure jumps to the catch outside the loop,
					// ending the read with the beans built so far; cursorToList instead skips only
					// that row.
					T t = bean.newInstance();
					Field[] fields = bean.getDeclaredFields();
					for (int i = 0; i < fields.length; i++) {
						int index = cur.getColumnIndex(fields[i].getName());
						if (index != -1) {
							setFieldValue(fields[i], t, cur, index);
						}
					}
					lstObj.add(t);
				} while (cur.moveToNext());

			}
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} finally {
			if(cur != null){
				cur.close();
			}
		}
		return lstObj;
	}

	/**
	 * 设置Field的值，为cursor的index位置的值
	 * @param field 需要被赋值的bean字段
	 * @param t bean实体
	 * @param cur bean对应的数据游标
	 * @param index
	 * @throws IllegalAccessException
	 */
	@SuppressWarnings("static-access")
	private <T> void setFieldValue(Field field, Object t, Cursor cur, int index) throws IllegalAccessException {
		if (cur != null) {
			field.setAccessible(true);
			// Types are matched by class name; only String, double, int, Short, Long, float and
			// Boolean are handled, and a field of any other type keeps its current value.
			if (field.getType().getName().equals(String.class.getCanonicalName())) {
				field.set(t, cur.getString(index));
			} else if (field.getType().getName().equals(double.class.getCanonicalName())) {
				field.set(t, cur.getDouble(index));
			} else if (field.getType().getName().equals(int.class.getCanonicalName())) {
				field.set(t, cur.getInt(index));
			} else if (field.getType().getName().equals(Short.class.getCanonicalName())) {
				field.set(t, cur.getShort(index));
			} else if (field.getType().getName().equals(Long.class.getCanonicalName())) {
				field.set(t, cur.getLong(index));
			} else if (field.getType().getName().equals(float.class.getCanonicalName())) {
				field.set(t, cur.getFloat(index));
			} else if (field.getType().getName().equals(Boolean.class.getCanonicalName())) {
				// Boolean.valueOf parses the column text and gives true only for the text true in
				// any letter case.
				field.set(t, Boolean.valueOf(cur.getString(index)));
			}
			field.setAccessible(false);
		}
	}

	/**
	 * 删除用于记录数据的表并重新创建
	 * @param clazz
	 */
	public void truncate(Class<?> clazz) {
		openDB();
		String tableName = getTableName(clazz);
		try {
			// DROP TABLE without IF EXISTS throws when the table is missing; that is logged, and
			// the create below still runs.
			db.execSQL("DROP TABLE " + tableName);
		} catch (Exception e) {
			Log.e(e);
		}
		// Recreates the table empty from the bean's current fields; an error here is not caught
		// and reaches the caller.
		db.execSQL(buildCreateTableSQL(clazz));
	}

	/**
	 * 根据缺省的属性修改数据
	 * @param t 数据对象
	 * @param whereClause 修改某一数据的条件语句
	 * @param whereArgs 修改某一数据的条件值
	 * @return 是否更新成功
	 */
	public <T> boolean update(T t, String whereClause, String[] whereArgs) {
		// Sets every non-null field value on the rows matched by whereClause and whereArgs; an int
		// or long id is included unless it is 0.
		openDB();
		Class<?> clazz = t.getClass();

		// 初始化表名
		String tableName = getTableName(clazz);

		ContentValues cv = new ContentValues();
		Field[] arrField = clazz.getDeclaredFields();
		for (Field field : arrField) {
			String fieldName = field.getName();
			Object objValue = getFieldValue(t, field);
			if (objValue == null) {
				continue;
			}

			initCV(cv, fieldName, field, objValue);
		}
		checkTableVersion(clazz);
		// Returns true only when at least one row changed.
		int affect = db.update(tableName, cv, whereClause, whereArgs);
		return affect > 0;
	}
	
	/**
	 * 根据传入的bean中的ID更新记录，注意：传入的bean必须包含以ID或_ID命名的字段
	 * @param obj 根据传入的bean中的ID匹配以跟新记录
	 * @return 返回是否成功
	 */
	public boolean updateById(Object obj) {
		openDB();
		String tableName = getTableName(obj.getClass());
		Field[] arrField = obj.getClass().getDeclaredFields();
		String whereClause = null;
		String[] whereArgs = new String[1];
		ContentValues cv = new ContentValues();
		
		for(Field field : arrField){
			String fieldName = field.getName();		
			// The id field serves both as the filter, bound as text (e.g. id 7 gives 'id = ? '
			// with [7]), and as a value in the update set.
			if(fieldName.toUpperCase().equals("ID") || fieldName.toUpperCase().equals("_ID")){
				if ((field.getType().isAssignableFrom(Integer.class) || field.getType().isAssignableFrom(int.class)
						|| field.getType().isAssignableFrom(Long.class) || field.getType().isAssignableFrom(long.class))) {
					try {
						whereClause = new StringBuilder(fieldName).append(" = ? ").toString();
						whereArgs[0] = String.valueOf(getFieldValue(obj, field));
					} catch (Exception e) {
						Log.e(e);
					}
				} else if (field.getType().isAssignableFrom(Long.class)) {
					try {
						whereClause = new StringBuilder(fieldName).append(" = ? ").toString();
						whereArgs[0] = String.valueOf(field.getLong(obj));
					} catch (Exception e) {
						Log.e(e);
					}
				}
			}
			// All fields, id included, flow into the ContentValues; a non-zero id is simply set to
			// its own value.
			Object objValue = getFieldValue(obj, field);
			if (objValue == null) {
				// getFieldValue本来都应该成功取到，但这个值为空说明该字段不需要被更新
				continue;
			}
			initCV(cv, fieldName, field, objValue);
		}
		checkTableVersion(obj.getClass());
		// Without an id or _id field of int or long type, the method returns false without
		// updating.
		return whereClause == null ? false : db.update(tableName, cv, whereClause, whereArgs) > 0;
	}

}
