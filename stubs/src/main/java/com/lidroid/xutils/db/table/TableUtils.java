// Stands in for xUtils 2's TableUtils: reads an entity class's table name, key and stored fields.
package com.lidroid.xutils.db.table;

import android.text.TextUtils;

import com.lidroid.xutils.db.annotation.Table;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.LinkedHashMap;

public class TableUtils {

    private TableUtils() {
    }

    /** The name given in @Table, else the full class name with dots turned into underscores. */
    public static String getTableName(Class<?> entityType) {
        Table table = entityType.getAnnotation(Table.class);
        if (table == null || TextUtils.isEmpty(table.name())) {
            return entityType.getName().replace('.', '_');
        }
        return table.name();
    }

    /** The SQL named in @Table(execAfterTableCreated), or null. */
    public static String getExecAfterTableCreated(Class<?> entityType) {
        Table table = entityType.getAnnotation(Table.class);
        if (table == null || TextUtils.isEmpty(table.execAfterTableCreated())) {
            return null;
        }
        return table.execAfterTableCreated();
    }

    /**
     * The key field: the one marked @Id, else a field named "id" or "_id". Null when the class
     * has none.
     */
    public static Id getId(Class<?> entityType) {
        Field byName = null;
        for (Class<?> c = entityType; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (!isStorable(field)) {
                    continue;
                }
                if (field.getAnnotation(com.lidroid.xutils.db.annotation.Id.class) != null) {
                    return new Id(field);
                }
                if (byName == null && ("id".equals(field.getName()) || "_id".equals(field.getName()))) {
                    byName = field;
                }
            }
        }
        return byName == null ? null : new Id(byName);
    }

    /**
     * The stored columns other than the key, by column name, subclass fields first. Static,
     * transient and unsupported-type fields are left out.
     */
    public static LinkedHashMap<String, Column> getColumnMap(Class<?> entityType, Id id) {
        LinkedHashMap<String, Column> map = new LinkedHashMap<String, Column>();
        for (Class<?> c = entityType; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (!isStorable(field) || (id != null && field.equals(id.getColumnField()))) {
                    continue;
                }
                Column column = new Column(field);
                if (!map.containsKey(column.getColumnName())) {
                    map.put(column.getColumnName(), column);
                }
            }
        }
        return map;
    }

    private static boolean isStorable(Field field) {
        int modifiers = field.getModifiers();
        return !Modifier.isStatic(modifiers) && !field.isSynthetic() && !ColumnUtils.isTransient(field)
                && ColumnUtils.getDbType(field.getType()) != null;
    }
}
