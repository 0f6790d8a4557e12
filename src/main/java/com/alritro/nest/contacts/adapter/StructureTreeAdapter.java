/*
 * Renders a flattened department tree as a list in which each row is a HashMap with the keys
 * level, isExpend, minHeadURL, name and deptNID. The level drives the row's left indent, its
 * colour set and its two-digit level label, and isExpend picks the tag image. Tapping a row's
 * arrow button opens HorOrganStructureActivity for that row's deptNID through AppManager.
 * notifyData swaps in a new list and rebinds the rows.
 */
package com.alritro.nest.contacts.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.alritro.UcManager;
import com.alritro.nest.AppManager;
import com.alritro.nest.contacts.activity.HorOrganStructureActivity;
import com.alritro.nest.utils.Tools;
import com.alritro.rmad.R;

import java.util.HashMap;
import java.util.List;

public class StructureTreeAdapter extends BaseAdapter {

	/**
	 * Each map must hold level as a numeric String and isExpend as a Boolean, or getView throws.
	 */
	private List<HashMap<String, Object>> mData;
	private Context mContext;
	private DisplayImageOptions options;
	private SharedPreferences sp;
	private String mCurrentUser;
	private String mCompanyId;

	// 上次选中
	private int mSelectPosition = -1;

	/**
	 * The four five-entry arrays are indexed by (level - 1) % 5, so colours repeat every five
	 * levels: levels 1 and 6 use index 0, and level 7 uses index 1. level must be at least 1,
	 * since level 0 gives index -1.
	 */
	private final int[] tagsNormal = { R.drawable.tag_blue_normal,
			R.drawable.tag_green_normal, R.drawable.tag_agreen_normal,
			R.drawable.tag_yellow_normal, R.drawable.tag_orange_normal };

	private final int[] tagsClick = { R.drawable.tag_blue_click,
			R.drawable.tag_green_click, R.drawable.tag_agreen_click,
			R.drawable.tag_yellow_click, R.drawable.tag_orange_click };

	private final int[] enters = { R.drawable.enter_blue,
			R.drawable.enter_green, R.drawable.enter_agreen,
			R.drawable.enter_yellow, R.drawable.enter_orange };

	private final int[] conners = { R.drawable.conner_blue,
			R.drawable.conner_green, R.drawable.conner_agreen,
			R.drawable.conner_yellow, R.drawable.conner_orange };

	public StructureTreeAdapter(Context context,
			List<HashMap<String, Object>> data) {
		mContext = context;
		mData = data;

		// Department heads fall back to group_normal while loading, on failure and for an empty
		// URI, and are drawn with corners of radius 20.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.group_normal)
				.showImageOnFail(R.drawable.group_normal)
				.showImageOnLoading(R.drawable.group_normal)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.cacheInMemory(true).cacheOnDisk(true)
				.considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(20)).build();

		// Reads the current user id and company value from the imusername preferences once, at
		// construction.
		sp = mContext.getSharedPreferences("imusername",
				Context.MODE_PRIVATE);
		mCurrentUser = sp.getString("nid", "");
		mCompanyId = sp.getString("companyName", "");
	}

	/**
	 * Replaces the backing list reference rather than copying it, then asks the list to rebind.
	 */
	public void notifyData(List<HashMap<String, Object>> data) {
		mData = data;
		notifyDataSetChanged();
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

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Final so the arrow's click listener can capture this row's map.
		final HashMap<String, Object> dept = mData.get(position);
		ViewHolder holder = null;

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_stucture_tree_list, null);
			holder.tag = (ImageView) convertView
					.findViewById(R.id.item_structure_tree_tag);
			holder.head = (ImageView) convertView
					.findViewById(R.id.item_structure_tree_icon);
			holder.name = (TextView) convertView
					.findViewById(R.id.item_structure_tree_name);
			holder.conner = (ImageView) convertView
					.findViewById(R.id.item_structure_tree_conner);
			holder.level = (TextView) convertView
					.findViewById(R.id.item_structure_tree_level);
			holder.enter = (ImageButton) convertView
					.findViewById(R.id.item_structure_tree_go);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// 缩进
		final int level = Integer
				.valueOf((String) mData.get(position).get("level"));
		// The indent is (level - 1) × 10dp plus 10dp, which is 10dp per level: level 1 gets 10dp
		// and level 3 gets 30dp. Only the left padding changes; the other sides keep the layout's
		// values.
		convertView
				.setPadding((level - 1) * Tools.dip2px(mContext, 10)
						+ Tools.dip2px(mContext, 10),
						convertView.getPaddingTop(),
						convertView.getPaddingRight(),
						convertView.getPaddingBottom());

		// Expanded rows use the click-state tag image and collapsed rows the normal one.
		if ((Boolean) dept.get("isExpend")) {
			holder.tag.setImageResource(tagsClick[(level - 1) % 5]);
		} else {
			holder.tag.setImageResource(tagsNormal[(level - 1) % 5]);
		}

		// Without a head URL the default group image is set directly, which also replaces any
		// image left from a recycled row.
		if (!TextUtils.isEmpty((String) dept.get("minHeadURL"))) {
			// 获取企业头像
			ImageLoader.getInstance().displayImage(
					UcManager.getDownloadUrl(mContext,
							(String) dept.get("minHeadURL")), holder.head,
					options);
		} else {
			holder.head.setImageResource(R.drawable.group_normal);
		}

		holder.name.setText((String) dept.get("name"));
		holder.conner.setImageResource(conners[(level - 1) % 5]);
		// Levels below 10 are zero-padded, so 3 shows as 03 and 12 stays 12.
		holder.level.setText(level < 10 ? "0" + level : "" + level);
		holder.enter.setImageResource(enters[(level - 1) % 5]);
		// A new listener is set on every bind, so a recycled button always opens the department of
		// its current row.
		holder.enter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 点击箭头进入下级部门
				Intent intent = new Intent(mContext,
						HorOrganStructureActivity.class);
				intent.putExtra("to_department", (String) dept.get("deptNID"));
				// mContext is cast to Activity, so this adapter must be created with an Activity
				// context.
				AppManager.getAppManager().startActivity((Activity) mContext,
						intent, mContext.getString(R.string.structure_tree));
			}
		});

		return convertView;
	}

	/**
	 * Only stores the value; no refresh follows.
	 */
	public void setSelectPosition(int position) {
		mSelectPosition = position;
	}

	public int getmSelectPosition() {
		return mSelectPosition;
	}

	static class ViewHolder {
		ImageView tag;
		ImageView head;
		TextView name;
		ImageView conner;
		TextView level;
		ImageButton enter;
	}

}
