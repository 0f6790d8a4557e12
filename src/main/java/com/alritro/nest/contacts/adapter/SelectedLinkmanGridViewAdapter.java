/*
 * Backs a grid of picked contacts, where each entry is a User or a Department. Each cell shows a
 * name, a round head image loaded through Universal Image Loader, and a delete mark whose
 * visibility follows setShowDelete. A Department is wrapped into a name-only User, so both kinds
 * go through the same binding path in getView. mData is the caller's list held by reference, so
 * edits to it appear after a notify call. notifyDataSetChanged(CheckBox, GridView) refreshes the
 * grid and hides or shows both views depending on whether the list is empty.
 */
package com.alritro.nest.contacts.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.alritro.UcManager;
import com.alritro.model.Department;
import com.alritro.model.User;
import com.alritro.nest.utils.RoundBitmapDisplayer;
import com.alritro.rmad.R;

import java.util.List;

public class SelectedLinkmanGridViewAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Each item must be a User or a Department; any other type fails the cast in getView.
	 */
	private List<?> mData;
	private DisplayImageOptions options;
	/**
	 * Default head, used when there is no head URL or when a finished load no longer matches the
	 * cell.
	 */
	private Drawable mDrawable;
	/**
	 * Whether each cell shows its delete mark; true until setShowDelete changes it.
	 */
	private boolean isShow = true;

	public SelectedLinkmanGridViewAdapter(Context context, List<?> data) {
		mContext = context;
		mData = data;
		mDrawable = context.getResources().getDrawable(
				R.drawable.nopeopleheadimage);

		// Every placeholder state uses the default head; images are cached in memory and on disk
		// and decoded as RGB_565.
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

	/**
	 * Affects only cells bound after the change, so a notify call is needed to update cells
	 * already on screen.
	 */
	public void setShowDelete(boolean isshow) {
		isShow = isshow;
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
		// The position doubles as the id, so ids are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflates once per new cell and caches its three views in a ViewHolder tag; reused cells
		// read the holder back instead of searching the layout again.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.userinfo_gridview_item, null);
			holder = new ViewHolder();
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.iv_person_head);
			holder.textView = (TextView) convertView.findViewById(R.id.tv_name);
			holder.delete = (ImageView) convertView
					.findViewById(R.id.x_imageview);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// show or hide the delete image
		holder.delete.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);

		// A picked department (SelectDepartmentActivity) shows its name with the default head.
		Object item = mData.get(position);
		// Both kinds are handled as a User from here on; an item of another type throws
		// ClassCastException here, outside the try block.
		final User user = item instanceof Department ? new User(((Department) item).getName()) : (User) item;

		try {

			holder.textView.setText(user.getName());

			// Tagging the image view with the name lets the load callback check that a recycled
			// view still belongs to this user.
			holder.imageView.setTag(user.getName());

			// setting head image
			if (!TextUtils.isEmpty(user.getMinHeadURL())) {

				// UcManager turns the stored head path into a full download address before
				// loading.
				ImageLoader.getInstance().displayImage(
						UcManager.getDownloadUrl(mContext, user.getMinHeadURL()), 
						holder.imageView,
						options,
						new ImageLoadingListener() {
							@Override
							public void onLoadingStarted(String imageUri,
									View view) {
							}

							@Override
							public void onLoadingFailed(String imageUri,
									View view, FailReason failReason) {
							}

							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								// If the view's tag still equals this user's name and the URL is
								// set, the image is displayed again without a listener. Otherwise
								// the view gets the default head, so a recycled cell now bound to
								// someone else does not keep this user's picture.
								if (user.getName().equals(
										view.getTag().toString())
										&& !TextUtils.isEmpty(user.getMinHeadURL())) {
									ImageLoader
											.getInstance()
											.displayImage(
													UcManager.getDownloadUrl(mContext,
															user.getMinHeadURL()),
													(ImageView) view,
													options);
								} else {
									((ImageView) view)
											.setImageDrawable(mDrawable);
								}
							}

							@Override
							public void onLoadingCancelled(String imageUri,
									View view) {
							}
						});
			} else {
				holder.imageView.setImageDrawable(mDrawable);
			}
		} catch (Exception e) {
			// Binding errors are only printed; the cell is still returned, possibly with content
			// from its previous use.
			e.printStackTrace();
		}

		return convertView;
	}

	/**
	 * Example: after the last entry is removed the size is 0 and both views are hidden; after an
	 * entry is added while the check box is GONE, both become visible again. The grid's visibility
	 * follows the check box's state, not its own.
	 */
	public void notifyDataSetChanged(CheckBox checkBox, GridView gridView) {
		notifyDataSetChanged();
		int ic = mData.size();
		if (ic == 0) {
			checkBox.setVisibility(View.GONE);
			gridView.setVisibility(View.GONE);
		} else if (View.GONE == checkBox.getVisibility()) {
			checkBox.setVisibility(View.VISIBLE);
			gridView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	class ViewHolder {
		ImageView imageView;
		TextView textView;
		ImageView delete;
	}

}
