/*
 * Lists the departments that the user named by the "userId" extra belongs to, loaded through
 * UserDepartmentDao, with their count added to the title. Tapping one opens
 * HorOwnDepartmentActivity for that department and then calls AppManager's finishActivity().
 */
package com.alritro.nest.contacts.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alritro.model.UserDeparment;
import com.alritro.nest.AppManager;
import com.alritro.nest.BasicActivity;
import com.alritro.nest.contacts.adapter.OwnDepartmentAdapter;
import com.alritro.nest.contacts.model.dao.UserDepartmentDao;
import com.alritro.rmad.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的机构UI类
 */
public class ToOwnDepartmentActivity extends BasicActivity {

	/** 控件 */
	private ListView mListView;

	/** 数据 */
	private List<UserDeparment> mUserDepartments;

	/** 标题 */
	private TextView mTitle;

	/** 适配器对象 */
	private OwnDepartmentAdapter mAdapter;

	/** 当前用户 */
	private String mCurrentUser;

	/**
	 * 在activity被创建的时候调用
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_to_own_department);
		// 获取传来的数据
		mCurrentUser = getIntent().getStringExtra("userId");
		mUserDepartments = UserDepartmentDao.getDepartmentListByUserId(this, mCurrentUser);
		// A null from the DAO becomes an empty list, so the count and adapter still work and the
		// title ends in "(0)".
		if (mUserDepartments == null)
			mUserDepartments = new ArrayList<UserDeparment>();

		// 初始化控件
		mTitle = (TextView) findViewById(R.id.to_own_department_title);
		// Appends the count to the title text the layout supplies; three departments give
		// "Title(3)" for a layout title of "Title".
		mTitle.setText(mTitle.getText().toString() + "(" + mUserDepartments.size() + ")");

		mListView = (ListView) findViewById(R.id.to_own_department_listview);

		mAdapter = new OwnDepartmentAdapter(this, mUserDepartments);
		mListView.setAdapter(mAdapter);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {


			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Reuses the incoming intent, so the userId extra is passed on together with
				// deptId.
				Intent intent = getIntent();
				intent.setClass(ToOwnDepartmentActivity.this, HorOwnDepartmentActivity.class);
				// No header views are added to this list, so the click position indexes
				// mUserDepartments directly.
				intent.putExtra("deptId", mUserDepartments.get(position).getDeptId());
				AppManager.getAppManager().startActivity(ToOwnDepartmentActivity.this, intent,
						getString(R.string.menu_left_contact));
				AppManager.getAppManager().finishActivity();
			}
		});

	}
}
