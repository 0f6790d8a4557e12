/*
 * Binds a list of User records to grid cells that show a head image, a name and, when selection is
 * on, a check mark image, and supplies section headers that group users by their reserve value.
 * The constructor fixes the data list, the current user id, the selection mode and the head image
 * options. getView reuses each cell through the holder kept in its tag, loads heads through the
 * shared ImageLoader, and on a tap flips User.isChecked before reporting the new state to the
 * CheckChangeListenerInterface. getHeaderId and getHeaderView apply the same position rules,
 * including one slot just past the last user.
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
import com.alritro.nest.view.gridview.StickyGridHeadersSimpleAdapter;
import com.alritro.rmad.R;

import java.util.List;

/**
 * 横向通讯录组织结构适配器
 */
public class HorOrganStructureAdapter extends BaseAdapter implements StickyGridHeadersSimpleAdapter {
	
	/**上下文*/
    private Context mContext;
    
    /**通讯录用户数据*/
    private List<User> mData;
    
    /**是否显示用户checkBox*/
    private boolean isUerCheckBoxShow;
    
    /**checkBox点击事件监听器*/
    private CheckChangeListenerInterface changeListenerInterface;
    
    /**用户头像显示配置*/
    private DisplayImageOptions options;
    
    /**是否有下级单位*/
    private boolean hasDepartment;
    
    /**当前登陆用户*/
    private String mCurrentUser;
    
    /**
     * 构造方法
     * @param context 上下文
     * @param list    数据
     */
    public HorOrganStructureAdapter(Context context, List<User> list, String currentUser, 
    		boolean isUerCheckBoxShow, boolean hasDepartment) {
        super();
        this.mContext = context;
        this.mData = list;
        this.mCurrentUser = currentUser;
        this.isUerCheckBoxShow = isUerCheckBoxShow;
        // The hasDepartment argument is not read; the field starts as false.
        this.hasDepartment = false;
        // Head options: nopeopleheadimage stands in while loading, on failure and for an empty
        // URI. Images decode as RGB_565 (2 bytes per pixel instead of 4), are subsampled by an
        // integer factor, and are cached in memory and on disk.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.nopeopleheadimage)
                .showImageOnFail(R.drawable.nopeopleheadimage)
                .showImageOnLoading(R.drawable.nopeopleheadimage)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .displayer(new RoundBitmapDisplayer(0))
                .build();
    }
    
    /**
     * 设置是否允许有下级单位（当前始终为不包含）
     * @param hasDepartment true：包含，false：不包含
     */
    public void setHasDepartment(boolean hasDepartment) {
		// Whatever is passed, the field stays false, so getCount never adds the extra slot.
		this.hasDepartment = false;
	}
    
    /**
     * 设置checkBox点击事件监听器
     * @param listener 监听器实例
     */
    public void setOnCheckedChangeListener(
            CheckChangeListenerInterface listener) {
        // Must be set before a user taps a selectable cell, because the click handler in getView
        // calls onChecked on this listener without a null check.
        this.changeListenerInterface = listener;
    }
	
	/**
	 * 数据更新通知
	 * @param hasChildDepartment 是否有下级单位
	 */
	public void notifyDataSetChanged(boolean hasChildDepartment) {
        // The argument is not stored; this only makes attached views re-query the count and rebind
        // their cells.
        super.notifyDataSetChanged();
    }
	
    /**
     * 获得数目
     */
    @Override
    public int getCount() {
        // With hasDepartment true, one position past the last user is counted, which getHeaderId
        // and getHeaderView treat as the affiliated-department slot. Since the field only ever
        // holds false, the count equals mData.size().
        if (hasDepartment) {
        	return mData.size() + 1;
        } else {
        	return mData.size();
        }
    }
    
    /**
     * 获得某一项数据
     * @param parary 位置参数，即第几项
     * @return
     */
    @Override
    public Object getItem(int parary) {
        return mData.get(parary);
    }
    
    /**
     * 获得选中某一项id
     * @param parary 位置参数，即第几项
     * @return
     */
    @Override
    public long getItemId(int parary) {
        // The position doubles as the id, so an id follows the slot rather than the user in it.
        return parary;
    }
    
    /**
     * 获得选中某一项View
     * @param position 位置参数，即第几项
     * @param convertView 之前滑出可视界面的旧View对象
     * @param parent 父容器引用
     * @return View
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final holder holder;
        // No view to reuse: inflate horcontact_item and cache its three child views in a holder
        // kept in the view's tag, so later binds skip findViewById.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.horcontact_item, null);
            holder = new holder();
            holder.user_item_ckb=(ImageView) convertView.findViewById(R.id.user_item_ckb);
            holder.personHeadIv = (ImageView) convertView.findViewById(R.id.iv_user_head);
            holder.userName = (TextView) convertView.findViewById(R.id.tv_user_name);
            convertView.setTag(holder);
        } else {
            holder = (holder) convertView.getTag();
        }
        final User user = mData.get(position);
        if(user != null) {
            //用户名等信息的控件显示
            if (!TextUtils.isEmpty(user.getName()))
                holder.userName.setText(user.getName());
            else
                holder.userName.setText("");
            // The head view's tag is reset to this user's name on every bind, so the load callback
            // below can tell whether the cell still shows this user when the image arrives.
            holder.personHeadIv.setTag(user.getName());
            if(!TextUtils.isEmpty(user.getMinHeadURL())) {
                ImageLoader.getInstance().displayImage(UcManager.getDownloadUrl(mContext, user.getMinHeadURL()), holder.personHeadIv, options, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                    }
                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    }
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        // Example: the cell was reused for user B before A's image finished, so
                        // the tag now reads B, the comparison with A's name fails, and the
                        // placeholder is set. On a match, the same URL is shown again with the
                        // same options, which the memory cache can serve.
                        if (TextUtils.equals(user.getName(), view.getTag() == null ? null : view.getTag().toString())) {
                            ImageLoader.getInstance().displayImage(UcManager.getDownloadUrl(mContext, user.getMinHeadURL()), (ImageView) view, options);
                        } else {
                            ((ImageView) view).setImageResource(R.drawable.nopeopleheadimage);
                        }
                    }
                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                    }
                });
            } else {
                // Without a head URL the placeholder is set directly, replacing any image left by
                // an earlier bind of this cell.
                holder.personHeadIv.setImageResource(R.drawable.nopeopleheadimage);
            }
            //增加checkbox
            if (isUerCheckBoxShow) {
                // Both blocks below end the same way: the check image shows when the user is
                // checked or not enabled. For example, isNoEnable true with isChecked false still
                // shows contact_checked.
                if (user.isChecked()) {
                    holder.user_item_ckb
                            .setImageResource(R.drawable.contact_checked);
                } else {
                    holder.user_item_ckb.setImageResource(R.drawable.transparent_bg);
                }
                if(user.isNoEnable())
                {
                    holder.user_item_ckb
                    .setImageResource(R.drawable.contact_checked);
                }
                else
                {
                    if (user.isChecked()) {
                        holder.user_item_ckb
                                .setImageResource(R.drawable.contact_checked);
                    } else {
                        holder.user_item_ckb.setImageResource(R.drawable.transparent_bg);
                    }
                }
                // A new listener is set on each bind, so the tap acts on the user now in this
                // cell, not the one bound when the view was first made.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The logged-in user and users that are not enabled cannot be toggled. For
                        // the others, the User flag is flipped first, so the image and the
                        // listener both see the new state.
                        if(!user.getUserNID().equals(mCurrentUser) && !user.isNoEnable()){
                            if (user.isChecked()) {
                                user.setChecked(false);
                                holder.user_item_ckb.setImageResource(R.drawable.transparent_bg);
                            } else {
                                user.setChecked(true);
                                holder.user_item_ckb.setImageResource(R.drawable.contact_checked);
                            }
                            changeListenerInterface.onChecked(user, user.isChecked());
                        }
                    }
                });
            }
        }                
        return convertView;
    }
	
	@Override
	public long getHeaderId(int position) {
        // Header ids: the extra slot at mData.size() gets 10, users whose reserve is "1" get 1,
        // and every other user gets 2.
        if (position == mData.size()) {
            return 10;
        } else {
            User user = mData.get(position);
            if ("1".equals(user.getReserve())) {
                return 1;
            }
        }
        return 2;
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		HeaderViewHolder mHeaderHolder;
		if (convertView == null) {
			mHeaderHolder = new HeaderViewHolder();
			convertView = LayoutInflater.from(mContext)
					.inflate(R.layout.contact_header_layout, parent, false);
			mHeaderHolder.mTextView = (TextView) convertView.findViewById(R.id.contactitem_catalog);
			convertView.setTag(mHeaderHolder);
		} else {
			mHeaderHolder = (HeaderViewHolder) convertView.getTag();
		}
		
		String text = "";
		// Header text follows the same split: the extra slot shows affiliated_dept, reserve "1"
		// shows contact_leader, "0" shows contact_member, and any other value leaves the text
		// empty.
		if (position == mData.size()) {
            text = mContext.getString(R.string.affiliated_dept);
        } else {
            User user = mData.get(position);
            if ("1".equals(user.getReserve())) {
                text = mContext.getString(R.string.contact_leader);
            } else if ("0".equals(user.getReserve())) {
                text = mContext.getString(R.string.contact_member);
            } 
        }
		mHeaderHolder.mTextView.setText(text);
		return convertView;
	}
    
    /**
     * Holds a cell's child views; getView stores it in the cell's tag and reads it back on reuse.
     */
    static class holder {     
        public ImageView user_item_ckb;//选中标记
        public TextView userName;//用户名
        public ImageView personHeadIv; //人员头像
    }
    
    static class HeaderViewHolder {
        public TextView mTextView;
    }
}
