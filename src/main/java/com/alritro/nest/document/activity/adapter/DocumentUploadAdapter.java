/*
 * Builds rows for the upload list in edit mode from upload beans. An item whose file ID is the
 * string "-1" becomes a section header showing its file name. Any other item becomes a file row
 * with an icon chosen from the file name, the name, a relative time and a formatted size. In that
 * row the progress bar is hidden and a checkbox shows the bean's edit flag. Every call inflates a
 * fresh row.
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

import com.alritro.meap.core.net.http.bigio.upload.NSMeapUploadBean;
import com.alritro.nest.document.utils.DocumentUtils;
import com.alritro.nest.market.view.RoundProgressBarForUpload;
import com.alritro.rmad.R;

import java.sql.Date;
import java.util.List;

/**
 * 上传列表编辑Adapter
 */
public class DocumentUploadAdapter extends ArrayAdapter<NSMeapUploadBean> {

	private LayoutInflater inflater;
	private Context context;

	public DocumentUploadAdapter(Context context, List<NSMeapUploadBean> list) {
		super(context, 0, list);
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return super.getDropDownView(position, convertView, parent);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View contentView = null;
		NSMeapUploadBean uploadBean = getItem(position);
		// With the constant first, a null file ID gives false and the item is drawn as an ordinary
		// file row.
		if ("-1".equals(uploadBean.getFileID())) {
			contentView = View.inflate(context, R.layout.catalog_item, null);
			TextView tv = (TextView) contentView.findViewById(R.id.contactitem_catalog);
			tv.setText(uploadBean.getFileName());
		} else {
			contentView = inflater.inflate(R.layout.item_document_upload_edit, parent, false);
			// The upload layout uses the same view ids as the download row.
			ImageView imgTitle = (ImageView) contentView.findViewById(R.id.item_document_download_image);
			TextView tvTitle = (TextView) contentView.findViewById(R.id.item_document_download_name);
			TextView tvTime = (TextView) contentView.findViewById(R.id.item_document_download_time);
			TextView tvSize = (TextView) contentView.findViewById(R.id.item_document_download_size);
			RoundProgressBarForUpload roundProgressBar = (RoundProgressBarForUpload) contentView.findViewById(R.id.item_document_download_progress_bar);
			CheckBox checkBox = (CheckBox) contentView.findViewById(R.id.item_document_download_checkbox);
			
			// 标题
			String name = uploadBean.getFileName();
			// 文档图标
			imgTitle.setBackgroundResource(DocumentUtils.getFileIcon(context, name));
			// 文档标题
			tvTitle.setText(name);
			// 日期
			tvTime.setText(DocumentUtils.getDuringTime2(context, new Date(uploadBean.getTime())));
			try {
				// Size comes from getFileSize; a formatting exception leaves "0" in the row.
				tvSize.setText(DocumentUtils.convertStorage(uploadBean.getFileSize()));
			} catch (Exception e) {
				tvSize.setText("0");
			}
			roundProgressBar.setVisibility(View.GONE);
			checkBox.setVisibility(View.VISIBLE);
			checkBox.setChecked(uploadBean.isEdit());
		}
		return contentView;
	}

}
