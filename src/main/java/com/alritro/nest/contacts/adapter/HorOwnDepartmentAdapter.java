/*
 * Shows the members of a department in a sticky-header grid. Leaders and managers come first under
 * a manager header, and everyone else follows under a member header. Each call to
 * notifyDataSetChanged first reorders the current list in place with sortUser, which puts managers
 * next to each other. getHeaderId and getHeaderView use the same leader-or-manager test, so one
 * run of equal header ids gets one header. In select mode each cell also gets a cover image that
 * marks the user as disabled, checked or plain.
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
import com.alritro.nest.view.gridview.StickyGridHeadersSimpleAdapter;
import com.alritro.rmad.R;

import java.util.Collections;
import java.util.List;

/**
 * 显示所在部门的人员
 */
public class HorOwnDepartmentAdapter extends BaseAdapter implements StickyGridHeadersSimpleAdapter {

    private static final int HEADER_TYPE_MANAGER = 1;
    private static final int HEADER_TYPE_MEMBER = 2;

    private Context mContext;
    /**
     * The three flags are fixed at construction. The last two only take effect when mIsSelectMode
     * is true.
     */
    private final boolean mIsSelectMode;
    private final boolean mEnableActiveUserOnly;
    private final boolean mDisableExecutive;
    private List<User> mData;
    private DisplayImageOptions mDisplayOptions;

    /**
     * 构造方法
     *
     * @param context               the context
     * @param data
     * @param isSelectMode
     * @param enableActiveUserOnly  the active user
     * @param disableExecutive      the executive
     */
    public HorOwnDepartmentAdapter(Context context, List<User> data, boolean isSelectMode, boolean enableActiveUserOnly, boolean disableExecutive) {
        this.mContext = context;
        this.mData = data;
        this.mIsSelectMode = isSelectMode;
        this.mEnableActiveUserOnly = enableActiveUserOnly;
        this.mDisableExecutive = disableExecutive;
        // The same default avatar is used for an empty URL, while loading and on failure. RGB_565
        // images are cached in memory and on disk.
        mDisplayOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.ic_contact_default_avatar)
                .showImageOnFail(R.drawable.ic_contact_default_avatar)
                .showImageOnLoading(R.drawable.ic_contact_default_avatar)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .cacheInMemory(true).cacheOnDisk(true)
                .considerExifParams(true)
                .displayer(new RoundBitmapDisplayer(0))
                .build();

    }

    /**
     * Only swaps the reference. The new list is not sorted or shown until notifyDataSetChanged is
     * called.
     */
    public void setData(List<User> data) {
        mData = data;
    }

    /**
     * The sort runs before the base notification so observers redraw the grid already grouped. The
     * list passed in by the caller is reordered itself, because sortUser works on that same list.
     */
    @Override
    public void notifyDataSetChanged() {
        sortUser(mData);
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData != null ? mData.size() : 0;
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
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.contact_item_round, parent, false);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.ivCover = (ImageView) convertView.findViewById(R.id.iv_cover);
            viewHolder.ivAvatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
            viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_user_name);
            convertView.setTag(viewHolder);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();

        // If the entry is null, the row's name, avatar and cover are left as they are.
        User user = mData.get(position);
        if (user != null) {
            holder.tvName.setText(user.getName());
            if (!TextUtils.isEmpty(user.getMinHeadURL())) {
                ImageLoader.getInstance().displayImage(UcManager.getDownloadUrl(mContext, user.getMinHeadURL()), holder.ivAvatar, mDisplayOptions);
            } else {
                // Cancelling the pending load stops an avatar request made for a recycled cell
                // from replacing the default image set here.
                ImageLoader.getInstance().cancelDisplayTask(holder.ivAvatar);
                holder.ivAvatar.setImageResource(R.drawable.ic_contact_default_avatar);
            }

            //选人模式下处理选中图标
            if (mIsSelectMode) {
                // The disabled check comes first. An inactive user, when only active users are
                // allowed, or an executive, when executives are disabled, shows the disabled cover
                // even if checked.
                if ((mEnableActiveUserOnly && !user.isActive())
                        || (mDisableExecutive && user.isExecutive())) {
                    holder.ivCover.setImageResource(R.drawable.icon_contact_disabled_backgroud);
                } else if (user.isChecked()) {
                    holder.ivCover.setImageResource(R.drawable.icon_contact_checked_backgroud);
                } else {
                    holder.ivCover.setImageResource(R.drawable.transparent_bg);
                }
            }
        }

        return convertView;
    }

    /**
     * Returns 1 for leaders and managers and 2 for all others. The grid starts a new header
     * wherever this id changes between neighbouring positions.
     */
    @Override
    public long getHeaderId(int position) {
        User user = mData.get(position);
        return (user.isLeader() || user.isManager()) ?
                HEADER_TYPE_MANAGER : HEADER_TYPE_MEMBER;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderViewHolder mHeaderHolder;
        if (convertView == null) {
            mHeaderHolder = new HeaderViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.contact_header_layout, parent, false);
            mHeaderHolder.mTextView = (TextView) convertView.findViewById(R.id.contactitem_catalog);
            convertView.setTag(mHeaderHolder);
        } else {
            mHeaderHolder = (HeaderViewHolder) convertView.getTag();
        }
        User user = mData.get(position);
        // Must use the same test as getHeaderId, or a header's text would not match the group it
        // heads.
        String headerValue = (user.isLeader() || user.isManager()) ?
                mContext.getString(R.string.contact_manager) :
                mContext.getString(R.string.contact_member);
        mHeaderHolder.mTextView.setText(headerValue);
        return convertView;
    }

    /**
     * 查找第一个管理人员，存在则与第一条交换位置
     *
     * @param users
     */
    private void sortUser(List<User> users) {
        // Null lists and lists with fewer than two users are already in order, so the method
        // returns early.
        if (users == null || users.size() < 2) return;
        int firstManagerPosition = -1;
        // The first leader or manager is found and swapped to index 0, and the old first user
        // takes its place. For example [a, b, M, c] becomes [M, b, a, c]. Later managers are then
        // moved up behind it, so the list is grouped by header id.
        for (int i = 0; i < users.size(); i++) {
            User user = users.get(i);
            if (user.isLeader() || user.isManager()) {
                firstManagerPosition = i;
                break;
            }
        }
        if (firstManagerPosition != -1 && firstManagerPosition != 0) {
            Collections.swap(users, 0, firstManagerPosition);
        }
        // Positions before insertPosition already hold managers. Rotating the sublist from
        // insertPosition to i by one moves the manager at i to insertPosition, and the members
        // between shift right in their order. For example, [M, b, N, c] becomes [M, N, b, c], and
        // insertPosition goes from 1 to 2.
        int insertPosition = 1;
        for (int i = 1; firstManagerPosition != -1 && i < users.size(); i++) {
            User user = users.get(i);
            if (user.isLeader() || user.isManager()) {
                Collections.rotate(users.subList(insertPosition, i + 1), 1);
                insertPosition++;
            }
        }
    }

    static class HeaderViewHolder {
        TextView mTextView;
    }

    static class ViewHolder {
        ImageView ivCover;
        ImageView ivAvatar;
        TextView tvName;
    }
}
