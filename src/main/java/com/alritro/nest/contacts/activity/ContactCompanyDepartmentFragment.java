/*
 * Shows a company's department tree one level at a time, and can let the user tick departments in
 * select mode. Opening a department pushes its ID onto a browse-history stack and adds a tappable
 * breadcrumb. Going back, tapping a breadcrumb or tapping the title pops the stack and reloads the
 * department left on top. Each load reads the child departments from the local database on a
 * background thread, then asks UcManager for them over the network, and mHandler shows either the
 * server list or the local one. The history stack and the breadcrumb row must stay in step,
 * because popping removes the crumb whose index equals the stack size.
 */
package com.alritro.nest.contacts.activity;

import android.annotation.SuppressLint;
import android.content.Context;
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
import android.widget.HorizontalScrollView;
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
import com.alritro.nest.AppManager;
import com.alritro.nest.CheckedBaseFragment;
import com.alritro.nest.NSIMService;
import com.alritro.nest.contacts.adapter.ContactCompanyDepartmentAdapter;
import com.alritro.nest.view.OnItemClickListener;
import com.alritro.rmad.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 联系人
 */
public class ContactCompanyDepartmentFragment extends CheckedBaseFragment<Department> {

    /**
     * Argument keys written by newInstance and read in onViewCreated. onViewCreated dereferences
     * getArguments(), so the fragment must be created with these arguments.
     */
    private final static String ARG_IS_SELECT_MODE = "isSelectMode";
    private final static String ARG_TO_DEPARTMENT_ID = "toDepartmentId";

    private Context mContext;
    /**
     * Companies of the current user; a null list makes onCreateView close the activity before any
     * view exists.
     */
    private List<Company> mCompanyList;

    @BindView(R.id.structure_title)
    TextView mTvTitle;
    @BindView(R.id.title_layout)
    HorizontalScrollView mTitleLayout;
    @BindView(R.id.structure_navigation_subfolder)
    LinearLayout mContactListNavigationView;

    /* 组织结构的树形列表视图 */
    @BindView(R.id.organ_structure_listview)
    RecyclerView mCompanyStructureView;
    @BindView(R.id.empty_contact_view)
    View mEmptyView;

    /* 是否联系人选择模式 */
    private boolean mIsSelectMode;

    /* 组织结构列表的适配器 */
    private ContactCompanyDepartmentAdapter mStructureAdapter;

    /* 当前公司的部门数据列表 */
    private List<Department> mDepartmentList = new ArrayList<>();

    /* 部门结构浏览的历史记录 */
    private Stack<String> mDeptBrowseHistory = new Stack<>();

    /* 初始显示的部门ID */
    private String mDeptId;

    /* 从本地读取的部门数据列表 */
    private List<Department> mLocalDepartments = null;

    /**
     * Company ID sent with every network department query.
     */
    private String mCompanyId;

    /* 当前用户nid */
    private String mCurrentNId;

    /**
     * Builds the fragment with its select-mode flag and starting department; a null or empty
     * department ID later falls back to the first company's ID.
     */
    public static ContactCompanyDepartmentFragment newInstance(boolean isSelectMode,
                                                               String toDepartmentId) {
        ContactCompanyDepartmentFragment fragment = new ContactCompanyDepartmentFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_IS_SELECT_MODE, isSelectMode);
        args.putString(ARG_TO_DEPARTMENT_ID, toDepartmentId);
        fragment.setArguments(args);

        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Company info is checked before inflating, so a missing list finishes the activity and
        // returns no view; the framework then skips onViewCreated, and initView never runs.
        mContext = getContext();
        mCompanyList = NSIMService.getInstance(mContext).getCompanyInfo();
        if (mCompanyList == null) {
            NSMeapToast.showToast(mContext, R.string.contact_company_bad_usage);
            AppManager.getAppManager().finishActivity();

            return null;
        }

        return inflater.inflate(R.layout.fragment_contact_company_department, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mContext = getContext();

        mIsSelectMode = getArguments().getBoolean(ARG_IS_SELECT_MODE, false);
        mDeptId = getArguments().getString(ARG_TO_DEPARTMENT_ID);

        // 如果没有指定部门，使用第一个公司的组织结构
        if (TextUtils.isEmpty(mDeptId) && mCompanyList != null && !mCompanyList.isEmpty()) {
            // initView then looks up the first company's ID as a department ID, so it must exist
            // in the local department table or the activity closes.
            mDeptId = mCompanyList.get(0).getCompanyId();
        }

        // 获得当前用户nid
        mCurrentNId = NSIMService.getInstance(mContext).getNid();
        mCompanyId = NSIMService.getInstance(mContext).getCompanyId();

        initView();
    }

    @Override
    public void onItemChecked(boolean isChecked, Department item) {
        // Only the first department equal to the item is marked and the list redrawn; if none
        // matches, nothing is redrawn.
        for (Department department : mDepartmentList) {
            if (department.equals(item)) {
                department.setChecked(isChecked);
                mStructureAdapter.notifyDataSetChanged();
                break;
            }
        }
    }

    @Override
    public void initializeCheckStatus() {
        // Check marks are left untouched outside select mode, before initView has built the
        // adapter, or while no checked-item listener is attached.
        if (!mIsSelectMode || mStructureAdapter == null || mCheckedItemListener == null) {
            return;
        }

        List<Department> checkedItems = mCheckedItemListener.onGetCheckedItems();

        // All marks are cleared first so departments unchecked elsewhere lose their mark; then
        // every department equal to a checked item is marked, duplicates included.
        for (Department department : mDepartmentList) {
            department.setChecked(false);
        }

        for (Department item : checkedItems) {
            for (Department department : mDepartmentList) {
                if (department.equals(item)) {
                    department.setChecked(true);
                }
            }
        }

        mStructureAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean backPressed() {
        // Consumes the back press only below the root: with a history size of 2 or more it pops
        // one level; at the root it returns false so the caller handles it.
        boolean handled = true;
        if (mDeptBrowseHistory.size() > 1) {
            goBack();
        } else {
            handled = false;
        }
        return handled;
    }

    @OnClick(R.id.contact_root)
    void onClickContactRoot() {
        // 点击“通讯录”根标题时直接结束当前界面
        AppManager.getAppManager().finishActivity();
    }

    /**
     * 初始化“通讯录”显示主界面，
     * <p>
     * 树形列表首先显示指定部门，未指定时显示第一个公司的组织结构
     * </p>
     */
    private void initView() {

        // Resets the list, adapter and history so that a repeated call starts again from the
        // starting department with a single history entry.
        mDepartmentList.clear();
        mStructureAdapter = null;
        mDeptBrowseHistory.clear();

        if (mTitleViewCallback != null) {
            mTitleViewCallback.initLeftView();
        }

        /* 部门结构 */
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        mCompanyStructureView.setLayoutManager(layoutManager);
        mCompanyStructureView.setNestedScrollingEnabled(false);
        mStructureAdapter = new ContactCompanyDepartmentAdapter(mContext, mDepartmentList);
        mStructureAdapter.setOnCheckBoxTouchListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // The checkbox forwards the department to the checked-item listener only in select
                // mode; otherwise touches are ignored.
                if (mIsSelectMode) {
                    mCheckedItemListener.onCheckedItemClick(1, mDepartmentList.get(position));
                }
            }
        });

        mStructureAdapter.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {

                Department department = mDepartmentList.get(position);

                // The load is started before the push, but its callbacks run later on the main
                // thread, so by then the history already holds this department.
                getDeptData(department.getDeptNID(), department.getTime());
                // 更新部门浏览历史记录
                onDeptBrowseHistoryChanged(department.getDeptNID());

                TextView navigate = (TextView) LayoutInflater.from(mContext).inflate(
                        R.layout.item_company_navigate, mContactListNavigationView, false);
                navigate.setText(department.getName());

                // The tag is the history size after the push, i.e. this crumb's own depth;
                // entering a child of the root gives tag 2.
                navigate.setTag(mDeptBrowseHistory.size());
                navigate.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        int positionInDeptHistory = (Integer) v.getTag();
                        // Tapping the last crumb does nothing. Otherwise levels are popped until
                        // the stack size equals the tag; e.g. tag 2 with size 4 pops twice,
                        // leaving this crumb's department on top.
                        if (positionInDeptHistory == mDeptBrowseHistory.size()) {
                            return;
                        }
                        while (mDeptBrowseHistory.size() > positionInDeptHistory) {
                            // 更新部门浏览历史记录
                            onDeptBrowseHistoryChanged(null);
                        }

                        // The delayed scroll keeps the end of the breadcrumb row in view after
                        // crumbs are removed.
                        mTitleLayout.postDelayed(new Runnable() {

                            @Override
                            public void run() {

                                mTitleLayout.fullScroll(View.FOCUS_RIGHT);
                            }
                        }, 100);
                        // The crumb that is now last is recoloured, unless it is the title view
                        // itself.
                        if (mContactListNavigationView.getChildCount() > 1) {
                            TextView textView = (TextView) mContactListNavigationView
                                    .getChildAt(mContactListNavigationView.getChildCount() - 1);
                            if (textView.getId() != R.id.structure_title) {
                                textView.setTextColor(ContextCompat.getColor(mContext,
                                        R.color.color_4d93f7));
                            }
                        }

                        // 进行本地数据检索，显示给用户
                        UcLibrayDBUtils utils = UcLibrayDBUtils.getInstance(mContext);
                        // The department left on top is re-read from the local database; if it is
                        // missing, the list keeps its old contents.
                        Department department = utils
                                .getDepartment(mDeptBrowseHistory.peek());
                        if (department == null) {
                            return;
                        }
                        onNavigateBack(department);
                    }
                });
                addNavigationView(navigate);
            }
        });
        mCompanyStructureView.setAdapter(mStructureAdapter);

        // A lookup that throws is treated like a missing department: the user is warned and the
        // activity closes.
        Department department = null;
        try {
            department = UcLibrayDBUtils.getInstance(mContext).getDepartment(mDeptId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (department == null) {
            NSMeapToast.showToast(mContext, R.string.company_empty_dept_warning);
            AppManager.getAppManager().finishActivity();
        } else {
            // This first load starts before the root is pushed. The handler runs later, when the
            // history holds exactly this one entry, which lets notifyUserDataChange detect an
            // empty root.
            getDeptData(mDeptId, department.getTime());

            mTvTitle.setText(department.getName());
            mTvTitle.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Tapping the title pops back to the root and reloads it; at the root it does
                    // nothing.
                    if (mDeptBrowseHistory.size() != 1) {
                        while (mDeptBrowseHistory.size() > 1) {
                            // 更新部门浏览历史记录
                            onDeptBrowseHistoryChanged(null);
                        }

                        // 进行本地数据检查，显示给用户
                        UcLibrayDBUtils utils = UcLibrayDBUtils.getInstance(mContext);
                        Department department = utils
                                .getDepartment(mDeptBrowseHistory.peek());
                        if (department == null) {
                            return;
                        }
                        onNavigateBack(department);
                    }
                }
            });

            onDeptBrowseHistoryChanged(mDeptId);
        }
    }

    /**
     * 异步进行本地的 检索
     */
    @SuppressLint("StaticFieldLeak")
    private void getDeptData(final String departmentNID, final String time) {

        // Runs the local query off the main thread and starts the network request from
        // onPostExecute, so the local list is already loaded when the request is started.
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected void onPreExecute() {

                super.onPreExecute();

                // The previous local list is emptied and the progress dialog shown; mHandler
                // dismisses the dialog when an answer arrives.
                if (mLocalDepartments != null) {
                    mLocalDepartments.clear();
                }

                showProgressDialog(R.string.loading);
            }

            @Override
            protected Void doInBackground(Void... params) {
                // 进行本地数据的检索
                try {
                    // Children are the rows whose pareNID equals the given ID, ordered by
                    // position. On a DbException the field keeps its earlier, now emptied, list,
                    // or stays null on the first load.
                    mLocalDepartments = UcLibrayDBUtils.getInstance(mContext).getDbUtils()
                            .findAll(Selector.from(Department.class)
                                    .where("pareNID", "=", departmentNID).orderBy("position",
                                            false));
                } catch (DbException e) {
                    e.printStackTrace();
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {

                super.onPostExecute(aVoid);

                // 进行网络数据的检索
                UcManager.getInstance(mContext).findUserAndDeptByDeptId(mCompanyId, NSIMService
                        .getInstance(mContext).getSSoTicket(), departmentNID, mHandler, time, mCurrentNId);
            }
        }.execute();
    }

    /**
     * 通知用户界面的数据更改
     */
    private void notifyUserDataChange(List<Department> data) {

        // On null or empty data the adapter is emptied and the empty view is shown.
        if (data == null || data.isEmpty()) {
            mEmptyView.setVisibility(View.VISIBLE);
        } else {
            mEmptyView.setVisibility(View.GONE);
        }

        // 修改adapter的数据源
        mDepartmentList.clear();
        // Null data leaves the list empty, the same as an empty list.
        if (data != null) {
            mDepartmentList.addAll(data);
        }

        // 根据历史选择状态更新适配列表项的选中状态
        initializeCheckStatus();

        // 如果获取到的部门为空
        if (mDeptBrowseHistory.size() == 1 && mDepartmentList.isEmpty()) {
            // At the root an empty list closes the activity with a warning. Below the root, such
            // as a department with no sub-departments, the empty view is shown instead.
            NSMeapToast.showToast(mContext, R.string.company_empty_dept_warning);
            AppManager.getAppManager().finishActivity();
        } else {
            // 刷新列表
            mStructureAdapter.notifyDataSetChanged();
            // Scrolls to the top so a newly loaded level starts at its first department.
            mCompanyStructureView.smoothScrollToPosition(0);
        }
    }

    /**
     * 刷新或查询到数据
     */
    private Handler mHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {

            // Whatever the message, the progress dialog is dismissed afterwards and false is
            // returned; codes other than the three handled change nothing else.
            switch (msg.what) {
                // 返回的部门数据
                case 100000:
                    @SuppressWarnings("unchecked")
                    Map<String, List<Department>> map = (Map<String, List<Department>>) msg.obj;
                    List<Department> data = map.get("department");
                    notifyUserDataChange(data);
                    break;
                // 获取数据失败，显示本地信息
                case 100001:
                    NSMeapToast.showToast(mContext, getResources().getString(R.string.get_data_error));
                    // Both fallbacks use the list the last local query left, which may be null or
                    // empty.
                    notifyUserDataChange(mLocalDepartments);
                    break;
                // 显示本地信息
                case 1038:
                    notifyUserDataChange(mLocalDepartments);
                    break;
                default:
                    break;
            }

            dismissProgressDialog();

            return false;
        }
    });

    /**
     * 返回上一级的组织结构
     */
    private void goBack() {

        // Pops first, which removes the last crumb when the row has more children than the history
        // has entries; then it recolours the new last crumb and reloads the department now on top.
        onDeptBrowseHistoryChanged(null);

        // 更改navigation view
        int childCount = mContactListNavigationView.getChildCount();

        if (childCount > 1) {
            TextView textView = (TextView) mContactListNavigationView
                    .getChildAt(childCount - 1);
            if (textView.getId() != R.id.structure_title) {
                textView.setTextColor(ContextCompat.getColor(mContext, R.color.color_4d93f7));
            }
        }

        Department department = UcLibrayDBUtils.getInstance(mContext)
                .getDepartment(mDeptBrowseHistory.peek());
        if (department == null) {
            return;
        }
        onNavigateBack(department);
    }

    /**
     * @param toDepartment 进行返回部门
     */
    private void onNavigateBack(Department toDepartment) {

        getDeptData(toDepartment.getDeptNID(), toDepartment.getTime());

        // The empty view stays hidden until the reload answers and sets it again from the new
        // data.
        mEmptyView.setVisibility(View.GONE);
    }

    /**
     * 添加导航条目
     */
    private void addNavigationView(View view) {

        int childCount = mContactListNavigationView.getChildCount();
        // With more than one child, the current last crumb is greyed before the new one is
        // appended.
        if (childCount > 1) {
            TextView textView = (TextView) mContactListNavigationView.getChildAt(childCount - 1);
            textView.setTextColor(ContextCompat.getColor(mContext, R.color.color_bababa));
        }

        mContactListNavigationView.addView(view);
        // The scroll is posted with a 100 ms delay so it runs after the new crumb has been laid
        // out and the scroll range includes it.
        mTitleLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                mTitleLayout.fullScroll(View.FOCUS_RIGHT);
            }
        }, 100);
    }

    /**
     * 部门结构的浏览历史记录发生变化
     *
     * @param deptId 当前进入的部门ID，为null时表示回退动作
     */
    private void onDeptBrowseHistoryChanged(String deptId) {

        // A null ID means a pop: the crumb at the index equal to the current history size is
        // removed if present, then the top ID is popped. For example, size 3 with 4 children
        // removes child 3 and leaves size 2.
        if (deptId == null) {
            if (mDeptBrowseHistory.size() < mContactListNavigationView.getChildCount()) {
                mContactListNavigationView.removeViewAt(mDeptBrowseHistory.size());
            }

            mDeptBrowseHistory.pop();
        } else {
            mDeptBrowseHistory.push(deptId);
        }

        if (mTitleViewCallback != null) {
            // The title bar's right view is told whether the history holds two or more entries,
            // i.e. whether a level below the root is open.
            mTitleViewCallback.initRightView(mDeptBrowseHistory.size() >= 2);
        }
    }
}
