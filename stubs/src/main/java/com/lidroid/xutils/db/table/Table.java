// Stands in for xUtils 2's table.Table: the parsed table layout of one entity class, cached per class.
package com.lidroid.xutils.db.table;

import com.lidroid.xutils.DbUtils;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class Table {
    private static final Map<Class<?>, Table> tableMap = new HashMap<Class<?>, Table>();

    public final Class<?> entityType;
    public final String tableName;
    public final Id id;
    /** Stored columns other than the key, in field order. */
    public final LinkedHashMap<String, Column> columnMap;

    private Table(Class<?> entityType) {
        this.entityType = entityType;
        this.tableName = TableUtils.getTableName(entityType);
        this.id = TableUtils.getId(entityType);
        this.columnMap = TableUtils.getColumnMap(entityType, id);
    }

    /** The layout depends only on the class, so one parse serves every database. */
    public static synchronized Table get(DbUtils db, Class<?> entityType) {
        Table table = tableMap.get(entityType);
        if (table == null) {
            table = new Table(entityType);
            tableMap.put(entityType, table);
        }
        return table;
    }

    /** The key or stored column with this name, matched without regard to case; null if none. */
    public Column findColumn(String columnName) {
        if (id != null && id.getColumnName().equalsIgnoreCase(columnName)) {
            return id;
        }
        Column column = columnMap.get(columnName);
        if (column != null) {
            return column;
        }
        for (Column c : columnMap.values()) {
            if (c.getColumnName().equalsIgnoreCase(columnName)) {
                return c;
            }
        }
        return null;
    }
}
