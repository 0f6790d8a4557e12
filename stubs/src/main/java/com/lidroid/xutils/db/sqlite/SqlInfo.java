// Stands in for xUtils 2's SqlInfo: an SQL statement with its bound (?) arguments.
package com.lidroid.xutils.db.sqlite;

import com.lidroid.xutils.db.table.ColumnUtils;

import java.util.ArrayList;
import java.util.List;

public class SqlInfo {
    private String sql;
    private final List<Object> bindArgs = new ArrayList<Object>();

    public SqlInfo() {
    }

    public SqlInfo(String sql) {
        this.sql = sql;
    }

    public SqlInfo(String sql, Object... bindArgs) {
        this.sql = sql;
        addBindArgs(bindArgs);
    }

    public String getSql() {
        return sql;
    }

    public void setSql(String sql) {
        this.sql = sql;
    }

    /** Adds the value for the next ?, stored the way its column keeps it (booleans as 1/0, dates as ms). */
    public void addBindArg(Object arg) {
        bindArgs.add(ColumnUtils.toDbValue(arg));
    }

    public void addBindArgs(Object... args) {
        if (args != null) {
            for (Object arg : args) {
                addBindArg(arg);
            }
        }
    }

    /** The arguments in order, or null when there are none. */
    public Object[] getBindArgs() {
        return bindArgs.isEmpty() ? null : bindArgs.toArray();
    }
}
