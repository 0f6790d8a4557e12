/*
 * Shows the user's star contacts in a pinyin-sorted list whose rows can be swiped to delete, and
 * optionally works as a picker that collects selected users. onCreateView starts a local load
 * through getStarContacter and a server fetch through getNetStarContacter. Server replies arrive
 * on the handler, which rewrites the local table and reloads. getStarContacter resolves each
 * stored id and sends unresolved ids to the server through UserListener, tracking them in hashSet.
 * notifyUserDataChange sorts the list, adds a heading entry and binds the adapter. In select mode
 * the selection is shared with the application's user list, which onResume reads and onPause
 * writes.
 */
package com.alritro.nest.contacts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.lidroid.xutils.db.sqlite.SqlInfo;
import com.lidroid.xutils.db.table.DbModel;
import com.lidroid.xutils.exception.DbException;
import com.alritro.UcManager;
import com.alritro.dao.UcLibrayDBUtils;
import com.alritro.meap.core.exception.NSMeapHttpServerErrorException;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.meap.core.util.NSMeapToast;
import com.alritro.model.User;
import com.alritro.model.UserDeparment;
import com.alritro.nest.AppManager;
import com.alritro.nest.BaseFragment;
import com.alritro.nest.BasicActivity;
import com.alritro.nest.NSIMService;
import com.alritro.nest.RmadApplication;
import com.alritro.nest.contacts.activity.IMUserInfoActivity;
import com.alritro.nest.contacts.activity.OrganStructureActivity;
import com.alritro.nest.contacts.activity.OwnDepartmentActivity;
import com.alritro.nest.contacts.activity.ToOwnDepartmentActivity;
import com.alritro.nest.contacts.adapter.AddressAdapter;
import com.alritro.nest.contacts.adapter.CheckChangeListenerInterface;
import com.alritro.nest.contacts.adapter.SelectedLinkmanGridViewAdapter;
import com.alritro.nest.contacts.model.dao.StarUserDao;
import com.alritro.nest.contacts.model.dao.UserDepartmentDao;
import com.alritro.nest.message.activity.SelectUserActivity;
import com.alritro.nest.search.activity.SearchActivity;
import com.alritro.nest.statistics.OperateCategoryConstant;
import com.alritro.nest.statistics.StatisticsLog;
import com.alritro.nest.utils.PinyinComparator;
import com.alritro.nest.utils.SwipMenuUtils;
import com.alritro.nest.utils.UserUtils;
import com.alritro.nest.view.SideBar;
import com.alritro.nest.view.TitleView;
import com.alritro.rmad.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

public class ContactFragment extends BaseFragment {
	/** 联系人列表显示 */
	private SwipeMenuListView mListView;
	/** 快速索引栏 */
	private SideBar mIndexBar;
	// 显示所有列表联系人model和部分显示的具体Model。
	private List<User> mStarContacterList = new ArrayList<User>();
	// 用户参与的所有部门
	private List<UserDeparment> mUserDepartments = new ArrayList<UserDeparment>();
	/**
	 * Preferences named "imusername", read once in onCreateView for the current user id ("nid")
	 * and the company id ("companyName").
	 */
	private SharedPreferences sp;
	private String mCurrentUser;
	// 联系人列表头文件显示
	private TextView mNoUserImage, mDepartment, mOrganStructure;
	private TitleView mTitleView;
	private AddressAdapter mAddressAdapter;
	/** 公司ID */
	private String mCompanyId;
	/** 异步加载用户的任务 */
	private AsyncTask mAsyncTask;
	/**
	 * The hosting activity, set in onCreateView; it is cast to Activity, BasicActivity and,
	 * through getApplication, to RmadApplication, so the host must be a BasicActivity inside
	 * RmadApplication.
	 */
	private Context mContext;
	/**
	 * Root view inflated in onCreateView; initView looks up every child in it, so initView must
	 * run after onCreateView.
	 */
	private View mView;
	// ----------------------个人通讯录选人相关操作
	// 是否是选人模式
	private boolean isSelectMode = false;
	/**
	 * Toggles the selected-users grid between a collapsed and an expanded height; it is shown only
	 * in select mode.
	 */
	private CheckBox bt_puck_up;
	private LinearLayout mSelectResultLayout;
	private GridView gv_expand;
	private SelectedLinkmanGridViewAdapter selectedLinkmanGridViewAdapter;
	/** 界面上选中的用户model */
	private List<User> mSelectedUser = new ArrayList<User>();

	/**
	 * Receives the replies of UcManager calls that were given this handler. Code 1000 carries the
	 * server's star contacts, 200 carries a toast text, 400 marks a failed fetch, and 100 carries
	 * users the server has deleted.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 获取重点联系人
			case 1000:
				StatisticsLog
						.getInstance(mContext)
						.i(OperateCategoryConstant.COMMON_ADRESS,
								UcManager.INTERFACE + "&&&"
										+ "findCommonContactByUserId", "success");
				// For code 1000, msg.obj is cast unchecked and must be a List of User.
				final List<User> userList = (List<User>) msg.obj;
				// 清空数据库中的重点联系人
				try {
					// The table is emptied here, before the save task below is started, so saveAll
					// writes into an empty table. If deleteAll fails, the error is only logged and
					// the save still runs.
					StarUserDao.getInstance(mContext).getDbUtils()
							.deleteAll(User.class);
				} catch (DbException e) {
					e.printStackTrace();
				}
				// The save runs in the background, and onPostExecute reloads the list only after
				// the save has finished.
				new AsyncTask<Void, Void, Void>() {
					@Override
					protected Void doInBackground(Void... params) {
						try {
							StarUserDao.getInstance(mContext).getDbUtils()
									.saveAll(userList);
						} catch (DbException e) {
							e.printStackTrace();
						}
						return null;
					}

					@Override
					protected void onPostExecute(Void aVoid) {
						super.onPostExecute(aVoid);
						getStarContacter();
					}
				}.execute();

				break;
			// 显示提示信息
			case 200:
				NSMeapToast.showToast(mContext, (String) msg.obj);
				break;
			// 网络获取重点联系人失败
			case 400:
				StatisticsLog
						.getInstance(mContext)
						.i(OperateCategoryConstant.COMMON_ADRESS,
								UcManager.INTERFACE + "&&&"
										+ "findCommonContactByUserId", "fail");
				break;
			// 删除重点联系人后从数据库删除这些用户，然后重新从数据库获取
			case 100:
				// Each user is deleted by its userNID. A failed delete is logged and the loop goes
				// on with the next user, so one error does not stop the others.
				List<User> arrayList = (List<User>) msg.obj;
				for (User u : arrayList) {
					try {
						StarUserDao.getInstance(mContext).getDbUtils()
								.deleteById(User.class, u.getUserNID());
					} catch (DbException e) {
						e.printStackTrace();
					}
				}
				getStarContacter();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * Ids whose local lookup failed and whose server lookup is still pending. This set is also the
	 * lock for users and isSync.
	 */
	private HashSet<String> hashSet = new HashSet<String>();
	/**
	 * Users returned by server lookups; cleared at the start of every local load.
	 */
	private ArrayList<User> users = new ArrayList<User>();
	private boolean isDataCorrect;
	/**
	 * True while a load's background step runs; isnotifyUserDataChange does not start a reload
	 * during that time.
	 */
	private boolean isSync = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = getActivity();
		sp = mContext.getSharedPreferences("imusername", 0);
		// If a key is absent, the value is an empty string, which is then used as the user or
		// company id.
		mCurrentUser = sp.getString("nid", "");
		mCompanyId = sp.getString("companyName", "");
		Bundle bundle = getArguments();
		// Without arguments the fragment stays in normal mode.
		if (bundle != null)
			isSelectMode = bundle.getBoolean("isSelectMode");
		// 查询当前用户所属的部门
		mUserDepartments = UserDepartmentDao.getDepartmentListByUserId(mContext,
				mCurrentUser);
		// Both loads start before any view is looked up. notifyUserDataChange touches views only
		// once the fragment is resumed, and onResume reloads again.
		mView = inflater.inflate(R.layout.fragment_contact, null);
		// 首次从本地数据库获取数据
		getStarContacter();
		// 网络获取重点联系人
		getNetStarContacter();
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Views are wired here because mView exists only after onCreateView.
		initView();
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onResume() {
		// 再次进来之前选中的需要做成选中状态.
		if (isSelectMode) {
			// The list's contents are replaced instead of reassigning the field, so the grid
			// adapter, built over mSelectedUser, still sees the same list object.
			List<User> users = ((RmadApplication) ((Activity) mContext)
					.getApplication()).getUsers();
			mSelectedUser.clear();
			mSelectedUser.addAll(users);
			// This adapter exists only in select mode; it is created in initView, which runs in
			// onActivityCreated before onResume.
			selectedLinkmanGridViewAdapter.notifyDataSetChanged();
		}
		// 再次回到前台，刷新通讯录列表
		getStarContacter();
		super.onResume();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		NSMeapLogger.i("hidden :: " + hidden);
		if (!hidden) {
			// 刷新通讯录列表和标题栏
			getStarContacter();
			mTitleView.refreshView();
		}
	}

	private void initView() {
		mTitleView = (TitleView) mView.findViewById(com.cjj.R.id.title);
		mListView = (SwipeMenuListView) mView
				.findViewById(R.id.main_contact_tab_listview);
		// The header takes list position 0, so a row at position p maps to mStarContacterList
		// index p - 1, and a click on position 0 is ignored.
		mListView.addHeaderView(LayoutInflater.from(mContext).inflate(
				R.layout.header_contact_fragment_layout, null));

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (position != 0) {
					User concreteUser = mStarContacterList.get(position - 1);
					if (concreteUser != null) {
						Intent infoIntent = new Intent(mContext,
								IMUserInfoActivity.class);
						infoIntent.putExtra("nid", concreteUser.getUserNID());
						infoIntent.putExtra("user", mCurrentUser);
						AppManager.getAppManager().startActivity(
								(Activity) mContext, infoIntent,
								mTitleView.getTitle());
					}
				}

			}
		});

		// ListView 右滑删除按钮加载
		SwipeMenuCreator creator = new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				// The adapter's view type decides the menu: type 1 rows get a delete item and
				// other types get none.
				switch (menu.getViewType()) {
				// 0是不显示删除按钮、1是显示删除按钮
				case 1:
					SwipMenuUtils.addDeleteMenu(mContext, menu);
					break;
				}
			}
		};
		mListView.setMenuCreator(creator);
		// ListView 右滑删除按钮监听
		mListView
				.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(int position,
							SwipeMenu menu, int index) {
						// 0是不显示删除按钮、1是显示删除按钮
						if (menu.getViewType() == 1) {
							if (mStarContacterList.size() == 0) {
								return true;
							}
							// 删除重点联系人信息
							try {
								// Only the server is asked to delete the user here. When the reply
								// comes back as code 100, the handler removes the user from the
								// database and reloads. Any exception, such as an index out of
								// range, returns without a request.
								User u = mStarContacterList.get(position);
								List<User> users = new ArrayList<User>();
								users.add(u);
								UcManager
										.getInstance(mContext)
										.deleteCommonFriendInfo(
												users,
												NSIMService.getInstance(
														mContext)
														.getSSoTicket(),
												mCompanyId, handler);
							} catch (Exception localException) {
								return true;
							}
						}
						return false;
					}

				});
		mDepartment = (TextView) mView.findViewById(R.id.contact_own_department);
		mDepartment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 判断你的部门元素集合的数量
				if ((mUserDepartments != null) && (mUserDepartments.size() == 1)) {
					Intent intent = new Intent(mContext,
							OwnDepartmentActivity.class);
					intent.putExtra("userId", mCurrentUser);
					intent.putExtra("companyId", mCompanyId);
					intent.putExtra("deptId", mUserDepartments.get(0)
							.getDeptId());
					intent.putExtra("isSelectMode", isSelectMode);
					// The third argument is the back label: in select mode it is the button_back
					// string, otherwise the current title.
					AppManager.getAppManager().startActivity((Activity) mContext,
							intent,
							isSelectMode ? getString(R.string.button_back)
									: mTitleView.getTitle());
				} else if ((mUserDepartments != null)
						&& (mUserDepartments.size() > 1)) {
					Intent intent = new Intent(mContext,
							ToOwnDepartmentActivity.class);
					intent.putExtra("userId", mCurrentUser);
					intent.putExtra("companyId", mCompanyId);
					intent.putExtra("isSelectMode", isSelectMode);
					AppManager.getAppManager().startActivity((Activity) mContext,
							intent,
							isSelectMode ? getString(R.string.button_back)
									: mTitleView.getTitle());
				} else {
					NSMeapToast.showToast(mContext, R.string.no_dept);
				}
			}
		});
		mOrganStructure = (TextView) mView.findViewById(R.id.contact_organ_structure);
		mOrganStructure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 进入组织架构页面
				Intent intent = new Intent(mContext,
						OrganStructureActivity.class);
				intent.putExtra("isSelectMode", isSelectMode);
				AppManager.getAppManager().startActivity((Activity) mContext,
						intent,
						isSelectMode ? getString(R.string.back) : mTitleView
								.getTitle());
			}
		});

		mTitleView.setTitle(R.string.menu_left_contact);
		// 设置标题栏右侧图标及点击事件 -- 搜索
		mTitleView.setRightIcon(R.drawable.button_title_right_search);
		mTitleView.setRightClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// 进入搜索页面
				Intent intent = new Intent(mContext, SearchActivity.class);
				intent.putExtra("index", R.string.text_indicator_contact);
				AppManager.getAppManager().startActivity((BasicActivity) mContext,
						intent, "");
			}
		});

		// Passed to the adapter when the adapter is created in notifyUserDataChange.
		mNoUserImage = (TextView) mView.findViewById(R.id.iv_no_common_contact);

		// The adapter is normally still null at this point; notifyUserDataChange rebinds the index
		// bar once the adapter exists.
		initUserSideBar();
		
		bt_puck_up =  (CheckBox) mView.findViewById(R.id.bt_puck_up);
		bt_puck_up.setVisibility(View.GONE);
		

		// 选人模式
		if (isSelectMode) {
			((RmadApplication) ((Activity) mContext).getApplication())
					.getUsers().clear();
			// 选中用户显示操作
			mSelectResultLayout = (LinearLayout) mView
					.findViewById(R.id.l_bottom_layout);
			// The application's shared selection has just been cleared, so this picker starts from
			// that emptied list.
			mSelectResultLayout.setVisibility(View.VISIBLE);
			bt_puck_up.setVisibility(View.VISIBLE);
			gv_expand = (GridView) mView.findViewById(R.id.gv_selectedlinkman);
			
			bt_puck_up.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
					ViewGroup.LayoutParams lp = gv_expand.getLayoutParams();
					NSMeapLogger.i("lp.height :: " + lp.height);
					DisplayMetrics dm = new DisplayMetrics();
					((Activity) mContext).getWindowManager().getDefaultDisplay()
							.getMetrics(dm);
					// 展开时占屏幕高度的2/5，收起时占1/5
					if(b){
						// For example, on a 1920-pixel-high screen the grid is 768 pixels tall
						// when expanded and 384 when collapsed.
						lp.height = dm.heightPixels * 2 / 5;
					}else{
						lp.height = dm.heightPixels / 5;	
					}
					gv_expand.setLayoutParams(lp);
				}
			});
			
			mSelectedUser.addAll(((RmadApplication) ((Activity) mContext)
					.getApplication()).getUsers());
			selectedLinkmanGridViewAdapter = new SelectedLinkmanGridViewAdapter(
					mContext, mSelectedUser);
			gv_expand.setAdapter(selectedLinkmanGridViewAdapter);
			// If anything is already selected, the grid starts collapsed at one fifth of the
			// screen height.
			if (mSelectedUser.size() > 0) {
				ViewGroup.LayoutParams lp = gv_expand.getLayoutParams();
				DisplayMetrics dm = new DisplayMetrics();
				((Activity) mContext).getWindowManager().getDefaultDisplay()
						.getMetrics(dm);
				lp.height = dm.heightPixels / 5;
				gv_expand.setLayoutParams(lp);
			}

			mTitleView.setLeftIcon(-1);
			mTitleView.setLeftText(R.string.back);
			mTitleView.setLeftClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					 AppManager.getAppManager().finishActivity(SelectUserActivity.class);
				}
			});

			mTitleView.setRightMenuIcon(-1);
			mTitleView.setRightText(getResources().getString(R.string.confirm));
			// Confirm hands the live mSelectedUser list, not a copy, to the static callback when
			// one is set, and then closes SelectUserActivity either way.
			mTitleView.setRightClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (RmadApplication.selectSuccess != null)
						RmadApplication.selectSuccess.doNext(mSelectedUser);
					AppManager.getAppManager().finishActivity(SelectUserActivity.class);
				}
			});
		}
	}

	/** 初始化快速索引栏 */
	private void initUserSideBar() {
		NSMeapLogger.d("------------------>");
		mIndexBar = (SideBar) mView.findViewById(R.id.sideBar);
		// mAddressAdapter may still be null here; this binds the bar to the list first.
		mIndexBar.setListView(mListView, mAddressAdapter);
	}

	/** 联系人列表刷新显示 */
	private void notifyUserDataChange() {
		// When the fragment is detached, hidden or not resumed, nothing is shown.
		// mStarContacterList still holds the loaded data, and the next reload from onResume or
		// onHiddenChanged displays it.
		if(!isDetached() && !isHidden() && isResumed()){
			if (mStarContacterList == null) {
				mStarContacterList = new ArrayList<User>();
			}
			// A copy is sorted with PinyinComparator and then replaced by the list that
			// parseUserListToShowList returns.
			List<User> users = new ArrayList<User>();
			users.addAll(mStarContacterList);
			Collections.sort(users, new PinyinComparator());
			users = UserUtils.parseUserListToShowList(users, mContext);
			// For a non-empty result, the displayed list becomes a heading entry with id "-100"
			// named star_contact, followed by the parsed users. For an empty or null result,
			// mStarContacterList is left as it was.
			if(users != null && !users.isEmpty()) {
				User catLogUser = new User();
				catLogUser.setUserNID("-100");
				catLogUser.setName(getString(R.string.star_contact));
				mStarContacterList.clear();
				mStarContacterList.add(catLogUser);
				mStarContacterList.addAll(users);
				// 控制选择按钮的状态
				for (User user : mStarContacterList) {
					if (user != null
							&& ((BasicActivity) mContext).exist(mSelectedUser, user))
						user.setChecked(true);
				}
			}
			// The adapter is built only once, over mStarContacterList itself. Later loads change
			// that same list in place and only call notifyDataSetChanged.
			if (mAddressAdapter == null) {
				// 将联系人数据库获取User赋予适配器
				mAddressAdapter = new AddressAdapter(mContext,
						mStarContacterList, mNoUserImage, isSelectMode);
				mListView.setAdapter(mAddressAdapter);
				// The index bar was set up before the adapter existed.
				mIndexBar.setListView(mListView, mAddressAdapter);
				// The shared application list is emptied again when the adapter is first built in
				// select mode.
				if (isSelectMode) {
					((RmadApplication) ((Activity) mContext).getApplication())
							.getUsers().clear();
					// 用户checkbox点击监听
					mAddressAdapter
							.setCheckChangeListener(new CheckChangeListenerInterface() {

								@Override
								public void onChecked(User users, boolean isChecked) {
									// Checking adds the user only when absent and unchecking
									// removes the user only when present, so this listener never
									// adds a duplicate.
									if (isChecked) {
										if (!((BasicActivity) mContext).exist(
												mSelectedUser, users)){
											// 把checka点击的用户添加到底部集合
											mSelectedUser.add(users);
								        }
									} else {
										if (((BasicActivity) mContext).exist(
												mSelectedUser, users))
											((BasicActivity) mContext).delete(
													mSelectedUser, users);
									}
									selectedLinkmanGridViewAdapter.notifyDataSetChanged();
									if (mSelectedUser.size() > 0
											&& isSelectMode) {
										ViewGroup.LayoutParams lp = gv_expand
												.getLayoutParams();
										DisplayMetrics dm = new DisplayMetrics();
										((Activity) mContext)
												.getWindowManager()
												.getDefaultDisplay()
												.getMetrics(dm);
										lp.height = dm.heightPixels / 5;
										gv_expand.setLayoutParams(lp);
									}
								}
							});
				}
			} else {
				mAddressAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Called after each server lookup ends. It reloads only when no lookup is pending, at least
	 * one user has arrived, no load is running and the fragment is visible. It always returns
	 * true.
	 */
	private boolean isnotifyUserDataChange() {
		synchronized (hashSet) {
			if (hashSet.isEmpty() && !users.isEmpty() &&  !isSync && isVisible())
					getStarContacter();
		}
		return true;
	}
	
	/** 查询本地数据库Model */
	private void getStarContacter() {
		// A new load starts only when there is no task yet or the last one is not RUNNING, judged
		// by comparing status names; otherwise the call does nothing.
		if (mAsyncTask == null
				|| !AsyncTask.Status.RUNNING.name().equals(
						mAsyncTask.getStatus().name())) {
			mAsyncTask = new AsyncTask<Void, Void, List<User>>() {
				@Override
				protected void onPreExecute() {
				}

				@Override
				protected List<User> doInBackground(Void... params) {
					// Starting a load marks sync in progress and drops the users gathered by
					// earlier server lookups, under the shared lock.
					synchronized (hashSet) {
						isSync = true;
						users.clear();
					}
					List<User> us = new ArrayList<User>();
					try {
						if (StarUserDao.getInstance(mContext).getDbUtils() == null)
							us = new ArrayList<User>();
						else {
							SqlInfo sqlInfo = new SqlInfo();
							// Reads only the userId column of the local USER table; each id is
							// then resolved to full details.
							sqlInfo.setSql("select userId from USER");
							List<DbModel> users = StarUserDao.getInstance(mContext).getDbUtils().findDbModelAll(sqlInfo);
							if(users != null) {
								User user = null;
								for (DbModel model : users) {
									String id = model.getString("userId");
									user = null;
									try {
										user = UcLibrayDBUtils
												.getInstance(mContext).getUser(id);
									} catch (Exception e) {
										e.printStackTrace();
									}
									// An id not found locally is recorded as pending and requested
									// from the server. That user is left out of this load's
									// result.
									if(user == null) {
										synchronized (hashSet) {
											hashSet.add(id);
										}
										UcManager
										.getInstance(mContext)
										.findUserByNid(
												NSIMService
														.getInstance(
																mContext)
														.getSSoTicket(),
												id,
												mCompanyId,
												new UserListener(
														id));
									}else {
										synchronized (hashSet) {
											hashSet.remove(id);
										}
										List<UserDeparment> userDeparments = UserDepartmentDao.getDepartmentListByUserId(mContext, id);
										// Non-empty position names are joined with "、". For
										// example, positions "A", "" and "B" give "A、B、", and the
										// next step cuts the last character to give "A、B".
										String job = "";
										if(userDeparments != null) {
										    for (int i = 0; i < userDeparments.size(); i++) {
										    	if(!TextUtils.isEmpty(userDeparments.get(i).getPositionName()))
											        job += userDeparments.get(i).getPositionName()+ "、";
										    }
										}
										if(job.length() > 0)
											job = job.substring(0, job.length() - 1);
								        user.setJob(job);
								        us.add(user);
									}
								}
							}
						}
					} catch (DbException e) {
						e.printStackTrace();
					}
					return us;
				}

				@Override
				protected void onPostExecute(List<User> result) {
					// isSync is cleared before the list is shown, so later lookup replies can
					// trigger a reload again.
					synchronized (hashSet) {
						isSync = false;
					}
					// Both branches replace the list's contents in place; an empty or null result
					// leaves it empty.
					if (null != result && result.size() > 0) {
						mStarContacterList.clear();
						mStarContacterList.addAll(result);
					} else {
						mStarContacterList.clear();
					}
					notifyUserDataChange();
				}
			}.execute();
		}
	}

	/** 获取重点联系人 */
	private void getNetStarContacter() {
		// The result comes back through the handler as code 1000 on success or 400 on failure.
		UcManager.getInstance(mContext).findCommonContact(mCompanyId,
				NSIMService.getInstance(mContext).getSSoTicket(), handler);
	}

	@Override
	public void onPause() {
		super.onPause();
		// 界面上隐藏时把选择的集合和数据传递回去
		if (isSelectMode) {
			// A new list is stored, so later edits to mSelectedUser do not change the list the
			// application holds.
			List<User> users = new ArrayList<User>();
			users.addAll(mSelectedUser);
			((RmadApplication) ((Activity) mContext).getApplication())
					.setUsers(users);
		}
	}

	/**
	 * One listener is created for each unresolved id. All three outcomes remove that id from
	 * hashSet, so the pending set drains even when lookups fail, and each outcome then calls
	 * isnotifyUserDataChange.
	 */
	class UserListener implements UcManager.GetUserListener {
		private String id = "";

		public UserListener(String nid) {
			this.id = nid;
		}

		@Override
		public void onSuccess(User user) {
			synchronized (hashSet) {
				hashSet.remove(id);
			}
			// The job text is built the same way as in getStarContacter: non-empty position names
			// joined with "、".
			List<UserDeparment> userDeparment = UserDepartmentDao.getDepartmentListByUserId(mContext, id);
			String job = "";
			if(userDeparment != null) {
			    for (int i = 0; i < userDeparment.size(); i++) {
			    	if(!TextUtils.isEmpty(userDeparment.get(i).getPositionName()))
			            job += userDeparment.get(i).getPositionName()+ "、";
			    }
			}
			if(job.length() > 0)
				job = job.substring(0, job.length() - 1);
	        user.setJob(job);
	        synchronized (hashSet) {
	        	// The user is added under the shared lock, because a new load clears this list on
	        	// its background thread.
	        	users.add(user);
	        }
	        isnotifyUserDataChange();
		}

		@Override
		public void onFailed(NSMeapHttpServerErrorException exception) {
			synchronized (hashSet) {
				hashSet.remove(id);
			}
			isnotifyUserDataChange();
		}

		@Override
		public void onFailed(String message) {
			synchronized (hashSet) {
				hashSet.remove(id);
			}
			isnotifyUserDataChange();
		}
	}
}
