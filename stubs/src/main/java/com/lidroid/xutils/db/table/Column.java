// Stands in for xUtils 2's table.Column: one stored field of an entity and its column.
package com.lidroid.xutils.db.table;

import android.database.Cursor;

import java.lang.reflect.Field;

public class Column {
    protected final Field columnField;
    protected final String columnName;
    protected final String columnDbType;

    Column(Field field) {
        field.setAccessible(true);
        this.columnField = field;
        this.columnName = ColumnUtils.getColumnNameByField(field);
        this.columnDbType = ColumnUtils.getDbType(field.getType());
    }

    public String getColumnName() {
        return columnName;
    }

    public Field getColumnField() {
        return columnField;
    }

    public String getColumnDbType() {
        return columnDbType;
    }

    /** The field's value on the entity, converted to what SQLite stores. */
    public Object getColumnValue(Object entity) {
        try {
            return ColumnUtils.toDbValue(columnField.get(entity));
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Copies the cursor's value at index into the field; SQL NULL leaves a primitive field unchanged. */
    public void setValue2Entity(Object entity, Cursor cursor, int index) {
        Object value = ColumnUtils.readValue(cursor, index, columnField.getType());
        if (value == null && columnField.getType().isPrimitive()) {
            return;
        }
        setValue(entity, value);
    }

    public void setValue(Object entity, Object value) {
        try {
            columnField.set(entity, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
