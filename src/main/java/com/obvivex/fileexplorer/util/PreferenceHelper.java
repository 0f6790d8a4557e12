package com.obvivex.fileexplorer.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The explorer's sort settings, kept in its own preferences: the field, the direction (1 ascending,
 * -1 descending) and whether folders come first. Unset: by name, ascending, folders first.
 */
public class PreferenceHelper {
	public enum SortField {
		NAME, MTIME, SIZE
	}

	private static final String PREFS_NAME = "fileexplorer";
	public static final String KEY_SORT_FIELD = "sort_field";
	public static final String KEY_SORT_DIR = "sort_dir";
	public static final String KEY_DIRS_ON_TOP = "show_dirs_on_top";

	private final SharedPreferences prefs;

	public PreferenceHelper(Context context) {
		prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public boolean isShowDirsOnTop() {
		return prefs.getBoolean(KEY_DIRS_ON_TOP, true);
	}

	public SortField getSortField() {
		try {
			return SortField.valueOf(prefs.getString(KEY_SORT_FIELD, SortField.NAME.name()));
		} catch (IllegalArgumentException e) {
			return SortField.NAME;
		}
	}

	public int getSortDir() {
		return prefs.getInt(KEY_SORT_DIR, 1) < 0 ? -1 : 1;
	}
}
