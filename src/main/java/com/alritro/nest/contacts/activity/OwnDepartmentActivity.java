/*
 * Shows the people and sub-departments of one department and, in select mode, lets the user tick
 * people and return them. initData first fills the screen from the local database (links and users
 * in an AsyncTask, child departments in onPostExecute), then asks UcManager for fresh data whose
 * reply reaches mHandler. Both paths go through notifyUserDataChange, which rebuilds the shared
 * list that backs mAdapter. In select mode mSelectedUser is kept in step with the application-wide
 * user list: it is written back in onPause and in the organization menu click, and reloaded in
 * onResume. initView must run before initData, because the data path uses the views and adapters
 * it creates.
 */
package com.alritro.nest.contacts.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.alritro.UcManager;
import com.alritro.dao.UcLibrayDBUtils;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.meap.core.util.NSMeapToast;
import com.alritro.model.Department;
import com.alritro.model.User;
import com.alritro.model.UserDeparment;
import com.alritro.nest.AppManager;
import com.alritro.nest.BasicActivity;
import com.alritro.nest.NSIMService;
import com.alritro.nest.RmadApplication;
import com.alritro.nest.contacts.adapter.CheckChangeListenerInterface;
import com.alritro.nest.contacts.adapter.OrganStructAdapter;
import com.alritro.nest.contacts.adapter.SelectedLinkmanGridViewAdapter;
import com.alritro.nest.contacts.utils.DepartmentUtil;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.alritro.nest.message.activity.SelectUserActivity;
import com.alritro.nest.utils.UserUtils;
import com.alritro.nest.view.TitleView;
import com.alritro.rmad.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class OwnDepartmentActivity extends BasicActivity implements
        CompoundButton.OnCheckedChangeListener {
    private String mCurrentUser;// 当前用户账号
    private ProgressDialog nsMeapProgressDialog;
    private OrganStructAdapter mAdapter;// 通讯录通讯录适配器
    private Context mContext;
    private String mCompanyId;
    private String mDeptId;// 要进入的部门的id
    /**
     * Loaded in onCreate and replaced by an empty Department if the lookup fails or returns null,
     * so initView and initData can always call its getters.
     */
    private Department department;
    private ImageView mNoUserImage;// 没有用户时的图标

    /**
     * Replaced on the background thread by the link rows for mDeptId; it stays an empty list if
     * the query throws.
     */
    private List<UserDeparment> mUserDepartments = new ArrayList<UserDeparment>();

    private boolean isSelectMode = false;// 是否选人模式
    private List<User> mSelectedUser = new ArrayList<User>();// 选择的人员列表
    private LinearLayout mSelectResultLayout;// 最下面的选中人员列表总布局
    private GridView gv_expand;// 选择的人员列表
    private CheckBox bt_puck_up;
    /**
     * Backing list for mAdapter: users first, then departments. Item clicks index into it by
     * position, so it must be refilled in place rather than replaced.
     */
    private List<Object> list = new ArrayList<Object>();
    private SelectedLinkmanGridViewAdapter selectedLinkmanGridViewAdapter;
    private SwipeMenuListView mListView;
    /**
     * Divisor for the grid height after a check change; on a 1920 px tall screen 1920 / 6 gives
     * 320 px, against 384 px from the /5 used in initView.
     */
    private int dm_height = 6;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_own_department);

        // userId, companyId, deptId and isSelectMode all come from the launching intent; deptId
        // chooses both the local rows and the server request.
        mCurrentUser = getIntent().getStringExtra("userId");
        mCompanyId = getIntent().getStringExtra("companyId");
        mDeptId = getIntent().getStringExtra("deptId");
        isSelectMode = getIntent().getBooleanExtra("isSelectMode", false);
        mContext = this;
        try {
            department = UcLibrayDBUtils.getInstance(mContext).getDepartment(
                    mDeptId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (department == null) {
            department = new Department();
        }
        // initView goes first because notifyUserDataChange needs mListView and gv_expand, and in
        // select mode also selectedLinkmanGridViewAdapter.
        initView();
        initData();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        final TitleView mTitleView = (TitleView) findViewById(R.id.title);
        mTitleView.setLeftIcon(R.drawable.back);
        mTitleView.setLeftText();
        mTitleView.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppManager.getAppManager().finishActivity(
                        OwnDepartmentActivity.this);
            }
        });
        mTitleView.setTitle(department.getName());
        mTitleView.setRightMenuIcon(R.drawable.icon_organ_structure);
        mSelectResultLayout = (LinearLayout) findViewById(R.id.l_bottom_layout);
        bt_puck_up = (CheckBox) findViewById(R.id.bt_puck_up);
        // Hidden by default; only select mode makes the expand and collapse toggle visible.
        bt_puck_up.setVisibility(View.GONE);
        bt_puck_up.setOnCheckedChangeListener(this);
        gv_expand = (GridView) findViewById(R.id.gv_selectedlinkman);
        mListView = (SwipeMenuListView) findViewById(R.id.main_contact_tab_listview);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // A Department row opens OrganStructureActivity for that child id, keeping the
                // select mode flag; a User row opens that person's info screen.
                Object object = list.get(position);
                if (object instanceof Department) {
                    Department department = (Department) object;
                    if (department != null) {
                        Intent departmentIntent = new Intent(mContext,
                                OrganStructureActivity.class);
                        departmentIntent.putExtra("to_department",
                                department.getDeptNID());
                        departmentIntent.putExtra("isSelectMode", isSelectMode);
                        AppManager.getAppManager().startActivity(
                                (Activity) mContext, departmentIntent,
                                getResources().getString(R.string.own_depart));
                    }
                } else if (object instanceof User) {
                    User user = (User) object;
                    if (user != null) {
                        Intent infoIntent = new Intent(mContext,
                                IMUserInfoActivity.class);
                        infoIntent.putExtra("nid", user.getUserNID());
                        infoIntent.putExtra("user", mCurrentUser);
                        AppManager.getAppManager().startActivity(
                                (Activity) mContext, infoIntent,
                                getResources().getString(R.string.own_depart));
                    }

                }
            }
        });
        if (isSelectMode) {
            // Cancel closes this screen and SelectUserActivity without calling the selectSuccess
            // callback.
            mTitleView.setmSeLeftText(getString(R.string.button_title_cancel));
            mTitleView.setSeLeftClickListener(new android.view.View.OnClickListener() {

                         public void onClick(View v) {
                             AppManager.getAppManager()
                                     .finishActivity(OwnDepartmentActivity.this);
                             AppManager.getAppManager().finishActivity(
                                     SelectUserActivity.class);
                         }
            });

            bt_puck_up.setVisibility(View.VISIBLE);// 将隐藏改为可见
            mTitleView.setRightMenuIcon(-1);
            mTitleView
                    .setRightText(getResources().getString(R.string.confirm));
            mTitleView.setRightClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    // Confirm hands the live mSelectedUser list to the callback if one is set,
                    // then finishes the current activity and SelectUserActivity.
                    if (RmadApplication.selectSuccess != null) {
                        RmadApplication.selectSuccess.doNext(mSelectedUser);
                    }
                    AppManager.getAppManager().finishActivity();
                    AppManager.getAppManager().finishActivity(
                            SelectUserActivity.class);
                }
            });
            mSelectResultLayout.setVisibility(View.VISIBLE);
            // Starts from the application-wide selection, so people picked on other screens show
            // up checked here.
            mSelectedUser.addAll(((RmadApplication) getApplication())
                    .getUsers());
            selectedLinkmanGridViewAdapter = new SelectedLinkmanGridViewAdapter(
                    mContext, mSelectedUser);
            gv_expand.setAdapter(selectedLinkmanGridViewAdapter);
            // The grid gets an explicit height only when something is already selected, e.g. 1920
            // / 5 = 384 px.
            if (mSelectedUser.size() > 0) {
                ViewGroup.LayoutParams lp;
                lp = gv_expand.getLayoutParams();
                DisplayMetrics dm = new DisplayMetrics();
                ((Activity) mContext).getWindowManager().getDefaultDisplay()
                        .getMetrics(dm);
                lp.height = dm.heightPixels / 5;
                gv_expand.setLayoutParams(lp);
            }
            // 现在是选人状态，右边图标是组织架构
            mTitleView.setRightMenuClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    ((RmadApplication) getApplication()).setUsers(mSelectedUser);
                    Intent intent = getIntent();
                    intent.setClass(mContext, OrganStructureActivity.class);
                    AppManager
                            .getAppManager()
                            .startActivityForResult(
                                    OwnDepartmentActivity.this,
                                    intent,
                                    300,
                                    getResources().getString(
                                            R.string.own_depart));
                }
            });
        } else {
            mTitleView.setRightMenuClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext,
                            StructureTreeActivity.class);
                    AppManager.getAppManager().startActivity(
                            OwnDepartmentActivity.this,
                            intent,
                            getResources().getString(R.string.own_depart));
                }
            });

            // 不是选人状态，有部门详情
            mTitleView.setRightIcon(R.drawable.department_property);
            mTitleView.setRightClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 跳转到部门详情页
                    Intent intent = getIntent();
                    // The same intent reuse passes this department's extras on to the property
                    // screen.
                    intent.setClass(mContext, DepartmentPropertyActivity.class);
                    AppManager.getAppManager().startActivity(
                            OwnDepartmentActivity.this,
                            intent,
                            getResources().getString(R.string.own_depart));

                }
            });
        }

        mNoUserImage = (ImageView) findViewById(R.id.iv_no_common_contact);
    }

    /**
     * Sorts users with UserUtils.getOrderUser, converts them to display rows and checks any
     * already in mSelectedUser. It then puts users before departments in list. The adapter and its
     * check listener are created only on the first call; later calls just notify.
     */
    private void notifyUserDataChange(List<User> users,
            List<Department> departments) {

        List<User> showUsers = UserUtils.parseUserListToShowList(
                UserUtils.getOrderUser(users), this);

        if (showUsers != null) {
            for (User user : showUsers) {
                if (user != null && exist(mSelectedUser, user)) {
                    user.setChecked(true);
                }
            }

        } else {
            // A null result becomes an empty list so the addAll calls below still work.
            showUsers = new ArrayList<User>();
        }
        List<Object> allItems = new ArrayList<Object>();
        allItems.addAll(showUsers);
        allItems.addAll(departments);
        // Clears and refills the same list object, because the adapter was built around this
        // reference.
        list.clear();
        list.addAll(allItems);
        if (mAdapter == null) {
            mAdapter = new OrganStructAdapter(mContext, list, mCurrentUser,
                    isSelectMode);
            mListView.setAdapter(mAdapter);
            if (isSelectMode) {
                mAdapter.setOnCheckedChangeListener(new CheckChangeListenerInterface() {

                    // Adds the user only when exist reports them absent, and calls delete only
                    // when present, so repeated check events do not add the same user twice.
                    public void onChecked(User user, boolean isChecked) {
                        if (isChecked) {
                            if (!exist(mSelectedUser, user)) {
                                mSelectedUser.add(user);
                            }

                        } else {
                            if (exist(mSelectedUser, user)) {
                                delete(mSelectedUser, user);
                            }
                        }
                        // Refreshes the bottom grid, then resizes it with dm_height while at least
                        // one person is selected; the height is left as it is when the selection
                        // becomes empty.
                        selectedLinkmanGridViewAdapter.notifyDataSetChanged();
                        if (mSelectedUser.size() > 0 && isSelectMode) {
                            ViewGroup.LayoutParams lp;
                            lp = gv_expand.getLayoutParams();
                            DisplayMetrics dm = new DisplayMetrics();
                            getWindowManager().getDefaultDisplay().getMetrics(
                                    dm);
                            lp.height = dm.heightPixels / dm_height;
                            gv_expand.setLayoutParams(lp);
                        }
                    }
                });
            }
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isSelectMode) {
            // Reloads from the application-wide list so changes made on screens opened on top of
            // this one appear when returning.
            mSelectedUser.clear();

            mSelectedUser.addAll(((RmadApplication) getApplication())
                    .getUsers());
            selectedLinkmanGridViewAdapter.notifyDataSetChanged();

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (isSelectMode) {
            // Copies into a new list so the application does not hold mSelectedUser itself, which
            // onResume clears and refills.
            List<User> users = new ArrayList<User>();
            users.addAll(mSelectedUser);
            ((RmadApplication) getApplication()).setUsers(users);
        }
    }

    private void initData() {
        // Loads only while list is empty, which is true on the first call from onCreate.
        if (list.isEmpty()) {
            // 第一次进入该页面的时候加载数据库中的部门与用户数据
            new AsyncTask<Void, Void, List<User>>() {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    if (nsMeapProgressDialog == null) {
                        nsMeapProgressDialog = new ProgressDialog(mContext);
                    }
                    nsMeapProgressDialog.setMessage(mContext
                            .getString(R.string.loading));
                    if (!nsMeapProgressDialog.isShowing()) {
                        nsMeapProgressDialog.show();
                    }

                }

                @Override
                protected List<User> doInBackground(Void... params) {
                    List<User> users = new ArrayList<User>();
                    // 获取user_department中的相关的数据，然后再进一步获取user中的相关数据
                    try {
                        // Reads the user-to-department link rows for this department, ordered by
                        // position.
                        mUserDepartments = UcLibrayDBUtils
                                .getInstance(mContext)
                                .getDbUtils()
                                .findAll(
                                        Selector.from(UserDeparment.class)
                                                .where("deptid", "=", mDeptId)
                                                .orderBy("position", false));

                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                    // Looks up each linked user and copies the department name, the position name
                    // and the agency leader flag onto it, the flag as "1" or "0". Users that are
                    // missing or whose lookup throws are skipped.
                    if (mUserDepartments != null && mUserDepartments.size() > 0) {
                        for (int i = 0; i < mUserDepartments.size(); i++) {
                            UserDeparment userDeparment = mUserDepartments
                                    .get(i);
                            try {
                                User user = UcLibrayDBUtils
                                        .getInstance(mContext).getUser(
                                                userDeparment.getUserId());
                                if (user != null) {
                                    user.setDeptName(userDeparment
                                            .getDeptName());
                                    user.setJob(userDeparment.getPositionName());
                                    user.setReserve(userDeparment
                                            .isAgencyLeader() ? "1" : "0");
                                    users.add(user);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    return users;
                }

                @Override
                protected void onPostExecute(List<User> users) {
                    super.onPostExecute(users);
                    // Child departments are those whose pareNID equals this department id; this
                    // query runs on the main thread.
                    List<Department> departments = null;
                    try {
                        departments = UcLibrayDBUtils
                                .getInstance(OwnDepartmentActivity.this)
                                .getDbUtils()
                                .findAll(
                                        Selector.from(Department.class).where(
                                                "pareNID", "=", mDeptId)
                                                .orderBy("position", false));
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                    // The header entry with id "-100" goes in front only when there are child
                    // departments; an empty result gets no header, and a failed query gives an
                    // empty list.
                    if (departments != null && departments.size() > 0) {
                        departments.add(0, DepartmentUtil.newDepartment("-100",
                                getString(R.string.affiliated_dept)));
                    } else if (departments == null) {
                        departments = new ArrayList<Department>();
                    }
                    notifyUserDataChange(users, departments);
                    if (nsMeapProgressDialog != null
                            && nsMeapProgressDialog.isShowing()) {
                        nsMeapProgressDialog.dismiss();
                    }
                    // After the local data is shown, asks the server for this department's users
                    // and departments. It passes the SSO ticket and the stored department time,
                    // and the reply comes back through mHandler.
                    UcManager.getInstance(mContext).findUserAndDeptByDeptId(
                            mCompanyId,
                            NSIMService.getInstance(OwnDepartmentActivity.this)
                                    .getSSoTicket(), mDeptId, mHandler,
                            department.getTime());
                };

            }.execute();

        }

    }

    /**
     * Created when the activity is constructed, on the main thread, so its messages are handled
     * there and may touch views.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {

        @SuppressWarnings("unchecked")
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
            case 100000:
                if (nsMeapProgressDialog != null
                        && nsMeapProgressDialog.isShowing())
                    nsMeapProgressDialog.dismiss();
                // Case 100000 carries a map whose "user" and "department" entries hold the fresh
                // lists.
                Map<String, List> map = (Map<String, List>) msg.obj;

                List<User> users = map.get("user");
                // Marks already-selected users as checked, but only in select mode with a
                // non-empty selection.
                if (users.size() > 0 && mSelectedUser.size() > 0 && isSelectMode) {
                    for (Object user : users) {
                        if (user instanceof User) {
                            User u = (User) user;
                            if (u != null && exist(mSelectedUser, u)) {
                                u.setChecked(true);
                            }
                        }
                    }
                }
                List<Department> departments = map.get("department");
                // Same header rule as the local load: "-100" first only when child departments
                // exist.
                if (departments != null && departments.size() > 0) {
                    departments.add(0, DepartmentUtil.newDepartment("-100",
                            getString(R.string.affiliated_dept)));
                } else if (departments == null) {
                    departments = new ArrayList<Department>();
                }
                notifyUserDataChange(users, departments);
                break;
            // Case 100001 closes the progress dialog and shows the load error toast; the locally
            // loaded list stays on screen.
            case 100001:
                if (nsMeapProgressDialog != null
                        && nsMeapProgressDialog.isShowing()) {
                    nsMeapProgressDialog.dismiss();
                }
                NSMeapToast
                        .showToast(mContext, getResources().getString(
                                R.string.get_data_error));
                break;
            default:
                break;
            }
            // Returning false lets the Handler's own handleMessage run after this callback.
            return false;
        }
    });

    /**
     * The toggle sets the selected grid to two fifths of the screen height when checked and one
     * fifth when not, e.g. 768 px or 384 px on a 1920 px tall display.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        ViewGroup.LayoutParams lp;
        lp = gv_expand.getLayoutParams();
        NSMeapLogger.i("lp.height :: " + lp.height);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        if (isChecked) {
            lp.height = dm.heightPixels * 2 / 5;
        } else {
            lp.height = dm.heightPixels / 5;
        }
        gv_expand.setLayoutParams(lp);

    }
}
