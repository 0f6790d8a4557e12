// Stands in for xUtils 2's DbModel: one row of a free-form query, read by column name.
package com.lidroid.xutils.db.table;

import java.util.HashMap;

public class DbModel {
    private final HashMap<String, String> dataMap = new HashMap<String, String>();

    public void add(String columnName, String value) {
        dataMap.put(columnName, value);
    }

    public String getString(String columnName) {
        return dataMap.get(columnName);
    }

    /** 0 when the column is missing or NULL; a REAL value is truncated. */
    public int getInt(String columnName) {
        String value = dataMap.get(columnName);
        if (value == null) {
            return 0;
        }
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return (int) Double.parseDouble(value);
        }
    }
}
