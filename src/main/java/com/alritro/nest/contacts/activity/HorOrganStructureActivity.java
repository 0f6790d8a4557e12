/*
 * Browses the organisation one department at a time: the users of the current department fill a
 * sticky-header grid, and its child departments are listed in a footer below them. setDept_Data
 * first reads a department from the local database and shows it. It then pushes the department id
 * onto mHistory and asks UcManager for fresh data, which comes back through meetHandler. Back
 * navigation pops mHistory and reloads the parent. In select mode, mSelectedUser is copied to and
 * from the application's user list on pause, resume and back, and confirm hands it to
 * RmadApplication.selectSuccess and SelectUserActivity. In send_vcard mode, tapping a user returns
 * that user as the result.
 */
package com.alritro.nest.contacts.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.alritro.UcManager;
import com.alritro.dao.UcLibrayDBUtils;
import com.alritro.meap.core.common.Stack;
import com.alritro.meap.core.util.NSMeapToast;
import com.alritro.model.Company;
import com.alritro.model.Department;
import com.alritro.model.User;
import com.alritro.model.UserDeparment;
import com.alritro.nest.AppManager;
import com.alritro.nest.BasicActivity;
import com.alritro.nest.NSIMService;
import com.alritro.nest.RmadApplication;
import com.alritro.nest.contacts.adapter.CheckChangeListenerInterface;
import com.alritro.nest.contacts.adapter.HorOrganStructureAdapter;
import com.alritro.nest.contacts.adapter.SearchUserGridViewAdapter;
import com.alritro.nest.contacts.adapter.SelectedLinkmanGridViewAdapter;
import com.alritro.nest.message.activity.SelectUserActivity;
import com.alritro.nest.utils.DataUtil;
import com.alritro.nest.utils.Tools;
import com.alritro.nest.view.TitleView;
import com.alritro.nest.view.gridview.StickyGridHeadersGridView;
import com.alritro.rmad.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 联系人模块的横向结构树形展现
 */
public class HorOrganStructureActivity extends BasicActivity {
	private Context mContext;


	private StickyGridHeadersGridView mGirdView;
	/**
	 * Backing list that mAdapter keeps a reference to; notifyUserDataChange refills it in place
	 * rather than replacing it, so the adapter keeps seeing current data.
	 */
	private List<User> userList = new ArrayList<User>();
	/**
	 * Child departments of the shown department; they are rendered into the grid's footer view,
	 * not through the adapter.
	 */
	private List<Department> departmentList = new ArrayList<Department>();
	private LayoutInflater mInflater;
	private HorOrganStructureAdapter mAdapter;
	private TextView noData;
	private User user = null;
	private LinearLayout mSelectResultLayout;
	/** 是否是选择发送名片的状态 */
	private boolean isSendVCard;
	/** 是否是选择人员的状态 */
	private boolean isSelectMode;
	/**
	 * Current selection, shared with selectedLinkmanGridViewAdapter, so edits here show up in the
	 * bottom grid after its notifyDataSetChanged.
	 */
	private List<User> mSelectedUser = new ArrayList<User>();
	private List<Company> companyList;
	private TitleView mTitleView;
	private ProgressDialog nsMeapProgressDialog;
	/**
	 * Ids of the departments visited, with the shown one on top; a size above 1 means there is a
	 * parent level to go back to.
	 */
	private Stack<String> mHistory = new Stack<String>();
	/**
	 * Read from the "companyName" preference but sent to the server as the company id in
	 * setDept_Data.
	 */
	private String companyId;
	private LinearLayout searchLayout;
	private EditText searchEditText;
	private GridView searchResult;
	private List<User> searchData = new ArrayList<User>();
	private SelectedLinkmanGridViewAdapter selectedLinkmanGridViewAdapter;
	private SearchUserGridViewAdapter searchGirdviewAdapter;
	private SharedPreferences sp;
	private String mCurrentUser;
	private CheckBox bt_puck_up;
	private GridView gv_expand;

	/** 图片加载第三方框架(显示图片的设置) */
	private DisplayImageOptions options_dept;
	private boolean isDeptSingleSelectMode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hor_contact_organ_structure);
		mContext = this;

		isSendVCard = getIntent().getBooleanExtra("send_vcard", false);
		isSelectMode = getIntent().getBooleanExtra("isSelectMode", false);
		isDeptSingleSelectMode = getIntent().getBooleanExtra("isDeptSingleSelectMode", false);
		sp = mContext.getSharedPreferences("imusername", Activity.MODE_PRIVATE);
		mCurrentUser = NSIMService.getInstance(this).getNid();
		companyId = sp.getString("companyName", "");
		// Department avatars use group_normal for empty, failed and loading states, and are drawn
		// with a corner radius of 20.
		options_dept = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.group_normal).showImageOnFail(R.drawable.group_normal).showImageOnLoading(R.drawable.group_normal).bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.IN_SAMPLE_INT).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).displayer(new RoundedBitmapDisplayer(20)).build();

		mInflater = LayoutInflater.from(this);
		try {
			// A failed lookup is only logged and leaves user null.
			user = UcLibrayDBUtils.getInstance(mContext).getUser(mCurrentUser);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			// A missing or unparsable list becomes empty, so initView then falls back to a null
			// department id.
			companyList = DataUtil.String2SceneList(sp.getString("companyList", ""));
		} catch (Exception e) {
			companyList = new ArrayList<Company>();
		}
		initView();
		
	}

	private void initView() {
		mTitleView = (TitleView) findViewById(com.cjj.R.id.title);
		mTitleView.setLeftIcon(R.drawable.back);
		mTitleView.setLeftText(getString(R.string.button_back));
		mTitleView.setLeftClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The selection is saved to the application before either branch, so it survives
				// whether one level is popped or the screen closes.
				if (isSelectMode) {
					saveSelectUser();
				}
				if (mHistory.size() > 1) {
					goBack();
				} else {
					AppManager.getAppManager().finishActivity(HorOrganStructureActivity.this);
					overridePendingTransition(R.anim.activity_edit_in, R.anim.activity_edit_out);
				}
			}
		});
		searchLayout = (LinearLayout) findViewById(R.id.horcontact_search);
		mGirdView = (StickyGridHeadersGridView) findViewById(R.id.organ_structure_listview);
		mTitleView.setTitle(getResources().getString(R.string.organ_structure));
		noData = (TextView) findViewById(R.id.tv_load_failure);
		bt_puck_up = (CheckBox) findViewById(R.id.bt_puck_up);
		bt_puck_up.setVisibility(View.GONE);
		mSelectResultLayout = (LinearLayout) findViewById(R.id.l_bottom_layout);
		mSelectResultLayout.setVisibility(View.GONE);
		if (isSelectMode) {
			// 弹开和收起选中人按钮
			mSelectResultLayout.setVisibility(View.VISIBLE);
			bt_puck_up.setVisibility(View.VISIBLE);
			bt_puck_up.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
					// gv_expand is assigned further down in this same branch, before the checkbox
					// can be tapped; checked expands the grid to 140 dp and unchecked collapses it
					// to 70 dp.
					ViewGroup.LayoutParams lp = gv_expand.getLayoutParams();
					if (isChecked) {
						lp.height = Tools.dip2px(mContext, 140);
					} else {
						lp.height = Tools.dip2px(mContext, 70);
					}
					gv_expand.setLayoutParams(lp);

				}
			});
			// 用户头标题确定按钮
			mTitleView.setRightText(getResources().getString(R.string.confirm));
			mTitleView.setRightClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Confirm hands the current selection to the registered callback, if there is
					// one, then closes both this screen and SelectUserActivity, which hands it to its
					// caller as HorContactFragment's confirm does ("users").
					if (RmadApplication.selectSuccess != null) {
						RmadApplication.selectSuccess.doNext(mSelectedUser);
					}
					AppManager.getAppManager().finishActivity(HorOrganStructureActivity.this);
					AppManager.getAppManager().finishActivity(SelectUserActivity.class, RESULT_OK,
							new Intent().putExtra("users", new ArrayList<User>(mSelectedUser)));
				}
			});
			// 展开gridview
			gv_expand = (GridView) findViewById(R.id.gv_selectedlinkman);
			selectedLinkmanGridViewAdapter = new SelectedLinkmanGridViewAdapter(mContext, mSelectedUser);
			gv_expand.setAdapter(selectedLinkmanGridViewAdapter);
			gv_expand.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int position,
						long id) {
					// Positions match mSelectedUser because the bottom grid's adapter was built on
					// that same list; clear=false then recomputes the check marks on the current
					// userList.
					mSelectedUser.remove(position);
					notifyUserDataChange(userList, departmentList, false);
				}
			});
			// Seeds the selection with whatever the application already holds from earlier
			// screens.
			mSelectedUser.addAll(((RmadApplication) getApplication()).getUsers());
			selectedLinkmanGridViewAdapter.notifyDataSetChanged(bt_puck_up, gv_expand);
			// 用户title关闭返回按钮
			mTitleView.setmSeRightText(getString(R.string.back));
			mTitleView.setSeRightClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					AppManager.getAppManager().finishActivity(HorOrganStructureActivity.this);
					// Closes without calling selectSuccess, so the selection is not delivered.
					AppManager.getAppManager().finishActivity(SelectUserActivity.class);
				}
			});
			searchResult = (GridView) findViewById(R.id.search_result);
			searchGirdviewAdapter = new SearchUserGridViewAdapter(mContext, searchData);
			searchResult.setAdapter(searchGirdviewAdapter);
			searchResult.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int position,
						long id) {
					User u = searchData.get(position);
					// A user who is already selected, or the current user, is not added again; the
					// result grid just closes.
					if (exist(mSelectedUser, u) || mCurrentUser.equals(u.getUserNID())) {
						searchResult.setVisibility(View.GONE);
						return;
					}
					mSelectedUser.add(searchData.get(position));
					notifyUserDataChange(userList, departmentList, false);
					searchResult.setVisibility(View.GONE);
					// Clearing the text fires afterTextChanged with empty text, which the check
					// below ignores, so no new search starts.
					searchEditText.setText("");
				}
			});
			searchResult.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent motionEvent) {
					InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					return false;
				}
			});
			searchEditText = (EditText) findViewById(R.id.search);
			searchEditText.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					// Every non-empty edit starts a new database search through getDBData.
					if (!TextUtils.isEmpty(searchEditText.getText().toString())) {
						getDBData(searchEditText.getText().toString());
					}
				}
			});
		} else if (!isDeptSingleSelectMode) {
			mTitleView.setRightMenuIcon(R.drawable.icon_organ_structure);
			mTitleView.setRightMenuClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, StructureTreeActivity.class);
					AppManager.getAppManager().startActivity(HorOrganStructureActivity.this, intent, getResources().getString(R.string.own_depart));
				}
			});
			mTitleView.setRightIcon(R.drawable.department_property);
			mTitleView.setRightClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("userId", mCurrentUser);
					intent.putExtra("companyId", NSIMService.getInstance(HorOrganStructureActivity.this).getCompanyId());
					intent.putExtra("deptId", mHistory.peek());
					intent.setClass(mContext, DepartmentPropertyActivity.class);
					AppManager.getAppManager().startActivity(HorOrganStructureActivity.this, intent, getResources().getString(R.string.own_depart));
				}
			});
			searchLayout.setVisibility(View.GONE);
		}
		mGirdView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {

					// Only user cells are handled here, since department rows in the footer have
					// their own click listeners; an out-of-range position is caught and logged.
					User user = userList.get(position);
					if (isSendVCard) {
						Intent intent = getIntent();
						intent.putExtra("user", user);
						setResult(RESULT_OK, intent);
						AppManager.getAppManager().finishActivity();
					} else {
						startUserInfo(user.getUserNID());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		// The start department is the "to_department" extra; otherwise the first company's id is
		// used as the root department; with no companies it is null.
		String deptId = getIntent().getStringExtra("to_department");
		if (TextUtils.isEmpty(deptId)) {
			if (companyList != null && !companyList.isEmpty()) {
				deptId = companyList.get(0).getCompanyId();
			} else {
				deptId = null;
			}
		}
		final String ID = deptId;
		// Loads the start department in the background so its name can set the title and its time
		// can go into setDept_Data; if it is not found, the time is "".
		new AsyncTask<Void, Void, Department>() {

			@Override
			protected Department doInBackground(Void... params) {
				Department department;
				try {
					department = UcLibrayDBUtils.getInstance(HorOrganStructureActivity.this).getDepartment(ID);
				} catch (Exception e) {
					e.printStackTrace();
					department = null;
				}

				return department;
			}

			@Override
			protected void onPostExecute(Department s) {
				super.onPostExecute(s);
				if (s != null && !TextUtils.isEmpty(s.getName())) {
					mTitleView.setTitle(s.getName());
				}
				setDept_Data(ID, s == null ? "" : s.getTime());
			}
		}.execute();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The selection is reloaded because other screens may have changed the application's list
		// while this one was paused.
		if (isSelectMode) {
			mSelectedUser.clear();
			mSelectedUser.addAll(((RmadApplication) getApplication()).getUsers());
			selectedLinkmanGridViewAdapter.notifyDataSetChanged(bt_puck_up, gv_expand);
			// The grid's check marks follow the reloaded selection.
			if (mAdapter != null) {
				for (User user : userList) {
					user.setChecked(exist(mSelectedUser, user));
				}
				mAdapter.notifyDataSetChanged();
			}
		}

	}

	private Handler meetHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Error reply: closes the loading dialog and shows a toast.
			case 100001: // 获取数据错误
				if (nsMeapProgressDialog != null && nsMeapProgressDialog.isShowing()) {
					nsMeapProgressDialog.dismiss();
				}
				NSMeapToast.showToast(mContext, getResources().getString(R.string.get_data_error));
				break;
			case 100000:
				// A late reply for a department that is no longer the one on screen is dropped.
				if (!TextUtils.equals(msg.getData().getString("deptId"), mHistory.peek())) {
					break;
				}
				@SuppressWarnings("unchecked")
				Map<String, List> map = (Map<String, List>) msg.obj;
				// The reply map carries the users under "user" and the child departments under
				// "department".
				List<User> users = map.get("user");
				List<Department> departments = map.get("department");
				if (users != null && users.size() > 0) {
					if (mSelectedUser.size() > 0
							&& isSelectMode) {
						for (User user : users) {
							// 为头像添加对号
							if (user != null
									&& exist(mSelectedUser, user)) {
								user.setChecked(true);
							}
						}
					}
					msg.getData().getString("deptId");
				}
				// clear=true replaces the grid's users and the footer's departments with the
				// server data.
				notifyUserDataChange(users, departments, true);
				if (users.size() <= 0 && departments.size() <= 0) {
					noData.setVisibility(View.VISIBLE);
				} else {
					noData.setVisibility(View.GONE);
				}

				if (nsMeapProgressDialog != null && nsMeapProgressDialog.isShowing()) {
					nsMeapProgressDialog.dismiss();
				}

				break;
			// This code only closes the loading dialog.
			case 1038:
				if (nsMeapProgressDialog != null && nsMeapProgressDialog.isShowing()) {
					nsMeapProgressDialog.dismiss();
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Shows a department in two phases: first the local database copy, then a server request whose
	 * reply, if it still matches mHistory's top, replaces it in meetHandler.
	 */
	private void setDept_Data(final String departmentNID, final String time) {
		new AsyncTask<Void, Void, Void>() {

			List<User> users = new ArrayList<User>();
			List<Department> departments = null;

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				if (nsMeapProgressDialog == null) {
					nsMeapProgressDialog = new ProgressDialog(mContext);
				}
				nsMeapProgressDialog.setMessage(mContext.getString(R.string.loading));
				nsMeapProgressDialog.setCancelable(true);
				nsMeapProgressDialog.show();
			}

			@Override
			protected Void doInBackground(Void... params) {
				// In department single-select mode, users are not loaded at all, only child
				// departments.
				if (!isDeptSingleSelectMode) {
					List<UserDeparment> userDeparments = null;
					try {
						// Membership rows for this department, ordered by their position column;
						// each row supplies the department name, job and leader flag for one user.
						userDeparments = UcLibrayDBUtils.getInstance(HorOrganStructureActivity.this).getDbUtils().findAll(Selector.from(UserDeparment.class).where("deptid", "=", departmentNID).orderBy("position", false));
					} catch (DbException e) {
						e.printStackTrace();
					}
					if (userDeparments != null && userDeparments.size() > 0) {
						for (int i = 0; i < userDeparments.size(); i++) {
							UserDeparment userDeparment = userDeparments.get(i);
							try {
								// If the lookup fails, or returns null so that setDeptName throws,
								// the exception is caught and that user is skipped.
								User user = UcLibrayDBUtils.getInstance(HorOrganStructureActivity.this).getUser(userDeparment.getUserId());
								user.setDeptName(userDeparment.getDeptName());
								user.setJob(userDeparment.getPositionName());
								// Reserve carries the agency-leader flag as "1" or "0".
								user.setReserve(userDeparment.isAgencyLeader() ? "1" : "0");
								users.add(user);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

					}
				}
				try {
					// Child departments are those whose pareNID is this department's id.
					departments = UcLibrayDBUtils.getInstance(HorOrganStructureActivity.this).getDbUtils().findAll(Selector.from(Department.class).where("pareNID", "=", departmentNID).orderBy("position", false));
				} catch (DbException e) {
					e.printStackTrace();
				}
				if (departments == null) {
					departments = new ArrayList<Department>();
				}

				return null;
			}

			@Override
			protected void onPostExecute(Void objects) {
				super.onPostExecute(objects);
				if (mSelectedUser.size() > 0
						&& isSelectMode) {
					for (User user : users) {
						// 为头像添加对号
						if (user != null
								&& exist(mSelectedUser, user)) {
							user.setChecked(true);
						}
					}
				}
				// With no users and no departments the dialog is left open; the server reply in
				// meetHandler closes it later.
				if (users.size() <= 0 && departments.size() <= 0) {
					noData.setVisibility(View.VISIBLE);
				} else {
					noData.setVisibility(View.GONE);
					if (nsMeapProgressDialog != null && nsMeapProgressDialog.isShowing()) {
						nsMeapProgressDialog.dismiss();
					}
				}
				notifyUserDataChange(users, departments, true);
				// The push happens only after the list is shown, so mHistory's top always names
				// the department on screen.
				mHistory.push(departmentNID);
				Department department = UcLibrayDBUtils.getInstance(HorOrganStructureActivity.this).getDepartment(departmentNID);
				mTitleView.setTitle(department == null ? "" : department.getName());
				showOrDismissCLose();
				// The department's time is passed along with the request; the reply arrives on
				// meetHandler tagged with deptId.
				UcManager.getInstance(mContext).findUserAndDeptByDeptId(companyId, NSIMService.getInstance(HorOrganStructureActivity.this).getSSoTicket(), departmentNID, meetHandler, time);
			}
		}.execute();
	}

	/**
	 * 刷新界面
	 * 
	 * @param users
	 * @param departments
	 * @param clear
	 */
	private void notifyUserDataChange(List<User> users, List<Department> departments, boolean clear) {
		// Each user's checked flag is recomputed from mSelectedUser, so users removed from the
		// selection lose their mark too.
		if (users != null) {
			for (User user : users) {
				// 为头像添加对号
				if (user != null
						&& ((BasicActivity) mContext).exist(mSelectedUser, user)) {
					user.setChecked(true);
				} else {
					user.setChecked(false);
				}
			}
		} else {
			users = new ArrayList<User>();
		}
		// clear=false keeps the current lists and only refreshes the check marks and the footer.
		if (clear) {
			userList.clear();
			userList.addAll(users);
			departmentList.clear();
			departmentList.addAll(departments);
		}
		// On the first call, the adapter is created over userList and the footer container is
		// added once; later calls reuse both.
		if (mAdapter == null) {
			mAdapter = new HorOrganStructureAdapter(mContext, userList, mCurrentUser,isSelectMode, !departmentList.isEmpty());
			if (mGirdView.getFooterView() == null) {
				LinearLayout ll = new LinearLayout(mContext);
				ll.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				ll.setOrientation(LinearLayout.VERTICAL);
				addDepartmentLayout(ll, departmentList);
				mGirdView.addFooterView(ll);
			}
			mGirdView.setAdapter(mAdapter);
			if (isSelectMode) {
				// Keeps mSelectedUser in step with the per-user checkboxes; exist guards against
				// adding a user twice or deleting one who is absent.
				mAdapter.setOnCheckedChangeListener(new CheckChangeListenerInterface() {

					@Override
					public void onChecked(User users, boolean isChecked) {
						if (isChecked) {
							if (!exist(mSelectedUser,
									users)) {
								mSelectedUser.add(users);
							}
						} else {
							if (exist(mSelectedUser,
									users)) {
								delete(mSelectedUser, users);
							}
						}
						selectedLinkmanGridViewAdapter.notifyDataSetChanged(bt_puck_up, gv_expand);

					}
				});
				// The bottom grid starts collapsed at 70 dp, matching bt_puck_up's unchecked
				// height.
				ViewGroup.LayoutParams lp = gv_expand.getLayoutParams();
				lp.height = Tools.dip2px(mContext, 70);
				gv_expand.setLayoutParams(lp);
			}
		} else {
			// Later loads rebuild the footer rows from departmentList and tell the adapter whether
			// any departments follow the users.
			View v = mGirdView.getFooterView();
			if (v != null) {
				LinearLayout ll = (LinearLayout) v;
				ll.removeAllViews();
				addDepartmentLayout(ll, departmentList);
				mAdapter.setHasDepartment(!departmentList.isEmpty() ? true : false);
				mAdapter.notifyDataSetChanged();
				if (isSelectMode) {
					selectedLinkmanGridViewAdapter.notifyDataSetChanged(bt_puck_up, gv_expand);
				}
			}
		}

		// Every refresh scrolls the grid back to the top.
		mGirdView.smoothScrollToPositionFromTop(0, 0, 0);
	}

	/**
	 * 添加部门列表
	 * 
	 * @param ll
	 * @param departments
	 */
	private void addDepartmentLayout(LinearLayout ll,
			List<Department> departments) {
		// One inflated row per child department; empty name, manager or job fields are shown
		// blank, and a missing head URL shows group_normal.
		for (int i = 0; i < departmentList.size(); i++) {
			final Department department = departmentList.get(i);
			View view = mInflater.inflate(R.layout.item_department, null);
			ImageView deptHeadIv = (ImageView) view
					.findViewById(R.id.iv_dept_head);
			TextView departName = (TextView) view.findViewById(R.id.tv_dept_name);
			TextView departUserName = (TextView) view
					.findViewById(R.id.tv_dept_user_name);
			TextView departPost = (TextView) view.findViewById(R.id.tv_dept_post);
			if (!TextUtils.isEmpty(department.getName())) {
				departName.setText(department.getName());
			} else {
				departName.setText("");
			}
			if (!TextUtils.isEmpty(department.getManager())) {
				departUserName.setText(department.getManager());
			} else {
				departUserName.setText("");
			}
			if (!TextUtils.isEmpty(department.getJob())) {
				departPost.setText(department.getJob());
			} else {
				departPost.setText("");
			}
			if (!TextUtils.isEmpty(department.getMinHeadURL())) {
				ImageLoader.getInstance().displayImage(UcManager.getDownloadUrl(mContext, department.getMinHeadURL()), deptHeadIv, options_dept);
			} else {
				deptHeadIv.setImageResource(R.drawable.group_normal);
			}
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping a department loads it through setDept_Data, which pushes it onto
					// mHistory, so back returns here.
					setDept_Data(department.getDeptNID(), department.getTime());
				}
			});
			ll.addView(view);
		}
	}

	/**
	 * 通讯录跳转成员个人资料
	 * 
	 * @param jid
	 */
	private void startUserInfo(String jid) {
		Intent intent = new Intent(mContext, IMUserInfoActivity.class);
		intent.putExtra("nid", jid);
		intent.putExtra("user", mCurrentUser);
		AppManager.getAppManager().startActivity((Activity) mContext, intent, getResources().getString(R.string.organ_structure));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back pops one department level and consumes the key; only at the root does it save
			// the selection and let the activity close.
			if (mHistory.size() > 1) {
				goBack();
				return true;
			}
			if (isSelectMode) {
				saveSelectUser();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	private void goBack() {
		// Pops the current department, then reads the parent from the new top for the title and
		// the time. For example, [A, B] becomes [A], then [] after the second pop, and
		// setDept_Data pushes A again once loaded.
		mHistory.pop();
		Department department = UcLibrayDBUtils.getInstance(this).getDepartment(mHistory.peek());
		mTitleView.setTitle(department == null ? "" : department.getName());
		setDept_Data(mHistory.pop(), department == null ? "" : department.getTime());
		showOrDismissCLose();
		noData.setVisibility(View.GONE);
	}

	private void saveSelectUser() {
		List<User> users = new ArrayList<User>();
		// Hands the application a copy, so later edits to mSelectedUser do not change it until the
		// next save.
		users.addAll(mSelectedUser);
		((RmadApplication) getApplication()).setUsers(users);
	}

	private void showOrDismissCLose() {
		// The secondary left text appears when more than two levels deep; at shallower depths it
		// is hidden only outside select mode.
		if (mHistory.size() > 2) {
			mTitleView.setmSeLeftTextVisisbility(View.VISIBLE);
		} else {
			if (!isSelectMode) {
				mTitleView.setmSeLeftTextVisisbility(View.GONE);
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with onResume, which reads the list back.
		if (isSelectMode) {
			saveSelectUser();
		}
	}

	private void getDBData(String keyword) {
		new AsyncTask<String, Void, List<User>>() {

			@Override
			protected void onPreExecute() {
				if (nsMeapProgressDialog == null) {
					nsMeapProgressDialog = new ProgressDialog(mContext);
				}
				nsMeapProgressDialog.setMessage(mContext.getString(R.string.loading));
				nsMeapProgressDialog.setCancelable(true);
				nsMeapProgressDialog.show();
				super.onPreExecute();
			}

			@Override
			protected List<User> doInBackground(String... params) {
				// A null or empty result becomes an empty list, so the result grid is still shown,
				// with nothing in it.
				List<User> users = UcLibrayDBUtils.getInstance(mContext).getUsersByKeyword(params[0]);
				if (users == null || users.size() == 0) {
					users = new ArrayList<User>();
				}
				return users;
			}

			@Override
			protected void onPostExecute(List<User> users) {
				super.onPostExecute(users);
				searchResult.setVisibility(View.VISIBLE);
				if (nsMeapProgressDialog != null && nsMeapProgressDialog.isShowing()) {
					nsMeapProgressDialog.dismiss();
				}
				// The list is refilled in place because searchGirdviewAdapter was built on
				// searchData.
				searchData.clear();
				searchData.addAll(users);
				searchGirdviewAdapter.notifyDataSetChanged();
			}

		}.execute(keyword);
	}

}
