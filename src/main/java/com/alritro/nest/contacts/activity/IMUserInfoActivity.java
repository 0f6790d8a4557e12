/*
 * Shows the profile of the employee whose ID arrives in the "nid" extra, as seen by the user whose
 * ID arrives in the "user" extra. onCreate builds the views and fills them from the local database
 * through setUserInfo, then getNetInfo asks the server for the same user. On success the
 * department rows and job text are cleared and setUserInfo fills them again; on failure the
 * no-data message appears only when nothing could be shown or the server code is 1047. The star
 * control in the title flips the shared concreteUser's isBuddy flag, and alterFriend sends an add
 * or delete request. friendHandler then updates the local star table, and updateUI either confirms
 * the change or flips the flag back.
 */
package com.alritro.nest.contacts.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.SqlInfo;
import com.lidroid.xutils.db.table.DbModel;
import com.lidroid.xutils.exception.DbException;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.alritro.UcManager;
import com.alritro.dao.UcLibrayDBUtils;
import com.alritro.meap.core.exception.NSMeapHttpServerErrorException;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.meap.core.util.NSMeapToast;
import com.alritro.model.User;
import com.alritro.model.UserDeparment;
import com.alritro.nest.AppManager;
import com.alritro.nest.BasicActivity;
import com.alritro.nest.NSIMService;
import com.alritro.nest.contacts.ContactManage;
import com.alritro.nest.contacts.model.dao.StarUserDao;
import com.alritro.nest.contacts.model.dao.UserDepartmentDao;
import com.alritro.nest.market.utils.FastClick;
import com.alritro.nest.utils.RoundBitmapDisplayer;
import com.alritro.nest.utils.ToastUtils;
import com.alritro.nest.view.TitleView;
import com.alritro.rmad.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 员工信息界面 自己和别人都从该界面进入
 *
 */
public class IMUserInfoActivity extends BasicActivity implements View.OnClickListener {
	private TextView userName;
	private TextView userSex;
	private TextView post_tv;
	private ImageView head_img;
	private TextView mLandPhone;
	private TextView mTelePhone;
	private TextView mEmail;
	private RelativeLayout mMoreInfo;
	/**
	 * ID of the viewing user; compared with nid to decide whether the star control is offered and
	 * whether the star icon is drawn.
	 */
	private String mCurrentUser;
	/**
	 * Viewer's own record from the local database; while it is null, setUserInfo fills nothing.
	 */
	private User mUser;
	private ImageView phone_img;
	private ImageView email_img;
	private ImageView session_img;
	/**
	 * Contact values cached for the click handlers; they hold the real numbers even when the
	 * screen shows them masked.
	 */
	private String mobile;
	private String phone;
	private String email;
	/**
	 * Record of the user being viewed; its isBuddy flag is changed before the star request is sent
	 * and restored by updateUI if the request fails.
	 */
	private User concreteUser;
	private LayoutInflater mInflater;
	private LinearLayout mDepartmentLayout;
	private TitleView mTitleView;
	private ScrollView infoLayout;
	private TextView noData;
	private List<UserDeparment> userDeparments;
	private String nid;
	/**
	 * One dialog shared by the first load and the star requests; whichever callback finishes
	 * dismisses it.
	 */
	private ProgressDialog nsMeapProgressDialog;
	private SharedPreferences mSharePreferences;
	private String companyId;
	private DisplayImageOptions options;
	/**
	 * Built up by setUserInfo, so it must be reset before each refill or the positions would be
	 * appended twice.
	 */
	private String job = "";// 职务
	/**
	 * Maps department ordinals 1 to 10 to localized words; it is filled by initDigitalMap.
	 */
	private Map<Integer, String> digitalMap = new HashMap<Integer, String>();
	/**
	 * Set when the viewer's record exists but the viewed user's record was missing locally; the
	 * failure callbacks only then show the generic error text.
	 */
	private boolean tag = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userinfo);
		// The placeholder covers loading, empty URI and failure. RGB_565 uses 2 bytes per pixel
		// instead of 4, and caching in both memory and disk avoids refetching the head image.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.nopeopleheadimage)
				.showImageOnFail(R.drawable.nopeopleheadimage)
				.showImageOnLoading(R.drawable.nopeopleheadimage)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.displayer(new RoundBitmapDisplayer(0)).build();
		mSharePreferences = getSharedPreferences("imusername",
				Context.MODE_PRIVATE);
		// The company ID is stored under the "companyName" key and is sent with every server call
		// made here.
		companyId = mSharePreferences.getString("companyName", "");
		nid = getIntent().getStringExtra("nid");
		mCurrentUser = getIntent().getStringExtra("user");
		mInflater = LayoutInflater.from(this);
		// The extras must be read first because initView compares mCurrentUser with nid. initView
		// must also run before setUserInfo, which writes into the views it looks up.
		initView();
		setUserInfo();// 第一次加载如果有数据就一定先设置一次的
		getNetInfo();
	}

	/**
	 * Requests the viewed user from the server with the SSO ticket. Every callback hops to the UI
	 * thread because it touches views and the dialog.
	 */
	private void getNetInfo() {
		UcManager.getInstance(IMUserInfoActivity.this).findUserByNid(
				NSIMService.getInstance(IMUserInfoActivity.this).getSSoTicket()
				, nid,companyId,
				new UcManager.GetUserListener() {
					@Override
					public void onSuccess(User user) {
						IMUserInfoActivity.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// addDeptLayout appends rows and setUserInfo concatenates
								// positions, so both are cleared first; otherwise two departments
								// would show as four rows and "Lead、Lead".
								clearDeptLayout();
								job = "";
								setUserInfo();
								if (nsMeapProgressDialog != null
										&& nsMeapProgressDialog.isShowing()) {
									nsMeapProgressDialog.dismiss();
								}
								infoLayout.setVisibility(View.VISIBLE);
								noData.setVisibility(View.GONE);
							}
						});

					}

					@Override
					public void onFailed(String e) {
						IMUserInfoActivity.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (nsMeapProgressDialog != null
										&& nsMeapProgressDialog.isShowing()) {
									nsMeapProgressDialog.dismiss();
								}
								// Keeps the locally filled screen when both records exist and the
								// message lacks "1047". For example, "timeout" returns here, while
								// any text containing "1047" always hides the info.
								if (mUser != null && concreteUser != null
										&& (e == null || !e.contains("1047"))) {
									return;
								}
								infoLayout.setVisibility(View.GONE);
								if (e != null && e.contains("1047")) {
									noData.setText(getString(R.string.user_info_getinfo_no_permission));
									noData.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.userinfo_no_permission, 0, 0);
								} else if (tag) {
									noData.setText(getString(R.string.user_info_getinfo_error));
									noData.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.userinfo_no_permission, 0, 0);
								}
								noData.setVisibility(View.VISIBLE);
							}
						});
					}

					@Override
					public void onFailed(final NSMeapHttpServerErrorException e) {
						IMUserInfoActivity.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (nsMeapProgressDialog != null
										&& nsMeapProgressDialog.isShowing()) {
									nsMeapProgressDialog.dismiss();
								}
								// The same rule as the string callback, using the numeric server
								// code instead of searching the message text.
								if (mUser != null && concreteUser != null
										&& (e == null || e.serverCode != 1047)) {
									return;
								}
								infoLayout.setVisibility(View.GONE);
								if (e != null && e.serverCode == 1047) {
									noData.setText(getString(R.string.user_info_getinfo_no_permission));
									noData.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.userinfo_no_permission, 0, 0);
								} else if (e != null && e.serverCode == 1004 && tag) {
									noData.setText(getString(R.string.user_info_getinfo_error));
									noData.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.userinfo_no_permission, 0, 0);
								}
								noData.setVisibility(View.VISIBLE);
							}
						});
					}
				});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Reads both users from the local database. When the viewer exists but the viewed user does
	 * not, it shows the loading dialog and waits for the network result. Otherwise it fills every
	 * field. Any exception is printed and leaves the views as they were.
	 */
	private void setUserInfo() {
		try {
			concreteUser = UcLibrayDBUtils.getInstance(IMUserInfoActivity.this)
					.getUser(nid);
			mUser = UcLibrayDBUtils.getInstance(IMUserInfoActivity.this)
					.getUser(mCurrentUser);
			if (mUser == null) {

			} else {
				if (concreteUser == null) {// 说明没有找到对应的员工信息，显示进度条
					if (nsMeapProgressDialog == null) {
						nsMeapProgressDialog = new ProgressDialog(
								IMUserInfoActivity.this);
					}
					nsMeapProgressDialog.setMessage(getString(R.string.loading));
					nsMeapProgressDialog.setCancelable(true);
					nsMeapProgressDialog.show();
					// Marks that the first pass found nothing, which the failure callbacks use to
					// choose the error text.
					tag = true;
				} else {
					try {
						if (concreteUser != null) {
							// 去数据库查一遍，根据Nid,如果不为空的话，就是星标，反之亦然
							User user = (User) StarUserDao
									.getInstance(IMUserInfoActivity.this)
									.getDbUtils().findFirst(Selector.from(User.class).where("userId", "=", nid));
							if (user != null) {
								concreteUser.setIsBuddy(1);// 1代表是星标，0代表不是星标
							}
						}
					} catch (Exception e) {
						// A failed star lookup is only printed, so the rest of the profile is
						// still filled.
						e.printStackTrace();
					}
					// Departments are looked up by the record's own NID rather than by nid.
					userDeparments = UserDepartmentDao
							.getDepartmentListByUserId(
									IMUserInfoActivity.this,
									concreteUser.getUserNID());
					NSMeapLogger.e("个人详情的deptId" + concreteUser.getDeptNID());
					if (concreteUser != null) {
						initDigitalMap();
						userName.setText(concreteUser.getName());
						// Sex code "0" gives male, "1" gives female, and anything else is left
						// blank.
						userSex.setText("0".equals(concreteUser.getSex()) ? getString(R.string.male) : ("1"
								.equals(concreteUser.getSex()) ? getString(R.string.female) : ""));

						// 如果有多个部门和职务就分别显示
						if (userDeparments != null && userDeparments.size() > 0) {
							// Each department gets one row numbered from 1. The last index passes
							// show=false, so with three departments the separator lines appear
							// under rows 1 and 2 only.
							for (int i = 0; i < userDeparments.size(); i++) {
								if (!TextUtils.isEmpty(userDeparments.get(i).getPositionName())) {
									job += userDeparments.get(i).getPositionName() + "、";
								}
								addDeptLayout(userDeparments.get(i), i + 1,
										i != userDeparments.size() - 1);
							}
						}
						if (job.length() > 0) {//切除最后一个顿号
							// For example, "Engineer、Lead、" becomes "Engineer、Lead".
							job = job.substring(0, job.length() - 1);
						}
						post_tv.setText("".equals(job)?getString(R.string.no_job):job);

						// Numbers are masked only when the viewer's labels are "0" and the viewed
						// user's labels are "1". Call and SMS are then disabled, while email stays
						// usable.
						if ("0".equals(mUser.getLabels())
								&& "1".equals(concreteUser.getLabels())) {// 隐藏对方的电话
							mLandPhone.setText("******");
							mTelePhone.setText("******");
							phone_img.setEnabled(false);
							session_img.setEnabled(false);
						} else {
							mLandPhone
									.setText(concreteUser.getLandlinePhone() == null ? ""
											: concreteUser.getLandlinePhone());
							mTelePhone
									.setText(concreteUser.getMobilePhone());
							phone_img.setEnabled(true);
							session_img.setEnabled(true);
						}
						mEmail.setText(concreteUser.getEmail());
						mobile = concreteUser.getMobilePhone();
						phone = concreteUser.getLandlinePhone();
						email = concreteUser.getEmail();

						// The head URL is resolved through UcManager before loading. Without one,
						// the placeholder is set as the background.
						if (!TextUtils.isEmpty(concreteUser.getMinHeadURL())) {
							ImageLoader.getInstance().displayImage(
									UcManager
											.getDownloadUrl(
													IMUserInfoActivity.this,
													concreteUser
															.getMinHeadURL()),
									head_img, options);
						} else {
							head_img.setBackgroundResource(R.drawable.nopeopleheadimage);
						}
						// The star state is drawn only for another user, which matches the click
						// listener that initView installs only in that case.
						if (!mCurrentUser.equals(nid)) {// 查看的是别人
							if (concreteUser.getIsBuddy() == 1) {
								mTitleView.setRightIcon(R.drawable.star_pressed);
							} else {
								mTitleView.setRightIcon(R.drawable.star_normal);
							}
						}
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initView() {
		// Looks up the views and wires their listeners. It reads mCurrentUser and nid, so it must
		// run after onCreate has read the intent extras.
		mTitleView = (TitleView) findViewById(com.cjj.R.id.title);
		mTitleView.setLeftIcon(R.drawable.back);
		mTitleView.setLeftText();
		mTitleView.setLeftClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AppManager.getAppManager().finishActivity(
						IMUserInfoActivity.this);
			}
		});
		mTitleView.setTitle(R.string.employee_info);
		mDepartmentLayout = (LinearLayout) findViewById(R.id.personal_info_department_layout);
		// When viewing yourself, no listener is set and the right icon is given -1.
		if (!mCurrentUser.equals(nid)) {// 查看的是别人
			mTitleView.setRightClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The flag is flipped before the request, so alterFriend picks add or delete
					// from the new value.
					if (concreteUser != null) {
						if (concreteUser.getIsBuddy() == 1) {
							concreteUser.setIsBuddy(0);
						} else {
							concreteUser.setIsBuddy(1);
						}
						alterFriend(concreteUser);
					} else {
						NSMeapToast.showToast(getApplication(), "未获取到本地该用户信息");
					}

				}
			});
		} else {
			mTitleView.setRightIcon(-1);
		}

		userName = (TextView) findViewById(R.id.userinfo_name);
		userSex = (TextView) findViewById(R.id.userinfo_sex);

		head_img = (ImageView) findViewById(R.id.userinfo_head_img);
		head_img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// FastClick blocks repeated taps. The head URL is passed to the picture screen
				// under the "token" extra.
				if (!FastClick.isFast() && concreteUser != null && !TextUtils.isEmpty(concreteUser.getMinHeadURL())) {
					Intent intent = new Intent(IMUserInfoActivity.this, PicShowActivity.class);
					intent.putExtra("token", concreteUser.getMinHeadURL());
					startActivity(intent);
				}
			}
		});

		phone_img = (ImageView) findViewById(R.id.phone_img);
		email_img = (ImageView) findViewById(R.id.email_img);
		session_img = (ImageView) findViewById(R.id.session_img);
		post_tv = (TextView) findViewById(R.id.userinfo_despost);
		phone_img.setOnClickListener(this);
		email_img.setOnClickListener(this);
		session_img.setOnClickListener(this);

		mLandPhone = (TextView) findViewById(R.id.personal_info_landphone);
		mTelePhone = (TextView) findViewById(R.id.personal_info_telephone);
		mEmail = (TextView) findViewById(R.id.personal_info_email);
		mMoreInfo = (RelativeLayout) findViewById(R.id.userinfo_more_info);
		mMoreInfo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (concreteUser != null) {
					// Reuses this activity's own intent, so "nid" and "user" travel to
					// ContactMoreInfoActivity along with the name and the sex label.
					Intent intent = getIntent();
					intent.putExtra("name", concreteUser.getName());
					intent.putExtra("sex",
							"0".equals(concreteUser.getSex()) ? getString(R.string.male)
									: ("1".equals(concreteUser.getSex()) ? getString(R.string.female) : ""));
					intent.setClass(IMUserInfoActivity.this,
							ContactMoreInfoActivity.class);
					AppManager.getAppManager().startActivity(
							IMUserInfoActivity.this, intent,
							mTitleView.getTitle());
				}
			}
		});

		infoLayout = (ScrollView) findViewById(R.id.info_layout);
		noData = (TextView) findViewById(R.id.no_data);
	}

	private void alterFriend(User concreteUser) {
		// 添加星标人发起网络请求，正确再更新到数据库和界面
		if (nsMeapProgressDialog == null) {
			nsMeapProgressDialog = new ProgressDialog(IMUserInfoActivity.this);
		}
		nsMeapProgressDialog.setMessage(getString(R.string.loading));
		nsMeapProgressDialog.setCancelable(true);
		// Calling show() is skipped when the dialog is already visible, for example when the first
		// load is still running.
		if (!nsMeapProgressDialog.isShowing()) {
			nsMeapProgressDialog.show();
		}
		if (concreteUser != null) {
			if (concreteUser.getIsBuddy() == 1) {
				List<User> users = new ArrayList<User>();
				users.add(concreteUser);
				UcManager.getInstance(IMUserInfoActivity.this)
						.addCommonFriendInfo(
								users,
								NSIMService.getInstance(IMUserInfoActivity.this)
										.getSSoTicket(), companyId, friendHandler);
			} else {
				List<User> users = new ArrayList<User>();
				users.add(concreteUser);
				UcManager.getInstance(IMUserInfoActivity.this)
						.deleteCommonFriendInfo(
								users,
								NSIMService.getInstance(IMUserInfoActivity.this)
										.getSSoTicket(), companyId,
								friendHandler);
			}
		}
	}

	/**
	 * The parameter shadows the field of the same name. On success it shows a toast, switches the
	 * icon and notifies ContactManage. On failure it only restores isBuddy, so the icon, which was
	 * never changed, still matches.
	 */
	private void updateUI(boolean tag) {
		if (tag) {// 成功了，就更新星标图标并通知
			if (concreteUser.getIsBuddy() == 0) {
				ToastUtils.shortShowResId(IMUserInfoActivity.this,
						R.string.delete_frequent_contact_success);
				// 如果不是星标 ,把星标的star带切换成普通的
				mTitleView.setRightIcon(R.drawable.star_normal);
				ContactManage.notifyDeleteContact(concreteUser);
			} else {
				ToastUtils
						.shortShowResId(IMUserInfoActivity.this,
								R.string.add_frequent_contact_success);
				// 是星标的，就把星标的带切换会蓝色
				mTitleView.setRightIcon(R.drawable.star_pressed);
				ContactManage.notifyAddContact(concreteUser);
			}
		} else {// 失败了就变回去
			if (concreteUser.getIsBuddy() == 1) {// 是星标
				concreteUser.setIsBuddy(0);
			} else {// 普通的
				concreteUser.setIsBuddy(1);
			}
		}
	}

	/**
	 * Created together with the activity on the main thread, so handleMessage runs there and can
	 * touch views. msg.what carries the result code, and on failure msg.obj carries the message
	 * text.
	 */
	private Handler friendHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (nsMeapProgressDialog != null && nsMeapProgressDialog.isShowing()) {
				nsMeapProgressDialog.dismiss();
			}
			boolean flag;
			// Code 300 ensures a row for this user exists in the local USER star table. The row is
			// inserted only when the lookup finds none, which avoids duplicates on repeated adds.
			if (msg.what == 300) {// 添加成功
				flag = true;
				// 数据库里面有没有与之对应的人
				SqlInfo sqlinfo = new SqlInfo();
				sqlinfo.setSql("select userId from USER where userId=?");
				sqlinfo.addBindArg(concreteUser.getUserNID());
				DbModel getDbModelFirst = null;
				try {
					getDbModelFirst = StarUserDao
							.getInstance(IMUserInfoActivity.this).getDbUtils()
							.findDbModelFirst(sqlinfo);
					if (getDbModelFirst == null
							|| TextUtils.isEmpty(getDbModelFirst
									.getString("userId"))) {// 说明数据库里面没有
						SqlInfo insertInfo = new SqlInfo();
						insertInfo.setSql("insert into USER(userId) values(?) ");
						insertInfo.addBindArg(concreteUser.getUserNID());
						StarUserDao
								.getInstance(IMUserInfoActivity.this)
								.getDbUtils()
								.execNonQuery(insertInfo);
					}
				} catch (DbException e) {
					e.printStackTrace();
				}
			} else if (msg.what == 100) {// 删除成功
				flag = true;
				try {
					SqlInfo deleteInfo = new SqlInfo();
					deleteInfo.setSql("DELETE FROM USER WHERE userId=?");
					deleteInfo.addBindArg(concreteUser.getUserNID());
					StarUserDao.getInstance(IMUserInfoActivity.this)
							.getDbUtils()
							.execNonQuery(deleteInfo);
				} catch (DbException e) {
					e.printStackTrace();
				}

			} else {
				// Any other code counts as failure. Codes 400 and 200 show the server's message
				// appended to the localized text, other codes show nothing, and in every case the
				// flag is reverted.
				flag = false;
				// 添加列表操作
				if (400 == msg.what) {
					NSMeapToast.showToast(IMUserInfoActivity.this,
							getString(R.string.add_frequent_contact_faile)+":"
									+ (String) msg.obj);
				} else if (200 == msg.what) {
					// 删除列表操作
					NSMeapToast.showToast(IMUserInfoActivity.this,
							getString(R.string.delete_frequent_contact_faile)+":"
									+ (String) msg.obj);
				}
			}
			updateUI(flag);
		}

	};

	@Override
	public void onClick(View v) {
		// Email uses ACTION_SEND with a one-address array. Phone checks first for no number at
		// all, then for an absent SIM, and only then opens DailActivity with both numbers. SMS
		// builds the smsto: address from the displayed mobile text.
		switch (v.getId()) {
		case R.id.email_img:
			Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
			emailIntent.setType("text/plain");
			emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { email });
			startActivity(emailIntent);
			break;
		case R.id.phone_img:
			// phoneNumber判断为空
			TelephonyManager mTelephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			if (TextUtils.isEmpty(mobile) && TextUtils.isEmpty(phone)) {
				NSMeapToast.showToast(IMUserInfoActivity.this,
						R.string.no_phone_number_can_be_connected);
			} else if (mTelephonyManager.getSimState() == TelephonyManager.SIM_STATE_ABSENT) {

				NSMeapToast.showToast(IMUserInfoActivity.this,
						R.string.no_phone_sim_card);
			} else {
				Intent intent = new Intent(IMUserInfoActivity.this,
						DailActivity.class);
				intent.putExtra("mobile", mobile);
				intent.putExtra("phone", phone);
				startActivity(intent);
				overridePendingTransition(R.anim.activity_up_in,
						R.anim.activity_up_in);
			}
			break;
		case R.id.session_img:
			// 跳到短信
			Uri uri = Uri.parse("smsto:"
					+ mTelePhone.getText().toString());
			Intent sendIntent = new Intent(Intent.ACTION_VIEW, uri);
			sendIntent.putExtra("sms_body", "");
			startActivity(sendIntent);
			break;
		}
	}

	/**
	 * 添加部门
	 *
	 */
	private void addDeptLayout(final UserDeparment userDeparment, final int num,
			boolean show) {
		// Inflates one key/value row per department and appends it to mDepartmentLayout. num is
		// the 1-based ordinal, and show controls the separator under the row.
		View view = mInflater.inflate(R.layout.item_keyvalue1, null);
		TextView key = (TextView) view.findViewById(R.id.item_keyvalue_key);
		TextView value = (TextView) view.findViewById(R.id.item_keyvalue_value);
		// 如果只有一个部门，就不显示数字
		if (userDeparments.size() > 1) {
			// Ordinals above 10 have no entry in digitalMap.
			key.setText(getString(R.string.department) + digitalMap.get(num));
		} else {
			key.setText(getString(R.string.department));
		}
		value.setText(userDeparment.getDeptName());
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(IMUserInfoActivity.this, HorOwnDepartmentActivity.class);
				// The department screen receives the viewer's ID, not the viewed user's, along
				// with the company and the department clicked.
				intent.putExtra("userId",mCurrentUser);
				intent.putExtra("companyId",companyId);
				intent.putExtra("deptId",userDeparment.getDeptId());
				AppManager.getAppManager().startActivity(
						IMUserInfoActivity.this, intent,
						mTitleView.getTitle());

			}
		});
		if (!show) {
			view.findViewById(R.id.item_keyvalue_line).setVisibility(View.GONE);
		}
		mDepartmentLayout.addView(view);

	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * 清除部门
	 *
	 */
	private void clearDeptLayout() {
		// Called before each refill so that rows from an earlier pass do not stay on screen.
		mDepartmentLayout.removeAllViews();
	}

	/**
	 * Called on every fill; put overwrites the same ten keys, so repeated calls leave the map
	 * unchanged.
	 */
	private void initDigitalMap() {
		digitalMap.put(1, getString(R.string.one));
		digitalMap.put(2, getString(R.string.two));
		digitalMap.put(3, getString(R.string.three));
		digitalMap.put(4, getString(R.string.four));
		digitalMap.put(5, getString(R.string.five));
		digitalMap.put(6, getString(R.string.six));
		digitalMap.put(7, getString(R.string.seven));
		digitalMap.put(8, getString(R.string.eight));
		digitalMap.put(9, getString(R.string.nine));
		digitalMap.put(10, getString(R.string.ten));
	}
}
