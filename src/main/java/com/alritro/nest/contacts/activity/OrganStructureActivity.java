/*
 * Browses an organization one department level at a time, listing a department's users and then
 * its sub-departments in one list. Intent extras choose the mode: picking users into a shared
 * selection, picking a single department to return to the caller, returning a tapped user as a
 * contact card, or plain browsing, where tapping a user opens their profile. setDept_Data shows a
 * department from the in-memory cache or, on a miss, from the local database and then asks the
 * server, whose reply comes back through meetHandler. saveHistory keeps mHistory (department id to
 * shown list) and mHistoryTag (the path from root to the current department) in step, and goBack
 * and the back key walk that path upward. In select mode the chosen users are reloaded from the
 * application object on resume and written back on pause or when leaving.
 */
package com.alritro.nest.contacts.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.alritro.UcManager;
import com.alritro.dao.UcLibrayDBUtils;
import com.alritro.meap.core.util.NSMeapLogger;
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
import com.alritro.nest.contacts.adapter.OrganStructAdapter;
import com.alritro.nest.contacts.adapter.SelectedLinkmanGridViewAdapter;
import com.alritro.nest.contacts.utils.DepartmentUtil;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.alritro.nest.message.activity.SelectUserActivity;
import com.alritro.nest.utils.DataUtil;
import com.alritro.nest.utils.UserUtils;
import com.alritro.nest.view.TitleView;
import com.alritro.rmad.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @Title: 组织机构activity(指定部门)
 */
public class OrganStructureActivity extends BasicActivity {

    /**
     * Backing list of the list adapter, holding User and Department objects, users first. It is
     * cleared and refilled in place and never reassigned.
     */
    private List<Object> dept_personList = new ArrayList<Object>();

    private OrganStructAdapter deptPersonAdapter;
    private SwipeMenuListView deptListview;
    private ProgressDialog nsMeapProgressDialog;
    private Context mContext;
    private User user = null;

    /**
     * 显示木有数据
     */
    private TextView noData;

    /**
     * Shown only in select mode: checked makes the selected-users grid 2/5 of the screen height,
     * unchecked 1/5.
     */
    private CheckBox bt_puck_up;

    /**
     * 标题栏语
     */
    private TitleView mTitleView;

    /**
     * 从其他地方跳转
     */
    private boolean isSendVCard;

    /**
     * Renders mSelectedUser, so it must be notified whenever that list changes.
     */
    private SelectedLinkmanGridViewAdapter selectedLinkmanGridViewAdapter;
    private GridView gv_expand;

    /**
     * Id of the signed-in user from NSIMService, used for the database lookup and passed to the
     * adapter, the profile screen and the department property screen.
     */
    private String mCurrentUser;
    private boolean isSelectMode;

    private LinearLayout mSelectResultLayout;
    /**
     * Users picked in select mode. exist and delete keep each user here at most once, and the list
     * is synchronized with RmadApplication's users on resume, pause and back.
     */
    private List<User> mSelectedUser = new ArrayList<User>();
    /**
     * Parsed from the "companyList" preference; a parse failure yields an empty list, so only the
     * "to_department" extra can name the root.
     */
    private List<Company> companyList;
    /**
     * Read from the "companyName" preference key and sent as the company argument of the server
     * query.
     */
    private String companyId;
    private SharedPreferences sp;
    /**
     * When set, user rows are left out of every list and departments are entered only through the
     * enter button.
     */
    private boolean isDeptSingleSelectMode;

    @SuppressWarnings("unused")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_organ_structure);
        // The extras and preferences read here must be set before initView, which branches on them
        // and starts the first load.
        this.mContext = this;
        this.isSendVCard = getIntent().getBooleanExtra("send_vcard", false);
        this.isSelectMode = getIntent().getBooleanExtra("isSelectMode", false);
        this.isDeptSingleSelectMode = getIntent().getBooleanExtra(
                "isDeptSingleSelectMode", false);
        sp = mContext.getSharedPreferences("imusername", Context.MODE_PRIVATE);
        mCurrentUser = NSIMService.getInstance(this).getNid();
        companyId = sp.getString("companyName", "");

        // A failed lookup leaves user null.
        try {
            user = UcLibrayDBUtils.getInstance(mContext).getUser(mCurrentUser);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            companyList = DataUtil.String2SceneList(sp.getString("companyList",
                    ""));
        } catch (Exception e) {
            companyList = new ArrayList<Company>();
        }

        initView();

    }

    /**
     * Because the mode checks form an if/else-if chain, select mode wins when both select extras
     * are set. The adapter listeners and the root load are set up in every mode.
     */
    private void initView() {

        mTitleView = (TitleView) findViewById(com.cjj.R.id.title);
        mTitleView.setLeftIcon(R.drawable.back);
        mTitleView.setLeftText(getString(R.string.button_back));
        mTitleView.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The selection is stored before anything closes so the screen underneath sees it.
                if (isSelectMode) {
                    saveSelectUser();
                }

                // More than one path entry means a parent department is cached, so back moves up a
                // level instead of closing.
                if (mHistoryTag.size() > 1) {
                    goBack();
                } else {
                    AppManager.getAppManager().finishActivity(
                            OrganStructureActivity.this);
                    OrganStructureActivity.this.overridePendingTransition(
                            R.anim.activity_edit_in, R.anim.activity_edit_out);
                }
            }
        });

        mTitleView.setmSeLeftText(getString(R.string.button_title_cancel));
        // Closes this screen together with SelectUserActivity. showOrDismissCLose controls when
        // this text is visible.
        mTitleView.setSeLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppManager.getAppManager().finishActivity(
                        OrganStructureActivity.this);
                AppManager.getAppManager().finishActivity(
                        SelectUserActivity.class);
            }
        });

        deptListview = (SwipeMenuListView) findViewById(R.id.organ_structure_listview);

        mTitleView.setTitle(this.getResources().getString(
                R.string.organ_structure));

        noData = (TextView) findViewById(R.id.tv_load_failure);
        bt_puck_up = (CheckBox) findViewById(R.id.bt_puck_up);
        bt_puck_up.setVisibility(View.GONE);

        mSelectResultLayout = (LinearLayout) findViewById(R.id.l_bottom_layout);
        mSelectResultLayout.setVisibility(View.GONE);

        gv_expand = (GridView) findViewById(R.id.gv_selectedlinkman);

        selectedLinkmanGridViewAdapter = new SelectedLinkmanGridViewAdapter(
                mContext, mSelectedUser);
        gv_expand.setAdapter(selectedLinkmanGridViewAdapter);

        deptPersonAdapter = new OrganStructAdapter(mContext, dept_personList,
                mCurrentUser, isSelectMode);

        if (isSelectMode) {
            mSelectResultLayout.setVisibility(View.VISIBLE);
            bt_puck_up.setVisibility(View.VISIBLE);
            bt_puck_up
                    .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView,
                                boolean isChecked) {
                            ViewGroup.LayoutParams lp = gv_expand.getLayoutParams();

                            NSMeapLogger.i("lp.height :: " + lp.height);
                            DisplayMetrics dm = new DisplayMetrics();
                            ((Activity) mContext).getWindowManager()
                                    .getDefaultDisplay().getMetrics(dm);
                            // For a 1920-pixel-high display the grid becomes 768 pixels expanded
                            // or 384 collapsed.
                            if (isChecked) {
                                lp.height = dm.heightPixels * 2 / 5;
                            } else {
                                lp.height = dm.heightPixels / 5;
                            }
                            gv_expand.setLayoutParams(lp);
                        }
                    });

            mTitleView
                    .setRightText(getResources().getString(R.string.confirm));
            mTitleView.setRightClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The confirm button passes the current selection to the application-wide
                    // callback when one is set, then closes both selection screens either way.
                    if (RmadApplication.selectSuccess != null) {
                        RmadApplication.selectSuccess.doNext(mSelectedUser);
                    }
                    AppManager.getAppManager().finishActivity(
                            OrganStructureActivity.this);
                    AppManager.getAppManager().finishActivity(
                            SelectUserActivity.class);
                }
            });

            // Preloads users selected in earlier screens. onResume clears the list before
            // reloading it, so this list does not end up doubled.
            mSelectedUser.addAll(((RmadApplication) getApplication())
                    .getUsers());
            selectedLinkmanGridViewAdapter.notifyDataSetChanged();
            // The grid gets 1/5 of the screen height only once it has something to show.
            if (mSelectedUser.size() > 0) {
                ViewGroup.LayoutParams lp = gv_expand.getLayoutParams();

                DisplayMetrics dm = new DisplayMetrics();
                ((Activity) mContext).getWindowManager().getDefaultDisplay()
                        .getMetrics(dm);
                lp.height = dm.heightPixels / 5;
                gv_expand.setLayoutParams(lp);
            }
        } else if (this.isDeptSingleSelectMode) {

            NSMeapLogger.e("single_select_dept");

            // The enter button drills into a department without selecting it, and the title is not
            // changed here.
            deptPersonAdapter.setShowEnterDept(true,
                    new OrganStructAdapter.OnClickEnterButtonListener() {

                        @Override
                        public void onClick(int position) {
                            Object object = dept_personList.get(position);

                            if (object instanceof Department) {
                                Department department = (Department) object;
                                setDept_Data(department.getDeptNID(),
                                        department.getTime());
                            }
                        }
                    });

            deptPersonAdapter
                    .setOnDeptSelectListener(new OrganStructAdapter.OnClickEnterButtonListener() {

                        @Override
                        public void onClick(int position) {
                            Object object = dept_personList.get(position);

                            if (object instanceof Department) {
                                Department department = (Department) object;
                                // Hands the tapped department back to the caller as the "dept"
                                // extra with RESULT_OK.
                                Intent intent = getIntent();// 必须复用原来的
                                intent.putExtra("dept", department);
                                setResult(Activity.RESULT_OK, intent);
                                AppManager.getAppManager().finishActivity();
                            }

                        }
                    });

        } else {
            // Plain browsing: the menu icon opens the structure tree, and the right icon opens the
            // properties of the department on screen.
            mTitleView.setRightMenuIcon(R.drawable.icon_organ_structure);
            mTitleView.setRightMenuClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext,
                            StructureTreeActivity.class);
                    AppManager.getAppManager().startActivity(
                            OrganStructureActivity.this, intent,
                            getResources().getString(R.string.own_depart));

                }
            });
            mTitleView.setRightIcon(R.drawable.department_property);
            mTitleView.setRightClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("userId", mCurrentUser);
                    intent.putExtra("companyId", NSIMService.getInstance(
                            OrganStructureActivity.this).getCompanyId());
                    // The department on screen is the last entry of the navigation path.
                    intent.putExtra("deptId",
                            mHistoryTag.get(mHistoryTag.size() - 1));
                    intent.setClass(mContext, DepartmentPropertyActivity.class);
                    AppManager.getAppManager().startActivity(
                            OrganStructureActivity.this, intent,
                            getResources().getString(R.string.own_depart));
                }
            });
        }

        // Check changes update mSelectedUser in every mode, but the grid is resized only in select
        // mode, where it is pinned at 1/5 height even if the toggle was expanded.
        deptPersonAdapter.setOnCheckedChangeListener(new CheckChangeListenerInterface() {

            @Override
            public void onChecked(User mUser, boolean isChecked) {

                if (isChecked) {
                    if (!exist(mSelectedUser, mUser)) {
                        mSelectedUser.add(mUser);
                    }
                } else {
                    if (exist(mSelectedUser, mUser)) {
                        delete(mSelectedUser, mUser);
                    }
                }

                selectedLinkmanGridViewAdapter.notifyDataSetChanged();

                if (mSelectedUser.size() > 0 && isSelectMode) {
                    ViewGroup.LayoutParams lp = gv_expand.getLayoutParams();
                    DisplayMetrics dm = new DisplayMetrics();
                    ((Activity) mContext).getWindowManager()
                            .getDefaultDisplay().getMetrics(dm);
                    lp.height = dm.heightPixels / 5;
                    gv_expand.setLayoutParams(lp);
                }
            }
        });

        deptListview.setAdapter(this.deptPersonAdapter);
        deptListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                Object object = dept_personList.get(position);

                // Tapping a department drills into it and shows its name as the title, except in
                // department single-select mode, where only the enter button drills in.
                if (object instanceof Department) {
                    Department department = (Department) object;
                    if (!isDeptSingleSelectMode) {
                        setDept_Data(department.getDeptNID(),
                                department.getTime());
                        mTitleView.setTitle(department.getName());
                    }

                } else if (object instanceof User) {
                    // 跳转到用户个人信息界面
                    User user = (User) object;
                    // In contact-card mode the tapped user is returned to the caller with
                    // RESULT_OK instead of opening a profile.
                    if (isSendVCard) {
                        Intent intent = getIntent();// 必须复用原来的
                        intent.putExtra("user", user);
                        setResult(Activity.RESULT_OK, intent);
                        AppManager.getAppManager().finishActivity();
                    } else {

                        startUserInfo(user.getUserNID());
                    }
                }
            }
        });

        // The root department comes from the "to_department" extra, or else the first company's id
        // is used when companyList holds one.
        String deptId = getIntent().getStringExtra("to_department");

        if (TextUtils.isEmpty(deptId) && companyList != null && !companyList.isEmpty())
            deptId = companyList.get(0).getCompanyId();

        // A final copy is needed for the anonymous task. It may be null when neither the extra nor
        // a company is available.
        final String ID = deptId;

        // The root department record is fetched off the main thread only for its name and time.
        // setDept_Data then loads its contents, with "" as the time when the record is missing.
        new AsyncTask<Void, Void, Department>() {

            @Override
            protected Department doInBackground(Void... params) {
                Department department;
                try {
                    department = UcLibrayDBUtils.getInstance(
                            OrganStructureActivity.this).getDepartment(ID);
                } catch (Exception e1) {
                    department = null;
                    e1.printStackTrace();
                }
                return department;
            }

            @Override
            protected void onPostExecute(Department result) {
                super.onPostExecute(result);
                // With no record or an empty name, the default title set earlier stays.
                if (result != null && !TextUtils.isEmpty(result.getName()))
                    mTitleView.setTitle(result.getName());
                setDept_Data(ID, (result == null ? "" : result.getTime()));
            }
        }.execute();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the shared selection so changes made in other screens show. Clearing first
        // avoids duplicates with what initView added.
        if (isSelectMode) {
            mSelectedUser.clear();
            mSelectedUser.addAll(((RmadApplication) getApplication())
                    .getUsers());
            selectedLinkmanGridViewAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Receives replies to the server query started in setDept_Data. Code 100000 carries a map in
     * msg.obj and the queried id under "deptId"; 100001 shows an error toast; 1038 only closes the
     * progress dialog.
     */
    @SuppressLint("HandlerLeak")
    private Handler meetHandler = new Handler() {
        @SuppressWarnings({ "unchecked" })
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

            case 100000:
                // A late reply for a department that is no longer the one on screen (the user went
                // on or back meanwhile) is dropped, so it cannot replace the list or the path.
                if (!TextUtils.equals(msg.getData().getString("deptId"), mHistoryTag.get(mHistoryTag.size() - 1))) {
                    break;
                }
                // The map holds "user" and "department" lists, merged below in the same order as
                // the local load: users, then departments.
                Map<String, List> map = (Map<String, List>) msg.obj;
                List<Object> list = new ArrayList<Object>();

                if (!isDeptSingleSelectMode) {
                    List<User> users = map.get("user");
                    users = UserUtils.parseUserListToShowList(users,
                            OrganStructureActivity.this);
                    if (users != null) {
                        list.addAll(users);
                    }
                }
                List<Department> departments = map.get("department");

                // As in the local load, a placeholder department with id "-100" and the
                // affiliated_dept label heads the sub-departments when there is at least one.
                if (departments != null && departments.size() > 0) {
                    departments.add(
                            0,
                            DepartmentUtil.newDepartment("-100",
                                    getString(R.string.affiliated_dept)));
                    list.addAll(departments);
                }

                if (list.size() > 0) {
                    // Users that are already selected are marked checked so the rows match
                    // mSelectedUser.
                    if (mSelectedUser.size() > 0 && isSelectMode) {
                        for (Object object : list) {
                            if (object instanceof User) {
                                User user = (User) object;
                                if (user != null
                                        && exist(mSelectedUser, user)) {
                                    user.setChecked(true);
                                }
                            }
                        }
                    }

                    // Notifying between clear and addAll makes the adapter see the empty state
                    // before the new rows.
                    dept_personList.clear();
                    deptPersonAdapter.notifyDataSetChanged();
                    dept_personList.addAll(list);
                    deptPersonAdapter.notifyDataSetChanged();
                    String deptid = msg.getData().getString("deptId");

                    // Overwrites the cached list with the server's list and keeps this department
                    // at the end of the path.
                    saveHistory(deptid, list);

                    noData.setVisibility(View.GONE);
                } else {
                    // An empty reply leaves the list on screen as it is and shows the no-data
                    // label.
                    mHistory.remove(mHistory.size() - 1);
                    noData.setVisibility(View.VISIBLE);
                }
                if (nsMeapProgressDialog != null && nsMeapProgressDialog.isShowing()) {
                    nsMeapProgressDialog.dismiss();
                }
                break;
            case 100001:
                // On failure the locally loaded list stays on screen.
                if (nsMeapProgressDialog != null && nsMeapProgressDialog.isShowing()) {
                    nsMeapProgressDialog.dismiss();
                }
                NSMeapToast.showToast(mContext,
                        getResources().getString(R.string.get_data_error));
                break;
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

    /** 查询部门相关 */
    private void setDept_Data(final String departmentNID, final String time) {

        // 先判断是否存在，存在显示，不存在查询刷新
        if (mHistory.containsKey(departmentNID)) {

            // A cache hit shows the stored list with no database read or server request. time is
            // only forwarded to the server query, so it is unused here.
            dept_personList.clear();
            deptPersonAdapter.notifyDataSetChanged();
            dept_personList.addAll(mHistory.get(departmentNID));
            deptPersonAdapter.notifyDataSetChanged();

            if (dept_personList.size() == 0) {
                noData.setVisibility(View.VISIBLE);
            } else {
                noData.setVisibility(View.GONE);
            }

            // Moves this id to the end of the path. For example, re-entering B from the path [A,
            // B, C] gives [A, C, B].
            saveHistory(departmentNID, mHistory.get(departmentNID));
        } else {
            // Cache miss: local database contents are shown first. Then the server is asked, and
            // its reply arrives in meetHandler, replacing both the list and the cache entry for
            // this department while it is still the one on screen.
            new AsyncTask<Void, Void, List<Object>>() {

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    // One dialog is created and reused by every later load. It is cancelable, so
                    // the user can dismiss it while waiting.
                    if (nsMeapProgressDialog == null) {
                        nsMeapProgressDialog = new ProgressDialog(mContext);
                    }
                    nsMeapProgressDialog.setMessage(mContext.getString(R.string.loading));
                    nsMeapProgressDialog.setCancelable(true);
                    nsMeapProgressDialog.show();
                }

                @Override
                protected List<Object> doInBackground(Void... params) {

                    // Members come from the UserDeparment link rows whose deptid equals this
                    // department, sorted by their position column.
                    List<User> users = new ArrayList<User>();
                    if (!isDeptSingleSelectMode) {
                        List<UserDeparment> userDeparments = null;
                        try {
                            userDeparments = UcLibrayDBUtils
                                    .getInstance(OrganStructureActivity.this)
                                    .getDbUtils()
                                    .findAll(
                                            Selector.from(UserDeparment.class)
                                                    .where("deptid", "=",
                                                            departmentNID)
                                                    .orderBy("position", false));
                        } catch (DbException e) {
                            e.printStackTrace();
                        }

                        if (userDeparments != null && userDeparments.size() > 0) {
                            for (int i = 0; i < userDeparments.size(); i++) {
                                UserDeparment userDeparment = userDeparments
                                        .get(i);
                                // Any exception while loading or filling one user skips only that
                                // user; the rest are still listed.
                                try {
                                    User user = UcLibrayDBUtils.getInstance(
                                            OrganStructureActivity.this)
                                            .getUser(userDeparment.getUserId());
                                    // Fields from the membership row are copied onto the user:
                                    // department name, job from the position name, and reserve set
                                    // to "1" for an agency leader, "0" otherwise.
                                    user.setDeptName(userDeparment
                                            .getDeptName());
                                    user.setJob(userDeparment.getPositionName());
                                    user.setReserve(userDeparment
                                            .isAgencyLeader() ? "1" : "0");
                                    users.add(user);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        users = UserUtils.parseUserListToShowList(users,
                                OrganStructureActivity.this);
                    }
                    // Sub-departments are the Department rows whose pareNID equals this
                    // department.
                    List<Department> departments = null;
                    try {
                        departments = UcLibrayDBUtils
                                .getInstance(OrganStructureActivity.this)
                                .getDbUtils()
                                .findAll(
                                        Selector.from(Department.class)
                                                .where("pareNID", "=",
                                                        departmentNID)
                                                .orderBy("position", false));
                    } catch (DbException e) {
                        e.printStackTrace();
                    }

                    // A null query result becomes an empty list so the addAll below still works.
                    if (departments != null && departments.size() > 0) {
                        departments.add(
                                0,
                                DepartmentUtil.newDepartment("-100",
                                        getString(R.string.affiliated_dept)));
                    } else if (departments == null)
                        departments = new ArrayList<Department>();

                    List<Object> list = new ArrayList<Object>();

                    if (users != null) {
                        list.addAll(users);
                    }
                    list.addAll(departments);

                    return list;
                }

                @Override
                protected void onPostExecute(List<Object> objs) {
                    super.onPostExecute(objs);

                    // doInBackground always returns a list, so objs is never null here.
                    if (mSelectedUser.size() > 0 && isSelectMode) {
                        for (Object object : objs) {
                            if (object instanceof User) {
                                User user = (User) object;
                                if (user != null
                                        && exist(mSelectedUser, user)) {
                                    user.setChecked(true);
                                }
                            }
                        }
                    }

                    if (objs != null && objs.size() == 0) {
                        noData.setVisibility(View.VISIBLE);
                    } else {
                        noData.setVisibility(View.GONE);
                    }

                    dept_personList.clear();
                    deptPersonAdapter.notifyDataSetChanged();
                    dept_personList.addAll(objs);
                    deptPersonAdapter.notifyDataSetChanged();
                    // Scrolls back to the top so a newly entered department is not shown at the
                    // parent's scroll offset.
                    deptListview.setSelection(0);

                    // Caching now also appends this id to the path. meetHandler compares the
                    // reply's deptId with the last path entry, so this must happen before the
                    // request is sent.
                    saveHistory(departmentNID, objs);

                    // With no local data the dialog stays up until meetHandler handles the server
                    // reply.
                    if (objs.size() > 0) {
                        if (nsMeapProgressDialog != null
                                && nsMeapProgressDialog.isShowing()) {
                            nsMeapProgressDialog.dismiss();
                        }
                    }

                    // Runs on every cache miss, even when local data was found, so the server list
                    // replaces the local one. A department served from the cache is not queried
                    // again.
                    UcManager.getInstance(mContext)
                            .findUserAndDeptByDeptId(companyId,
                                    NSIMService.getInstance(
                                            OrganStructureActivity.this)
                                            .getSSoTicket(), departmentNID,
                                    meetHandler, time);

                }

            }.execute();
        }

    }

    private void startUserInfo(String jid) {
        // Sends both the target user's id and the signed-in user's id to the profile screen.
        Intent intent = new Intent(mContext, IMUserInfoActivity.class);
        intent.putExtra("nid", jid);
        intent.putExtra("user", mCurrentUser);
        AppManager.getAppManager().startActivity(
                ((Activity) mContext),
                intent,
                OrganStructureActivity.this.getResources().getString(
                        R.string.organ_structure));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back moves up one department while the path has a parent and consumes the key. At the
        // root it saves the selection in select mode and falls through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 后退功能 上级部门

            if (mHistoryTag.size() > 1) {
                goBack();
                return true;
            } else {
                if (isSelectMode) {
                    saveSelectUser();
                }
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Shows the parent's cached list, the second-to-last path entry, since saveHistory stores a
     * list for each id it adds. For example, the path [root, A, B] shows A's list and becomes
     * [root, A].
     */
    private void goBack() {
        dept_personList.clear();
        deptPersonAdapter.notifyDataSetChanged();
        dept_personList.addAll(mHistory
                .get(mHistoryTag.get(mHistoryTag.size() - 2)));
        deptPersonAdapter.notifyDataSetChanged();

        // The title comes from a synchronous database lookup and is empty when the record is
        // missing.
        Department department = UcLibrayDBUtils.getInstance(
                OrganStructureActivity.this).getDepartment(
                mHistoryTag.get(mHistoryTag.size() - 2));

        mTitleView.setTitle(department == null ? "" : department.getName());
        mHistoryTag.remove(mHistoryTag.size() - 1);
        showOrDismissCLose();
        noData.setVisibility(View.GONE);
    }

    /**
     * Maps a department id to the list last shown for it. It is filled by saveHistory, and cache
     * hits and goBack read from it.
     */
    private HashMap<String, List<Object>> mHistory = new HashMap<String, List<Object>>();

    /**
     * Navigation path of department ids, root first and current last. saveHistory keeps each id in
     * it at most once.
     */
    private List<String> mHistoryTag = new ArrayList<String>();

    /**
     * Hands the current selection to the application so other screens can read it.
     */
    private void saveSelectUser() {
        ((RmadApplication) getApplication()).setUsers(mSelectedUser);
    }

    /**
     * 保存部门
     */
    private void saveHistory(String id, List<Object> departmentsitem) {
        mHistory.put(id, departmentsitem);
        for (String i : mHistoryTag) {
            // The break stops the for-each right after removing an element, which avoids a
            // ConcurrentModificationException from continuing the loop.
            if (i.equals(id)) {
                mHistoryTag.remove(i);
                break;
            }
        }
        mHistoryTag.add(id);
        showOrDismissCLose();
    }

    /**
     * The cancel text shows once the path is deeper than two levels, for example three entries.
     * Below that it is hidden, except in select mode, where its visibility is left unchanged.
     */
    private void showOrDismissCLose() {
        if (mHistoryTag.size() > 2) {
            mTitleView.setmSeLeftTextVisisbility(View.VISIBLE);
        } else if (!isSelectMode) {
            mTitleView.setmSeLeftTextVisisbility(View.GONE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Storing the selection on pause keeps it for the next screen even when this one is left
        // without the back key.
        if (isSelectMode) {
            saveSelectUser();
        }
    }
}
