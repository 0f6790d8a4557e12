/*
 * Shows keyword search results as a grid of rounded avatars with names. The constructor builds one
 * image option set shared by all cells. getView reuses cells through a cached holder, hides the
 * delete mark, and picks the label. It then either starts an avatar load or cancels any pending
 * load and shows the placeholder.
 */
package com.alritro.nest.contacts.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.alritro.UcManager;
import com.alritro.model.User;
import com.alritro.nest.utils.RoundBitmapDisplayer;
import com.alritro.rmad.R;

import java.util.List;

/**
 * 选人界面中按关键字搜索到的联系人网格(头像+姓名)
 */
public class SearchUserGridViewAdapter extends BaseAdapter {

	private Context mContext;
	private List<User> mData;
	private DisplayImageOptions options;

	public SearchUserGridViewAdapter(Context context, List<User> data) {
		mContext = context;
		mData = data;
		// The same placeholder covers an empty URI, a failure and loading. RGB_565 and
		// IN_SAMPLE_INT cut memory per bitmap, and images are cached both in memory and on disk.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.nopeopleheadimage)
				.showImageOnFail(R.drawable.nopeopleheadimage)
				.showImageOnLoading(R.drawable.nopeopleheadimage)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.cacheInMemory(true).cacheOnDisk(true)
				.considerExifParams(true)
				.displayer(new RoundBitmapDisplayer(0)).build();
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Inflated with a null parent, so the item root's layout_ attributes are not applied
			// and the grid supplies its own layout params.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.userinfo_gridview_item, null);
			holder = new ViewHolder();
			holder.imageView = (ImageView) convertView.findViewById(R.id.iv_person_head);
			holder.textView = (TextView) convertView.findViewById(R.id.tv_name);
			holder.delete = (ImageView) convertView.findViewById(R.id.x_imageview);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// 搜索结果不显示删除标记
		holder.delete.setVisibility(View.INVISIBLE);

		User user = mData.get(position);
		// Falls back to getUserNID when the name is empty, so a nameless user still shows an
		// identifier.
		holder.textView.setText(TextUtils.isEmpty(user.getName()) ? user.getUserNID() : user.getName());
		if (!TextUtils.isEmpty(user.getMinHeadURL())) {
			ImageLoader.getInstance().displayImage(
					UcManager.getDownloadUrl(mContext, user.getMinHeadURL()), holder.imageView, options);
		} else {
			// Cancelling matters for reused cells: otherwise a load started for this cell's
			// previous user could finish later and replace the placeholder with the wrong avatar.
			ImageLoader.getInstance().cancelDisplayTask(holder.imageView);
			holder.imageView.setImageResource(R.drawable.nopeopleheadimage);
		}
		return convertView;
	}

	static class ViewHolder {
		ImageView imageView;
		TextView textView;
		ImageView delete;
	}
}
