// Small stand-in for xUtils 2 (db.sqlite.WhereBuilder) written for this project: a WHERE clause whose values are bound.
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class WhereBuilder {
	private final StringBuilder sql = new StringBuilder();
	private final List<String> args = new ArrayList<String>();

	private WhereBuilder() {
	}

	/** op is one of =, <, >, <=, >=, !=, like; a null value with = or != tests IS [NOT] NULL. */
	public static WhereBuilder b(String columnName, String op, Object value) {
		return new WhereBuilder().append(columnName, op, value);
	}

	public WhereBuilder and(String columnName, String op, Object value) {
		if (sql.length() > 0) {
			sql.append(" AND ");
		}
		return append(columnName, op, value);
	}

	private WhereBuilder append(String columnName, String op, Object value) {
		sql.append(columnName);
		if (value == null && "=".equals(op)) {
			sql.append(" IS NULL");
		} else if (value == null && "!=".equals(op)) {
			sql.append(" IS NOT NULL");
		} else {
			sql.append(' ').append(op).append(" ?");
			args.add(toArg(value));
		}
		return this;
	}

	private static String toArg(Object value) {
		if (value instanceof Boolean) {
			return (Boolean) value ? "1" : "0";
		}
		if (value instanceof Date) {
			return String.valueOf(((Date) value).getTime());
		}
		return String.valueOf(value);
	}

	public String[] getBindArgs() {
		return args.toArray(new String[args.size()]);
	}

	@Override
	public String toString() {
		return sql.toString();
	}
}
