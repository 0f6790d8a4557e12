// Stands in for xUtils 2's SqlInfoBuilder: builds create/insert/update/delete statements for entities, values bound as ?.
package com.lidroid.xutils.db.sqlite;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.table.Column;
import com.lidroid.xutils.db.table.Id;
import com.lidroid.xutils.db.table.Table;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

public class SqlInfoBuilder {
    private static final Pattern PLAIN_NAME = Pattern.compile("[A-Za-z_][A-Za-z0-9_]*");

    private SqlInfoBuilder() {
    }

    /** CREATE TABLE IF NOT EXISTS for the entity's key and stored fields. */
    public static SqlInfo buildCreateTableSqlInfo(DbUtils db, Class<?> entityType) throws DbException {
        Table table = Table.get(db, entityType);
        StringBuilder sb = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quoteName(table.tableName)).append(" (");
        boolean first = true;
        if (table.id != null) {
            sb.append(quoteName(table.id.getColumnName())).append(' ');
            sb.append(table.id.isAutoIncrement() ? "INTEGER PRIMARY KEY AUTOINCREMENT" : table.id.getColumnDbType() + " PRIMARY KEY");
            first = false;
        }
        for (Column column : table.columnMap.values()) {
            if (!first) {
                sb.append(", ");
            }
            sb.append(quoteName(column.getColumnName())).append(' ').append(column.getColumnDbType());
            first = false;
        }
        if (first) {
            throw new DbException("no storable field in " + entityType.getName());
        }
        return new SqlInfo(sb.append(')').toString());
    }

    /** INSERT of every stored field; an auto-increment key that is still 0 or null is left for SQLite to assign. */
    public static SqlInfo buildInsertSqlInfo(DbUtils db, Object entity) {
        Table table = Table.get(db, entity.getClass());
        List<String> names = new ArrayList<String>();
        SqlInfo sqlInfo = new SqlInfo();
        if (table.id != null && !(table.id.isAutoIncrement() && table.id.isEmpty(entity))) {
            names.add(quoteName(table.id.getColumnName()));
            sqlInfo.addBindArg(table.id.getColumnValue(entity));
        }
        for (Column column : table.columnMap.values()) {
            names.add(quoteName(column.getColumnName()));
            sqlInfo.addBindArg(column.getColumnValue(entity));
        }
        StringBuilder sb = new StringBuilder("INSERT INTO ").append(quoteName(table.tableName));
        if (names.isEmpty()) {
            sb.append(" DEFAULT VALUES");
        } else {
            sb.append(" (").append(join(names)).append(") VALUES (");
            for (int i = 0; i < names.size(); i++) {
                sb.append(i > 0 ? ",?" : "?");
            }
            sb.append(')');
        }
        sqlInfo.setSql(sb.toString());
        return sqlInfo;
    }

    /** UPDATE of the named columns (all stored fields when none are named) of the row with the entity's key. */
    public static SqlInfo buildUpdateSqlInfo(DbUtils db, Object entity, String... updateColumnNames) throws DbException {
        Table table = Table.get(db, entity.getClass());
        Id id = requireId(table);
        Object idValue = id.getColumnValue(entity);
        if (idValue == null) {
            throw new DbException("the key of " + entity.getClass().getName() + " is null");
        }
        List<String> only = updateColumnNames == null || updateColumnNames.length == 0 ? null : Arrays.asList(updateColumnNames);
        List<String> sets = new ArrayList<String>();
        SqlInfo sqlInfo = new SqlInfo();
        for (Column column : table.columnMap.values()) {
            if (only == null || only.contains(column.getColumnName())) {
                sets.add(quoteName(column.getColumnName()) + "=?");
                sqlInfo.addBindArg(column.getColumnValue(entity));
            }
        }
        if (sets.isEmpty()) {
            throw new DbException("no column to update in " + table.tableName);
        }
        sqlInfo.setSql("UPDATE " + quoteName(table.tableName) + " SET " + join(sets)
                + " WHERE " + quoteName(id.getColumnName()) + "=?");
        sqlInfo.addBindArg(idValue);
        return sqlInfo;
    }

    /** DELETE of the row whose key is idValue. */
    public static SqlInfo buildDeleteSqlInfo(DbUtils db, Class<?> entityType, Object idValue) throws DbException {
        Table table = Table.get(db, entityType);
        Id id = requireId(table);
        if (idValue == null) {
            throw new DbException("the key to delete from " + table.tableName + " is null");
        }
        return new SqlInfo("DELETE FROM " + quoteName(table.tableName) + " WHERE " + quoteName(id.getColumnName()) + "=?", idValue);
    }

    /** DELETE of the rows matching the condition; every row when it is null or empty. */
    public static SqlInfo buildDeleteSqlInfo(DbUtils db, Class<?> entityType, WhereBuilder whereBuilder) {
        Table table = Table.get(db, entityType);
        StringBuilder sb = new StringBuilder("DELETE FROM ").append(quoteName(table.tableName));
        List<Object> args = new ArrayList<Object>();
        if (whereBuilder != null && whereBuilder.getWhereItemSize() > 0) {
            sb.append(" WHERE ").append(whereBuilder.toSql(args));
        }
        SqlInfo sqlInfo = new SqlInfo(sb.toString());
        sqlInfo.addBindArgs(args.toArray());
        return sqlInfo;
    }

    static Id requireId(Table table) throws DbException {
        if (table.id == null) {
            throw new DbException(table.tableName + " has no key field");
        }
        return table.id;
    }

    /** Double-quotes a plain identifier; anything else (an expression) is left as written. */
    public static String quoteName(String name) {
        // Unlike xUtils 2, which writes table and column names into its SQL unquoted, this stub
        // double-quotes every name that is a plain identifier. So the SQL text differs from the
        // library's even where the statement means the same.
        return name != null && PLAIN_NAME.matcher(name).matches() ? "\"" + name + "\"" : name;
    }

    /** A value written as an SQL literal. */
    public static String literal(Object value) {
        if (value == null) {
            return "NULL";
        }
        if (value instanceof Number) {
            return value.toString();
        }
        if (value instanceof byte[]) {
            StringBuilder sb = new StringBuilder("X'");
            for (byte b : (byte[]) value) {
                sb.append(String.format("%02X", b & 0xff));
            }
            return sb.append('\'').toString();
        }
        return "'" + value.toString().replace("'", "''") + "'";
    }

    private static String join(List<String> parts) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < parts.size(); i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append(parts.get(i));
        }
        return sb.toString();
    }
}
