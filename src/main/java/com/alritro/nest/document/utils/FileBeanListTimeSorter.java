/*
 * Comparator that puts directories before plain files, then orders by the natural order of
 * getTime2. An exception from either file check is printed and ignored, and the comparison falls
 * through to getTime2.
 */
package com.alritro.nest.document.utils;

import com.alritro.nest.document.bean.FileBean;

import java.util.Comparator;

public class FileBeanListTimeSorter implements Comparator<FileBean> {
	@Override
	public int compare(FileBean file1, FileBean file2) {
		try {
			if (file1.getFile().isDirectory()
					&& file2.getFile().isFile()) {
				return -1;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			if (file2.getFile().isDirectory()
					&& file1.getFile().isFile()) {
				return 1;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return file1.getTime2().compareTo(file2.getTime2());
	}
}
