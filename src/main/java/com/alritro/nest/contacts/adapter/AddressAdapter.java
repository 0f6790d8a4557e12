/*
 * Binds a list of User entries to a contact list whose rows are either letter headers (catalog
 * users) or contacts. Both row kinds are built from one contact_item layout, and each bind shows
 * either its header block or its user block. In select mode, a click on a contact row toggles its
 * checkbox and the bean's checked flag. Such a click is ignored for the current user, and a new
 * check is refused while the shared iCheckNum reports full. Each change is reported to the
 * CheckChangeListenerInterface. An optional empty-state view is shown while the list is empty, and
 * section lookup maps a first letter to a row for fast scrolling.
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
import com.alritro.model.User;
import com.alritro.nest.NSIMService;
import com.alritro.nest.utils.StringUtil;
import com.alritro.nest.utils.UserUtils;
import com.alritro.rmad.R;
import com.alritro.util.UserUtil;

import java.util.List;

/**
 * 通讯录适配器。
 */
public class AddressAdapter extends BaseAdapter implements SectionIndexer {
	
	/**
	 * The backing list is held by reference, not copied, so callers that change it must call
	 * notifyDataSetChanged to refresh the rows and the empty-state view.
	 */
	private List<User> mNicks;
	private CheckChangeListenerInterface changeListenerInterface;

	private boolean isSelectMode;// 是否处于选人模式

	/**
	 * These are the view type ids returned by getItemViewType; every holder built by initItemView
	 * is tagged TYPE_NORMAL, whichever kind of row it will show.
	 */
	public static final int TYPE_CATLOG = 0;
	public static final int TYPE_NORMAL = 1;

	private Context mContext;

	/**
	 * This optional capacity check is the same interface HorContactAdapter uses; while it is null,
	 * there is no limit on how many users can be checked.
	 */
	private HorContactAdapter.iCheckNum checkNum;

	private DisplayImageOptions options;

	public void setCheckChangeListener(
			CheckChangeListenerInterface changeListener) {
		this.changeListenerInterface = changeListener;
	}

	/**
	 * The signed-in user's NID, read from NSIMService, is compared with each row's NID so that
	 * this user's row cannot be selected.
	 */
	private String mCurrentUser;
	/**
	 * This empty-state view may be null, and then all visibility toggling is skipped.
	 */
	private View no_common_contact;

	public AddressAdapter(Context context, List<User> nicks,
			View no_common_contact, boolean isSelect) {
		mContext = context;
		// RGB_565 uses 2 bytes per pixel instead of ARGB_8888's 4, which together with in-sample
		// scaling keeps small avatar bitmaps cheap; corners are rounded with radius 20.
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
				.displayer(new RoundedBitmapDisplayer(20)).build();
		mNicks = nicks;
		this.no_common_contact = no_common_contact;
		this.isSelectMode = isSelect;
		mCurrentUser = NSIMService.getInstance(mContext).getNid();

		// This initial visibility must mirror notifyDataSetChanged so the empty state is right
		// before the first refresh.
		if (no_common_contact != null) {
			if (mNicks.size() > 0) {
				no_common_contact.setVisibility(View.GONE);
			} else {
				no_common_contact.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void notifyDataSetChanged() {
		// The base call comes first so the list redraws, and then the empty-state view is checked
		// again against the current list size.
		super.notifyDataSetChanged();
		if (no_common_contact != null) {
			if (mNicks.size() > 0) {
				no_common_contact.setVisibility(View.GONE);
			} else {
				no_common_contact.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public int getCount() {
		return mNicks.size();
	}

	@Override
	public User getItem(int position) {
		return mNicks.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
    public int getViewTypeCount() {
		return 2;
    }
	
	@Override
    public int getItemViewType(int position) {
        User linkManBean = mNicks.get(position);

        return UserUtils.isCatlogUser(linkManBean) ? TYPE_CATLOG : TYPE_NORMAL;
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	    return getItemView(position, convertView);
	}
	
	/**
	 * A recycled view is reused when its holder type is TYPE_NORMAL; since initItemView always
	 * sets that type, every recycled view is reused, and setItemData must therefore reset both the
	 * header and the user blocks.
	 */
	private View getItemView(int position, View convertView) {
	    if (null == convertView) {
	        convertView = initItemView(position);
        } else {
            int type = ((ViewHolder) convertView.getTag()).type;
            //判断是否复用
            if (TYPE_NORMAL != type) {
                convertView = initItemView(position);
            }
        }

        // Fresh and recycled views both carry the ViewHolder tag set in initItemView.
        ViewHolder viewHolder = (ViewHolder)convertView.getTag();
        setItemData(position, viewHolder, convertView);

		return convertView;
	}
	
	
	private View initItemView(int position) {
	    // Inflating with a null parent means the root's layout_* attributes from XML are not
	    // applied.
	    View convertView = LayoutInflater.from(mContext).inflate(
                R.layout.contact_item, null);
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.type = TYPE_NORMAL;
        
        viewHolder.catalog_layout = (LinearLayout) convertView
                .findViewById(R.id.catalog_layout);

        viewHolder.tvCatalog = (TextView) convertView
                .findViewById(R.id.contactitem_catalog);

        viewHolder.rl_user_layout = (RelativeLayout) convertView
                .findViewById(R.id.rl_user_layout);
        viewHolder.tvNick = (TextView) convertView
                .findViewById(R.id.contactitem_nick);

        viewHolder.tvPost = (TextView) convertView
                .findViewById(R.id.contactitem_post);

        viewHolder.ivAvatar = (ImageView) convertView
                .findViewById(R.id.contact_item_head);
        viewHolder.select = (CheckBox) convertView
                .findViewById(R.id.contact_item_ckb);
		convertView.setTag(viewHolder);
		
		return convertView;
	}
	
	/**
	 * Caches the child views of contact_item; type records the row kind the view was built for.
	 */
	static class ViewHolder {
		int type;
	    LinearLayout catalog_layout;
	    TextView tvCatalog;
	    RelativeLayout rl_user_layout;
	    TextView tvNick;
	    TextView tvPost;
	    ImageView ivAvatar;
	    CheckBox select;
	}

	@Override
	public boolean isEnabled(int position) {
		// Positions past the end report enabled, and catalog rows report disabled so header rows
		// cannot be clicked; any other row defers to BaseAdapter, which returns true.
		if (position > mNicks.size() - 1) {
			return true;
		} else {
			if (UserUtils.isCatlogUser(mNicks.get(position))) {
				return false;
			} else {
				return super.isEnabled(position);
			}
		}
	}

	private void setItemData(final int position, final ViewHolder viewHolder,
			View convertView) {

		final User linkManBean = mNicks.get(position);
		if (UserUtils.isCatlogUser(linkManBean)) {
			if (null != linkManBean) {
				String uNick = linkManBean.getName();
				if (!TextUtils.isEmpty(uNick)) {
					viewHolder.tvCatalog.setText(uNick);
				} else {
					viewHolder.tvCatalog.setText("");
					viewHolder.catalog_layout.setVisibility(View.GONE);
				}
			}
			// The header block is shown and the user block hidden at the end, because a recycled
			// view may still be showing a contact.
			viewHolder.catalog_layout.setVisibility(View.VISIBLE);
			viewHolder.rl_user_layout.setVisibility(View.GONE);
		} else {
			if (null != linkManBean) {
				String uNick = linkManBean.getName();
				viewHolder.tvNick.setText(uNick);

				// A null or empty job falls back to the no_job string resource.
				if (TextUtils.isEmpty(linkManBean.getJob())) {
					viewHolder.tvPost.setText(mContext
							.getText(R.string.no_job));
				} else {
					viewHolder.tvPost.setText(linkManBean.getJob());
				}
				// The avatar is tagged with this contact's name so the load callback can tell
				// whether the view still belongs to this contact after recycling.
				viewHolder.ivAvatar.setTag(uNick);
				if (!TextUtils.isEmpty(linkManBean.getMinHeadURL())) {
					ImageLoader.getInstance().displayImage(UcManager.getDownloadUrl(mContext,linkManBean.getMinHeadURL()),
							viewHolder.ivAvatar,options, new ImageLoadingListener(){

								@Override
								public void onLoadingStarted(String imageUri,
										View view) {
								}

								@Override
								public void onLoadingFailed(String imageUri,
										View view, FailReason failReason) {
								}

								// If the tag still equals this bean's name, the same URL is
								// displayed again into the view; otherwise the view has been
								// rebound, and it gets the default avatar.
								@Override
								public void onLoadingComplete(String imageUri,
										View view, Bitmap loadedImage) {
									// 视图被复用给其他联系人时显示默认头像
									if(TextUtils.equals(linkManBean.getName(), view.getTag() == null ? null : view.getTag().toString())){
										com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(UcManager.getDownloadUrl(mContext,linkManBean.getMinHeadURL()),
												(ImageView)view,options);
									}else{
										((ImageView)view).setImageResource(R.drawable.nopeopleheadimage);
									}
								}

								@Override
								public void onLoadingCancelled(String imageUri,
										View view) {
								}
						
					});
				} else {
					viewHolder.ivAvatar.setImageResource(R.drawable.nopeopleheadimage);
				}
				// In select mode, the current user's checkbox is made INVISIBLE rather than GONE,
				// so the row keeps its space in the layout.
				if (isSelectMode) {
					if (linkManBean.getUserNID().equals(mCurrentUser)) {
						viewHolder.select.setVisibility(View.INVISIBLE);
					} else {
						viewHolder.select.setVisibility(View.VISIBLE);
					}
					// The whole row handles the click, not the checkbox; the handler flips the
					// bean flag and the checkbox together so the two stay equal, then reports the
					// new state.
					convertView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (linkManBean.getUserNID().equals(mCurrentUser)) {
								// 如果是自己，不可选中
							} else {

								// While checkNum reports full, a click on an unchecked user changes
								// nothing; unchecking is still allowed.
								if (checkNum != null && checkNum.isFull() && !viewHolder.select.isChecked()) {
								} else {
									if (viewHolder.select.isChecked()) {
										linkManBean.setChecked(false);
										viewHolder.select.setChecked(false);
									} else {
										linkManBean.setChecked(true);
										viewHolder.select.setChecked(true);
									}

									// onChecked is called without a null check, so
									// setCheckChangeListener must be called before rows are
									// clicked in select mode.
									changeListenerInterface.onChecked(mNicks
											.get(position),
											viewHolder.select.isChecked());
								}
							}
						}
					});
					// The checkbox is restored from the bean because a recycled view may still
					// show another contact's state.
					viewHolder.select.setChecked(linkManBean.isChecked());
				} else {
					// Outside select mode, the checkbox is removed from the layout.
					viewHolder.select.setVisibility(View.GONE);
				}

			}

			viewHolder.catalog_layout.setVisibility(View.GONE);
			viewHolder.rl_user_layout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public int getPositionForSection(int section) {

		// The scan starts at index 1, so row 0 is never returned; entries with reserve "1" and the
		// leader entry are skipped, and a blank name falls back to UserUtil.getUserName of the
		// NID. The section is compared as a character code: for section 'B' (66), a name whose
		// first spell starts with b becomes 'B' and returns its index. If nothing matches, -1 is
		// returned.
		for (int i = 1; i < mNicks.size(); i++) {
			String l = mNicks.get(i).getName();
			if (TextUtils.isEmpty(l)) {
				l = UserUtil.getUserName(mNicks.get(i).getUserNID());
			}
			if (!"1".equals(mNicks.get(i).getReserve())) {

				if (!mContext.getString(R.string.contact_leader).equals(l)) {
					String firstSpell = StringUtil.converterToFirstSpell(l)
							.substring(0, 1);
					char firstChar = firstSpell.toUpperCase().charAt(0);

					if (firstChar == section) {
						return i;
					}
				}
			}
		}
		return -1;
	}

	@Override
	public int getSectionForPosition(int position) {
		// Always 0, so every position maps to the first section.
		return 0;
	}

	@Override
	public Object[] getSections() {
		// Splits mSections into 27 one-character strings: "#" and then "A" to "Z".
		String[] sections = new String[mSections.length()];
		for (int i = 0; i < mSections.length(); i++)
			sections[i] = String.valueOf(mSections.charAt(i));
		return sections;
	}

	private String mSections = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";

	public HorContactAdapter.iCheckNum getCheckNum() {
		return checkNum;
	}

	/**
	 * The row click handler consults this in select mode before it allows a new check.
	 */
	public void setCheckNum(HorContactAdapter.iCheckNum checkNum) {
		this.checkNum = checkNum;
	}

}
