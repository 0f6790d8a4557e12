/*
 * Comparator that puts directories before plain files and otherwise orders by getName,
 * case-sensitively. An exception from either file check is printed and ignored, and the comparison
 * falls through to the names.
 */
package com.alritro.nest.document.utils;

import com.alritro.nest.document.bean.FileBean;

import java.util.Comparator;

public class FileBeanListNameSorter implements Comparator<FileBean> {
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
		return file1.getName().compareTo(file2.getName());
	}
}
