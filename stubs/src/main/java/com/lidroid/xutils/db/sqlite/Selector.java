// Stands in for xUtils 2's Selector: a SELECT over one entity's table with where, order, limit and offset.
package com.lidroid.xutils.db.sqlite;

import com.lidroid.xutils.db.table.TableUtils;

import java.util.ArrayList;
import java.util.List;

public class Selector {
    private final Class<?> entityType;
    private final String tableName;
    private WhereBuilder whereBuilder;
    private final List<String> orderByList = new ArrayList<String>();
    /** -1 means no limit; limit(0) selects nothing. */
    private int limit = -1;
    private int offset = 0;

    private Selector(Class<?> entityType) {
        this.entityType = entityType;
        this.tableName = TableUtils.getTableName(entityType);
    }

    public static Selector from(Class<?> entityType) {
        return new Selector(entityType);
    }

    public Class<?> getEntityType() {
        return entityType;
    }

    public Selector where(WhereBuilder whereBuilder) {
        this.whereBuilder = whereBuilder;
        return this;
    }

    public Selector where(String columnName, String op, Object value) {
        this.whereBuilder = WhereBuilder.b(columnName, op, value);
        return this;
    }

    public Selector and(String columnName, String op, Object value) {
        if (whereBuilder == null) {
            return where(columnName, op, value);
        }
        whereBuilder.and(columnName, op, value);
        return this;
    }

    public Selector or(String columnName, String op, Object value) {
        if (whereBuilder == null) {
            return where(columnName, op, value);
        }
        whereBuilder.or(columnName, op, value);
        return this;
    }

    public Selector orderBy(String columnName) {
        return orderBy(columnName, false);
    }

    public Selector orderBy(String columnName, boolean desc) {
        orderByList.add(SqlInfoBuilder.quoteName(columnName) + (desc ? " DESC" : " ASC"));
        return this;
    }

    /** Orders by each column in turn; desc[i] applies to columnNames[i] (missing entries mean ascending). */
    public Selector orderBy(String[] columnNames, boolean[] desc) {
        for (int i = 0; i < columnNames.length; i++) {
            orderBy(columnNames[i], desc != null && i < desc.length && desc[i]);
        }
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

    /** The query with its where values bound as arguments. */
    public SqlInfo toSqlInfo() {
        List<Object> args = new ArrayList<Object>();
        String where = whereBuilder != null && whereBuilder.getWhereItemSize() > 0 ? whereBuilder.toSql(args) : null;
        SqlInfo sqlInfo = new SqlInfo(build(where));
        sqlInfo.addBindArgs(args.toArray());
        return sqlInfo;
    }

    /** Just the " WHERE ..." part (empty when there is no condition), values bound as arguments. */
    public SqlInfo toWhereSqlInfo() {
        List<Object> args = new ArrayList<Object>();
        SqlInfo sqlInfo = new SqlInfo(whereBuilder != null && whereBuilder.getWhereItemSize() > 0
                ? " WHERE " + whereBuilder.toSql(args) : "");
        sqlInfo.addBindArgs(args.toArray());
        return sqlInfo;
    }

    /** The query with its where values written inline. */
    @Override
    public String toString() {
        String where = whereBuilder != null && whereBuilder.getWhereItemSize() > 0 ? whereBuilder.toString() : null;
        return build(where);
    }

    private String build(String where) {
        StringBuilder sb = new StringBuilder("SELECT * FROM ").append(SqlInfoBuilder.quoteName(tableName));
        if (where != null) {
            sb.append(" WHERE ").append(where);
        }
        if (!orderByList.isEmpty()) {
            sb.append(" ORDER BY ");
            for (int i = 0; i < orderByList.size(); i++) {
                if (i > 0) {
                    sb.append(", ");
                }
                sb.append(orderByList.get(i));
            }
        }
        // Unlike xUtils 2, which writes LIMIT and OFFSET only when the limit is above 0, this stub
        // writes LIMIT 0 for limit(0). When only an offset is set, it writes LIMIT -1 followed by
        // the offset, and SQLite reads a negative limit as no limit.
        if (limit >= 0 || offset > 0) {
            sb.append(" LIMIT ").append(limit >= 0 ? limit : -1);
            if (offset > 0) {
                sb.append(" OFFSET ").append(offset);
            }
        }
        return sb.toString();
    }
}
