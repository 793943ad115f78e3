/*
 * Maps plain Java objects to SQLite tables by reflection: each class gets a table named "t_" plus
 * its simple name, with one column per declared field. Writes turn field values into ContentValues
 * or where clauses through getFieldValue and initCV, and reads rebuild objects from cursors in
 * cursorToList. Most operations first call checkTableVersion, which compares dbVersion with a
 * per-class version kept in preferences and, when dbVersion is higher, drops and recreates that
 * table, discarding its rows. A separate data version lets initDataAndVersion reload rows only
 * when a higher version is passed. getInstance must be called first, since it sets the context,
 * helper and version that every other method reads.
 */
package cn.mivetro.mysport.tools;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.mivetro.android.tools.PreTool;
import cn.mivetro.android.tools.log.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 数据库操作工具
 * 
 */
public class DBTool {
	
	//单例
	private static DBTool dbTool = null;
	/**
	 * Writable database shared by all calls and opened lazily by openDB; null means not open, and
	 * closeDB and query(String, Class...) set it back to null.
	 */
	private SQLiteDatabase db = null;
	/**
	 * Replaced on every getInstance call; closeDB sets it to null, so getInstance must be called
	 * again before the database can be reopened.
	 */
	private SQLiteOpenHelper dbHelper = null;
	private Context context = null;
	/**
	 * Schema version compared with each class's stored version; raising it makes the next checked
	 * access to every class's table drop and recreate it.
	 */
	private int dbVersion = 1;
	/**
	 * Keys in both preference files are class simple names, so classes with the same simple name
	 * in different packages share one version entry and one table.
	 */
	private static final String DBTOOL_PRE_TABLE = "DBToolPreTable";//存放表的版本信息的preference名称
	private static final String DBTOOL_PRE_DATA = "DBToolPreData";//存放表数据版本信息的preference名称
	//一般的表，其名称都会在class的首单词之前加上以下：
	private static final String TABLE_NAME_PRE = "t_";
	
	/**
	 * Only getInstance creates the object.
	 */
	private DBTool(){};
	
	/**
	 * 获取DBTool单例对象，每次调用，都会覆盖原有的属性值，即需要每次都要传进新的 SQLiteOpenHelper,Context，dbVersion对象
	 * @param dbHelper
	 * @param context
	 * @param dbVersion
	 * @return
	 */
	public static DBTool getInstance(SQLiteOpenHelper dbHelper,Context context,int dbVersion){
		// A null helper only prints a stack trace and the instance is still returned; openDB then
		// throws NullPointerException unless db is already open.
		if (dbHelper == null) {
			try {
				throw new Exception("dbHelper is null!");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The single instance is reused, and each call overwrites its context, version and helper
		// with the latest arguments.
		if (dbTool == null) {
			dbTool = new DBTool();
		}
		dbTool.context = context;
		dbTool.dbVersion = dbVersion;
		dbTool.dbHelper = dbHelper;
		return dbTool;
	}
	//增\删\改\查
	public <T> long insert(T obj){//增加
		openDB();
		Class<?> classN = obj.getClass();
		String tableName = getTableName(classN);
		ContentValues cv = new ContentValues();
		Field[] fields = classN.getDeclaredFields();//获取所有成员变量
		for (Field field : fields) {
			String fieldName = field.getName();
			Object objvalue = getFieldValue(obj, field);//获取成员变量的值
			if (objvalue != null) {
				initCV(cv, fieldName, field, objvalue);
			}
		}
		//判断表的版本
		checkTableVersion(classN);
		long newId = db.insert(tableName, null, cv);
		return newId;
	}
	
	/**
	 * Values for all elements are built before the database is opened, then inserted in one
	 * transaction; an exception rolls back every insert and returns false, and an empty or null
	 * list returns false at once.
	 */
	public <T> boolean batchInsert(List<T> list){//批量
		boolean result = false;
		if (list == null || list.size() == 0) {
			return result;
		}
		// The first element's class decides both the table and the field list used for every
		// element.
		Class<?> classN = list.get(0).getClass();
		Field[] fields = classN.getDeclaredFields();//获取所有成员变量
		List<ContentValues> lst_cv = new ArrayList<ContentValues>();
		for (T t : list) {
			ContentValues cv = new ContentValues();
			for (Field field : fields) {
				String fieldName = field.getName();
				Object objvalue = getFieldValue(t, field);//获取成员变量的值
				if (objvalue != null) {
					initCV(cv, fieldName, field, objvalue);
				}
			}
			lst_cv.add(cv);
		}
		openDB();
		String tableName = getTableName(classN);//获取表名
		//判断表的版本
		checkTableVersion(classN);
		db.beginTransaction();
		try {
			for (ContentValues contentValues : lst_cv) {
				db.insert(tableName, null, contentValues);
			}
			db.setTransactionSuccessful();
			result = true;
		} catch (Exception e) {
			Log.e(e);
		}finally{
			db.endTransaction();
		}
		return result;
	}
	/**
	 * whereClause is raw SQL with no bound arguments; returns true only when at least one row was
	 * removed.
	 */
	public <T> boolean delete(Class<?> classN,String whereClause){//删除（带参）
		openDB();
		String tableName = getTableName(classN);
		//判断表的版本
		checkTableVersion(classN);
		long result = db.delete(tableName, whereClause, null);
		if (result > 0) {
			return true;
		}
		return false;
	}
	
	/**
	 * Looks for a field named id or _id in any letter case with an int, Integer, long or Long type
	 * and deletes the row with that key. If no such field exists, nothing is checked or deleted
	 * and false is returned.
	 */
	public boolean deleteById(Object obj){//删除（带参）
		boolean result = false;
		openDB();
		String tableName = getTableName(obj.getClass());
		Field[] fields = obj.getClass().getDeclaredFields();//获取所有成员变量
		String whereClause = null;
		for (Field field : fields) {
			String fieldName = field.getName();
			//判断是否是主键变量
			if (fieldName.toUpperCase().equals("ID")
					||fieldName.toUpperCase().equals("_ID")) {
				if (field.getType().isAssignableFrom(Integer.class)
						|| field.getType().isAssignableFrom(Integer.TYPE)) {
					try {
						// The value is put into the SQL text directly, e.g. _id = 12 gives the
						// clause "_id = 12".
						whereClause = fieldName+" = "+getFieldValue(obj, field);
					} catch (Exception e) {
						Log.e(e);
					}
				}
				else if (field.getType().isAssignableFrom(Long.class)
						|| field.getType().isAssignableFrom(Long.TYPE)) {
					try {
						whereClause = fieldName+" = "+getFieldValue(obj, field);
					} catch (Exception e) {
						Log.e(e);
					}
				}
			}
		}
		if (whereClause != null) {
			//判断表的版本
			checkTableVersion(obj.getClass());
			long res = db.delete(tableName, whereClause, null);
			if (res > 0) {
				result = true;
			}
		}
		return result;
	}
	/**
	 * Matches the row on every field whose value is non-null and not blank, joined with AND and
	 * bound as ? arguments. No table version check is done here. Returns false only when delete
	 * returns -1, so deleting zero rows still returns true.
	 */
	public <T> boolean delete(T obj) {
		StringBuffer sbCondition = new StringBuffer();// 条件
		List<String> lstArgs = new ArrayList<String>();// 条件参数
		String strTableName = getTableName(obj.getClass());// 表名
		Field[] arrField = obj.getClass().getDeclaredFields();// 获取类的所有成员变量
		// 遍历所有变量，并获取变量值加入主键条件
		for (Field field : arrField) {
			// 变量名
			String strFieldName = field.getName();
			// 变量值
			Object objFieldValue = getFieldValue(obj, field);
			// Dates use the same pattern as initCV so they compare equal to the stored text.
			String strFieldValue = objFieldValue instanceof Date
					? new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(objFieldValue)
					: (objFieldValue == null ? null : objFieldValue.toString());
			// 加入条件语句
			if (strFieldValue != null && strFieldValue.trim().length() > 0) {
				sbCondition.append(strFieldName).append(" = ? AND ");
				lstArgs.add(strFieldValue);
			}
		}
		// Closes the trailing AND; e.g. name "run" and steps 30 give "name = ? AND steps = ? AND
		// 1=1" with args ["run", "30"], and an object with no values matches every row.
		sbCondition.append(" 1=1 ");
		openDB();
		long result = db.delete(strTableName, sbCondition.toString(),
				lstArgs.toArray(new String[lstArgs.size()]));
		if (result == -1) {
			return false;
		}
		return true;
	}
	/**
	 * 执行语句，并检查所引用到的class对应表的版本
	 * @param sql
	 * @param c：所引用到的class
	 * @return
	 */
	public boolean execute(String sql,Class<?>... c){
		boolean result = false;
		try {
			for (Class<?> cl : c) {
				//判断表的版本
				checkTableVersion(cl);
			}
			db.execSQL(sql);
			result = true;
		} catch (Exception e) {
			Log.e(e);
		}
		return result;
	}
	/**
	 * 执行语句(引用无table第二个参数)
	 * @param sql 
	 * @return
	 */
	public boolean execute(String sql){
		boolean result = false;
		try {
			openDB();
			db.execSQL(sql);
			result = true;
		} catch (Exception e) {
			Log.e(e);
		}
		return result;
	}
	/**
	 * 批量执行语句，引用了多个class
	 * @param sql
	 * @param c
	 * @return
	 */
	public boolean execute(String[] sql,Class<?>... c){
		boolean result = false;
		if (sql == null || sql.length == 0) {
			return result;
		}
		try {
			for (Class<?> cl : c) {
				//判断表的版本
				checkTableVersion(cl);
			}
			db.beginTransaction();
			for (String string : sql) {
				db.execSQL(string);
			}
			db.setTransactionSuccessful();
			result = true;
		} catch (Exception e) {
			Log.e(e);
		}finally{
			db.endTransaction();
		}
		return result;
	}
	/**
	 * 批量执行语句(引用无table第二个参数)
	 * @param sql
	 * @return
	 */
	public boolean execute(String[] sql){
		boolean result = false;
		if (sql == null || sql.length == 0) {
			return result;
		}
		openDB();
		try {
			db.beginTransaction();
			for (String string : sql) {
				db.execSQL(string);
			}
			db.setTransactionSuccessful();
			result = true;
		} catch (Exception e) {
			Log.e(e);
		}finally{
			db.endTransaction();
		}
		return result;
	}
	/**
	 * 批量执行语句，引用多个表
	 * @param sql
	 * @param listsObjects
	 * @param cc
	 * @return
	 */
	public boolean execute(List<String> sql,List<Object[]> listsObjects,Class<?>...cc){
		boolean result = false;
		if (sql == null || sql.size() == 0) {
			return result;
		}
		try {
			for (Class<?> c : cc) {
				checkTableVersion(c);
			}
			db.beginTransaction();
			int lengthSql = sql.size();
			for (int i = 0; i < lengthSql; i++) {
				String strSql = sql.get(i);
				db.execSQL(strSql,listsObjects.get(i));
			}
			db.setTransactionSuccessful();
			result = true;
		} catch (Exception e) {
			Log.e(e);
		}finally{
			db.endTransaction();
		}
		return result;
	}
	/**
	 * Writes every non-null non-ID field into the rows matched by whereClause, with whereArgs
	 * bound to its ? marks; true when at least one row changed.
	 */
	public <T> boolean update(T obj,String whereClause,String[] whereArgs){//更新
		boolean result = false;
		openDB();
		Class<?> classN = obj.getClass();
		String tableName = getTableName(classN);
		ContentValues cv = new ContentValues();
		Field[] fields = classN.getDeclaredFields();//获取所有成员变量
		for (Field field : fields) {
			String fieldName = field.getName();
			Object objvalue = getFieldValue(obj, field);//获取成员变量的值
			if (objvalue != null) {
				initCV(cv, fieldName, field, objvalue);
			}
		}
		//判断表的版本
		checkTableVersion(classN);
		long test = db.update(tableName, cv, whereClause, whereArgs);
		if (test>0) {
			result = true;
		}
		return result;
	}
	/**
	 * Sets every non-null non-ID field on the row whose id or _id matches the object's key. The
	 * version check runs before the key test, so it can truncate the table even when false is
	 * returned for a missing key.
	 */
	public boolean updateById(Object obj){//更新
		openDB();
		String tableName = getTableName(obj.getClass());
		Field[] fields = obj.getClass().getDeclaredFields();//获取所有成员变量
		ContentValues cv = new ContentValues();
		String idName = null;
		// Holds the single bind argument, e.g. "7" for id 7, matching the "id = ? " clause.
		String[] str = new String[1];
		for (Field field : fields) {
			String fieldName = field.getName();
			//判断是否是主键变量
			if (fieldName.toUpperCase().equals("ID")
					||fieldName.toUpperCase().equals("_ID")) {
				if (field.getType().isAssignableFrom(Integer.class)
						|| field.getType().isAssignableFrom(Integer.TYPE)) {
					try {
						idName = fieldName+" = ? ";
						str[0] = getFieldValue(obj, field)+"";
					} catch (Exception e) {
						Log.e(e);
					}
				}
				else if (field.getType().isAssignableFrom(Long.class)
						|| field.getType().isAssignableFrom(Long.TYPE)) {
					try {
						idName = fieldName+" = ? ";
						str[0] = getFieldValue(obj, field)+"";
					} catch (Exception e) {
						Log.e(e);
					}
				}
			}
			Object objvalue = getFieldValue(obj, field);//获取成员变量的值
			if (objvalue != null) {
				initCV(cv, fieldName, field, objvalue);
			}
		}
		//判断表的版本
		checkTableVersion(obj.getClass());
		if (idName==null) {
			return false;
		}
		long test = db.update(tableName, cv, idName, str);
		if (test>0) {
			return true;
		}
		return false;
	}
	/**
	 * selection is raw SQL with no bound arguments and having is not used; cursorToList builds the
	 * objects and closes the cursor.
	 */
	public <T> List<T> query(Class<T> classN,String selection,String groupBy,String orderBy){//根据条件查询
		openDB();
		String tableName = getTableName(classN);
		//判断表的版本
		checkTableVersion(classN);
		Cursor cursor = db.query(tableName, null, selection, null, groupBy, null, orderBy);
		return cursorToList(cursor, classN);
	}
	/**
	 * Runs raw SQL and returns each row as a column-name-to-text map. The cursor and database are
	 * closed in finally, and db is set to null so the next call reopens it. Errors are printed and
	 * the rows read so far are returned.
	 */
	public List<Map<String, String>> query(String sql,Class ...cc){
		openDB();
		List<Map<String, String>> lst = new ArrayList<Map<String,String>>();
		Cursor cursor = null;
		try {
			for (Class<?> c : cc) {
				//判断表的版本
				checkTableVersion(c);
			}
			cursor = db.rawQuery(sql, null);
			while (cursor.moveToNext()) {
				Map<String, String> map = new HashMap<String, String>();
				int num = cursor.getColumnCount();
				for(int i=0;i<num;i++){
		        	String columnName = cursor.getColumnName(i);//获取属性名
		            // Numeric columns come back as text, and NULL columns as null.
		            String n = cursor.getString(i);//获取属性值
		            map.put(columnName, n);
		        }
				lst.add(map);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if (cursor != null) {
				cursor.close();				
			}
			if (db != null) {
				db.close();
				db = null;
			}
		}
		return lst;
	}
	/*----------------------以下为工具方法-----------------------*/
	
	/**
	 * 跟据类名获取表名(增加前缀t_)
	 * @param classN
	 * @return
	 */
	private String getTableName(Class<?> classN){
		String tableName = null;
		if (classN == null) {
			return tableName;
		}
		tableName = classN.getSimpleName();
		tableName = TABLE_NAME_PRE+tableName;
		return tableName;
	}
	/**
	 * 判断属性类型，通过反射获取属性值
	 * 
	 * @param obj
	 * @param field
	 * @return
	 */
	@SuppressLint("UseValueOf")
	private Object getFieldValue(Object obj, Field field) {
		Object object = null;
		// 设置属性访问权限
		field.setAccessible(true);
		try {
			if (field.getType().isAssignableFrom(Integer.class) || field.getType().isAssignableFrom(Integer.TYPE)) {// 取出一个指定对象参数的属性
				object = field.get(obj);
			} else if (field.getType().isAssignableFrom(Long.class) || field.getType().isAssignableFrom(Long.TYPE)) {// 取出一个指定对象参数的属性
				object = field.get(obj);
			} else if (field.getType().isAssignableFrom(Float.class)) {// 取出一个指定对象参数的属性
				object = field.get(obj);
			} else if (field.getType().isAssignableFrom(Boolean.class)) {// 取出一个指定对象参数的属性
				object = field.get(obj);
			} else {
				object = field.get(obj);
				// 取出一个指定对象参数的属性
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} finally {
			field.setAccessible(false);
		}
		return object;
	}

	/**
	 * 通过反射设置属性值
	 * 
	 * @param field
	 * @param obj
	 * @param value
	 */
	public void setFieldValue(Field field, Object obj, Object value) {
		try {
			// 设置属性访问权限
			field.setAccessible(true);
			// cursorToList passes integer columns as Integer or Long and the rest as a String, so the
			// set works only for fields that accept those. Otherwise the exception is printed and the field keeps its default.
			field.set(obj, value);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} finally {
			field.setAccessible(false);
		}
	}

	/**
	 * 将数据库读取的数据写入指定对象
	 * @param cursor
	 * @param clazz
	 * @return
	 */
	public <T> List<T> cursorToList(Cursor cursor, Class<T> clazz) {
		List<T> lst = new ArrayList<T>();
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					try {
						T obj = null;
						obj = clazz.newInstance();
						Field[] fields = clazz.getDeclaredFields();// 获取所有成员变量
						for (Field field : fields) {
							String fieldName = field.getName();
							//获取该属性名的索引
							int colIndex = cursor.getColumnIndex(fieldName);
							if (colIndex == -1) {
								continue;
							}
							//根据属性名设置数据库查出来对应的该属性的值
							Object fieldValue = cursor.getString(colIndex);
							if (fieldValue != null && (field.getType().isAssignableFrom(Integer.class)
									|| field.getType().isAssignableFrom(Integer.TYPE))) {
								fieldValue = cursor.getInt(colIndex);
							} else if (fieldValue != null && (field.getType().isAssignableFrom(Long.class)
									|| field.getType().isAssignableFrom(Long.TYPE))) {
								fieldValue = cursor.getLong(colIndex);
							}
							setFieldValue(field, obj, fieldValue);
						}
						lst.add(obj);
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					} catch (InstantiationException e) {
						e.printStackTrace();
					}
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		return lst;
	}
	/**
	 * 根据类的成员变量生成建表语句
	 * 
	 * @return
	 */
	private String buildCreateTableSQL(Class<?> cc) {
		if (cc == null) {
			return null;
		}
		StringBuilder sql_create = new StringBuilder("CREATE TABLE IF NOT EXISTS ");// 定义创建表的SQL语名
		// 表名
		sql_create.append(getTableName(cc));
		sql_create.append(" (");
		// 获取所有成员变量
		Field[] fields = cc.getDeclaredFields();
		for (Field field : fields) {
			String fieldName = field.getName();// 获取属性名
			if (field.getType().isAssignableFrom(Integer.class)
					|| field.getType().isAssignableFrom(Integer.TYPE)
					|| field.getType().isAssignableFrom(Long.class)
					|| field.getType().isAssignableFrom(Long.TYPE)) {// 如果是整数型类型或者长整形
				// TODO:需要确保id值的正确，例如类中没有id字段，而是故有其他变量承载表的唯一编号所对应的值，那么，主键在该处还不能设置，需要在数据传入的时候，进行值的处理，即有一个判断操作：如果id的值唯一则直接设置，否则id的值应该被跳过设置
				// 插入id时，需要特殊处理,需要设置主键
				if (fieldName.toUpperCase().equals("ID")
						|| fieldName.toUpperCase().equals("_ID")) {
					// E.g. long _id, String name and Float km give "CREATE TABLE IF NOT EXISTS t_X
					// (_id INTEGER PRIMARY KEY AUTOINCREMENT ,name TEXT,km REAL)".
					sql_create.append(fieldName).append(" INTEGER PRIMARY KEY AUTOINCREMENT ,");
				} else {
					sql_create.append(fieldName).append(" INTEGER,");
				}
			} else if (field.getType().isAssignableFrom(Float.class)) {// 如果是浮点类型
				sql_create.append(fieldName).append(" REAL,");
			} else if (field.getType().isAssignableFrom(Boolean.class)) {// 如果是布尔类型
				sql_create.append(fieldName).append(" BOOLEAN,");
			} else if (field.getType().isAssignableFrom(Date.class)) {// 如果是日期类型
				sql_create.append(fieldName).append(" DATE,");
			} else if (field.getType().isAssignableFrom(String.class)) {// 如果是字符串
				sql_create.append(fieldName).append(" TEXT,");
			}  else {//其他类型数据当作byte处理，单独处理
				sql_create.append(fieldName).append(" BLOB,");
			}
		}
		// Drops the comma after the last column; a class with no fields gives an empty column list
		// "()".
		if (sql_create.toString().endsWith(",")) {
			sql_create.deleteCharAt(sql_create.length() - 1);
		}
		sql_create.append(")");
		return sql_create.toString();
	}
	
	/**
	 * 清空表内容，即截断表
	 * @param classN
	 */
	public void truncate(Class<?> classN){
		openDB();
		String tableName = getTableName(classN);
		try {
			String sql_temp = "DROP TABLE "
					+ tableName;
			db.execSQL(sql_temp);
		} catch (Exception e) {
			Log.e(e);
		}
		String sql = buildCreateTableSQL(classN);
		db.execSQL(sql);
	}
	/**
	 * 打开数据库
	 */
	public void openDB(){
		if (db == null) {
			db = dbHelper.getWritableDatabase();
		}
	}
	/**
	 * 关闭数据库
	 */
	public void closeDB(){
		if (dbHelper != null) {
			dbHelper.close();
			dbHelper = null;
		}
		if (db != null) {
			db.close();
			db = null;
		}
	}
	/**
	 * 将数据装入数据对象
	 * @param cv
	 * @param fieldName：列名
	 * @param field
	 * @param objvalue:获取成员变量的值
	 */
	private void initCV(ContentValues cv, String fieldName, Field field,
			Object objvalue) {
		if (field.getType().isAssignableFrom(Integer.class)
				|| field.getType().isAssignableFrom(Integer.TYPE)) {// 如果是整数型类型或者长整形
			// 主键列不写入
			if (fieldName.toUpperCase().equals("ID")
					||fieldName.toUpperCase().equals("_ID")) {
				Integer idValue = 0;
				if (idValue.equals((Integer)objvalue)) {
					return;
				}
			} else {
				cv.put(fieldName, (Integer) objvalue);
			}
		}else if (field.getType().isAssignableFrom(Long.class)
				|| field.getType().isAssignableFrom(Long.TYPE)) {// 如果是整数型类型或者长整形
			// 主键列不写入
			if (fieldName.toUpperCase().equals("ID")
					||fieldName.toUpperCase().equals("_ID")) {
				Long idValue = (long) 0;
				if (idValue.equals((Long)objvalue)) {
					return;
				}
			} else {
				cv.put(fieldName, (Long) objvalue);
			}
		} else if (field.getType().isAssignableFrom(Float.class)
				|| field.getType().isAssignableFrom(Float.TYPE)) {// 如果是浮点类型
			cv.put(fieldName, (Float) objvalue);
		} else if (field.getType().isAssignableFrom(String.class)) {// 如果是字符串
			cv.put(fieldName, (String) objvalue);
		} else if (field.getType().isAssignableFrom(Boolean.class)
				|| field.getType().isAssignableFrom(Boolean.TYPE)) {// 如果是布尔类型
			cv.put(fieldName, (Boolean) objvalue);
		} else if (field.getType().isAssignableFrom(Date.class)) {// 如果是日期类型
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			cv.put(fieldName, sdf.format(objvalue));
		} else {//其他类型的数据通过byte流向数据库中存放
			try {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				ObjectOutputStream oos = new ObjectOutputStream(baos);
				oos.writeObject(objvalue);
				byte[] byteField = baos.toByteArray();
				cv.put(fieldName, byteField);
			} catch (IOException e) {
				Log.e(e);
			}
		}
	}
	/**
	 * 判断表的版本号，如果传入的版本号比当前的版本号大，则更新表的版本号，同时截断表
	 * @param cc
	 */
	private void checkTableVersion(Class<?> cc){
		//根据表名去SharePreference里查版本
		int preVersion = PreTool.getInt(cc.getSimpleName(), 0, DBTOOL_PRE_TABLE, context);
		if (dbVersion > preVersion) {
			//大于则覆盖数据库
			this.truncate(cc);
			PreTool.putInt(cc.getSimpleName(), dbVersion, DBTOOL_PRE_TABLE, context);
		}
	}
	/**
	 * 检查表的数据版本号，如果比当前存储的版本号还大，则返回true，否则返回false
	 * @param cc
	 * @param dataVersion
	 * @return
	 */
	public boolean checkDataVersion(Class<?> cc,int dataVersion){
		//根据表名去SharePreference里查版本
		int preDataVersion = PreTool.getInt(cc.getSimpleName(), 0, DBTOOL_PRE_DATA, context);
		if (dataVersion > preDataVersion) {
			return true;
		}
		return false;
	}
	/**
	 * 更新存储的表的数据版本信息
	 * @param cc
	 * @param dataVersion
	 */
	public void refreshDataVersion(Class<?> cc,int dataVersion){
		PreTool.putInt(cc.getSimpleName(), dataVersion, DBTOOL_PRE_DATA, context);
	}
	/**
	 * 通过对比数据版本，将数据库版本实时跟新
	 * @param list 批量数据
	 * @param dataVersion 数据版本号
	 * @param delFlag 删除标记，是否标记是删除该表旧数据
	 */
	public void initDataAndVersion(List<Object> list,int dataVersion,boolean delFlag){
		if (list == null || list.size() == 0) {
			return;
		}
		// The first element's class decides the table and version keys for the whole list.
		Class<?> cc = list.get(0).getClass();
		boolean flag = checkDataVersion(cc, dataVersion);
		if (flag) {//数据库表需要更新数据
			if (delFlag) {//如果标记需要删除旧数据（当前只适合传入一个类）
				truncate(cc);
			}
			batchInsert(list);//批量插入新数据
			refreshDataVersion(cc,dataVersion);//刷新数据版本信息
		}
	}
}
