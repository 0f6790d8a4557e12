/*
 * Renders document rows for the share view, where each entry is either a user or a file or folder.
 * A user folder shows the user's avatar and the user name as title. The avatar is loaded
 * asynchronously through the image loader, from a URL that UcManager builds from the bean's small
 * head value. Other entries show their icon resource and name. Time, size, arrow and checkbox
 * follow the same rules as the plain file list, and convertView is reused when given.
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

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.alritro.UcManager;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.nest.document.bean.FileBean;
import com.alritro.nest.document.utils.DocumentUtils;
import com.alritro.rmad.R;

import java.util.List;

/**
 * 文档列表适配器
 */
public class FileShareAdapter extends ArrayAdapter<FileBean> {

	private LayoutInflater inflater;
	private Context context;
	
	/**
	 * Avatar display settings built once. The default head image shows while loading, for an empty
	 * URL and on failure. Images are cached in memory and on disk, EXIF orientation is applied,
	 * and corners are rounded with radius 20.
	 */
	private DisplayImageOptions options;

	public FileShareAdapter(Context context, List<FileBean> list) {
		super(context, 0, list);
		this.context = context;
		inflater = LayoutInflater.from(context);
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.nopeopleheadimage) // url为空时显示的图片
				.showImageOnFail(R.drawable.nopeopleheadimage) // 下载失败显示的图片
				.showImageOnLoading(R.drawable.nopeopleheadimage)// 加载图片时显示的图片
				.cacheInMemory(true).cacheOnDisk(true)
				.considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(20)).build();
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return super.getDropDownView(position, convertView, parent);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		FileBean bean = getItem(position);

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_document, parent,
					false);
		}

		ImageView imgTitle = (ImageView) convertView
				.findViewById(R.id.item_document_image);
		// 图标
		if (bean.isUser() && bean.isFolder()) {
			String userHead = bean.getMinUserHead();
			NSMeapLogger.i("minUserHead :: " + userHead);
			ImageLoader.getInstance().displayImage(UcManager.getDownloadUrl(context, userHead), imgTitle, options);
		} else if (!bean.isUser()) {
			// Icon id 0 falls back to the generic document icon.
			if (bean.getIcon() != 0) {
				imgTitle.setImageResource(bean.getIcon());
			} else {
				imgTitle.setImageResource(R.mipmap.icon_document_type_other);
			}
		}

		TextView tvTitle = (TextView) convertView
				.findViewById(R.id.item_document_name);
		if (bean.isUser()) {
			tvTitle.setText(bean.getUserName());
		} else {
			tvTitle.setText(bean.getName());
		}
		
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
		// Set on every call so a recycled row does not keep an earlier item's check.
		checkBox.setChecked(bean.isSelected());

		return convertView;
	}

}
