// Stands in for xUtils 2's table.Id: the primary-key column; integer keys are assigned by SQLite when left 0 or null.
package com.lidroid.xutils.db.table;

import java.lang.reflect.Field;

public class Id extends Column {

    Id(Field field) {
        super(field);
    }

    public boolean isAutoIncrement() {
        Class<?> type = columnField.getType();
        return type == int.class || type == Integer.class || type == long.class || type == Long.class;
    }

    /** True when the entity has no key of its own yet (null, or 0 for an auto-increment key). */
    public boolean isEmpty(Object entity) {
        Object value = getColumnValue(entity);
        if (value == null) {
            return true;
        }
        return isAutoIncrement() && ((Number) value).longValue() == 0L;
    }

    /** Writes a key that SQLite assigned back into the entity. */
    public void setAutoIncrementId(Object entity, long rowId) {
        Class<?> type = columnField.getType();
        if (type == int.class || type == Integer.class) {
            setValue(entity, (int) rowId);
        } else {
            setValue(entity, rowId);
        }
    }
}
