/*
 * Binds a mixed list of User and Department objects into one list with four row kinds: user
 * section titles, department section titles, user rows with an optional check box, and department
 * rows with an optional enter button. getItemViewType sorts each entry with
 * DepartmentUtil.isCatlogDepartment and UserUtils.isCatlogUser. getView fills one shared layout by
 * showing the section that kind needs and hiding the other two, and isEnabled turns off taps on
 * title rows. Check changes are written into the User and reported to
 * CheckChangeListenerInterface, while department taps report the row position to
 * OnClickEnterButtonListener. As a SectionIndexer it offers "#" and A to Z, and finds the first
 * user whose converted name starts with a given letter.
 */
package com.alritro.nest.contacts.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.alritro.UcManager;
import com.alritro.model.Department;
import com.alritro.model.User;
import com.alritro.nest.contacts.utils.DepartmentUtil;
import com.alritro.nest.utils.StringUtil;
import com.alritro.nest.utils.UserUtils;
import com.alritro.rmad.R;
import com.alritro.util.UserUtil;

import java.util.List;

/**
 * 通讯录组织结构适配器
 */
public class OrganStructAdapter extends BaseAdapter implements SectionIndexer {
	
	/**上下文*/
    private Context mContext;
    
    /**通讯录用户数据*/
    private List<Object> mData;
    
    /**是否显示用户checkBox*/
    private boolean isUerCheckBoxShow;

    /**是否显示进入部门按钮*/
    private boolean isShowEnterDept;

    /**checkBox点击事件监听器*/
    private CheckChangeListenerInterface changeListenerInterface;

    /**进入部门按钮点击监听器*/
    private OnClickEnterButtonListener listener;
    
    /**部门选择点击监听器*/
    private OnClickEnterButtonListener deptSelectListener;

    /**当前登陆用户*/
    private String mCurrentUser;

    /**索引栏字母*/
    private String mSections = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";

    /** 用户分类栏数据类型*/
    public static final int TYPE_CATLOG_USER = 0;

    /** 部门分类栏数据类型*/
    public static final int TYPE_CATLOG_DEPT = 1;

    /** 列表项数据类型*/
    public static final int TYPE_NORMAL = 2;

    /** 列表项部门数据类型*/
    public static final int TYPE_DEPT = 3;

    /**用户头像显示配置*/
    private DisplayImageOptions options;

    /**部门头像显示配置*/
    private DisplayImageOptions options_dept;

    /**判断部门是否有子部门*/
    private boolean hasChildDepartment;
    
    /**
     * 构造方法
     * @param context 上下文
     * @param list    数据
     */
    public OrganStructAdapter(Context context, List<Object> list, String currentUser, boolean isUerCheckBoxShow) {
        // Only the data, the current user and the selection mode are taken here; the enter-button
        // mode and the three listeners come later through their setters.
        super();
        this.mContext = context;
        this.mData = list;
        this.mCurrentUser = currentUser;
        this.isUerCheckBoxShow = isUerCheckBoxShow;
        // User heads use the nopeopleheadimage placeholder for loading, failure and empty URIs.
        // They decode as RGB_565 with an integer subsample, are cached in memory and on disk, and
        // are drawn with corners rounded by 20 pixels.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.nopeopleheadimage)
                .showImageOnFail(R.drawable.nopeopleheadimage)
                .showImageOnLoading(R.drawable.nopeopleheadimage)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .displayer(new RoundedBitmapDisplayer(20))
                .build();
        // Department heads use the same settings, but with the group_normal placeholder.
        options_dept = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.group_normal)
                .showImageOnFail(R.drawable.group_normal)
                .showImageOnLoading(R.drawable.group_normal)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .displayer(new RoundedBitmapDisplayer(20))
                .build();
    }
    
    /**
     * 显示部门响应设置
     * @param tag
     */
    public void setShowEnterDept(boolean tag, OnClickEnterButtonListener listener) {
    	// Both values are read by getView for department rows. When tag is true this listener is
    	// called directly by the enter button, so it must not be null.
    	this.listener = listener;
    	isShowEnterDept = tag;
    }
    
    /**
     * 设置部门选择监听器
     * @param listener
     */
    public void setOnDeptSelectListener(OnClickEnterButtonListener listener) {
		// Called with the row position when the body of a department row is tapped while
		// isShowEnterDept is true. It has no null check, so it must be set before such a tap.
		this.deptSelectListener = listener;
	}
    
    /**
     * 设置checkBox点击事件监听器
     * @param listener 监听器实例
     */
    public void setOnCheckedChangeListener(
            CheckChangeListenerInterface listener) {
        // Required before a selectable user row is tapped, because the click handler calls
        // onChecked without a null check.
        this.changeListenerInterface = listener;
    }
	
	/**
	 * 数据更新通知
	 * @param hasChildDepartment 是否有下级单位
	 */
	public void notifyDataSetChanged(boolean hasChildDepartment) {
		// Stores the flag, then makes attached views re-query the count and rebind their rows.
		this.hasChildDepartment = hasChildDepartment;
        super.notifyDataSetChanged();
    }
	
    /**
     * 获得数目
     */
    @Override
    public int getCount() {
        // Title entries are list positions too, so they are included in the count.
        return mData.size();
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
        // The position doubles as the id, so ids follow slots, not entries.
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
        // Every row kind uses organ_structure_item, so the holder caches the children of all three
        // sections: title, user and department.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.organ_structure_item, null);
            holder = new holder();
            holder.catalog_layout = (LinearLayout) convertView
                    .findViewById(R.id.catalog_layout);
            holder.tvCatalog = (TextView) convertView
                    .findViewById(R.id.contactitem_catalog);
            
            holder.rl_user_leader = (RelativeLayout) convertView.findViewById(R.id.user_layout);
            holder.user_item_ckb=(CheckBox) convertView.findViewById(R.id.user_item_ckb);
            holder.personHeadIv = (ImageView) convertView.findViewById(R.id.iv_user_head);
            holder.userName = (TextView) convertView.findViewById(R.id.tv_user_name);
            holder.post = (TextView) convertView.findViewById(R.id.tv_user_post);
            
            holder.rl_department_leader = (RelativeLayout) convertView.findViewById(R.id.dept_layout);
            holder.deptHeadIv = (ImageView) convertView.findViewById(R.id.iv_dept_head);
            holder.departName = (TextView) convertView.findViewById(R.id.tv_dept_name);
            holder.departUserName = (TextView) convertView.findViewById(R.id.tv_dept_user_name);
            holder.departPost = (TextView) convertView.findViewById(R.id.tv_dept_post);
            holder.enter = (ImageButton) convertView.findViewById(R.id.iv_dept_enter);
            holder.deptLayout = (RelativeLayout) convertView.findViewById(R.id.rl_dept_layout);
            convertView.setTag(holder);
        } else {
            holder = (holder) convertView.getTag();
        }
        // Each case sets the visibility of all three sections, so what a row shows depends only on
        // this position's kind, never on what the reused view showed before.
        switch (getItemViewType(position)) {
        case TYPE_CATLOG_USER:
            holder.catalog_layout.setVisibility(View.VISIBLE);
            holder.rl_department_leader.setVisibility(View.GONE);
            holder.rl_user_leader.setVisibility(View.GONE);
            // User title entries are User objects; only their name is shown, as the title text.
            User catalog = (User) mData.get(position);
            if (!TextUtils.isEmpty(catalog.getName()))
                holder.tvCatalog.setText(catalog.getName());
            else {
                holder.tvCatalog.setText("");
                // An empty title hides the title bar as well, so the row shows no section at all.
                holder.catalog_layout.setVisibility(View.GONE);
            }
            break;
        case TYPE_CATLOG_DEPT:
            holder.catalog_layout.setVisibility(View.VISIBLE);
            holder.rl_department_leader.setVisibility(View.GONE);
            holder.rl_user_leader.setVisibility(View.GONE);
            // Department title entries are Department objects and are shown the same way as user
            // titles.
            Department catalog_dept = (Department) mData.get(position);
            if (!TextUtils.isEmpty(catalog_dept.getName()))
                holder.tvCatalog.setText(catalog_dept.getName());
            else {
                holder.tvCatalog.setText("");
                holder.catalog_layout.setVisibility(View.GONE);
            }
            break;
        case TYPE_NORMAL: 
            holder.catalog_layout.setVisibility(View.GONE);
            holder.rl_department_leader.setVisibility(View.GONE);
            holder.rl_user_leader.setVisibility(View.VISIBLE);

            final User user = (User) mData.get(position);

            //增加checkbox
            if (isUerCheckBoxShow) {
                // The logged-in user's box is INVISIBLE and still takes its space. With selection
                // off, the box is GONE and takes none.
                if(user.getUserNID().equals(mCurrentUser)){
                	holder.user_item_ckb.setVisibility(View.INVISIBLE);
                }else{
                	holder.user_item_ckb.setVisibility(View.VISIBLE);
                }
            } else {
                holder.user_item_ckb.setVisibility(View.GONE);
            }
            
            //用户名等信息的控件显示
            if(user != null){
                if (!TextUtils.isEmpty(user.getName()))
                    holder.userName.setText(user.getName());
                else
                    holder.userName.setText("");
                // The name is kept in the head view's tag so the load callback can tell whether
                // the row still shows this user.
                holder.personHeadIv.setTag(user.getName());
                if(!TextUtils.isEmpty(user.getMinHeadURL()))
                {
                    ImageLoader.getInstance().displayImage(UcManager.getDownloadUrl(mContext, user.getMinHeadURL()), holder.personHeadIv, options, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            // The tag is cast straight to String. If it still equals this user's
                            // name, the same URL is shown again; otherwise the default head is
                            // set.
                            if(TextUtils.equals(user.getName(), (String) view.getTag()))
                            {
                                ImageLoader.getInstance().displayImage(UcManager.getDownloadUrl(mContext, user.getMinHeadURL()), (ImageView) view, options);
                            }
                            else
                            {
                                ((ImageView) view).setImageResource(R.drawable.nopeopleheadimage);
                            }
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {
                        }
                    });
                }
                else
                {
                    // No URL: the placeholder replaces any head left from an earlier bind of this
                    // view.
                    holder.personHeadIv.setImageResource(R.drawable.nopeopleheadimage);
                }

                // An empty job shows the no_job string instead of a blank.
                if (!TextUtils.isEmpty(user.getJob())) 
                    holder.post.setText(user.getJob());
                else
                    holder.post.setText(mContext.getString(R.string.no_job));


                if(user.isChecked())
                {
                    holder.user_item_ckb.setChecked(true);
                }
                else
                {
                    holder.user_item_ckb.setChecked(false);
                }

                // This block sets the final box state and overrides the one above in both
                // branches. A user who is not enabled gets a checked, disabled box; for example,
                // isNoEnable true with isChecked false still shows checked. Otherwise the box is
                // enabled again, which matters when the view's previous user was disabled, and it
                // mirrors isChecked.
                if(user.isNoEnable())
                {
                    holder.user_item_ckb.setChecked(true);
                    holder.user_item_ckb.setEnabled(false);
                }
                else
                {
                    holder.user_item_ckb.setEnabled(true);
                    if (user.isChecked()) {
                        holder.user_item_ckb.setChecked(true);
                    } else {
                        holder.user_item_ckb.setChecked(false);
                    }
                }
                // A final local lets the click listener reach this row's box.
                final CheckBox ckb = holder.user_item_ckb;
                if (isUerCheckBoxShow) {
                    // The whole row takes the tap. The box's current state, not the User flag,
                    // decides the new value, and both are set to it before the listener is told.
                    // For example, a checked box makes the user and the box unchecked, then calls
                    // onChecked(user, false).
                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The logged-in user and users that are not enabled ignore taps, so
                            // their state never changes here.
                            if(!user.getUserNID().equals(mCurrentUser) && !user.isNoEnable()){
                                if (ckb.isChecked()) {
                                    user.setChecked(false);
                                    ckb.setChecked(false);
                                } else {
                                    user.setChecked(true);
                                    ckb.setChecked(true);
                                }
                                changeListenerInterface
                                        .onChecked(user, ckb.isChecked());
                            }
                        }
                    });
                }
            }

            break;
        case TYPE_DEPT:
            holder.catalog_layout.setVisibility(View.GONE);
            holder.rl_department_leader.setVisibility(View.VISIBLE);
            holder.rl_user_leader.setVisibility(View.GONE);
            
            // Enter-button and row-body taps are wired only in this mode. Both report this row's
            // position, which the receiver can pass to getItem.
            if (isShowEnterDept) {
            	holder.enter.setVisibility(View.VISIBLE);
				holder.enter.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						listener.onClick(position);
					}
				});
				
				holder.deptLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    	deptSelectListener.onClick(position);
                    }
                });
			}
            
            final Department department = (Department) mData.get(position);
            // The department name goes into the tag for the same recycled-view check the user rows
            // use.
            holder.deptHeadIv.setTag(department.getName());
            if(!TextUtils.isEmpty(department.getMinHeadURL()))
            {
                ImageLoader.getInstance().displayImage(UcManager.getDownloadUrl(mContext, department.getMinHeadURL()), holder.deptHeadIv, options_dept, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        // Here the check uses equals on the name and toString on the tag. A match
                        // shows the same URL again through options_dept; otherwise group_normal is
                        // set.
                        if(department.getName().equals(view.getTag().toString()))
                        {
                            ImageLoader.getInstance().displayImage(UcManager.getDownloadUrl(mContext, department.getMinHeadURL()), (ImageView) view, options_dept);
                        }
                        else
                        {
                            ((ImageView) view).setImageResource(R.drawable.group_normal);
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                    }
                });
            }
            else
            {
                holder.deptHeadIv.setImageResource(R.drawable.group_normal);
            }

            // Name, manager and job each fall back to empty text, so nothing from a previous bind
            // is left showing.
            if (!TextUtils.isEmpty(department.getName())) 
                holder.departName.setText(department.getName());
            else
                holder.departName.setText("");
            if (!TextUtils.isEmpty(department.getManager())) 
                holder.departUserName.setText(department.getManager());
	        else
	        	holder.departUserName.setText("");
            if (!TextUtils.isEmpty(department.getJob())) 
            	holder.departPost.setText(department.getJob());
            else
            	holder.departPost.setText("");
			break;
        default:
            break;
        }              
        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the four TYPE_ constants 0 to 3, because the list requires every
        // getItemViewType result to be at least 0 and below this count.
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        // Starts as TYPE_CATLOG_USER, so an entry that is neither a Department nor a User also
        // gets that kind. A Department that isCatlogDepartment accepts becomes TYPE_CATLOG_DEPT,
        // and any other Department becomes TYPE_DEPT. A User becomes TYPE_NORMAL unless
        // isCatlogUser accepts it.
        int type = TYPE_CATLOG_USER;
        Object obj = mData.get(position);
        if (obj instanceof Department) {
            boolean isCatlog = DepartmentUtil
                    .isCatlogDepartment((Department) obj);
            if (isCatlog) {
                type = TYPE_CATLOG_DEPT;
            } else {
                type = TYPE_DEPT;
            }
        } else if (obj instanceof User) {
            boolean iCatlog = UserUtils
                    .isCatlogUser((User) obj);
            if (!iCatlog) {
                type = TYPE_NORMAL;
            }
        }
        return type;
    }

    @Override
    public int getPositionForSection(int section) {
        // The scan starts at index 1, so the first entry is never returned. Departments, users
        // with reserve "1" and users whose name equals the contact_leader string are all skipped.
        for (int i = 1; i < mData.size(); i++) {
            if (mData.get(i) instanceof Department) {
                continue;
            } else {
                String name = ((User) mData.get(i)).getName();
                // A user with no name falls back to the name UserUtil finds for their user id.
                if (TextUtils.isEmpty(name)) {
                    name = UserUtil.getUserName(((User) mData.get(i))
                            .getUserNID());
                }
                if ("1".equals(((User) mData.get(i)).getReserve())
                        || mContext.getString(R.string.contact_leader).equals(
                                name)) {
                    continue;
                }
                // The first letter of the converted name, upper-cased, is compared with section as
                // a character code. For example, a caller passing 'B' (66) gets the first
                // remaining user whose converted name starts with b or B. With no match the result
                // is -1.
                String l = StringUtil.converterToFirstSpell(name).substring(0,
                        1);
                char firstChar = l.toUpperCase().charAt(0);
                if (firstChar == section) {
                    return i;
                }
            }
        }
        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Every position maps to section 0.
        return 0;
    }

    @Override
    public Object[] getSections() {
        // Splits mSections into 27 one-character strings: "#", then "A" to "Z".
        String[] sections = new String[mSections.length()];
        for (int i = 0; i < mSections.length(); i++)
            sections[i] = String.valueOf(mSections.charAt(i));
        return sections;
    }
    
    @Override
	public boolean isEnabled(int position) {
		// Positions past the last entry report enabled. Title rows of either kind are disabled,
		// and all other entries defer to BaseAdapter, which returns true.
		if (position > mData.size() - 1) {
			return true;
		} else {
			Object object = mData.get(position);
            if (object instanceof User) {
                return !UserUtils.isCatlogUser((User) object) && super.isEnabled(position);
            } else if (object instanceof Department) {
                return !DepartmentUtil.isCatlogDepartment((Department) object) && super.isEnabled(position);
            }
		}
		return super.isEnabled(position);
	}
    
    /**
     * Caches the children of all three sections, because every row kind inflates the same layout.
     */
    static class holder {
        LinearLayout catalog_layout; // 分类栏布局
        TextView tvCatalog; // 分类栏文字
        
        RelativeLayout rl_user_leader; //用户布局
        CheckBox user_item_ckb;//选择框
        TextView userName;//用户名
        TextView post;//岗位
        ImageView personHeadIv; //人员头像
        
        RelativeLayout rl_department_leader; // 单位布局
        ImageButton enter; // 进入单位按钮
        ImageView deptHeadIv; // 单位头像
        TextView departName; // 单位名称
        TextView departUserName; //单位管理员名称
        TextView departPost; // 单位岗位
        RelativeLayout deptLayout;
    }
    
    /**
     * 组织结构当前部门选择监听器
     */
    public interface OnClickEnterButtonListener {
    	/**
    	 * Receives the adapter position of the tapped department row.
    	 */
    	void onClick(int position);
    }
}
