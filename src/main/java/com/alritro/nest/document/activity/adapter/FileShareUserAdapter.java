/*
 * Adds no behaviour: the constructor hands the context and list to FileShareAdapter, which does
 * all the binding.
 */
package com.alritro.nest.document.activity.adapter;

import android.content.Context;

import com.alritro.nest.document.bean.FileBean;

import java.util.List;

/**
 * 共享给我的用户列表适配器：用户项显示头像与姓名（显示规则同 FileShareAdapter）
 */
public class FileShareUserAdapter extends FileShareAdapter {

	public FileShareUserAdapter(Context context, List<FileBean> list) {
		super(context, list);
	}

}
