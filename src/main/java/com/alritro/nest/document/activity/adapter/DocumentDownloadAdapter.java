/*
 * Builds rows for the download list in edit mode from download beans. An item whose total size is
 * -1 becomes a section header showing only its file name. Any other item becomes a file row: an
 * icon and title taken from the last segment of its save path, a relative time and a formatted
 * size. In that row the progress bar is hidden and a checkbox shows the bean's edit flag. A new
 * row is inflated on every call instead of reusing convertView.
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

import com.alritro.meap.core.net.http.bigio.download.NSMeapDownloadBean;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.nest.document.utils.DocumentUtils;
import com.alritro.nest.market.view.RoundProgressBar;
import com.alritro.rmad.R;

import java.sql.Date;
import java.util.List;

/**
 * 下载列表编辑Adapter
 */
public class DocumentDownloadAdapter extends ArrayAdapter<NSMeapDownloadBean> {

	private LayoutInflater inflater;
	private Context context;

	public DocumentDownloadAdapter(Context context, List<NSMeapDownloadBean> list) {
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
		NSMeapDownloadBean downloadBean = getItem(position);
		if (-1 == downloadBean.getAllSize()) {
			contentView = View.inflate(context, R.layout.catalog_item, null);
			TextView tv = (TextView) contentView.findViewById(R.id.contactitem_catalog);
			tv.setText(downloadBean.getFileName());
		} else {
			contentView = inflater.inflate(R.layout.item_document_download_edit, parent, false);
			ImageView imgTitle = (ImageView) contentView.findViewById(R.id.item_document_download_image);
			TextView tvTitle = (TextView) contentView.findViewById(R.id.item_document_download_name);
			TextView tvTime = (TextView) contentView.findViewById(R.id.item_document_download_time);
			TextView tvSize = (TextView) contentView.findViewById(R.id.item_document_download_size);
			RoundProgressBar roundProgressBar = (RoundProgressBar) contentView.findViewById(R.id.item_document_download_progress_bar);
			CheckBox checkBox = (CheckBox) contentView.findViewById(R.id.item_document_download_checkbox);
			
			String path = downloadBean.getSavePath();
			String name;
			
			NSMeapLogger.i("downloadBean savePath :: " + path);
			
			int start = 0;
			// Name is the text after the last "//" if there is one, else after the last "/"; e.g.
			// "dir/sub/a.pdf" gives "a.pdf". With no separator start stays 0 and the whole path is
			// used; with no save path the bean's file name is used.
			if (path != null) {
				if (path.contains("//")) {
					start = path.lastIndexOf("//")+2;
				} else if (path.contains("/")) {
					start = path.lastIndexOf("/") +1;
				}
				name = path.substring(start, path.length());
			} else {
				name = downloadBean.getFileName();
			}
			NSMeapLogger.i("downloadBean fileName :: " + name);
			// 文档图标
			imgTitle.setBackgroundResource(DocumentUtils.getFileIcon(context, name));
			// 文档标题
			tvTitle.setText(name);
			// 日期
			tvTime.setText(DocumentUtils.getDuringTime2(context, new Date(downloadBean.getTime())));
			// If size formatting throws, the row shows "0" instead of failing the whole list.
			try {
				tvSize.setText(DocumentUtils.convertStorage(downloadBean.getAllSize()));
			} catch (Exception e) {
				tvSize.setText("0");
			}
			downloadBean.setAllSize(downloadBean.getAllSize());
			roundProgressBar.setVisibility(View.GONE);
			checkBox.setVisibility(View.VISIBLE);
			// The checkbox state comes from isEdit, not from a separate selection flag.
			checkBox.setChecked(downloadBean.isEdit());
		}
		return contentView;
	}

}
