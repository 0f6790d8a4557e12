/*
 * Lays out users in a grid with sticky letter headers: each cell shows a name and an avatar, and
 * headers group users by the first letter of the name's first spell. When the checkbox flag is
 * set, clicking a cell toggles the user's checked flag and mark image, then reports the change to
 * CheckChangeListenerInterface. Such a click is ignored for the current user and for users flagged
 * noEnable. It is also ignored for an unchecked user while the shared iCheckNum reports full.
 * Header ids come from the letter's position in a "#A-Z" string, so users who share a first letter
 * share an id.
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
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.alritro.UcManager;
import com.alritro.model.User;
import com.alritro.nest.utils.RoundBitmapDisplayer;
import com.alritro.nest.utils.StringUtil;
import com.alritro.nest.view.gridview.StickyGridHeadersSimpleAdapter;
import com.alritro.rmad.R;

import java.util.List;

public class HorContactAdapter extends BaseAdapter implements
		StickyGridHeadersSimpleAdapter {
	/**
	 * The list is held by reference; its User objects carry the checked flag that cells both read
	 * and write.
	 */
	private List<User> mData ;
	private Context mContext;
	private CheckChangeListenerInterface changeListenerInterface;
	/**
	 * When this is false, cells get no mark image and no click listener.
	 */
	private boolean isUerCheckBoxShow;
	private String mCurrentUser;
	/**
	 * getIndex adds 1 to a position in this string, so "#" is 1, "A" is 2 and a letter not found
	 * is 0.
	 */
	private String mSections = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	private iCheckNum checkNum;
	// 头像选项
	private DisplayImageOptions options;

	public HorContactAdapter(Context context, List<User> data,
			String currentUser, boolean showbox) {
		mContext = context;
		mData = data;
		mCurrentUser = currentUser;
		isUerCheckBoxShow = showbox;
		// Same avatar options as AddressAdapter, except that the display step uses the project's
		// RoundBitmapDisplayer with argument 0.
		options = new DisplayImageOptions.Builder()
				// 设置图片Uri为空或是错误的时候显示的图片
				.showImageForEmptyUri(R.drawable.nopeopleheadimage)
				// 设置图片加载/解码过程中错误时候显示的图片
				.showImageOnFail(R.drawable.nopeopleheadimage)
				// 设置图片在下载期间显示的图片
				.showImageOnLoading(R.drawable.nopeopleheadimage)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				// 设置下载的图片缓存在内存和磁盘中
				.cacheInMemory(true).cacheOnDisk(true)
				// 使UIL使用EXIF旋转
				.considerExifParams(true)
				// 设置图片圆角
				.displayer(new RoundBitmapDisplayer(0)).build();
	}

	public iCheckNum getCheckNum() {
		return checkNum;
	}

	public void setCheckNum(iCheckNum checkNum) {
		this.checkNum = checkNum;
	}

	public void setOnCheckedChangeListener(
			CheckChangeListenerInterface changeListener) {
		this.changeListenerInterface = changeListener;
	}

	public void notifyDataSetChanged(boolean hasChildDepartment) {
		super.notifyDataSetChanged();

	}

	/**
	 * While isFull returns true, row clicks in both adapters check no further user; a checked
	 * user can still be unchecked.
	 */
	public interface iCheckNum {
		public boolean isFull();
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

		ViewHolder viewHolder = null;
		// horcontact_item is inflated once per new cell, and its three child views are cached in
		// the tag for reuse.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.horcontact_item, null);

			viewHolder = new ViewHolder();
			viewHolder.user_item_ckb = (ImageView) convertView
					.findViewById(R.id.user_item_ckb);
			viewHolder.personHeadIv = (ImageView) convertView
					.findViewById(R.id.iv_user_head);
			viewHolder.userName = (TextView) convertView
					.findViewById(R.id.tv_user_name);
			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final User user = mData.get(position);
		if (user != null) {

			if (null != user.getName() && !TextUtils.isEmpty(user.getName())) {
				viewHolder.userName.setText(user.getName());
			} else {
				viewHolder.userName.setText("");
			}
			// The name tag lets the load callback detect that the cell has been rebound to another
			// user.
			viewHolder.personHeadIv.setTag(user.getName());
			// 加载联系人头像
			if (!TextUtils.isEmpty(user.getMinHeadURL())) {
				ImageLoader.getInstance()
						.displayImage(
								UcManager.getDownloadUrl(mContext,
										user.getMinHeadURL()),
								viewHolder.personHeadIv, options,
								new ImageLoadingListener() {

									@Override
									public void onLoadingStarted(
											String imageUri, View view) {
									}

									@Override
									public void onLoadingFailed(
											String imageUri, View view,
											FailReason failReason) {
									}

									@Override
									public void onLoadingComplete(
											String imageUri, View view,
											Bitmap loadedImage) {
										// The image is shown again only if the cell's tag still
										// equals this user's name; otherwise the cell gets the
										// default avatar.
										if (user.getName().equals(
												view.getTag().toString())) {
											com.nostra13.universalimageloader.core.ImageLoader
													.getInstance()
													.displayImage(
															UcManager
																	.getDownloadUrl(
																			mContext,
																			user.getMinHeadURL()),
															(ImageView) view,
															options);
										} else {
											((ImageView) view)
													.setImageResource(R.drawable.nopeopleheadimage);
										}
									}

									@Override
									public void onLoadingCancelled(
											String imageUri, View view) {
									}

								});
			} else {
				viewHolder.personHeadIv
						.setImageResource(R.drawable.nopeopleheadimage);
			}

			if (isUerCheckBoxShow) {

				if (user.isChecked()) {
					viewHolder.user_item_ckb
							.setImageResource(R.drawable.contact_checked);
				} else {
					viewHolder.user_item_ckb
							.setImageResource(R.drawable.transparent_bg);
				}

				// A noEnable user always shows the checked mark whatever the checked flag says,
				// and the click handler below ignores that user.
				if (user.isNoEnable()) {
					viewHolder.user_item_ckb
							.setImageResource(R.drawable.contact_checked);
				} else {
					if (user.isChecked()) {
						viewHolder.user_item_ckb
								.setImageResource(R.drawable.contact_checked);
					} else {
						viewHolder.user_item_ckb
								.setImageResource(R.drawable.transparent_bg);
					}
				}
				// The holder is captured as final for the listener; each bind replaces the cell's
				// listener, so clicks act on the user bound last.
				final ViewHolder finalHolder = viewHolder;
				convertView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (user.getUserNID().equals(mCurrentUser)) {
							// 如果是自己，不可选中
						} else {

							// noEnable users are ignored, and so are new checks while checkNum
							// reports full; unchecking still works.
							if (user.isNoEnable() || (checkNum != null && checkNum.isFull() && !user.isChecked())) {
							} else {
								if (user.isChecked()) {
									user.setChecked(false);
									finalHolder.user_item_ckb
											.setImageResource(R.drawable.transparent_bg);
								} else {
									user.setChecked(true);
									finalHolder.user_item_ckb
											.setImageResource(R.drawable.contact_checked);

								}
								// onChecked is called without a null check, so
								// setOnCheckedChangeListener must be called before cells are
								// clicked.
								changeListenerInterface.onChecked(user,
										user.isChecked());
							}

						}
					}
				});
			}
		}
		return convertView;
	}

	static class ViewHolder {

		ImageView user_item_ckb;
		TextView userName;
		ImageView personHeadIv;
	}

	@Override
	public long getHeaderId(int position) {
		// The header id is getIndex of the first letter: "B" gives indexOf 1 and so id 2, "#"
		// gives 1, and a letter not in mSections, such as lowercase "b", gives -1 + 1 = 0.
		User object = mData.get(position);
		long id = getIndex(StringUtil.converterToFirstSpell(object.getName())
				.substring(0, 1));
		return id;

	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		HeaderViewHolder mHeaderHolder;
		if (convertView == null) {
			mHeaderHolder = new HeaderViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.contact_header_layout, parent, false);
			mHeaderHolder.mTextView = (TextView) convertView
					.findViewById(R.id.contactitem_catalog);
			convertView.setTag(mHeaderHolder);
		} else {
			mHeaderHolder = (HeaderViewHolder) convertView.getTag();
		}
		User object = mData.get(position);
		// The header text is the raw first letter, not uppercased, so it matches the value that
		// getHeaderId looks up.
		String text = StringUtil.converterToFirstSpell(object.getName())
				.substring(0, 1);
		mHeaderHolder.mTextView.setText(text);
		return convertView;
	}

	/**
	 * indexOf is case-sensitive, so only "#" and uppercase A to Z get nonzero ids.
	 */
	private int getIndex(String c) {
		int index;
		index = mSections.indexOf(c);
		return index + 1;
	}

	static class HeaderViewHolder {
		public TextView mTextView;
	}

}
