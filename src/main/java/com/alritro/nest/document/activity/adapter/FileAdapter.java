/*
 * Renders document list rows from file beans, reusing convertView when given. Folders hide time
 * and size and show a right arrow unless in edit mode; files show a formatted size. In edit mode a
 * checkbox appears, checked according to the bean's selected flag.
 */
package com.alritro.nest.document.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.alritro.nest.document.bean.FileBean;
import com.alritro.nest.document.utils.DocumentUtils;
import com.alritro.rmad.R;

import java.util.List;

/**
 * 文档列表适配器
 */
public class FileAdapter extends ArrayAdapter<FileBean> {

	private LayoutInflater inflater;

	public FileAdapter(Context context, List<FileBean> list) {
		super(context, 0, list);

		inflater = LayoutInflater.from(context);
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return super.getDropDownView(position, convertView, parent);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		FileBean bean = getItem(position);

		// Rows are recycled, so every view below is set on each call, in both the visible and gone
		// branches, to clear what the previous item left.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_document, parent,
					false);
		}

		ImageView imgTitle = (ImageView) convertView
				.findViewById(R.id.item_document_image);
		// 图标
		if (bean.getIcon() != 0) {
			imgTitle.setBackgroundResource(bean.getIcon());
		} else {
			imgTitle.setBackgroundResource(R.mipmap.icon_document_type_other);
		}

		TextView tvTitle = (TextView) convertView
				.findViewById(R.id.item_document_name);
		tvTitle.setText(bean.getName());
		
		TextView tvTime = (TextView) convertView
				.findViewById(R.id.item_document_modified_time);
		tvTime.setText(bean.getTime());
		
		if (bean.isFolder()) {
			tvTime.setVisibility(View.GONE);
		} else {
			tvTime.setVisibility(View.VISIBLE);
		}
		
		TextView tvSize = (TextView) convertView.findViewById(R.id.item_document_size);
		if (bean.isFolder()) {
			tvSize.setVisibility(View.GONE);
		} else {
			try {
				tvSize.setText(DocumentUtils.convertStorage(bean.getSize()));
			} catch (Exception e) {
				tvSize.setText("0");
			}
			tvSize.setVisibility(View.VISIBLE);
		}

		// 设置子目录标题右边的箭头
		ImageView imgRightArrow = (ImageView) convertView
				.findViewById(R.id.item_document_right_arrow);
		// The arrow gives way in edit mode, e.g. a folder with isEdit true shows a checkbox and no
		// arrow.
		if (bean.isFolder() && !bean.isEdit()) {
			imgRightArrow.setVisibility(View.VISIBLE);
		} else {
			imgRightArrow.setVisibility(View.GONE);
		}

		CheckBox checkBox = (CheckBox) convertView
				.findViewById(R.id.item_document_checkbox);
		if (bean.isEdit()) {
			checkBox.setVisibility(View.VISIBLE);
		} else {
			checkBox.setVisibility(View.GONE);
		}
		// Checked state is set even when the box is hidden, so a recycled row never carries an old
		// selection into edit mode.
		checkBox.setChecked(bean.isSelected());

		return convertView;
	}

}
