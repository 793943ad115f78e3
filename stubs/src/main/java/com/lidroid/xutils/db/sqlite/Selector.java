// Small stand-in for xUtils 2 (db.sqlite.Selector) written for this project: a SELECT over one bean's table.
package com.lidroid.xutils.db.sqlite;

import com.lidroid.xutils.DbUtils;

public class Selector {
	private final Class<?> entityType;
	private WhereBuilder where;
	private String orderBy;

	private Selector(Class<?> entityType) {
		this.entityType = entityType;
	}

	public static Selector from(Class<?> entityType) {
		return new Selector(entityType);
	}

	public Selector where(WhereBuilder whereBuilder) {
		this.where = whereBuilder;
		return this;
	}

	public Selector where(String columnName, String op, Object value) {
		this.where = WhereBuilder.b(columnName, op, value);
		return this;
	}

	public Selector and(String columnName, String op, Object value) {
		where.and(columnName, op, value);
		return this;
	}

	public Selector orderBy(String columnName, boolean desc) {
		orderBy = columnName + (desc ? " DESC" : "");
		return this;
	}

	public Class<?> getEntityType() {
		return entityType;
	}

	/**
	 * Bind values for the ? marks; xUtils instead writes the values into the SQL text itself.
	 */
	public String[] getBindArgs() {
		return where == null ? null : where.getBindArgs();
	}

	@Override
	public String toString() {
		StringBuilder sql = new StringBuilder("SELECT * FROM \"").append(DbUtils.getTableName(entityType)).append('"');
		if (where != null && where.toString().length() > 0) {
			sql.append(" WHERE ").append(where);
		}
		if (orderBy != null) {
			sql.append(" ORDER BY ").append(orderBy);
		}
		return sql.toString();
	}
}
