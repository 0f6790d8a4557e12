/*
 * Comparator that puts directories before plain files, then orders by getName ignoring case. It
 * catches nothing, so an exception from getFile or getName propagates to the caller.
 */
package com.alritro.nest.document.utils;

import com.alritro.nest.document.bean.FileBean;

import java.util.Comparator;

public class FileBeanListSorter implements Comparator<FileBean> {
	@Override
	public int compare(FileBean file1, FileBean file2) {
		if ((file1.getFile().isDirectory())
				&& (file2.getFile().isFile()))
			return -1;
		else if ((file2.getFile().isDirectory())
				&& (file1.getFile().isFile()))
			return 1;
		else{
	    	String str1 = file1.getName();
	        String str2 = file2.getName();
	        return str1.compareToIgnoreCase(str2);
		}
	}
}
