/*
 * Reuses the parent's row for each item and, for file rows that carry a sharer's name, rewrites
 * the modified-time text as the name, two spaces, then the time.
 */
package com.alritro.nest.document.activity.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alritro.nest.document.bean.FileBean;
import com.alritro.rmad.R;

import java.util.List;

/**
 * 与某位同事之间的共享文件列表适配器：在 FileShareAdapter 的基础上，文件项的时间前加上共享人姓名
 */
public class FileShareConversationAdapter extends FileShareAdapter {

	public FileShareConversationAdapter(Context context, List<FileBean> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		FileBean bean = getItem(position);
		// User rows, folders and files without a user name keep the text set by the parent's
		// getView.
		if (!bean.isUser() && !bean.isFolder() && !TextUtils.isEmpty(bean.getUserName())) {
			TextView tvTime = (TextView) view.findViewById(R.id.item_document_modified_time);
			// A null time becomes empty, so a sharer "A" with no time shows "A  " rather than "A
			// null".
			String time = bean.getTime() == null ? "" : bean.getTime();
			tvTime.setText(bean.getUserName() + "  " + time);
		}
		return view;
	}

}
