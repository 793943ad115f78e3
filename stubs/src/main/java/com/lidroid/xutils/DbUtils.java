// Small stand-in for xUtils 2 (DbUtils) written for this project: stores beans in tables of the SQLite file xUtils.db.
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Table name: @Table(name), else the class's full name with '.' replaced by '_'. Columns: the non-static,
 * non-transient fields of a supported type, named by @Column(column) or the field name. The id is the @Id field,
 * else a field named id or _id; an int/long id is INTEGER PRIMARY KEY AUTOINCREMENT.
 */
public class DbUtils {
	private static DbUtils instance;
	private static final Map<Class<?>, TableInfo> TABLES = new HashMap<Class<?>, TableInfo>();

	private final SQLiteDatabase db;
	private final Context app;
	private final Set<String> knownTables = new HashSet<String>();

	private static final class TableInfo {
		String name;
		final List<Field> fields = new ArrayList<Field>();
		final List<String> columns = new ArrayList<String>();
		Field id;
		boolean autoId;
	}

	private DbUtils(Context context) {
		app = context.getApplicationContext();
		db = context.getApplicationContext().openOrCreateDatabase("xUtils.db", Context.MODE_PRIVATE, null);
	}

	public static synchronized DbUtils create(Context context) {
		if (instance == null || instance.app != context.getApplicationContext()) {
			instance = new DbUtils(context);
		}
		return instance;
	}

	public static String getTableName(Class<?> entityType) {
		return tableInfo(entityType).name;
	}

	private static synchronized TableInfo tableInfo(Class<?> cls) {
		TableInfo t = TABLES.get(cls);
		if (t != null) {
			return t;
		}
		t = new TableInfo();
		Table table = cls.getAnnotation(Table.class);
		t.name = table != null && table.name().length() > 0 ? table.name() : cls.getName().replace('.', '_');
		for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				int m = f.getModifiers();
				// Fields with Java's transient modifier are skipped here, unlike xUtils, which
				// skips only fields marked with its @Transient annotation.
				if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic() || sqlType(f.getType()) == null) {
					continue;
				}
				f.setAccessible(true);
				Column column = f.getAnnotation(Column.class);
				t.fields.add(f);
				t.columns.add(column != null && column.column().length() > 0 ? column.column() : f.getName());
				if (f.isAnnotationPresent(Id.class)) {
					t.id = f;
				}
			}
		}
		for (int i = 0; t.id == null && i < t.fields.size(); i++) {
			String col = t.columns.get(i);
			if (col.equals("id") || col.equals("_id")) {
				t.id = t.fields.get(i);
			}
		}
		if (t.id != null) {
			Class<?> type = t.id.getType();
			t.autoId = type == int.class || type == Integer.class || type == long.class || type == Long.class;
		}
		TABLES.put(cls, t);
		return t;
	}

	private static String sqlType(Class<?> type) {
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
		return type == byte[].class ? "BLOB" : null;
	}

	public synchronized void createTableIfNotExist(Class<?> entityType) throws DbException {
		TableInfo t = tableInfo(entityType);
		if (knownTables.contains(t.name)) {
			return;
		}
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"").append(t.name).append("\" (");
		for (int i = 0; i < t.fields.size(); i++) {
			Field f = t.fields.get(i);
			sql.append(i == 0 ? "\"" : ", \"").append(t.columns.get(i)).append("\" ").append(sqlType(f.getType()));
			if (f == t.id) {
				sql.append(t.autoId ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
			}
		}
		execNonQuery(sql.append(')').toString());
		knownTables.add(t.name);
	}

	private synchronized boolean tableExists(TableInfo t) throws DbException {
		if (knownTables.contains(t.name)) {
			return true;
		}
		Cursor c = null;
		try {
			c = db.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type='table' AND name=?", new String[]{t.name});
			if (c.moveToFirst() && c.getInt(0) > 0) {
				knownTables.add(t.name);
				return true;
			}
			return false;
		} catch (Exception e) {
			throw new DbException(e);
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	public void execNonQuery(String sql) throws DbException {
		try {
			db.execSQL(sql);
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	public void save(Object entity) throws DbException {
		insert(entity);
	}

	/** Inserts the entity and sets the generated id back into it. */
	public void saveBindingId(Object entity) throws DbException {
		long rowId = insert(entity);
		TableInfo t = tableInfo(entity.getClass());
		if (t.autoId) {
			Class<?> type = t.id.getType();
			Object id = rowId;
			if (type == int.class || type == Integer.class) {
				id = (int) rowId;
			}
			set(t.id, entity, id);
		}
	}

	private long insert(Object entity) throws DbException {
		TableInfo t = tableInfo(entity.getClass());
		createTableIfNotExist(entity.getClass());
		ContentValues cv = new ContentValues();
		for (int i = 0; i < t.fields.size(); i++) {
			Field f = t.fields.get(i);
			Object value = get(f, entity);
			if (f == t.id && t.autoId && (value == null || ((Number) value).longValue() == 0)) {
				continue;
			}
			put(cv, t.columns.get(i), value);
		}
		try {
			return db.insertOrThrow(t.name, null, cv);
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	/** Updates the given columns (all but the id when none are given) of the rows matching whereBuilder. */
	public void update(Object entity, WhereBuilder whereBuilder, String... updateColumnNames) throws DbException {
		TableInfo t = tableInfo(entity.getClass());
		if (!tableExists(t)) {
			return;
		}
		List<String> only = Arrays.asList(updateColumnNames);
		ContentValues cv = new ContentValues();
		for (int i = 0; i < t.fields.size(); i++) {
			Field f = t.fields.get(i);
			String col = t.columns.get(i);
			if (only.isEmpty() ? f != t.id : only.contains(col)) {
				put(cv, col, get(f, entity));
			}
		}
		try {
			db.update(t.name, cv, whereClause(whereBuilder), whereBuilder == null ? null : whereBuilder.getBindArgs());
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	public void delete(Class<?> entityType, WhereBuilder whereBuilder) throws DbException {
		TableInfo t = tableInfo(entityType);
		if (!tableExists(t)) {
			return;
		}
		try {
			db.delete(t.name, whereClause(whereBuilder), whereBuilder == null ? null : whereBuilder.getBindArgs());
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	public void deleteAll(Class<?> entityType) throws DbException {
		delete(entityType, null);
	}

	private static String whereClause(WhereBuilder whereBuilder) {
		return whereBuilder == null || whereBuilder.toString().length() == 0 ? null : whereBuilder.toString();
	}

	/** Null when the table does not exist yet. */
	public <T> List<T> findAll(Selector selector) throws DbException {
		return query(selector, "");
	}

	public <T> List<T> findAll(Class<T> entityType) throws DbException {
		return query(Selector.from(entityType), "");
	}

	/** Null when there is no such row. */
	public <T> T findFirst(Selector selector) throws DbException {
		List<T> list = query(selector, " LIMIT 1");
		return list == null || list.isEmpty() ? null : list.get(0);
	}

	public <T> T findFirst(Class<T> entityType) throws DbException {
		return findFirst(Selector.from(entityType));
	}

	@SuppressWarnings("unchecked")
	private <T> List<T> query(Selector selector, String limit) throws DbException {
		TableInfo t = tableInfo(selector.getEntityType());
		if (!tableExists(t)) {
			return null;
		}
		Cursor c = null;
		try {
			Constructor<?> constructor = selector.getEntityType().getDeclaredConstructor();
			constructor.setAccessible(true);
			c = db.rawQuery(selector.toString() + limit, selector.getBindArgs());
			List<T> list = new ArrayList<T>();
			while (c.moveToNext()) {
				Object entity = constructor.newInstance();
				for (int i = 0; i < t.fields.size(); i++) {
					int index = c.getColumnIndex(t.columns.get(i));
					if (index >= 0 && !c.isNull(index)) {
						set(t.fields.get(i), entity, read(c, index, t.fields.get(i).getType()));
					}
				}
				list.add((T) entity);
			}
			return list;
		} catch (DbException e) {
			throw e;
		} catch (Exception e) {
			throw new DbException(e);
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	private static Object read(Cursor c, int i, Class<?> type) {
		if (type == int.class || type == Integer.class) {
			return c.getInt(i);
		} else if (type == long.class || type == Long.class) {
			return c.getLong(i);
		} else if (type == short.class || type == Short.class) {
			return c.getShort(i);
		} else if (type == byte.class || type == Byte.class) {
			return (byte) c.getInt(i);
		} else if (type == boolean.class || type == Boolean.class) {
			return c.getInt(i) != 0;
		} else if (type == float.class || type == Float.class) {
			return c.getFloat(i);
		} else if (type == double.class || type == Double.class) {
			return c.getDouble(i);
		} else if (type == char.class || type == Character.class) {
			String s = c.getString(i);
			return s.length() > 0 ? s.charAt(0) : null;
		} else if (type == java.sql.Date.class) {
			return new java.sql.Date(c.getLong(i));
		} else if (Date.class.isAssignableFrom(type)) {
			return new Date(c.getLong(i));
		} else if (type == byte[].class) {
			return c.getBlob(i);
		}
		return c.getString(i);
	}

	private static void put(ContentValues cv, String column, Object value) {
		if (value instanceof Boolean) {
			value = (Boolean) value ? 1 : 0;
		} else if (value instanceof Date) {
			value = ((Date) value).getTime();
		} else if (value instanceof Character) {
			value = value.toString();
		}
		if (value == null) {
			cv.putNull(column);
		} else if (value instanceof Long) {
			cv.put(column, (Long) value);
		} else if (value instanceof Float || value instanceof Double) {
			cv.put(column, ((Number) value).doubleValue());
		} else if (value instanceof Number) {
			cv.put(column, ((Number) value).intValue());
		} else if (value instanceof byte[]) {
			cv.put(column, (byte[]) value);
		} else {
			cv.put(column, value.toString());
		}
	}

	private static Object get(Field f, Object entity) throws DbException {
		try {
			return f.get(entity);
		} catch (IllegalAccessException e) {
			throw new DbException(e);
		}
	}

	private static void set(Field f, Object entity, Object value) throws DbException {
		if (value == null && f.getType().isPrimitive()) {
			return;
		}
		try {
			f.set(entity, value);
		} catch (IllegalAccessException e) {
			throw new DbException(e);
		}
	}
}
