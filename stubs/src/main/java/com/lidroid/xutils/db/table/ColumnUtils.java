// Stands in for xUtils 2's ColumnUtils: maps entity fields to SQLite columns and converts their values both ways.
package com.lidroid.xutils.db.table;

import android.database.Cursor;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Transient;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Date;

public class ColumnUtils {

    private ColumnUtils() {
    }

    /** True for a field marked @Transient or declared with the transient modifier. */
    public static boolean isTransient(Field field) {
        return field.getAnnotation(Transient.class) != null || Modifier.isTransient(field.getModifiers());
    }

    /** The column a field is stored under: the name given in @Column or @Id, else the field name. */
    public static String getColumnNameByField(Field field) {
        Column column = field.getAnnotation(Column.class);
        if (column != null && column.column().length() > 0) {
            return column.column();
        }
        Id id = field.getAnnotation(Id.class);
        if (id != null && id.column().length() > 0) {
            return id.column();
        }
        return field.getName();
    }

    /** SQLite type for a field type, or null when the type cannot be stored in one column. */
    public static String getDbType(Class<?> type) {
        if (type == String.class || type == char.class || type == Character.class) {
            return "TEXT";
        }
        if (type == int.class || type == Integer.class || type == long.class || type == Long.class
                || type == short.class || type == Short.class || type == byte.class || type == Byte.class
                || type == boolean.class || type == Boolean.class || Date.class.isAssignableFrom(type)) {
            return "INTEGER";
        }
        if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
            return "REAL";
        }
        if (type == byte[].class) {
            return "BLOB";
        }
        return null;
    }

    /** Turns a Java value into what SQLite stores: booleans as 1/0, dates as milliseconds, chars as text. */
    public static Object toDbValue(Object value) {
        if (value instanceof Boolean) {
            return ((Boolean) value) ? 1L : 0L;
        }
        if (value instanceof Date) {
            return ((Date) value).getTime();
        }
        if (value instanceof Character) {
            return String.valueOf(value);
        }
        if (value instanceof Enum) {
            return ((Enum<?>) value).name();
        }
        return value;
    }

    /** Reads column index of the cursor as the given field type; null for SQL NULL. */
    public static Object readValue(Cursor cursor, int index, Class<?> type) {
        if (cursor.isNull(index)) {
            return null;
        }
        if (type == String.class) {
            return cursor.getString(index);
        }
        if (type == int.class || type == Integer.class) {
            return cursor.getInt(index);
        }
        if (type == long.class || type == Long.class) {
            return cursor.getLong(index);
        }
        if (type == boolean.class || type == Boolean.class) {
            String text = cursor.getString(index);
            return "1".equals(text) || "true".equalsIgnoreCase(text);
        }
        if (type == short.class || type == Short.class) {
            return cursor.getShort(index);
        }
        if (type == byte.class || type == Byte.class) {
            return (byte) cursor.getInt(index);
        }
        if (type == float.class || type == Float.class) {
            return cursor.getFloat(index);
        }
        if (type == double.class || type == Double.class) {
            return cursor.getDouble(index);
        }
        if (type == char.class || type == Character.class) {
            String text = cursor.getString(index);
            return text.length() > 0 ? text.charAt(0) : null;
        }
        if (type == byte[].class) {
            return cursor.getBlob(index);
        }
        if (type == java.sql.Date.class) {
            return new java.sql.Date(cursor.getLong(index));
        }
        if (Date.class.isAssignableFrom(type)) {
            return new Date(cursor.getLong(index));
        }
        return null;
    }
}
