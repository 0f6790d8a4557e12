/*
 * Shows each Company in a row by writing its company name into the tv_department_name text view.
 * The layout passed as itemLayoutId must contain that id, which convert looks up through the
 * helper.
 */
package com.alritro.nest.contacts.adapter;

import android.content.Context;
import android.widget.TextView;

import com.alritro.model.Company;
import com.alritro.rmad.R;

import java.util.List;

public class CompanyAdapter extends CommonAdapter<Company> {

	public CompanyAdapter(Context context, List<Company> mDatas, int itemLayoutId) {
		super(context, mDatas, itemLayoutId);
	}

	@Override
	public void convert(ViewHolder helper, Company item) {
			TextView companyName = helper.getView(R.id.tv_department_name);
			companyName.setText(item.getCompanyName());
	}

}
