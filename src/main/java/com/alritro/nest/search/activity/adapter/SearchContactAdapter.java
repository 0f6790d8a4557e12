/*
 * Feeds a ListView with rows for users found by search, showing an avatar, the name with the
 * keyword highlighted, and department and job title. In select mode a cover over the avatar marks
 * each user as checked, unchecked or, when only active users may be chosen, disabled. The keyword
 * and the list can be replaced through setters. Rows reuse recycled views through a holder kept in
 * the view's tag.
 */
package com.alritro.nest.search.activity.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.alritro.UcManager;
import com.alritro.model.User;
import com.alritro.nest.search.utils.KeywordUtil;
import com.alritro.nest.utils.RoundBitmapDisplayer;
import com.alritro.rmad.R;

import java.util.List;

public class SearchContactAdapter extends BaseAdapter {

	private final Context mContext;
	private List<User> mUserList;
	private final boolean mIsSelectMode;
	/**
	 * Read only when mIsSelectMode is true; then it makes inactive users show as disabled whatever
	 * their checked state.
	 */
	private final boolean mEnableActiveUserOnly;

	private DisplayImageOptions mOptions;
	private String mKeyword = "";

	public SearchContactAdapter(Context context, List<User> userList,
								boolean isSelectMode, boolean enableActiveUserOnly) {
		mContext = context;
		mUserList = userList;
		mIsSelectMode = isSelectMode;
		mEnableActiveUserOnly = enableActiveUserOnly;

		// The default avatar covers loading, empty-URL and failure. Unlike the app list, no bitmap
		// config or scale type is set.
		mOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.ic_contact_default_avatar)
				.showImageOnFail(R.drawable.ic_contact_default_avatar)
				.showImageOnLoading(R.drawable.ic_contact_default_avatar)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.displayer(new RoundBitmapDisplayer(0)).build();
	}


	public void setKeyword(String keyword) {
		this.mKeyword = keyword;
	}

	/**
	 * Only the reference changes, so the ListView shows the new list once notifyDataSetChanged is
	 * called.
	 */
	public void setUserList(List<User> userList) {
		this.mUserList = userList;
	}

	@Override
	public int getCount() {
		return mUserList.size();
	}

	@Override
	public User getItem(int position) {
		return mUserList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		ViewHolder viewHolder;
		if (convertView != null) {
			viewHolder = (ViewHolder) convertView.getTag();
		} else {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_search_contact, null);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		}
		User user = getItem(position);

		// The stored head URL goes through UcManager.getDownloadUrl before loading. An empty value
		// sets the default avatar directly, so a recycled row never keeps the previous user's
		// photo.
		if (!TextUtils.isEmpty(user.getMinHeadURL())) {
			ImageLoader.getInstance().displayImage(
					UcManager.getDownloadUrl(mContext, user.getMinHeadURL()), viewHolder.userAvatar, mOptions);
		} else {
			viewHolder.userAvatar.setImageResource(R.drawable.ic_contact_default_avatar);
		}

		// In select mode every branch sets the cover, so recycled rows carry no stale overlay. For
		// example, inactive and checked with enableActiveUserOnly gives disabled, active and
		// checked gives checked, and active and unchecked gives transparent. Outside select mode
		// the cover is never set here.
		if (mIsSelectMode) {
			if (mEnableActiveUserOnly && !user.isActive()) {
				viewHolder.userAvatarCover.setImageResource(R.drawable.icon_contact_disabled_backgroud);
			} else {
				if (user.isChecked()) {
					viewHolder.userAvatarCover.setImageResource(R.drawable.icon_contact_checked_backgroud);
				} else {
					viewHolder.userAvatarCover.setImageResource(R.drawable.transparent_bg);
				}
			}
		}
		// The name is highlighted with the same colour and matcher as the app list.
		viewHolder.userName.setText(KeywordUtil.matcherSearchTitle(
				mContext.getResources().getColor(R.color.search_result_highlight),
				user.getName(), mKeyword));
		viewHolder.userDepartmentJobTitle.setText(user.getFullDeptJobName());
		return convertView;
	}

	class ViewHolder {
		@BindView(R.id.user_avatar)
		ImageView userAvatar;
		@BindView(R.id.user_avatar_cover)
		ImageView userAvatarCover;
		@BindView(R.id.name)
		TextView userName;
		@BindView(R.id.department_jobtitle)
		TextView userDepartmentJobTitle;

		public ViewHolder(View view) {
			ButterKnife.bind(this, view);
		}
	}
}
