/*
 * A department picker built on the shared contact-selection base. It shows the company department
 * tree with search turned off. It returns the chosen departments to the caller as a result, or
 * reports a cancel, and closes either way.
 */
package com.alritro.nest.message.activity;

import android.content.Intent;

import com.alritro.model.Department;
import com.alritro.nest.AppManager;
import com.alritro.nest.contacts.activity.ContactCompanyDepartmentFragment;
import com.alritro.rmad.R;

import java.util.ArrayList;

/**
 * 《选择部门》
 */
public class SelectDepartmentActivity extends BaseSelectContactActivity<Department> {
	
	public static final String EXTRA_DEPARTMENTS = "departments";

    @Override
    protected void initFragment() {
        showFragment(ContactCompanyDepartmentFragment.newInstance(true, null), false);
    }

	@Override
	protected boolean isSearchEnable() {
		return false;
	}

	@Override
	protected void selectFinished(ArrayList<Department> selectedList) {
		Intent intent = new Intent();
		// The caller reads the chosen list under EXTRA_DEPARTMENTS together with RESULT_OK.
		intent.putExtra(EXTRA_DEPARTMENTS, selectedList);
		setResult(RESULT_OK, intent);
		AppManager.getAppManager().finishActivity();
	}

	@Override
	protected void selectCancelled() {
		// A cancel returns no data, only RESULT_CANCELED.
		setResult(RESULT_CANCELED);
		AppManager.getAppManager().finishActivity();
	}

	@Override
	public void initLeftView() {
		mTitleView.setLeftIcon(-1);
		mTitleView.setTitleText(R.string.select_department_default_title);
	}
}
