/*
 * Shows the company's department hierarchy as an expandable list for the user and company read
 * from the "imusername" preferences. initData either syncs department data through UcManager, when
 * the has_load flag is false, or goes straight to show(); the sync reports back through mHandler
 * with code 100 or 200, and success calls show(). show() sorts the departments off the UI thread
 * and then asks DepartmentUtil for the visible rows, which mDataShow and the adapter share.
 * Tapping a row expands or collapses it, pull-to-refresh clears has_load to force a new sync, and
 * the title's right icon opens the property screen for the selected row.
 */
package com.alritro.nest.contacts.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.alritro.UcManager;
import com.alritro.meap.core.util.NSMeapToast;
import com.alritro.nest.AppManager;
import com.alritro.nest.BasicActivity;
import com.alritro.nest.NSIMService;
import com.alritro.nest.contacts.adapter.StructureTreeAdapter;
import com.alritro.nest.contacts.utils.DepartmentUtil;
import com.alritro.nest.utils.AppUtil;
import com.alritro.nest.view.TitleView;
import com.alritro.nest.view.listview.PullToRefreshSwipeMenuListView;
import com.alritro.rmad.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 结构树UI类
 */
public class StructureTreeActivity extends BasicActivity {
	/** 打印TAG */
	private static final String TAG = StructureTreeActivity.class.getName();

	/** 负责更新头部信息UI对象 */
	private TitleView mTitleView;

	/** 适配器对象 */
	private StructureTreeAdapter mAdapter;

	/** 控件 */
	private PullToRefreshSwipeMenuListView mListView;

	/** 数据 */
	private List<HashMap<String, Object>> mData;
	/**
	 * mData holds the full sorted department list, while mDataShow holds only the rows now
	 * visible; list positions and the adapter's selection index point into mDataShow.
	 */
	private List<HashMap<String, Object>> mDataShow;

	/** 当前用户 */
	private String mCurrentUser;

	/** 当前公司 */
	private String mCompanyId;
	private SharedPreferences sp;
	/**
	 * While this flag is true, initData skips the network sync and rebuilds the list from local
	 * data.
	 */
	private static final String LOADED = "has_load";

	private ProgressDialog nsMeapProgressDialog;

	/**
	 * True between onStart and onStop; mHandler checks it before applying a successful sync.
	 */
	private boolean tag = true;

	/**
	 * 在activity被创建的时候调用
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_structure_tree);
		// An absent key yields an empty string for the user id or company.
		sp = getSharedPreferences("imusername", 0);
		mCurrentUser = sp.getString("nid", "");
		mCompanyId = sp.getString("companyName", "");

		initView();
		initData();

	}

	/**
	 * 初始化View
	 */
	private void initView() {
		mTitleView = (TitleView) findViewById(com.cjj.R.id.title);
		// 设置左边图标
		mTitleView.setLeftIcon(R.drawable.back);
		mTitleView.setLeftText();
		mTitleView.setLeftClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// 关闭当前Activity
				AppManager.getAppManager().finishActivity(StructureTreeActivity.this);
			}
		});

		// 设置标题
		mTitleView.setTitle(R.string.structure_tree);

		// 设置右边图标
		mTitleView.setRightIcon(R.drawable.department_property);
		mTitleView.setRightClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// A negative selection index means no row is chosen yet, so a toast is shown
				// instead of navigating.
				if (mAdapter != null && mAdapter.getmSelectPosition() >= 0) {
					// Reuses the incoming intent, so any extras it already carried travel on with
					// the new ones.
					Intent intent = getIntent();
					intent.setClass(StructureTreeActivity.this, DepartmentPropertyActivity.class);
					intent.putExtra("userId", mCurrentUser);
					intent.putExtra("companyId", mCompanyId);
					intent.putExtra("deptId", (String) mDataShow.get(mAdapter.getmSelectPosition()).get("deptNID"));
					intent.putExtra("from", "tree");
					AppManager.getAppManager().startActivity(StructureTreeActivity.this, intent,
							mTitleView.getTitle());
				} else {
					NSMeapToast.showToast(StructureTreeActivity.this, R.string.please_select_the_dept);
				}
			}
		});

		// 初始化控件
		mListView = (PullToRefreshSwipeMenuListView) findViewById(R.id.structure_tree_list);
		// 刷新加载更多监听
		mListView.setPullRefreshEnable(true);

		mListView.setXListViewListener(TAG, new PullToRefreshSwipeMenuListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				// Clearing the flag before initData forces a fresh sync rather than only
				// rebuilding from local data.
				sp.edit().putBoolean(LOADED, false).commit();
				initData();
			}

			@Override
			public void onLoadMore() {
			}
		});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int positionAll, long id) {
				// Header views shift adapter positions, so the header count is subtracted to index
				// mDataShow; with one header, a tap at position 3 reads row 2.
				int headNum = mListView.getHeaderViewsCount();
				HashMap<String, Object> map = mDataShow.get(positionAll - headNum);
				// Children are attached only to a collapsed node with no "list" entry yet, so a
				// node whose children were already added is not loaded again.
				if (!(Boolean) map.get("isExpend") && map.get("list") == null)
					DepartmentUtil.addChild(mData, mDataShow.get(positionAll - headNum), StructureTreeActivity.this);
				try {
					DepartmentUtil.getShowDepartments(mData, mDataShow.get(positionAll - headNum),
							new DepartmentUtil.OnGetResult() {

								@Override
								public void getResult(List<HashMap<String, Object>> departments, int position) {
									// The callback's list replaces mDataShow, and the returned
									// position is both highlighted and scrolled to so the tapped
									// node stays in view.
									mDataShow = departments;
									mAdapter.notifyData(mDataShow);
									mAdapter.setSelectPosition(position);
									mListView.setSelection(position);
								}
							});
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});

	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		boolean loaded = sp.getBoolean(LOADED, false);
		if (!loaded) {
			if (nsMeapProgressDialog == null) {
				nsMeapProgressDialog = new ProgressDialog(this);
				nsMeapProgressDialog.setMessage(getString(R.string.loading));
				nsMeapProgressDialog.setCancelable(true);
			}
			if (!nsMeapProgressDialog.isShowing())
				nsMeapProgressDialog.show();

			// The result arrives on mHandler as what 100 for success or 200 for failure.
			UcManager.getInstance(this).syncDataFile(0,
					NSIMService.getInstance(this).getCompanyId(), NSIMService.getInstance(this).getSSoTicket(),
					AppUtil.getDeviceId(this), mHandler);
		} else {
			show();
		}

	}

	private Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// The dialog is closed for every message, including codes the switch ignores.
			if (nsMeapProgressDialog != null && nsMeapProgressDialog.isShowing())
				nsMeapProgressDialog.dismiss();
			switch (msg.what) {
			case 100:
				// tag turns false in onStop and onStart sets it back. A success that arrives
				// after the screen stops is ignored, and LOADED stays false, so the next initData
				// syncs again.
				if (tag) {
					show();
					// The flag is set only on success, so after a failure the next initData syncs
					// again.
					sp.edit().putBoolean(LOADED, true).apply();
					mListView.stopRefresh();
				}
				break;
			case 200:
				NSMeapToast.showToast(StructureTreeActivity.this, R.string.get_department_list_error);
				mListView.stopRefresh();
				break;
			default:
				break;
			}
			return false;
		}
	});

	private void show() {

		// Sorting runs on a background thread; onPostExecute runs on the UI thread, where the list
		// and adapter are touched.
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				if (nsMeapProgressDialog == null) {
					nsMeapProgressDialog = new ProgressDialog(StructureTreeActivity.this);
					nsMeapProgressDialog.setMessage(getString(R.string.loading));
					nsMeapProgressDialog.setCancelable(true);
				}
				if (!nsMeapProgressDialog.isShowing())
					nsMeapProgressDialog.show();
			}

			@Override
			protected Void doInBackground(Void... params) {
				mData = DepartmentUtil.sortDepartments(1, StructureTreeActivity.this);
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				// A null node asks DepartmentUtil for the initial visible rows rather than the
				// rows around one tapped node.
				DepartmentUtil.getShowDepartments(mData, null, new DepartmentUtil.OnGetResult() {

					@Override
					public void getResult(List<HashMap<String, Object>> departments, int position) {
						if (mDataShow == null)
							mDataShow = new ArrayList<HashMap<String, Object>>();

						// mDataShow is cleared and refilled in place, so a later show() empties
						// whatever list a previous click assigned to it.
						mDataShow.clear();
						mDataShow.addAll(departments);

						// The adapter is created on the first call and refreshed through
						// notifyData on later ones.
						if (mAdapter == null) {
							mAdapter = new StructureTreeAdapter(StructureTreeActivity.this, departments);
							mListView.setAdapter(mAdapter);
						} else {
							mAdapter.notifyData(mDataShow);
						}
						if (nsMeapProgressDialog != null && nsMeapProgressDialog.isShowing())
							nsMeapProgressDialog.dismiss();
					}
				});
			}

		}.execute();
	}

	@Override
	protected void onStop() {
		super.onStop();
		tag = false;
	}

	@Override
	protected void onStart() {
		super.onStart();
		tag = true;
	}

}
