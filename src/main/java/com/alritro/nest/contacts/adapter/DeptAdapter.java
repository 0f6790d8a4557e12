/*
 * Shows each Department in a row by writing its name into the tv_department_name text view. The
 * layout passed as itemLayoutId must contain that id, which convert looks up through the helper.
 */
package com.alritro.nest.contacts.adapter;

import android.content.Context;
import android.widget.TextView;

import com.alritro.model.Department;
import com.alritro.rmad.R;

import java.util.List;

public class DeptAdapter extends CommonAdapter<Department> {

	public DeptAdapter(Context context, List<Department> mDatas,
			int itemLayoutId) {
		super(context, mDatas, itemLayoutId);
	}
	@Override
	public void convert(ViewHolder helper, Department item) {
		TextView departName = helper.getView(R.id.tv_department_name);
		departName.setText(item.getName());
	}
	
}
