/*
 * Shows a company's organisation one department at a time: the shown department's sub-departments
 * in a RecyclerView, its members in a sticky-header grid, and a horizontal breadcrumb of the
 * departments passed through. Navigation state lives in a stack of department ids whose top is the
 * department on screen, and every push or pop goes through onDeptBrowseHistoryChanged, which also
 * trims breadcrumb views. getDeptData first reads members and sub-departments from the local
 * database on a background thread, then asks UcManager for remote data, whose reply arrives at
 * mHandler. notifyUserDataChange then refills the shared lists and switches between the root and
 * sub-department layouts. In select mode, tapping a member goes to the checked-item listener
 * instead of opening a profile screen.
 */
package com.alritro.nest.contacts.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.alritro.UcManager;
import com.alritro.dao.UcLibrayDBUtils;
import com.alritro.meap.core.common.Stack;
import com.alritro.meap.core.util.NSMeapToast;
import com.alritro.model.Company;
import com.alritro.model.Department;
import com.alritro.model.User;
import com.alritro.model.UserDeparment;
import com.alritro.nest.AppManager;
import com.alritro.nest.CheckedBaseFragment;
import com.alritro.nest.NSIMService;
import com.alritro.nest.contacts.adapter.ContactCompanyAdapter;
import com.alritro.nest.contacts.adapter.HorOwnDepartmentAdapter;
import com.alritro.nest.personalinfo.PersonalInfoActivity;
import com.alritro.nest.view.OnItemClickListener;
import com.alritro.nest.view.gridview.StickyGridHeadersBaseAdapter;
import com.alritro.nest.view.gridview.StickyGridHeadersBaseAdapterWrapper;
import com.alritro.nest.view.gridview.StickyGridHeadersGridView;
import com.alritro.rmad.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 公司架构视图的Fragment
 */
public class ContactCompanyFragment extends CheckedBaseFragment<User> {
    /**
     * Argument keys written by newInstance and read back in onViewCreated.
     */
    private static final String ARG_IS_SELECT_MODE = "isSelectMode";
    private static final String ARG_TO_DEPARTMENT_ID = "toDepartmentId";
    private static final String ARG_ENABLE_ACTIVE_USER_ONLY = "enableActiveUserOnly";
    private static final String ARG_DISABLE_EXECUTIVE = "disableExecutive";
    /**
     * Id pushed on the history stack for the synthetic "others" entry; notifyUserDataChange
     * compares against it so no database title lookup is made for it.
     */
    private static final String DEPT_ID_OTHER_DEPT = "THIS IS A FAKE DEPT ID OF OTHER DEPT";

    @BindView(R.id.contact_list_title)
    View mContactListTitleLayout;
    @BindView(R.id.tv_user_name)
    TextView mTvContactListTitle;
    @BindView(R.id.contact_list)
    StickyGridHeadersGridView mGvContactListView;
    @BindView(R.id.structure_list_title)
    View mTvStructureListTitleLayout;
    @BindView(R.id.organ_structure_listview)
    RecyclerView mCompanyStructureView;
    @BindView(R.id.structure_title)
    TextView mTvTitle;
    /**
     * Breadcrumb row. Its child count is compared with the history size when popping, so views and
     * stack entries must be added and removed together.
     */
    @BindView(R.id.structure_navigation_subfolder)
    LinearLayout mContactListNavigationView;
    @BindView(com.alritro.rmad.R.id.icon)
    ImageView mIvContactListTitleArrow;
    @BindView(R.id.empty_contact_view)
    View mEmptyView;
    @BindView(R.id.title_layout)
    HorizontalScrollView mTitleLayout;

    private Context mContext;
    private boolean mIsSelectMode;
    private boolean mEnableActiveUserOnly = false;
    private boolean mDisableExecutive = false;
    /**
     * Id of the signed-in user, used to drop that user from select-mode lists and to decide
     * between the own profile screen and the contact detail screen.
     */
    private String mCurrentNId;
    /**
     * Department shown first: the argument value, or the first company's id when the argument is
     * null or empty.
     */
    private String mDeptId;
    private ContactCompanyAdapter mStructureAdapter;
    /**
     * Members of the shown department. The same list object is handed to HorOwnDepartmentAdapter
     * and indexed by grid position in the click listener, so it is cleared and refilled in place,
     * never replaced.
     */
    private List<User> mDeptUserList = new ArrayList<>();
    /**
     * Sub-departments of the shown department; structure-list positions below its size map to
     * these entries, and a later position is the "others" row.
     */
    private List<Department> mDepartmentList = new ArrayList<>();
    /**
     * Rows of ContactCompanyAdapter: one User wrapping each sub-department name, plus an "others"
     * row at the root when the root has direct members.
     */
    private List<User> mStructureList = new ArrayList<>();
    /**
     * Top is the department being shown; a size of 1 means the root, so depth equals the stack
     * size.
     */
    private Stack<String> mDeptBrowseHistory = new Stack<>();
    private List<Company> mCompanyList;
    private HorOwnDepartmentAdapter mDeptUserAdapter;
    private String mCompanyId;
    /**
     * Whether the member grid currently shows data; flipped only at the end of
     * onClickContactListTitle and reset to false before reloads.
     */
    private boolean mUserListExpanded = false;
    /**
     * 本地数据库查询到的部门用户, 在接口数据返回之前或获取失败时用于显示.
     */
    private List<User> mLocalUsers = new ArrayList<>();
    /**
     * 本地数据库查询到的子部门, 在接口数据返回之前或获取失败时用于显示.
     */
    private List<Department> mLocalDepartments = null;


    /**
     * Packs the four options into the fragment arguments. A null or empty toDepartmentId makes
     * onViewCreated start at the first company's id.
     */
    public static ContactCompanyFragment newInstance(boolean isSelectMode, boolean enableActiveUserOnly, boolean disableExecutive, String toDepartmentId) {
        ContactCompanyFragment fragment = new ContactCompanyFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(ARG_IS_SELECT_MODE, isSelectMode);
        bundle.putBoolean(ARG_ENABLE_ACTIVE_USER_ONLY, enableActiveUserOnly);
        bundle.putBoolean(ARG_DISABLE_EXECUTIVE, disableExecutive);
        bundle.putString(ARG_TO_DEPARTMENT_ID, toDepartmentId);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The company list is required. When it is null, the hosting activity is finished and no
        // view is returned, so onViewCreated is not reached.
        mContext = getContext();
        mCompanyList = NSIMService.getInstance(mContext).getCompanyInfo();
        if (mCompanyList == null) {
            NSMeapToast.showToast(mContext, R.string.contact_company_bad_usage);
            AppManager.getAppManager().finishActivity();
            return null;
        }
        return inflater.inflate(R.layout.fragment_contact_company, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mContext = getContext();
        mIsSelectMode = getArguments().getBoolean(ARG_IS_SELECT_MODE, false);
        mEnableActiveUserOnly = getArguments().getBoolean(ARG_ENABLE_ACTIVE_USER_ONLY);
        mDisableExecutive = getArguments().getBoolean(ARG_DISABLE_EXECUTIVE, false);
        mDeptId = getArguments().getString(ARG_TO_DEPARTMENT_ID);
        // Falls back to the first company's id as the root department when no start department was
        // passed.
        if (TextUtils.isEmpty(mDeptId) && mCompanyList != null && !mCompanyList.isEmpty()) {
            mDeptId = mCompanyList.get(0).getCompanyId();
        }
        mCurrentNId = NSIMService.getInstance(mContext).getNid();
        mCompanyId = NSIMService.getInstance(mContext).getCompanyId();
        // initView reads mDeptId, mCurrentNId and mCompanyId, so these must be set before this
        // call.
        initView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 3000 is the request code used when the signed-in user opens their own profile from the
        // grid. The returned user replaces the first entry equal to it, so edits show without
        // reloading.
        if (requestCode == 3000 && resultCode == Activity.RESULT_OK) {
            User user = (User) data.getSerializableExtra("user");
            if (user != null) {
                for (int i = 0; i < mDeptUserList.size(); i++) {
                    if (user.equals(mDeptUserList.get(i))) {
                        mDeptUserList.set(i, user);
                        mDeptUserAdapter.notifyDataSetChanged();
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void onItemChecked(boolean checked, User item) {
        for (User user : mDeptUserList) {
            if (user.equals(item)) {
                user.setChecked(checked);
                mDeptUserAdapter.notifyDataSetChanged();
                break;
            }
        }
    }

    @Override
    public void initializeCheckStatus() {
        // Runs only in select mode and only once initView has built the member adapter.
        if (!mIsSelectMode || mDeptUserAdapter == null) {
            return;
        }

        // 移除当前用户
        for (User user : mDeptUserList) {
            // The loop breaks right after the removal, so the iterator is never advanced over the
            // modified list; only the first match is removed.
            if (user.getUserNID().equalsIgnoreCase(mCurrentNId)) {
                mDeptUserList.remove(user);
                break;
            }
        }

        if (mCheckedItemListener != null) {
            // All marks are cleared before re-marking, so the grid reflects exactly the listener's
            // current selection. Each checked user is compared with every member.
            List<User> checkedUserList = mCheckedItemListener.onGetCheckedItems();

            for (User user : mDeptUserList) {
                user.setChecked(false);
            }

            for (User user : checkedUserList) {
                for (User user1 : mDeptUserList) {
                    if (user1.equals(user)) {
                        user1.setChecked(true);
                    }
                }
            }

            mDeptUserAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean backPressed() {
        // A depth above 1 means a sub-department is shown; back then climbs one level and reports
        // the event as consumed. At the root it returns false so the host handles back.
        if (mDeptBrowseHistory.size() > 1) {
            goBack();
            return true;
        }
        return false;
    }

    @OnClick(R.id.contact_list_title)
    void onClickContactListTitle() {
        // Holds the new state, which is the opposite of mUserListExpanded; that field is only
        // flipped on the last line.
        boolean userListExpanded = true;
        if (mUserListExpanded) {
            mIvContactListTitleArrow.setBackgroundResource(R.drawable.icon_arrow_right);
            // Collapsing hands the adapter null instead of the list, so the grid has no items
            // while mDeptUserList keeps its contents for the next expand.
            mDeptUserAdapter.setData(null);
            userListExpanded = false;
        } else {
            mIvContactListTitleArrow.setBackgroundResource(R.drawable.icon_arrow_down);
            mDeptUserAdapter.setData(mDeptUserList);
        }

        // Re-applies select-mode checks and removes the signed-in user, because the list may have
        // been refilled since the last expand.
        initializeCheckStatus();
        mDeptUserAdapter.notifyDataSetChanged();
        setGridViewHeightBasedOnChildren(userListExpanded);

        mUserListExpanded = !mUserListExpanded;
    }

    @OnClick(R.id.contact_root)
    void onClickContactRoot() {
        AppManager.getAppManager().finishActivity();
    }

    /**
     * Resets all navigation state, builds both adapters with their click handlers, then loads the
     * start department and pushes it as the root of the history.
     */
    private void initView() {
        mDeptUserList.clear();
        mDepartmentList.clear();
        mStructureList.clear();
        mStructureAdapter = null;
        mDeptUserAdapter = null;
        mDeptBrowseHistory.clear();
        mUserListExpanded = false;

        if (mTitleViewCallback != null) {
            mTitleViewCallback.initLeftView();
        }

        mDeptUserAdapter = new HorOwnDepartmentAdapter(mContext, mDeptUserList, mIsSelectMode, mEnableActiveUserOnly, mDisableExecutive);
        mGvContactListView.setAdapter(mDeptUserAdapter);
        mGvContactListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes mDeptUserList directly, so grid order must match list
                // order.
                User user = mDeptUserList.get(position);
                if (user != null) {
                    if (mIsSelectMode) {
                        mCheckedItemListener.onCheckedItemClick(0, user);
                    } else {
                        // The own profile opens with request code 3000 so onActivityResult can
                        // pick up edits; any other member opens the detail screen with the nid
                        // extra.
                        if (mCurrentNId.equals(user.getUserNID())) {
                            // 选中的用户是自己
                            Intent personalIntent = new Intent(mContext, PersonalInfoActivity.class);
                            AppManager.getAppManager().startActivityForResult(ContactCompanyFragment.this, personalIntent, 3000, "");
                        } else {
                            Intent detailIntent = new Intent(mContext, ContactDetailActivity.class);
                            detailIntent.putExtra("nid", user.getUserNID());
                            AppManager.getAppManager().startActivity((Activity) mContext, detailIntent, getResources().getString(R.string.own_depart));
                        }
                    }
                }
            }
        });

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        mCompanyStructureView.setLayoutManager(linearLayoutManager);
        mCompanyStructureView.setNestedScrollingEnabled(false);
        mStructureAdapter = new ContactCompanyAdapter(mContext, mStructureList);
        mStructureAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                String title;

                // Positions below the sub-department count open that department; the remaining
                // position is the "others" row appended at the root.
                if (position < mDepartmentList.size()) {
                    Department dept = mDepartmentList.get(position);
                    title = dept.getName();
                    // The id is pushed right after the load starts, so when the result arrives
                    // notifyUserDataChange reads this department from the top of the history.
                    getDeptData(dept.getDeptNID(), dept.getTime());
                    onDeptBrowseHistoryChanged(dept.getDeptNID());
                    TextView textView = (TextView) LayoutInflater.from(mContext).inflate(R.layout.item_company_navigate, mContactListNavigationView, false);
                    textView.setText(title);
                    // The tag is the depth after the push. Example: root is depth 1, then A is
                    // tagged 2 and B is tagged 3; clicking A's crumb pops once, down to size 2,
                    // and reloads A.
                    textView.setTag(mDeptBrowseHistory.size());
                    textView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int position = (int) v.getTag();
                            // Clicking the crumb of the department already shown does nothing.
                            if (position != mDeptBrowseHistory.size()) {
                                while (mDeptBrowseHistory.size() > position) {
                                    onDeptBrowseHistoryChanged(null);
                                }

                                mTitleLayout.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        mTitleLayout.fullScroll(View.FOCUS_RIGHT);
                                    }
                                }, 100);
                                // After popping, the crumb that is now last gets the primary
                                // colour again, unless it is the fixed root title.
                                if (mContactListNavigationView.getChildCount() > 1) {
                                    TextView lastTextView = (TextView) mContactListNavigationView.getChildAt(mContactListNavigationView.getChildCount() - 1);
                                    if (lastTextView.getId() != R.id.structure_title) {
                                        lastTextView.setTextColor(ContextCompat.getColor(mContext, R.color.app_color_primary));
                                    }
                                }
                                Department toDepartment = UcLibrayDBUtils.getInstance(mContext).getDepartment(mDeptBrowseHistory.peek());
                                if (toDepartment != null)
                                    onNavigateBack(toDepartment);
                            }
                        }
                    });
                    addNavigationView(textView);
                } else {
                    // The "others" row loads nothing new. It pushes the sentinel id and shows the
                    // root's direct members as a sub-level.
                    title = getString(R.string.department_fragment_title_others);
                    setTitleViewTitle(title);
                    onDeptBrowseHistoryChanged(DEPT_ID_OTHER_DEPT);

                    TextView textView = (TextView) LayoutInflater.from(mContext).inflate(R.layout.item_company_navigate, mContactListNavigationView, false);
                    textView.setText(R.string.department_fragment_title_others);
                    addNavigationView(textView);

                    // 构造零时数据list
                    List<User> users = new ArrayList<>(mDeptUserList);
                    notifyUserDataChange(users, null);
                }
            }
        });
        mCompanyStructureView.setAdapter(mStructureAdapter);

        // 数据库根据mDeptId查询相应的信息
        Department department = null;
        // A database failure is handled the same way as a missing department.
        try {
            department = UcLibrayDBUtils.getInstance(mContext).getDepartment(mDeptId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (department == null) {
            NSMeapToast.showToast(mContext, R.string.company_empty_dept_warning);
            AppManager.getAppManager().finishActivity();
        } else {
            getDeptData(mDeptId, department.getTime());
            mTvTitle.setText(department.getName());
            mTvTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The root title click jumps straight back to the root: it pops every level
                    // above it and reloads the root department.
                    if (mDeptBrowseHistory.size() == 1) {
                        //已经在公司顶层
                        return;
                    }
                    while (mDeptBrowseHistory.size() > 1) {
                        onDeptBrowseHistoryChanged(null);
                    }

                    Department toDepartment = UcLibrayDBUtils.getInstance(mContext).getDepartment(mDeptBrowseHistory.peek());
                    if (toDepartment != null)
                        onNavigateBack(toDepartment);
                }
            });
            // The root is pushed after the load starts, so the first result sees a stack size of 1
            // and uses the root layout.
            onDeptBrowseHistoryChanged(mDeptId);
        }
    }

    /**
     * Receives the outcome of the UcManager request. 100000 carries a map with "user" and
     * "department" lists; 100001 shows an error toast and then falls through to 1038, which shows
     * the locally read data. Messages are ignored once the activity is gone or finishing, and in
     * that case the progress dialog is left as is.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (getActivity() == null || getActivity().isFinishing()) {
                return true;
            }
            switch (msg.what) {
                case 100000:
                    // Unchecked cast; the map values are read as List<User> and List<Department>
                    // by key.
                    Map<String, List> data = (Map<String, List>) msg.obj;
                    List<User> networkUsers = data.get("user");
                    List<Department> networkDepartments = data.get("department");
                    notifyUserDataChange(networkUsers, networkDepartments);
                    break;

                case 100001:
                    NSMeapToast.showToast(mContext, getResources().getString(R.string.get_data_error));
                    // 获取失败时继续显示本地数据
                case 1038:
                    notifyUserDataChange(mLocalUsers, mLocalDepartments);
                    break;
                default:
                    break;
            }

            dismissProgressDialog();
            return false;
        }
    });

    @SuppressLint("StaticFieldLeak")
    private void getDeptData(final String departNID, final String time) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                mLocalUsers.clear();
                // May be null after an earlier failed query, or before the first load.
                if (mLocalDepartments != null) {
                    mLocalDepartments.clear();
                }

                showProgressDialog(null, true, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (getActivity() != null && !getActivity().isFinishing()) {
                            getActivity().finish();
                        }
                    }
                });
            }

            @Override
            protected Void doInBackground(Void... params) {
                List<UserDeparment> userDeparmentList = null;
                try {
                    // Reads the membership rows for this department in the order given by the
                    // position column; on a database error the list stays null and no members are
                    // read.
                    userDeparmentList = UcLibrayDBUtils.getInstance(mContext).getDbUtils()
                            .findAll(Selector.from(UserDeparment.class).where("deptid", "=", departNID).orderBy("position", false));
                } catch (DbException e) {
                    e.printStackTrace();
                }
                if (userDeparmentList != null) {
                    for (int i = 0; i < userDeparmentList.size(); i++) {
                        UserDeparment department = userDeparmentList.get(i);
                        try {
                            User user = UcLibrayDBUtils.getInstance(mContext).getUser(department.getUserId());
                            // Per-department details from the membership row are copied onto the
                            // user: department name, job title, the leader flag as "1" or "0" in
                            // reserve, and the head flag.
                            user.setDeptName(department.getDeptName());
                            user.setJob(department.getPositionName());
                            user.setReserve(department.isAgencyLeader() ? "1" : "0");
                            user.setManager(department.isAgencyHead());
                            mLocalUsers.add(user);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                try {
                    // Children are the departments whose parent id equals departNID, in the order
                    // given by the position column.
                    mLocalDepartments = UcLibrayDBUtils.getInstance(mContext).getDbUtils()
                            .findAll(Selector.from(Department.class).where("pareNID", "=", departNID).orderBy("position", false));
                } catch (DbException e) {
                    e.printStackTrace();
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);

                UcManager.getInstance(mContext).findUserAndDeptByDeptId(mCompanyId, NSIMService.getInstance(mContext).getSSoTicket(), departNID, mHandler, time, mCurrentNId);
            }
        }.execute();
    }

    private void notifyUserDataChange(List<User> users, List<Department> departments) {
        // When both lists are null or empty, only the empty view is shown and the previous lists
        // and layout stay as they were.
        if ((users == null || users.isEmpty()) && (departments == null || departments.isEmpty())) {
            mEmptyView.setVisibility(View.VISIBLE);
            return;
        } else {
            mEmptyView.setVisibility(View.GONE);
        }

        // 获取指定部门名字替换标题
        String depId = mDeptBrowseHistory.peek();
        // The title comes from the department on top of the history; the "others" sentinel keeps
        // the title set when that row was clicked.
        if (!DEPT_ID_OTHER_DEPT.equals(depId)) {
            Department dept = UcLibrayDBUtils.getInstance(mContext).getDepartment(depId);

            if (dept != null && !TextUtils.isEmpty(dept.getName())) {
                setTitleViewTitle(dept.getName());
            }
        }

        // 更新部门成员列表数据
        mDeptUserList.clear();
        if (users != null) {
            mDeptUserList.addAll(users);
        }

        // 更新子部门列表
        mDepartmentList.clear();
        if (departments != null) {
            mDepartmentList.addAll(departments);
        }

        // 更新部门结构列表数据
        mStructureList.clear();
        for (int i = 0; i < mDepartmentList.size(); i++) {
            Department department = mDepartmentList.get(i);
            String deptTitle = department.getName();
            mStructureList.add(new User(deptTitle));
        }

        // At the root, members are not shown directly but through an "others" row. Example: 3
        // sub-departments and 5 direct members give 4 rows; positions 0 to 2 open departments, and
        // position 3 shows those 5 users.
        if (mDeptBrowseHistory.size() == 1) {
            // 为顶层部门
            if (!mDeptUserList.isEmpty()) {
                String title = getString(R.string.department_fragment_title_others);
                mStructureList.add(new User(title));
            }
            showRootDeptView();
        } else {
            // 当前为二级或子部门查看列表
            showSubDeptView();
            mTvContactListTitle.setText(R.string.department_fragment_title_members);

            // With no sub-departments, the member grid is expanded automatically: the flag is
            // reset so the click always expands. Otherwise the grid is collapsed to zero height.
            if (mDepartmentList.isEmpty()) {
                mUserListExpanded = false;
                mContactListTitleLayout.performClick();
            } else {
                setGridViewHeightBasedOnChildren(false);
            }
        }

        mStructureAdapter.notifyDataSetChanged();
        mCompanyStructureView.smoothScrollToPosition(0);
    }

    /**
     * 设置第一次进入公司架构的布局
     */
    private void showRootDeptView() {
        // The root layout hides the member header, the member grid and the structure header,
        // leaving only the structure list.
        mContactListTitleLayout.setVisibility(View.GONE);
        mTvContactListTitle.setVisibility(View.GONE);
        mGvContactListView.setVisibility(View.GONE);

        mTvStructureListTitleLayout.setVisibility(View.GONE);
    }

    /**
     * 设置显示部门用户列表布局
     */
    private void showSubDeptView() {
        // The member header appears only when there are members, and the structure header only
        // when there are sub-departments.
        mContactListTitleLayout.setVisibility(mDeptUserList.isEmpty() ? View.GONE : View.VISIBLE);
        mTvContactListTitle.setVisibility(View.VISIBLE);
        mGvContactListView.setVisibility(View.VISIBLE);

        mTvStructureListTitleLayout.setVisibility(mDepartmentList.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /**
     * 返回上一级部门的列表
     */
    private void goBack() {
        onDeptBrowseHistoryChanged(null);//every time we need to pop the deque
        // After the pop, the crumb that is now last gets the primary colour again, unless it is
        // the fixed root title.
        int childCount = mContactListNavigationView.getChildCount();
        if (childCount > 1) {
            TextView lastTextView = (TextView) mContactListNavigationView.getChildAt(childCount - 1);
            if (lastTextView.getId() != R.id.structure_title) {
                lastTextView.setTextColor(ContextCompat.getColor(mContext, R.color.app_color_primary));
            }
        }
        // When the department is not in the database, nothing is reloaded, although the history
        // has already been popped.
        Department toDepartment = UcLibrayDBUtils.getInstance(mContext).getDepartment(mDeptBrowseHistory.peek());// 退回到的部门
        if (toDepartment != null)
            onNavigateBack(toDepartment);
    }

    private void onNavigateBack(Department department) {
        // Reloads the department and collapses the member grid: arrow pointing right, no adapter
        // data, zero height, and the flag reset to false.
        getDeptData(department.getDeptNID(), department.getTime());
        mEmptyView.setVisibility(View.GONE);

        mUserListExpanded = false;
        mIvContactListTitleArrow.setBackgroundResource(R.drawable.icon_arrow_right);
        if (mDeptUserAdapter != null) {
            mDeptUserAdapter.setData(null);
            mDeptUserAdapter.notifyDataSetChanged();
            setGridViewHeightBasedOnChildren(false);
        }
    }

    /**
     * 更改固定标题
     */
    private void setTitleViewTitle(String title) {
        if (mTitleViewCallback != null) {
            mTitleViewCallback.setTitle(title);
        }
    }

    /**
     * 增加可滑动标题
     *
     * @param textView 要显示内容的TextView
     */
    private void addNavigationView(View textView) {
        // Greys the current last crumb, when there is more than one child, so that only the new
        // crumb keeps the active colour.
        int childCount = mContactListNavigationView.getChildCount();
        if (childCount > 1) {
            TextView lastTextView = (TextView) mContactListNavigationView.getChildAt(childCount - 1);
            lastTextView.setTextColor(ContextCompat.getColor(mContext, R.color.color_bababa));
        }
        mContactListNavigationView.addView(textView);
        // The scroll to the right end is posted with a delay so it runs after this call returns
        // rather than before the new child is added to the layout.
        mTitleLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                mTitleLayout.fullScroll(View.FOCUS_RIGHT);
            }
        }, 100);
    }

    /**
     * 更新浏览history,同时通知是否显示右边的按钮
     *
     * @param deptId 部门Id,为NULL代表的是返回上一级目录
     */
    private void onDeptBrowseHistoryChanged(String deptId) {
        // A null id pops one level. Before popping, the view at the index equal to the current
        // size is removed, but only if that index exists. Example: size 3 with 4 children removes
        // the child at index 3.
        if (deptId == null) {//pop the last one
            if (mDeptBrowseHistory.size() < mContactListNavigationView.getChildCount()) {
                mContactListNavigationView.removeViewAt(mDeptBrowseHistory.size());
            }
            mDeptBrowseHistory.pop();
        } else {
            mDeptBrowseHistory.push(deptId);
        }

        if (mTitleViewCallback != null) {
            // The host's right-side view is enabled only when the depth is 2 or more, that is
            // below the root.
            mTitleViewCallback.initRightView(mDeptBrowseHistory.size() >= 2);
        }
    }

    /**
     * 修改mGvContactListView的高度, 使之容纳所有item
     */
    private void setGridViewHeightBasedOnChildren(boolean visible) {
        // Sizes the grid to fit all of its items, or collapses it to zero height when visible is
        // false. The total is padding, plus header height times header count, plus for each
        // non-empty header its rows times item height and spacing times rows plus one.
        StickyGridHeadersGridView gridView = mGvContactListView;
        if (!visible) {
            // 不可见的情况给gridView设置高度为0
            ViewGroup.LayoutParams params = gridView.getLayoutParams();
            params.height = 0;
            gridView.setLayoutParams(params);
        } else {
            int gridViewHeight = gridView.getPaddingTop() + gridView.getPaddingBottom();
            int numColumns = gridView.getNumColumns();
            int verticalSpacing = gridView.getVerticalSpacing();

            StickyGridHeadersBaseAdapterWrapper wrapper = (StickyGridHeadersBaseAdapterWrapper) gridView.getAdapter();
            StickyGridHeadersBaseAdapter adapter = wrapper.getWrappedAdapter();
            // With no headers, the height is left unchanged.
            int headerCount = adapter.getNumHeaders();

            if (headerCount == 0) {
                return;
            } else {
                View headerView = mDeptUserAdapter.getHeaderView(0, null, gridView);
                // Only the first header and the first item are measured, with unspecified size,
                // and every header and row is taken to be that tall.
                headerView.measure(0, 0);
                gridViewHeight += headerView.getMeasuredHeight() * headerCount;
            }

            for (int i = 0; i < headerCount; i++) {
                int countForHeader = adapter.getCountForHeader(i);
                if (countForHeader <= 0) {
                    continue;
                }
                // Rows are the ceiling of items divided by columns. Example: 7 members in 4
                // columns give (7+3)/4 = 2 rows; with items 100 px tall, spacing of 10, one 40 px
                // header and no padding, the height is 40 + 200 + 30 = 270.
                int rowCount = (countForHeader + numColumns - 1) / numColumns;

                View view = mDeptUserAdapter.getView(0, null, gridView);
                view.measure(0, 0);
                gridViewHeight += view.getMeasuredHeight() * rowCount;
                gridViewHeight += verticalSpacing * (rowCount + 1);
            }

            ViewGroup.LayoutParams params = gridView.getLayoutParams();
            params.height = gridViewHeight;
            gridView.setLayoutParams(params);
        }
    }
}
