/*
 * Shows one department's direct members and its child departments, using IDs passed in the Intent.
 * onCreate loads the department record and builds the views in initView. initData then reads the
 * members and child departments from the local database, shows them through notifyUserDataChange,
 * and asks UcManager for fresh data. That reply arrives in mHandler and replaces both lists. In
 * select mode, mSelectedUser is the selection, drawn in a bottom grid; it is read from and written
 * back to the application object in onResume and onPause, so other screens in the selection flow
 * share it. A keyword search there can add users, and confirm hands the selection to a callback
 * and to SelectUserActivity.
 */
package com.alritro.nest.contacts.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import com.alritro.dao.DepartmentDBUtils;
import com.alritro.dao.UcLibrayDBUtils;
import com.alritro.meap.core.util.NSMeapToast;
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
import com.alritro.nest.statistics.OperateCategoryConstant;
import com.alritro.nest.statistics.StatisticsLog;
import com.alritro.nest.utils.Tools;
import com.alritro.nest.view.TitleView;
import com.alritro.nest.view.gridview.StickyGridHeadersGridView;
import com.alritro.rmad.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Registers itself as the listener of bt_puck_up, so onCheckedChanged switches the selected-user
 * grid between a 140 and a 70 dp height.
 */
public class HorOwnDepartmentActivity extends BasicActivity implements CompoundButton.OnCheckedChangeListener {

    /**
     * 部门名称直属成员
     */
    private StickyGridHeadersGridView mGridView;
    /**
     * Built from userList; null until the first notifyUserDataChange, and rebuilt on every call
     * made with clear set.
     */
    private HorOrganStructureAdapter mAdapter;
    /** 上下文 **/
    private Context mContext;
    /**
     * Taken from the "userId" extra. It is passed to the adapter and the user-info screen, and the
     * search-result click calls equals on it, so in select mode it must be present.
     */
    private String mCurrentUser;
    /**
     * Used only as the company argument of the server request in initData.
     */
    private String mCompanyId;
    /**
     * Keys every lookup here: the department record, member rows by "deptid", child departments by
     * "pareNID", and the server request.
     */
    private String mDeptId;
    /**
     * Membership rows, reassigned in the background by findAll; each row supplies the department
     * name, position and leader flag copied onto its user.
     */
    private List<UserDeparment> mUserDepartments = new ArrayList<UserDeparment>();
    /**
     * Never null once onCreate ends, because a failed lookup is replaced by an empty Department;
     * initView reads getName and initData reads getTime from it.
     */
    private Department department;
    private LayoutInflater mInflater;
    //是否是选择模式
    private boolean isSelectMode = false;
    /**
     * Hidden unless in select mode; its checked state sets the height of gv_expand.
     */
    private CheckBox bt_puck_up;
    //搜索框
    private LinearLayout searchLayout;
    /**
     * Only assigned in select mode, where each non-empty edit starts a local search.
     */
    private EditText searchEditText;
    //下方带有的头像布局
    private LinearLayout mSelectResultLayout;
    private ImageView mNoUserImage;
    /**
     * Select mode only; made visible when search results arrive and hidden again after a result is
     * tapped.
     */
    private GridView searchResult;
    /**
     * Holds searchData itself, so getDBData refills that list in place instead of replacing it.
     */
    private SearchUserGridViewAdapter searchGirdviewAdapter;
    /**
     * Bottom grid that draws mSelectedUser in select mode.
     */
    private GridView gv_expand;
    /**
     * One dialog shared by the initial load and by searches; created on first use.
     */
    private ProgressDialog nsMeapProgressDialog;
    /**
     * Image options for the heads of child departments in the footer.
     */
    private DisplayImageOptions options_dept;
    /**
     * Created only in select mode; other code calls it only when isSelectMode is set or after the
     * select-mode setup has run.
     */
    private SelectedLinkmanGridViewAdapter selectedLinkmanGridViewAdapter;
    //用户数据
    private List<User> userList = new ArrayList<User>();
    //部门数据
    private List<Department> departmentList = new ArrayList<Department>();
    //搜索的用户结果
    private List<User> searchData = new ArrayList<User>();
    /**
     * Users picked so far; other code checks membership with exist before adding and uses delete
     * to remove.
     */
    private List<User> mSelectedUser = new ArrayList<User>();
    //部门列表尾部布局
    private LinearLayout mDeptFooter;
    /** 展开收起区域布局高度*/
    private int dm_height = 6;

    /**
     * The department must be loaded before initView, which sets the title from it, and initView
     * must run before initData, whose callbacks use the grids it finds.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hor_own_department);
        // All four extras come from the caller; isSelectMode defaults to false, which gives the
        // browse layout.
        mCurrentUser = getIntent().getStringExtra("userId");
        mCompanyId = getIntent().getStringExtra("companyId");
        mDeptId = getIntent().getStringExtra("deptId");
        isSelectMode = getIntent().getBooleanExtra("isSelectMode", false);
        mContext = this;
        mInflater = LayoutInflater.from(mContext);
        // group_normal is shown while a department head loads, when it has no URL, and when it
        // fails. RGB_565 keeps decoded bitmaps small, and the displayer rounds corners with radius
        // 20.
        options_dept = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.group_normal)
                .showImageOnFail(R.drawable.group_normal).showImageOnLoading(R.drawable.group_normal)
                .bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.IN_SAMPLE_INT).cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true).displayer(new RoundedBitmapDisplayer(20)).build();
        // A failed lookup is only logged; the null check below covers it.
        try {
            department = UcLibrayDBUtils.getInstance(mContext).getDepartment(mDeptId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (department == null)
            department = new Department();
        initView();
        initData();

    }

    /**
     * 初始化页面控件
     */
    private void initView() {
        TitleView mTitleView = (TitleView) findViewById(com.cjj.R.id.title);
        mTitleView.setLeftIcon(R.drawable.back);
        mTitleView.setLeftText();
        mTitleView.setLeftClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AppManager.getAppManager().finishActivity(HorOwnDepartmentActivity.this);
            }
        });
        // Empty title when the department record was not found.
        mTitleView.setTitle(department.getName());
        mTitleView.setRightMenuIcon(R.drawable.icon_organ_structure);
        searchLayout = (LinearLayout) findViewById(R.id.horcontact_search);
        mSelectResultLayout = (LinearLayout)findViewById(R.id.l_bottom_layout);
        bt_puck_up = (CheckBox) findViewById(R.id.bt_puck_up);
        bt_puck_up.setVisibility(View.GONE);
        bt_puck_up.setOnCheckedChangeListener(this);
        gv_expand = (GridView) findViewById(R.id.gv_selectedlinkman);
        mGridView = (StickyGridHeadersGridView) findViewById(R.id.own_department_gridview);
        // The position is used as an index into userList, so the adapter's item order must match
        // userList.
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position ,long id) {
                // The check below covers a null entry in userList; the tap then does nothing.
                User user = userList.get(position);
                if (user != null) {
                    Intent infoIntent = new Intent(mContext, IMUserInfoActivity.class);
                    infoIntent.putExtra("nid", user.getUserNID());
                    infoIntent.putExtra("user", mCurrentUser);
                    AppManager.getAppManager().startActivity(((Activity) mContext), infoIntent,
                            getResources().getString(R.string.own_depart));
                }
            }
        });
        // Select mode swaps the right icon for a confirm label, shows the bottom selection area
        // and enables search.
        if (isSelectMode) {
            bt_puck_up.setVisibility(View.VISIBLE);
            mTitleView.setRightMenuIcon(-1);
            mTitleView.setRightText(getResources().getString(R.string.confirm));
            mTitleView.setRightClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Hands the selected users to the registered callback, if any, then closes
                    // this screen and SelectUserActivity, which hands them to its caller as
                    // HorContactFragment's confirm does ("users").
                    if (RmadApplication.selectSuccess != null) {
                        RmadApplication.selectSuccess.doNext(mSelectedUser);
                    }
                    AppManager.getAppManager().finishActivity();
                    AppManager.getAppManager().finishActivity(SelectUserActivity.class, RESULT_OK,
                            new Intent().putExtra("users", new ArrayList<User>(mSelectedUser)));
                }
            });
            mSelectResultLayout.setVisibility(View.VISIBLE);
            // Seeds the selection from the application-wide list so picks made on earlier screens
            // appear checked.
            mSelectedUser.addAll(((RmadApplication) getApplication()).getUsers());
            selectedLinkmanGridViewAdapter = new SelectedLinkmanGridViewAdapter(mContext, mSelectedUser);
            gv_expand.setAdapter(selectedLinkmanGridViewAdapter);
            // Tapping a selected avatar removes that user by position. Clear is false, so the
            // lists stay and only the checkmarks and grids refresh.
            gv_expand.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    mSelectedUser.remove(i);
                    notifyUserDataChange(userList, departmentList, false);
                }
            });
            // Stores the selection in the application before opening the organisation screen, so
            // that screen and this one's onResume see the same picks; request code 300.
            mTitleView.setRightMenuClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ((RmadApplication) getApplication()).setUsers(mSelectedUser);
                    // Reuses this screen's own Intent, so userId, companyId, deptId and
                    // isSelectMode carry over to the new screen.
                    Intent intent = getIntent();
                    intent.setClass(mContext, HorOrganStructureActivity.class);
                    AppManager.getAppManager().startActivityForResult(HorOwnDepartmentActivity.this, intent, 300,
                            getResources().getString(R.string.own_depart));
                }
            });
            // The second right label closes this screen and SelectUserActivity without handing
            // back any result.
            mTitleView.setmSeRightText(getString(R.string.back));
            mTitleView.setSeRightClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppManager.getAppManager().finishActivity(HorOwnDepartmentActivity.this);
                    AppManager.getAppManager().finishActivity(SelectUserActivity.class);
                }
            });
            searchResult = (GridView) findViewById(R.id.search_result);
            searchGirdviewAdapter = new SearchUserGridViewAdapter(mContext, searchData);
            searchResult.setAdapter(searchGirdviewAdapter);
            // A user already selected, or the current user, is not added; the result list is just
            // hidden. Otherwise the user is added, checkmarks refresh, and the search text is
            // cleared.
            searchResult.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    User u = searchData.get(i);
                    if (exist(mSelectedUser, u) || mCurrentUser.equals(u.getUserNID())) {
                        searchResult.setVisibility(View.GONE);
                        return;
                    }
                    mSelectedUser.add(searchData.get(i));
                    notifyUserDataChange(userList, departmentList, false);
                    searchResult.setVisibility(View.GONE);
                    // Clearing the text fires afterTextChanged with empty text, which the isEmpty
                    // check skips, so no new search starts.
                    searchEditText.setText("");
                }
            });
            // Hides the keyboard on any touch of the results; returning false lets the touch still
            // reach the item-click handling.
            searchResult.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    return false;
                }
            });
            searchEditText = (EditText) findViewById(R.id.search);
            // Each non-empty edit starts a separate search task and shows the progress dialog
            // again.
            searchEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    if(!TextUtils.isEmpty(searchEditText.getText().toString()))
                        getDBData(searchEditText.getText().toString());
                }
            });
        } else {
            // Browse mode: the right menu opens the structure tree, the right icon opens the
            // department properties with this Intent's extras, and search is hidden.
            mTitleView.setRightMenuClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, StructureTreeActivity.class);
                    AppManager.getAppManager().startActivity(HorOwnDepartmentActivity.this, intent,
                            getResources().getString(R.string.own_depart));
                }
            });
            mTitleView.setRightIcon(R.drawable.department_property);
            mTitleView.setRightClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = getIntent();
                    intent.setClass(mContext, DepartmentPropertyActivity.class);
                    AppManager.getAppManager().startActivity(HorOwnDepartmentActivity.this, intent,
                            getResources().getString(R.string.own_depart));
                }
            });
            searchLayout.setVisibility(View.GONE);
        }
        mNoUserImage = (ImageView) findViewById(R.id.iv_no_common_contact);
    }

    /**
     * Marks each user checked exactly when it is in mSelectedUser, and with clear set replaces
     * userList and departmentList with the given data. The first call and each call with clear set
     * build the adapter and the department footer; other calls just notify. With clear set,
     * departments must not be null, since addAll is called on it.
     */
    private void notifyUserDataChange(List<User> users, List<Department> departments, boolean clear) {
        if(users!=null){
            for(User user:users){
                if(user!=null&&exist(mSelectedUser,user)){
                    user.setChecked(true);
                }else{
                    user.setChecked(false);
                }
            }
        }else{
            // A null list becomes empty, so a call with clear set still empties userList.
            users = new ArrayList<User>();
        }
        // The field lists are emptied and refilled in place, because the adapter and the
        // item-click handler read userList itself.
        if (clear) {
            userList.clear();
            userList.addAll(users);
            departmentList.clear();
            departmentList.addAll(departments);
        }
        if(mAdapter==null||clear){
            // The last argument tells the adapter whether child departments follow the members.
            mAdapter = new HorOrganStructureAdapter(mContext, userList, mCurrentUser, isSelectMode,!departmentList.isEmpty());
            // The footer is emptied and refilled rather than replaced. For example, a first call
            // with 3 departments creates it and adds 3 rows; a later call with 2 removes those 3
            // and adds 2 to the same layout.
            if (mDeptFooter != null) {
                mDeptFooter.removeAllViews();
            }
            if (!departmentList.isEmpty()) {
                // A new LinearLayout is made only on the first call that has departments; after
                // that the existing footer is reused.
                LinearLayout ll = mDeptFooter != null ? mDeptFooter : new LinearLayout(mContext);
                ll.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                ll.setOrientation(LinearLayout.VERTICAL);
                for(int i = 0;i<departmentList.size();i++){
                    // This final local hides the department field so the click listener below
                    // captures this row's child department.
                    final Department department = departmentList.get(i);
                    View view = mInflater.inflate(R.layout.item_department, null);
                    ImageView deptHeadIv =  view.findViewById(R.id.iv_dept_head);
                    TextView departName = view.findViewById(R.id.tv_dept_name);
                    TextView departUserName = view.findViewById(R.id.tv_dept_user_name);
                    TextView departPost =  view.findViewById(R.id.tv_dept_post);
                    if(!TextUtils.isEmpty(department.getName()))
                        departName.setText(department.getName());
                    else
                        departName.setText("");
                    if(!TextUtils.isEmpty(department.getManager()))
                        departUserName.setText(department.getManager());
                    else
                        departUserName.setText("");
                    if(!TextUtils.isEmpty(department.getJob()))
                        departPost.setText(department.getJob());
                    else
                        departPost.setText("");
                    if(!TextUtils.isEmpty(department.getMinHeadURL())){
                        // The stored head path goes through UcManager.getDownloadUrl before
                        // loading.
                        ImageLoader.getInstance().displayImage(UcManager.getDownloadUrl(mContext,department.getMinHeadURL()),
                                deptHeadIv,options_dept);
                    }else{
                        deptHeadIv.setImageResource(R.drawable.group_normal);
                    }
                    // Opens the child department's structure screen, passing its NID as
                    // "to_department" and the current mode; no result is expected back.
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if(department!=null){
                                Intent departmentIntent = new Intent(mContext,HorOrganStructureActivity.class);
                                departmentIntent.putExtra("to_department",department.getDeptNID());
                                departmentIntent.putExtra("isSelectMode",isSelectMode);
                                AppManager.getAppManager().startActivity(((Activity)mContext),departmentIntent,
                                        getResources().getString(R.string.own_depart));
                            }
                        }
                    });
                    ll.addView(view);
                }
                // Only a newly made layout is added as a footer, so the grid never gets a second
                // footer.
                if (ll != mDeptFooter) {
                    mGridView.addFooterView(ll);
                    mDeptFooter = ll;
                }
            }
            mGridView.setAdapter(mAdapter);

            // Each new adapter needs its own check listener. Checking adds the user if not
            // present, unchecking removes the user if present, and the bottom grid then refreshes
            // through its overload that also takes bt_puck_up and gv_expand.
            if(isSelectMode){
                mAdapter.setOnCheckedChangeListener(new CheckChangeListenerInterface() {
                    @Override
                    public void onChecked(User users, boolean isChecked) {
                        if(isChecked){
                            if(!exist(mSelectedUser,users)){
                                mSelectedUser.add(users);
                            }
                        }else{
                            if(exist(mSelectedUser,users)){
                                delete(mSelectedUser,users);
                            }
                        }
                        selectedLinkmanGridViewAdapter.notifyDataSetChanged(bt_puck_up,gv_expand);

                    }
                });
                // Each rebuild resets the selected-user grid to the 70 dp height also used by
                // onCheckedChanged for the unchecked state.
                ViewGroup.LayoutParams lp = gv_expand.getLayoutParams();
                lp.height = Tools.dip2px(mContext, 70.0F);
                gv_expand.setLayoutParams(lp);
            }
        }else{
            // Without clear and with an adapter already built, only redraws happen, using the
            // checked flags set above.
            mAdapter.notifyDataSetChanged();
            if(isSelectMode)
            selectedLinkmanGridViewAdapter.notifyDataSetChanged(bt_puck_up,gv_expand);
        }
    }

    /**
     * Reloads the selection each time the screen returns, since other screens in the flow may have
     * changed the shared list. Clearing first keeps the copy added in initView from being doubled
     * on the first resume.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if(isSelectMode) {
            mSelectedUser.clear();
            mSelectedUser.addAll(((RmadApplication) getApplication()).getUsers());
            // Before the first data load there is no adapter, so only the bottom grid is
            // refreshed.
            if (mAdapter != null)
                notifyUserDataChange(userList, departmentList, false);
            else
                selectedLinkmanGridViewAdapter.notifyDataSetChanged(bt_puck_up, gv_expand);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stores a new list holding the current picks, so later edits to mSelectedUser do not
        // change the stored list.
        if(isSelectMode) {
            List<User> users = new ArrayList<>();
            users.addAll(mSelectedUser);
            ((RmadApplication) getApplication()).setUsers(users);
        }
    }

    /**
     * 初始化页面数据
     */
    private void initData() {
        // Loads only while both lists are empty; onCreate is the only caller shown, where that
        // always holds.
        if (userList.isEmpty()&&departmentList.isEmpty()) {
            new AsyncTask<Void, Void, List<User>>() {

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    if (nsMeapProgressDialog == null) {
                        nsMeapProgressDialog = new ProgressDialog(mContext);
                    }
                    nsMeapProgressDialog.setMessage(mContext.getString(R.string.loading));
                    // Show is skipped if the shared dialog is already up.
                    if (!nsMeapProgressDialog.isShowing()) {
                        nsMeapProgressDialog.show();
                    }
                }

                @Override
                protected List<User> doInBackground(Void... params) {
                    List<User> users = new ArrayList<User>();

                    try {
                        // Member rows of this department, sorted by their position column in
                        // ascending order, since the second orderBy argument is false.
                        mUserDepartments = UcLibrayDBUtils.getInstance(mContext).getDbUtils()
                                .findAll(Selector.from(UserDeparment.class).where("deptid", "=", mDeptId)
                                        .orderBy("position", false));
                    } catch (DbException e1) {
                        e1.printStackTrace();
                    }
                    // Each row is resolved to its user, and the row's department name, position
                    // name and agency-leader flag ("1" or "0") are copied on. A missing user is
                    // skipped, and an exception on one row is logged without stopping the rest.
                    if (mUserDepartments != null && mUserDepartments.size() > 0) {
                        for (int i = 0; i < mUserDepartments.size(); i++) {
                            UserDeparment userDeparment = mUserDepartments.get(i);
                            try {
                                User user = UcLibrayDBUtils.getInstance(mContext).getUser(userDeparment.getUserId());
                                if (user != null) {
                                    user.setDeptName(userDeparment.getDeptName());
                                    user.setJob(userDeparment.getPositionName());
                                    user.setReserve(userDeparment.isAgencyLeader() ? "1" : "0");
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
                    // Child departments are read here on the UI thread, sorted by position in
                    // ascending order.
                    List<Department> departments = null;
                    try {
                         departments = DepartmentDBUtils.getInstance(HorOwnDepartmentActivity.this).getDbUtils()
                                 .findAll(Selector.from(Department.class)
                                         .where("pareNID","=",mDeptId).orderBy("position",false));
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                    if(departments==null){
                        departments = new ArrayList<Department>();
                    }
                    // Local data is shown first and the dialog closed; the server request then
                    // runs and reports to mHandler, which may replace the lists.
                    notifyUserDataChange(users,departments,true);
                    if (nsMeapProgressDialog != null && nsMeapProgressDialog.isShowing()) {
                        nsMeapProgressDialog.dismiss();
                    }

                    // Passes the company, the ticket from NSIMService, the department ID, mHandler
                    // and the department's time value.
                    UcManager.getInstance(mContext).findUserAndDeptByDeptId(mCompanyId,
                            NSIMService.getInstance(HorOwnDepartmentActivity.this).getSSoTicket(), mDeptId, mHandler,
                            department.getTime());
                }
            }.execute();
        }

    }

    /**
     * 接口访问回掉结果
     */
    private Handler mHandler = new Handler(new Handler.Callback() {

        @SuppressWarnings("unchecked")
        @Override
        public boolean handleMessage(Message msg) {
            // The statistics log records what 100000 as success and 100001 as fail for this
            // request.
            switch (msg.what) {
            case 100000:
                StatisticsLog.getInstance(mContext).i(OperateCategoryConstant.MY_DEPARTMENT,
                        UcManager.INTERFACE + "&&&" + "getChlidInfoByAgencyId", "success");

                if (nsMeapProgressDialog != null && nsMeapProgressDialog.isShowing()) {
                    nsMeapProgressDialog.dismiss();
                }
                // The reply carries a "user" list and a "department" list; the user list must be
                // non-null, since its size is read at once.
                Map<String, List> user_map = (Map<String, List>) msg.obj;
                List<User> users = user_map.get("user");
                // Pre-checks selected users in the reply; notifyUserDataChange then sets every
                // user's checked flag from mSelectedUser again.
                if(users.size()>0&&mSelectedUser.size()>0&&isSelectMode){
                    for(Object user:users){
                        if(user instanceof User){
                            User u = (User) user;
                            if(u!=null&&exist(mSelectedUser,u)){
                                u.setChecked(true);
                            }
                        }
                    }
                }
                List<Department> departments = user_map.get("department");
                // notifyUserDataChange with clear set calls addAll on this list, so null becomes
                // empty.
                if(departments==null){
                    departments = new ArrayList<Department>();
                }
                // Server data replaces the lists loaded locally in initData.
                notifyUserDataChange(users,departments,true);
                break;
            case 100001:
                StatisticsLog.getInstance(mContext).i(OperateCategoryConstant.MY_DEPARTMENT,
                        UcManager.INTERFACE + "&&&" + "getChlidInfoByAgencyId", "fail");
                if (nsMeapProgressDialog != null && nsMeapProgressDialog.isShowing()) {
                    nsMeapProgressDialog.dismiss();
                }
                // 获取数据失败，请稍候重试
                NSMeapToast.showToast(mContext, getResources().getString(R.string.get_data_error));
                break;
            default:
                break;
            }
            // Returning false lets the Handler's own handleMessage also run, which does nothing
            // here.
            return false;
        }
    });

    /**
     * Checked gives 140 dp and unchecked 70 dp, each value passed through Tools.dip2px before
     * being set on gv_expand.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        ViewGroup.LayoutParams lp;
        if(isChecked){
            lp = gv_expand.getLayoutParams();
            lp.height = Tools.dip2px(mContext, 140.0F);
            gv_expand.setLayoutParams(lp);
        }else{
            lp = gv_expand.getLayoutParams();
            lp.height = Tools.dip2px(mContext, 70.0F);
            gv_expand.setLayoutParams(lp);
        }

    }

    /**
     * Searches the local users by keyword and shows the results.
     */
    private void getDBData(String searchName) {
        // Each call starts its own task; the dialog is cancelable here, unlike during the initial
        // load.
        new AsyncTask<String,Void,List<User>>(){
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
            protected List<User> doInBackground(String... params){
                // Runs off the UI thread; a null or empty result becomes a new empty list.
                List<User> users = UcLibrayDBUtils.getInstance(mContext).getUsersByKeyword(params[0]);
                if(users==null||users.size()==0){
                    users = new ArrayList<User>();
                }
                return users;
            }

            @Override
            protected void onPostExecute(List<User> users) {
                super.onPostExecute(users);
                // The result grid is shown even when nothing matched.
                searchResult.setVisibility(View.VISIBLE);
                if (nsMeapProgressDialog != null && nsMeapProgressDialog.isShowing()) {
                    nsMeapProgressDialog.dismiss();
                }
                // Refilled in place because searchGirdviewAdapter holds this same list.
                searchData.clear();
                searchData.addAll(users);
                searchGirdviewAdapter.notifyDataSetChanged();
            }
        }.execute(searchName);
    }
}
