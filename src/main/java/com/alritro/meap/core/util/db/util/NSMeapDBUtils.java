/*
 * Maps every row of a cursor to a new instance of the given class by matching column names to
 * declared fields, then closes the cursor.
 */
package com.alritro.meap.core.util.db.util;

import android.database.Cursor;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 游标到实体：列名与字段名相同(不分大小写)的 String/int/long 字段取该列的值；读完关闭游标
 */
public class NSMeapDBUtils {

	public static <T> List<T> getListEntity(Class<T> clazz, Cursor cursor) {
		List<T> list = new ArrayList<T>();
		if (cursor == null) {
			return list;
		}
		try {
			while (cursor.moveToNext()) {
				T entity = clazz.newInstance();
				for (Field field : clazz.getDeclaredFields()) {
					int index = -1;
					// There is no break, so when two columns match, the last one's value is used.
					for (int i = 0; i < cursor.getColumnCount(); i++) {
						if (cursor.getColumnName(i).equalsIgnoreCase(field.getName())) {
							index = i;
						}
					}
					if (index < 0) {
						continue;
					}
					field.setAccessible(true);
					// Only int, long and String fields are filled; fields of other types keep
					// their initial values.
					if (field.getType() == int.class) {
						field.setInt(entity, cursor.getInt(index));
					} else if (field.getType() == long.class) {
						field.setLong(entity, cursor.getLong(index));
					} else if (field.getType() == String.class) {
						field.set(entity, cursor.getString(index));
					}
				}
				list.add(entity);
			}
		} catch (Exception e) {
			// Any failure, including a missing no-argument constructor, is rethrown unchecked, and
			// the cursor is still closed by finally.
			throw new IllegalStateException(clazz.getName() + " 无法从游标创建", e);
		} finally {
			cursor.close();
		}
		return list;
	}
}
