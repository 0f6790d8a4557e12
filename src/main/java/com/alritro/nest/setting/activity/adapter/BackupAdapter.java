/*
 * Lists Backup records in a ListView. getView reuses row views through a ViewHolder stored as each
 * row's tag, and fills in the time, the formatted size and a content line built by describe.
 */
package com.alritro.nest.setting.activity.adapter;

import android.content.Context;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alritro.nest.setting.bean.Backup;
import com.alritro.rmad.R;

import java.util.List;

/**
 * 备份列表: 每行显示备份时间、大小和包含的内容
 */
public class BackupAdapter extends BaseAdapter {

	private Context mContext;
	private List<Backup> mData;

	public BackupAdapter(Context context, List<Backup> data) {
		mContext = context;
		// The list is kept, not copied; after changing it, call notifyDataSetChanged.
		mData = data;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they do not stay the same when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated with its holder set as the tag, and a recycled row's holder is
		// read back, so a row's tag must only ever be a ViewHolder.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_backup, parent, false);
			holder = new ViewHolder();
			holder.time = (TextView) convertView.findViewById(R.id.item_backup_time);
			holder.size = (TextView) convertView.findViewById(R.id.item_backup_size);
			holder.content = (TextView) convertView.findViewById(R.id.item_backup_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Backup backup = mData.get(position);
		holder.time.setText(backup.getTime());
		holder.size.setText(Formatter.formatFileSize(mContext, backup.getSize()));
		holder.content.setText(describe(backup));
		return convertView;
	}

	/** 备份内容: 文档(消息)、应用, 以"、"分隔 */
	private String describe(Backup backup) {
		StringBuilder sb = new StringBuilder();
		if (backup.hasMessage()) {
			sb.append(mContext.getString(R.string.backup_document));
		}
		if (backup.hasApplication()) {
			if (sb.length() > 0) {
				sb.append("、");
			}
			sb.append(mContext.getString(R.string.backup_application));
		}
		// With both flags set, the two labels are joined by 、; with one flag, only that label is
		// given; with neither, the result is an empty string.
		return sb.toString();
	}

	static class ViewHolder {
		TextView time;
		TextView size;
		TextView content;
	}
}
