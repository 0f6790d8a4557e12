/*
 * Lists a user's department memberships, one row per UserDeparment showing the department name
 * and, where present, the job held there. Each row is inflated once, its two text views are cached
 * in a holder stored as the view's tag, and later positions reuse that row.
 */
package com.alritro.nest.contacts.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alritro.model.UserDeparment;
import com.alritro.rmad.R;

import java.util.List;

/**
 * 用户所属部门列表(部门名称与在该部门的职务)
 */
public class OwnDepartmentAdapter extends BaseAdapter {

	private Context mContext;
	private List<UserDeparment> mData;

	public OwnDepartmentAdapter(Context context, List<UserDeparment> data) {
		mContext = context;
		mData = data;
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
		// The position serves as the id, so ids are not stable when the data changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_own_department, parent, false);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.item_own_department_name);
			holder.position = (TextView) convertView.findViewById(R.id.item_own_department_position);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		UserDeparment department = mData.get(position);
		holder.name.setText(department.getDeptName());
		// An empty or null job hides the position view with GONE so the row collapses to the name.
		// Because rows are reused, the else branch must set VISIBLE again, or a row recycled from
		// a department without a job would stay hidden.
		if (TextUtils.isEmpty(department.getPositionName())) {
			holder.position.setVisibility(View.GONE);
		} else {
			holder.position.setVisibility(View.VISIBLE);
			holder.position.setText(department.getPositionName());
		}
		return convertView;
	}

	static class ViewHolder {
		TextView name;
		TextView position;
	}
}
