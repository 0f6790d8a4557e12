/*
 * Orders file list entries using settings read once from PreferenceHelper when the sorter is
 * built. It can group directories ahead of files, then compares by one field multiplied by a
 * direction factor.
 */
package com.obvivex.fileexplorer.util;

import com.obvivex.fileexplorer.BaseFileListActivity;
import com.obvivex.fileexplorer.model.FileListEntry;

import java.util.Comparator;

public class FileListSorter implements Comparator<FileListEntry> {
	private BaseFileListActivity mContext;
	private boolean dirsOnTop = false;
	private int dir;
	private PreferenceHelper.SortField sortField;

	public FileListSorter(BaseFileListActivity context) {
		mContext = context;
		PreferenceHelper util = new PreferenceHelper(mContext);
		dirsOnTop = util.isShowDirsOnTop();
		sortField = util.getSortField();
		// dir multiplies every field comparison, so a negative value reverses the order; changed
		// preferences apply only to a newly built sorter.
		dir = util.getSortDir();
	}

	@Override
	public int compare(FileListEntry file1, FileListEntry file2) {
		// Only a directory paired with a regular file is decided here; two directories or two
		// files fall through to the field comparison.
		if (dirsOnTop) {
			if (file1.getFile().isDirectory()
					&& file2.getFile().isFile()) {
				return -1;
			}
			if (file2.getFile().isDirectory()
					&& file1.getFile().isFile()) {
				return 1;
			}
		}
		int result = 0;
		switch (sortField) {
		case NAME:
			// Names compare case-insensitively, so "apple" sorts before "Banana" when dir is 1.
			result = dir
					* file1.getName().compareToIgnoreCase(file2.getName());
			break;
		case MTIME:
			result = dir
					* file1.getLastModified()
							.compareTo(file2.getLastModified());
			break;
		case SIZE:
			result = dir
					* (Long.valueOf(file1.getSize())
							.compareTo(file2.getSize()));
			break;
		}
		// Any sortField value not handled above leaves result at 0, so such entries compare as
		// equal.
		return result;
	}
}
