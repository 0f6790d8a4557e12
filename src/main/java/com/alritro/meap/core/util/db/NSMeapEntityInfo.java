/*
 * Builds and caches, per entity class, a reflective mapping from storable fields to SQLite
 * columns, and converts entities to ContentValues and cursor rows back to entities. The
 * constructor walks the class and its superclasses, keeping each non-static, non-transient field
 * whose type has an SQL type and picking the primary key. createSql, toValues, exampleWhere and
 * read all iterate the same column list, so column names agree between table creation, writes and
 * reads. toSql is the one conversion from Java values to stored values, used for writes, key
 * lookups and example matching.
 */
package com.alritro.meap.core.util.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.alritro.meap.core.util.db.annotation.NSMeapId;
import com.alritro.meap.core.util.db.annotation.NSMeapTable;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 实体类到表的映射：可存储类型的非静态、非 transient 字段各成一列，列名即字段名；
 * String[] 以逗号连接存为文本
 */
final class NSMeapEntityInfo {

	private static final Map<Class<?>, NSMeapEntityInfo> CACHE = new ConcurrentHashMap<Class<?>, NSMeapEntityInfo>();

	final Class<?> type;
	final String table;
	final List<Field> columns = new ArrayList<Field>();
	/**
	 * Null when no field qualifies as primary key; callers check this before key-based operations.
	 */
	Field id;

	private NSMeapEntityInfo(Class<?> type) {
		this.type = type;
		NSMeapTable t = type.getAnnotation(NSMeapTable.class);
		this.table = t != null ? t.name() : type.getSimpleName();
		// Fields of the subclass are visited before those of its superclasses, so they come first
		// in the column list.
		for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				int m = f.getModifiers();
				if (Modifier.isStatic(m) || Modifier.isTransient(m) || sqlType(f.getType()) == null) {
					continue;
				}
				f.setAccessible(true);
				columns.add(f);
				// An @NSMeapId field replaces any earlier pick, while a field named id in any case
				// is taken only if nothing was chosen yet; if several fields carry the annotation,
				// the last one visited wins.
				if (f.isAnnotationPresent(NSMeapId.class) || (id == null && "id".equalsIgnoreCase(f.getName()))) {
					id = f;
				}
			}
		}
	}

	static NSMeapEntityInfo of(Class<?> type) {
		NSMeapEntityInfo info = CACHE.get(type);
		if (info == null) {
			info = new NSMeapEntityInfo(type);
			CACHE.put(type, info);
		}
		return info;
	}

	/**
	 * Returning null for an unsupported type is what leaves such fields out of the mapping;
	 * booleans and dates are stored as INTEGER, as 1/0 and epoch milliseconds.
	 */
	private static String sqlType(Class<?> t) {
		if (t == String.class || t == char.class || t == Character.class || t == String[].class) {
			return "TEXT";
		} else if (t == int.class || t == Integer.class || t == long.class || t == Long.class || t == short.class
				|| t == Short.class || t == byte.class || t == Byte.class || t == boolean.class || t == Boolean.class
				|| Date.class.isAssignableFrom(t)) {
			return "INTEGER";
		} else if (t == double.class || t == Double.class || t == float.class || t == Float.class) {
			return "REAL";
		} else if (t == byte[].class) {
			return "BLOB";
		}
		return null;
	}

	/**
	 * Only an int or long key is declared AUTOINCREMENT and left for SQLite to assign; requires id
	 * to be non-null.
	 */
	private boolean isAutoId() {
		Class<?> t = id.getType();
		return t == int.class || t == Integer.class || t == long.class || t == Long.class;
	}

	String createSql() {
		StringBuilder sb = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table).append(" (");
		for (int i = 0; i < columns.size(); i++) {
			Field f = columns.get(i);
			if (i > 0) {
				sb.append(", ");
			}
			sb.append(f.getName()).append(' ').append(sqlType(f.getType()));
			if (f == id) {
				sb.append(isAutoId() ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
			}
		}
		return sb.append(')').toString();
	}

	Object idValue(Object entity) throws IllegalAccessException {
		return id == null ? null : toSql(id.get(entity));
	}

	/**
	 * 实体的列值；自增主键为空或 0 时不写，由数据库生成
	 */
	ContentValues toValues(Object entity) throws IllegalAccessException {
		ContentValues values = new ContentValues();
		for (Field f : columns) {
			Object v = f.get(entity);
			// Example: a Long id of 0 on a new entity is left out, so the insert gets a generated
			// key, while a String key is always put.
			if (f == id && isAutoId() && (v == null || ((Number) v).longValue() == 0)) {
				continue;
			}
			put(values, f.getName(), toSql(v));
		}
		return values;
	}

	/**
	 * 非空列值组成的条件，用于按样例删除
	 */
	String exampleWhere(Object entity, List<String> args) throws IllegalAccessException {
		StringBuilder where = new StringBuilder();
		for (Field f : columns) {
			// Primitive fields are skipped because they can never be null, so their default such
			// as 0 or false cannot be told apart from an unset value.
			if (f.getType().isPrimitive()) {
				continue;
			}
			Object v = toSql(f.get(entity));
			if (v == null) {
				continue;
			}
			if (where.length() > 0) {
				where.append(" AND ");
			}
			where.append(f.getName()).append(" = ?");
			args.add(String.valueOf(v));
		}
		return where.toString();
	}

	static Object toSql(Object v) {
		if (v instanceof Boolean) {
			// Mirrors the read path: booleans become 1/0, dates epoch milliseconds, chars
			// one-character strings, and String arrays are comma-joined, e.g. {"a","b"} becomes
			// "a,b"; other values pass through unchanged.
			return ((Boolean) v) ? 1 : 0;
		} else if (v instanceof Date) {
			return ((Date) v).getTime();
		} else if (v instanceof Character) {
			return String.valueOf(v);
		} else if (v instanceof String[]) {
			StringBuilder sb = new StringBuilder();
			for (String item : (String[]) v) {
				if (sb.length() > 0) {
					sb.append(',');
				}
				sb.append(item);
			}
			return sb.toString();
		}
		return v;
	}

	private static void put(ContentValues values, String key, Object v) {
		if (v == null) {
			values.putNull(key);
		} else if (v instanceof String) {
			values.put(key, (String) v);
		} else if (v instanceof Integer) {
			values.put(key, (Integer) v);
		} else if (v instanceof Long) {
			values.put(key, (Long) v);
		} else if (v instanceof Short) {
			values.put(key, (Short) v);
		} else if (v instanceof Byte) {
			values.put(key, (Byte) v);
		} else if (v instanceof Double) {
			values.put(key, (Double) v);
		} else if (v instanceof Float) {
			values.put(key, (Float) v);
		} else if (v instanceof byte[]) {
			values.put(key, (byte[]) v);
		} else {
			values.put(key, String.valueOf(v));
		}
	}

	/**
	 * 把游标当前行读成实体；游标中没有的列保持字段默认值
	 */
	@SuppressWarnings("unchecked")
	<T> T read(Cursor cursor) throws IllegalAccessException, InstantiationException {
		// Needs an accessible no-argument constructor; a failure here surfaces as
		// InstantiationException or IllegalAccessException.
		T entity = (T) type.newInstance();
		for (Field f : columns) {
			int index = indexOf(cursor, f.getName());
			// A missing column or an SQL NULL leaves the field at whatever the constructor set.
			if (index < 0 || cursor.isNull(index)) {
				continue;
			}
			Class<?> t = f.getType();
			if (t == String.class) {
				f.set(entity, cursor.getString(index));
			} else if (t == String[].class) {
				String s = cursor.getString(index);
				// An empty string reads as an empty array; otherwise the text is split on commas,
				// so "a,b" gives {"a","b"}.
				f.set(entity, s.length() == 0 ? new String[0] : s.split(","));
			} else if (t == char.class || t == Character.class) {
				String s = cursor.getString(index);
				if (s.length() > 0) {
					f.set(entity, s.charAt(0));
				}
			} else if (t == int.class || t == Integer.class) {
				f.set(entity, cursor.getInt(index));
			} else if (t == long.class || t == Long.class) {
				f.set(entity, cursor.getLong(index));
			} else if (t == short.class || t == Short.class) {
				f.set(entity, cursor.getShort(index));
			} else if (t == byte.class || t == Byte.class) {
				f.set(entity, (byte) cursor.getInt(index));
			} else if (t == boolean.class || t == Boolean.class) {
				f.set(entity, cursor.getInt(index) != 0);
			} else if (t == double.class || t == Double.class) {
				f.set(entity, cursor.getDouble(index));
			} else if (t == float.class || t == Float.class) {
				f.set(entity, cursor.getFloat(index));
			} else if (t == byte[].class) {
				f.set(entity, cursor.getBlob(index));
			} else if (Date.class.isAssignableFrom(t)) {
				long ms = cursor.getLong(index);
				// Stored milliseconds become a Date, or a Date subclass built through its public
				// long constructor, e.g. java.sql.Timestamp.
				f.set(entity, t == Date.class ? new Date(ms) : dateOf(t, ms));
			}
		}
		return entity;
	}

	private static Object dateOf(Class<?> t, long ms) {
		try {
			return t.getConstructor(long.class).newInstance(ms);
		} catch (Exception e) {
			return new Date(ms);
		}
	}

	/**
	 * Case-insensitive match returning the first matching column, or -1 so the caller skips the
	 * field.
	 */
	private static int indexOf(Cursor cursor, String column) {
		String[] names = cursor.getColumnNames();
		for (int i = 0; i < names.length; i++) {
			if (names[i].equalsIgnoreCase(column)) {
				return i;
			}
		}
		return -1;
	}
}
