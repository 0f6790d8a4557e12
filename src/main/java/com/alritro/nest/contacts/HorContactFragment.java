/*
 * Shows the signed-in user's common contacts in a sticky-header grid. When started with
 * isSelectMode, it also works as a contact picker. Contact ids come from the local star-user
 * table: getStarContacter resolves each id against the local user library, fetches unknown ids
 * from the server through UserListener, and hands the result to notifyUserDataChange, which sorts
 * the contacts, marks selected users and binds the adapter. getNetStarContacter asks the server
 * for the common-contact list, and the handler rewrites the local table from the reply before
 * reloading. In picker mode the selection is kept in mSelectedUser, copied to the application in
 * onPause, read back in onResume, and returned to the caller by the confirm button.
 */
package com.alritro.nest.contacts;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.widget.LinearLayout;
import android.widget.TextView;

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
import com.alritro.nest.contacts.activity.HorOrganStructureActivity;
import com.alritro.nest.contacts.activity.HorOwnDepartmentActivity;
import com.alritro.nest.contacts.activity.IMUserInfoActivity;
import com.alritro.nest.contacts.activity.ToOwnDepartmentActivity;
import com.alritro.nest.contacts.adapter.CheckChangeListenerInterface;
import com.alritro.nest.contacts.adapter.HorContactAdapter;
import com.alritro.nest.contacts.adapter.SearchUserGridViewAdapter;
import com.alritro.nest.contacts.adapter.SelectedLinkmanGridViewAdapter;
import com.alritro.nest.contacts.model.dao.StarUserDao;
import com.alritro.nest.contacts.model.dao.UserDepartmentDao;
import com.alritro.nest.message.activity.SelectUserActivity;
import com.alritro.nest.search.activity.SearchActivity;
import com.alritro.nest.utils.PinyinComparator;
import com.alritro.nest.utils.Tools;
import com.alritro.nest.view.TitleView;
import com.alritro.nest.view.gridview.StickyGridHeadersGridView;
import com.alritro.rmad.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

/**
 * 横向联系人主界面.
 */
public class HorContactFragment extends BaseFragment implements HorContactAdapter.iCheckNum {

    /** 主界面通讯录页签(非选择模式) */
    public static HorContactFragment newInstance() {
        // Creates the fragment without arguments, so isSelectMode stays false and maxSelectNum
        // stays 0, which means no selection limit.
        return new HorContactFragment();
    }

    /** 上下文. */
    private Context mContext;

    /** 常用联系人适配器. */
    private HorContactAdapter mAdapter;

    /** 常用联系人布局容器. */
    private StickyGridHeadersGridView mListView;

    private TextView mNoUserImage;

    /** 常用联系人数据. */
    private List<User> mStarContacterList = new ArrayList<User>();

    /** 当前用户标识. */
    private String mCurrentUser;

    /**
     * Read from the "companyName" preference and sent as the company id to department screens and
     * to server lookups.
     */
    private String mCompanyId;

    /**
     * Preference file "imusername", read once in onCreateView for the user id and the company.
     */
    private SharedPreferences sp;

    /**
     * Root view inflated in onCreateView; initView finds its children in it, and onPostExecute
     * posts the follow-up reload on it.
     */
    private View mView;

    /** 已选联系人显示区. */
    private GridView gv_expand;
    /**
     * Bottom bar that holds the selected-user grid; it is made visible only in picker mode.
     */
    private LinearLayout mSelectResultLayout;
    /**
     * Toggles the selected-user grid between 140dp when checked and 70dp when unchecked; it stays
     * hidden outside picker mode.
     */
    private CheckBox bt_puck_up;


    /** 所属部门. */
    private TextView mDepartment;

    /** 组织结构. */
    private TextView mOrganStructure;

    /** 标题资源. */
    private TitleView mTitleView;

    /** 本人所属部门. */
    private List<UserDeparment> mUserDepartments = new ArrayList<UserDeparment>();

    /**
     * Picker-mode search box; each edit that leaves non-empty text starts a keyword query in
     * getDBData.
     */
    private EditText searchEditText;

    /**
     * Grid of keyword matches; it is shown when a query returns and hidden after a pick.
     */
    private GridView searchResult;

    private SearchUserGridViewAdapter searchGirdviewAdapter;

    private LinearLayout searchLayout;

    /**
     * Backing list of searchGirdviewAdapter, refilled in place by each finished query.
     */
    private List<User> searchData = new ArrayList<User>();

    /**
     * Picker settings come from the fragment arguments; a maxSelectNum of 0 or less means isFull
     * never reports a limit.
     */
    private boolean isSelectMode = false;
    private int maxSelectNum= 0;
    /**
     * Users picked so far; the bottom grid adapter, isFull and the confirm button all read this
     * same list.
     */
    private List<User> mSelectedUser = new ArrayList<User>();

    /**
     * Created on the first search and reused for later ones.
     */
    private ProgressDialog nsMeapProgressDialog;
    private SelectedLinkmanGridViewAdapter selectedLinkmanGridViewAdapter;

    /**
     * Last local-load task started by getStarContacter; its status decides whether a new load may
     * start.
     */
    private AsyncTask mAsyncTask;

    /**
     * Receives replies of findCommonContact on the main thread; every case below except the toast
     * ends by reloading the contacts.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) { // 根据Message里邊的代表來處理業務邏輯
                case 100:
                    // 删除读取出来的本地联系人,重新读取
                    List<User> users = (List<User>) msg.obj;
                    // Deletes each listed user's row by id; a failed delete is only logged, and
                    // the loop goes on with the next user.
                    for (User user : users) {
                        try {
                            StarUserDao.getInstance(mContext).getDbUtils()
                                    .deleteById(User.class, user.getUserNID());
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                    }
                    // Reloads the grid from what the table holds after the deletions.
                    getStarContacter();
                    break;
                case 200:
                    // Shows the message text carried in obj.
                    NSMeapToast.showToast(mContext, (String) msg.obj);
                    break;
                case 1000:
                    final List<User> userList = (List<User>) msg.obj;
                    // 删除以前所有本地联系人,重新读取
                    try {
                        // Clears the whole local table on the main thread before the new list is
                        // saved, so the table ends up holding only the server's list.
                        StarUserDao.getInstance(mContext).getDbUtils().deleteAll(
                                User.class);
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                    // Saving runs off the main thread, and the reload starts from onPostExecute,
                    // so it reads the table only after saveAll has finished.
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

                        protected void onPostExecute(Void result) {
                            super.onPostExecute(result);
                            getStarContacter();
                        }
                    }.execute();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }

    };
    /**
     * Ids whose server lookup is still pending. Its monitor also guards users and isSync, which
     * the background load, the main thread and the lookup callbacks all touch.
     */
    private HashSet<String> hashSet = new HashSet<String>();
    /**
     * Users returned by server lookups in the current round; a non-empty list with no pending ids
     * is what triggers a reload.
     */
    private ArrayList<User> users = new ArrayList<User>();
    private boolean isSync = false;

    /**
     * fragment视图加载回调函数 .
     * @param inflater an object of the LayoutInflater.
     * @param container view's container.
     * @param savedInstanceState view to save instance.
     * @return the view of the caller
     */
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        // Identity comes from preferences; a missing key gives an empty string, which is then used
        // as the user id or company id as is.
        mContext = getActivity();
        sp = mContext.getSharedPreferences("imusername", 0);
        mCurrentUser = sp.getString("nid", "");
        mCompanyId = sp.getString("companyName", "");

        // 接收类型
        Bundle b = getArguments();
        // Without arguments the fragment runs in plain browse mode.
        if(b != null) {
            isSelectMode = b.getBoolean("isSelectMode");
        maxSelectNum = b.getInt("maxSelectNum");
        }

        // 查询本人所属部门
        mUserDepartments =
                UserDepartmentDao.getDepartmentListByUserId(mContext, mCurrentUser);

        // The loads started here finish asynchronously, and their onPostExecute goes through
        // notifyUserDataChange, which returns early unless the fragment is resumed; mListView is
        // only set later in initView.
        mView = inflater.inflate(R.layout.fragment_horcontact, null);
        // Shows what the local table holds now, then asks the server for the current list; the
        // handler reloads again once that reply is stored.
        getStarContacter();
        getNetStarContacter();
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Wires up the views before the superclass call; onResume relies on
        // selectedLinkmanGridViewAdapter, which is created here.
        initView();
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        if(isSelectMode){
            // Takes back the selection handed to the application in onPause, refilling
            // mSelectedUser in place so the adapter bound to that list sees the change.
            List<User> users = ((RmadApplication)((Activity)mContext).getApplication()).getUsers();
            mSelectedUser.clear();
            mSelectedUser.addAll(users);
            selectedLinkmanGridViewAdapter.notifyDataSetChanged(bt_puck_up,gv_expand);
        }

        // Reloads on every resume; if a load is already running, getStarContacter does nothing.
        getStarContacter();
        super.onResume();
    }

    public void onHiddenChanged(boolean hidden){
        super.onHiddenChanged(hidden);
        NSMeapLogger.i("hidden :: " + hidden);
        // When the tab is shown again, reloads the contacts and lets the title view refresh
        // itself.
        if(!hidden){
            getStarContacter();
            mTitleView.refreshView();
        }
    }

    private void initView() {

        mTitleView = (TitleView) mView.findViewById(com.cjj.R.id.title);
        searchLayout = (LinearLayout) mView.findViewById(R.id.horcontact_search);

        // 展示person的listView
        mListView = (StickyGridHeadersGridView) mView.findViewById(R.id.main_contact_tab_listview);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view,
                    final int position, final long id) {
                // The position indexes mStarContacterList, the list the adapter was built on.
                User user = mStarContacterList.get(position);
                if (user != null) {
                    // Opens the detail screen with the clicked user's id and the current user's
                    // id, passing the current title to AppManager.
                    Intent intent = new Intent(mContext, IMUserInfoActivity.class);
                    intent.putExtra("nid", user.getUserNID());
                    intent.putExtra("user", mCurrentUser);
                    AppManager.getAppManager().startActivity((Activity) mContext, intent,
                            mTitleView.getTitle());
                }
            }
        });

        // 查看个人所属部门
        mDepartment = (TextView) mView.findViewById(R.id.contact_own_department);
        mDepartment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                // Picks the screen by department count: exactly one department goes straight to
                // it, more than one opens a list of the user's departments, and none or null shows
                // a no-department toast. In picker mode the label passed to AppManager is the
                // back-button text instead of the current title.
                if ((mUserDepartments != null) && (mUserDepartments.size() == 1)) {
                    Intent intent = new Intent(mContext, HorOwnDepartmentActivity.class);
                    intent.putExtra("userId", mCurrentUser);
                    intent.putExtra("companyId", mCompanyId);
                    intent.putExtra("deptId", mUserDepartments.get(0).getDeptId());
                    intent.putExtra("isSelectMode", isSelectMode);
                    AppManager.getAppManager().startActivity((Activity) mContext, intent, isSelectMode?getString(R.string.button_back):mTitleView.getTitle());
                } else if ((mUserDepartments != null) && (mUserDepartments.size() > 1)) {
                    Intent intent = new Intent(mContext, ToOwnDepartmentActivity.class);
                    intent.putExtra("userId", mCurrentUser);
                    intent.putExtra("companyId", mCompanyId);
                    intent.putExtra("isSelectMode", isSelectMode);
                    AppManager.getAppManager().startActivity((Activity) mContext, intent, isSelectMode?getString(R.string.button_back):mTitleView.getTitle());

                } else {
                    NSMeapToast.showToast(mContext, R.string.no_dept);
                }
            }
        });

        // 获取组织架构跳转
        mOrganStructure = (TextView) mView.findViewById(R.id.contact_organ_structure);
        mOrganStructure.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                Intent intent = new Intent(mContext, HorOrganStructureActivity.class);
                intent.putExtra("isSelectMode", isSelectMode);
                // Makes the same label choice as the department button, but uses the back string
                // instead of the back-button string.
                AppManager.getAppManager().startActivity((Activity) mContext, intent, isSelectMode?getString(R.string.back):mTitleView.getTitle());
            }
        });

        mTitleView.setTitle(R.string.menu_left_contact);

        mNoUserImage = (TextView) mView.findViewById(R.id.iv_no_common_contact);

        // 底部选择已选中联系人结果
        bt_puck_up = (CheckBox) mView.findViewById(R.id.bt_puck_up);
        // Hidden by default; only picker mode shows it again.
        bt_puck_up.setVisibility(View.GONE);
        if(isSelectMode){
            //清空已选用户
            ((RmadApplication)((Activity)mContext).getApplication()).getUsers().clear();
            mSelectResultLayout = (LinearLayout)mView.findViewById(R.id.l_bottom_layout);
            mSelectResultLayout.setVisibility(View.VISIBLE);
            bt_puck_up.setVisibility(View.VISIBLE);
            gv_expand = (GridView)mView.findViewById(R.id.gv_selectedlinkman);
            //展开、收起已选用户
            bt_puck_up.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener(){
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    // Heights are given in dp and converted to pixels by Tools.dip2px: checked
                    // gives the taller 140dp grid, unchecked the 70dp one.
                    ViewGroup.LayoutParams lp = gv_expand.getLayoutParams();
                    if(b){
                        lp.height = Tools.dip2px(mContext, 140);
                    }else{
                        lp.height = Tools.dip2px(mContext, 70);
                    }
                    gv_expand.setLayoutParams(lp);
                }
            });
            mSelectedUser.addAll(((RmadApplication)((Activity)mContext).getApplication()).getUsers());
            selectedLinkmanGridViewAdapter = new SelectedLinkmanGridViewAdapter(mContext,mSelectedUser);
            gv_expand.setAdapter(selectedLinkmanGridViewAdapter);
            gv_expand.setOnItemClickListener(new AdapterView.OnItemClickListener(){
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // Tapping a chip removes that user by grid position, which matches the index
                    // in mSelectedUser because the adapter is built on that list;
                    // notifyUserDataChange then unchecks the user in the contact grid.
                    mSelectedUser.remove(i);
                    notifyUserDataChange();
                }
            });

            //定义标题左按钮跳转监听事件
            mTitleView.setLeftIcon(R.drawable.back);
            mTitleView.setLeftText(R.string.button_back);
            mTitleView.setLeftClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Back closes the whole picker activity without setting a result.
                    AppManager.getAppManager().finishActivity(SelectUserActivity.class);
                }
            });
            //定义标题右按钮完成事件监听
            mTitleView.setRightText(getResources().getString(R.string.confirm));
            mTitleView.setRightClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The static callback, when set, receives the live selection list before the
                    // activity closes.
                    if (null != RmadApplication.selectSuccess) {
                        RmadApplication.selectSuccess.doNext(mSelectedUser);
                    }
                    // A caller that starts the picker for a result (the document detail and list)
                    // reads the picked users under "users", beside the extras it sent.
                    getActivity().setResult(Activity.RESULT_OK, new Intent(getActivity().getIntent())
                            .putExtra("users", new ArrayList<User>(mSelectedUser)));
                    // Finishing after setResult delivers the picked users to the caller.
                    AppManager.getAppManager().finishActivity(SelectUserActivity.class);
                }
            });

            //创建讨论组特有功能
            mTitleView.setmSeRightText(getString(R.string.back));
            mTitleView.setSeRightClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The second right-hand title button also closes the picker without setting a
                    // result.
                    AppManager.getAppManager().finishActivity(SelectUserActivity.class);
                }
            });


            //构建搜索结果listView
            searchResult = (GridView) mView.findViewById(R.id.search_result);
            searchGirdviewAdapter = new SearchUserGridViewAdapter(mContext, searchData);
            searchResult.setAdapter(searchGirdviewAdapter);
            searchResult.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    User u = searchData.get(i);
                    // Users already selected and the signed-in user cannot be picked; in those
                    // cases the results just close.
                    if (((SelectUserActivity) getActivity()).exist(mSelectedUser,u) || mCurrentUser.equals(u.getUserNID())) {
                        searchResult.setVisibility(View.GONE);
                        return;
                    }
                    mSelectedUser.add(searchData.get(i));
                    notifyUserDataChange();
                    searchResult.setVisibility(View.GONE);
                    // Clearing the box fires afterTextChanged with empty text, which skips the
                    // query.
                    searchEditText.setText("");
                }
            });

            searchResult.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // Hides the keyboard when the results are touched; returning false lets the
                    // grid still handle the tap.
                    InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    return false;
                }
            });

            //获取搜索输入框对象
            searchEditText = (EditText) mView.findViewById(R.id.search);

            searchEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Each non-empty edit starts its own background query; clearing the box leaves
                    // the last results in searchData.
                    if(!TextUtils.isEmpty(searchEditText.getText().toString())){
                        getDBData(searchEditText.getText().toString());
                    }

                }
            });
        }else{
            // Outside picker mode, the right title button opens the app-wide search on the contact
            // tab, and the in-page search bar is hidden.
            mTitleView.setRightIcon(R.drawable.button_title_right_search);
            mTitleView.setRightClickListener(new View.OnClickListener() {
                public void onClick(final View v) {
                    Intent intent = new Intent(mContext, SearchActivity.class);
                    intent.putExtra("index", R.string.text_indicator_contact);
                    AppManager.getAppManager().startActivity((BasicActivity) mContext,intent, "");
                }
            });
            searchLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Runs a keyword query against the local user library off the main thread and shows the
     * matches in searchResult. A null or empty answer becomes an empty list, so the grid is
     * cleared instead of keeping old matches.
     */
    private void getDBData(final String str) {
        new AsyncTask<String,Void,List<User>>(){
            @Override
            protected void onPreExecute() {
                // One dialog is kept for all searches; it is cancelable, so the user can dismiss
                // it while a query runs.
                if (null == nsMeapProgressDialog) {
                    nsMeapProgressDialog = new ProgressDialog(mContext);
                }
                nsMeapProgressDialog.setMessage(mContext.getString(R.string.loading));
                nsMeapProgressDialog.setCancelable(true);
                nsMeapProgressDialog.show();
                super.onPreExecute();
            }

            @Override
            protected List<User> doInBackground(String... params) {
                List<User> users = UcLibrayDBUtils.getInstance(mContext).getUsersByKeyword(params[0]);
                if(null == users || users.size() == 0){
                    users = new ArrayList<User>();
                }
                return users;
            }

            @Override
            protected void onPostExecute(List<User> returnData) {
                super.onPostExecute(returnData);
                searchResult.setVisibility(View.VISIBLE);
                // Dismisses the dialog only if it is still showing, since the user may already
                // have cancelled it.
                if(nsMeapProgressDialog != null && nsMeapProgressDialog.isShowing()){
                    nsMeapProgressDialog.dismiss();
                }
                // Refills the adapter's list in place rather than swapping the reference the
                // adapter holds.
                searchData.clear();
                searchData.addAll(returnData);
                searchGirdviewAdapter.notifyDataSetChanged();
            }
        }.execute(str);
    }

    /**
     * 刷新常用联系人列表数据.
     */
    private void notifyUserDataChange() {
        // Binding and refreshing happen only while the fragment is attached, visible and resumed;
        // otherwise the call is dropped, and the next reload from onResume or onHiddenChanged
        // brings the grid up to date.
        if(isDetached() || isHidden() || !isResumed()){

            return;
        }
        if(mStarContacterList == null){
            mStarContacterList = new ArrayList<User>();
        }
        List<User> users = new ArrayList<User>();
        users.addAll(mStarContacterList);
        // Sorts a copy, then copies it back, so mStarContacterList stays the same object the
        // adapter holds.
        Collections.sort(users,new PinyinComparator());
        if(users != null && !users.isEmpty()){
            mStarContacterList.clear();
            mStarContacterList.addAll(users);
            // Marks each contact as checked exactly when the activity's exist test finds it in
            // mSelectedUser.
            for(User user: mStarContacterList){
                if(user != null && ((BasicActivity)mContext).exist(mSelectedUser,user)){
                    user.setChecked(true);
                }else{
                    user.setChecked(false);
                }
            }
        }
        // The first call builds the adapter and registers this fragment as its check-number
        // callback; later calls only refresh.
        if(mAdapter == null){
            mAdapter = new HorContactAdapter(mContext, mStarContacterList, mCurrentUser,isSelectMode);
        mAdapter.setCheckNum(this);
        mListView.setAdapter(mAdapter);


        if(isSelectMode){
            //清空已选用户
            ((RmadApplication)((Activity)mContext).getApplication()).getUsers().clear();
            // Keeps mSelectedUser in step with the grid's check boxes: checking adds the user
            // unless already present, unchecking removes the user, and then the bottom grid
            // redraws.
            mAdapter.setOnCheckedChangeListener(new CheckChangeListenerInterface(){
                @Override
                public void onChecked(User users, boolean isChecked) {
                    if(isChecked){
                        //选中加入
                        if(!((BasicActivity)mContext).exist(mSelectedUser,users)){
                            mSelectedUser.add(users);
                        }
                    }else{
                        //没选中删除
                        if(((BasicActivity)mContext).exist(mSelectedUser,users)){
                            ((BasicActivity)mContext).delete(mSelectedUser,users);
                        }
                    }
                    /** 刷新多选中已选用户显示的listView */
                    selectedLinkmanGridViewAdapter.notifyDataSetChanged(bt_puck_up,gv_expand);
                }
            });
            // The bottom grid starts at the collapsed 70dp height.
            ViewGroup.LayoutParams lp = gv_expand.getLayoutParams();
            lp.height = Tools.dip2px(mContext, 70);
            gv_expand.setLayoutParams(lp);
        }
        }else{
            mAdapter.notifyDataSetChanged();
            if(isSelectMode){
                selectedLinkmanGridViewAdapter.notifyDataSetChanged(bt_puck_up,gv_expand);
            }
        }

    }

    @Override
    public boolean isFull() {
        // Reports full once the selection reaches the limit. For example, with maxSelectNum 5,
        // five selected users give true and four give false, while a limit of 0 never reports
        // full.
        return maxSelectNum > 0 && mSelectedUser!=null && mSelectedUser.size() >= maxSelectNum;
    }

    //  所有从接口获取的联系人都已返回后,重新读取常用联系人
    private boolean isnotifyUserDataChange() {
        // Checks all three shared values under one lock, so a callback and the background load
        // cannot interleave between the checks. A reload starts only when no lookup is pending, at
        // least one lookup returned a user, no load is running and the fragment is visible. The
        // result is always true.
        synchronized (hashSet) {
            if (hashSet.isEmpty() && !users.isEmpty() && !isSync &&  isVisible()) {
                getStarContacter();
            }
        }
        return true;
    }


    private void getStarContacter(){
        // A new load starts only when the previous task is not in the RUNNING state; pending or
        // finished tasks are replaced. A call during a running load is dropped, not queued.
        if (mAsyncTask == null || !AsyncTask.Status.RUNNING.name().equals(mAsyncTask.getStatus().name())) {
            mAsyncTask = new AsyncTask<Void, Void, List<User>>() {
                @Override
                protected void onPreExecute() {
                }

                @Override
                protected List<User> doInBackground(Void... params) {
                    // isSync stays true from the start of the background load until onPostExecute
                    // clears it. Lookup callbacks that arrive in between therefore do not start a
                    // second load.
                    // users collects the users returned by server lookups during this round. It is
                    // emptied at the start of each local load.
                    synchronized (hashSet) {
                        isSync = true;
                        users.clear();
                    }
                    List<User> us = new ArrayList<User>();
                    try {
                        if (StarUserDao.getInstance(mContext).getDbUtils() == null) {
                            us = new ArrayList<User>();
                        } else {
                            SqlInfo sqlInfo = new SqlInfo();
                            // Only ids are taken from the star-user table; the full user records
                            // come from the user library.
                            sqlInfo.setSql("select userId from USER");
                            List<DbModel> users = StarUserDao.getInstance(mContext).getDbUtils().findDbModelAll(sqlInfo);
                            if (users != null) {
                                User user = null;
                                for (DbModel model : users) {
                                    String id = model.getString("userId");
                                    user = null;
                                    try {
                                        // A lookup failure is logged and handled like a missing
                                        // user, so the id is fetched from the server instead.
                                        user = UcLibrayDBUtils.getInstance(mContext).
                                                getUser(id);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    if (user == null) {
                                        // 本地库中没有该联系人,根据id从接口获取
                                        synchronized (hashSet) {
                                            // Marks the id pending before the request is sent, so
                                            // a fast callback cannot remove it before it has been
                                            // added.
                                            hashSet.add(id);
                                        }
                                        // Users not found in the library are left out of this
                                        // round's result; UserListener records what the server
                                        // returns for them.
                                        UcManager.getInstance(mContext).findUserByNid(NSIMService.getInstance(mContext).getSSoTicket(), id, mCompanyId, new UserListener(id));
                                    } else {
                                        synchronized (hashSet) {
                                            // Clears any pending mark left for this id from an
                                            // earlier round.
                                            hashSet.remove(id);
                                        }
                                        List<UserDeparment> userDeparments = UserDepartmentDao.getDepartmentListByUserId(mContext, id);
                                        String job = "";
                                        if (userDeparments != null) {
                                            // Joins non-empty position names with "、" and drops
                                            // the trailing one. For example, positions "A", empty
                                            // and "B" give "A、B、" and then "A、B", while no named
                                            // position leaves the job empty.
                                            for (int i = 0; i < userDeparments.size(); i++) {
                                                if (!TextUtils.isEmpty(userDeparments.get(i).getPositionName())) {
                                                    job = job + userDeparments.get(i).getPositionName() + "、";
                                                }
                                            }
                                        }
                                        if (job.length() > 0) {
                                            job = job.substring(0, job.length() - 1);
                                        }

                                        user.setJob(job);
                                        us.add(user);
                                    }
                                }
                            }
                        }

                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                    // A DbException ends the loop and returns the users found up to that point.
                    return us;
                }

                @Override
                protected void onPostExecute(List<User> result) {
                    synchronized (hashSet) {
                        // Cleared first, so lookup callbacks arriving from here on may start a
                        // reload.
                        isSync = false;
                    }
                    // A null or empty result clears the grid's list.
                    if (result != null && result.size() > 0) {
                        mStarContacterList.clear();
                        mStarContacterList.addAll(result);
                    } else {
                        mStarContacterList.clear();
                    }
                    notifyUserDataChange();
                    // 加载期间已返回的接口联系人需再读取一次
                    synchronized (hashSet) {
                        if (hashSet.isEmpty() && !users.isEmpty()) {
                            // Calling getStarContacter directly here would be dropped, because the
                            // task still reports RUNNING until onPostExecute returns. Posting on
                            // the view runs the reload after this task has finished.
                            mView.post(new Runnable() { public void run() { getStarContacter(); } });
                        }
                    }
                }
            }.execute();
        }
    }


    /**
     * 从网络获取常用联系人.
     */
    private void getNetStarContacter() {
        // The server reply arrives through handler, which rewrites the local table and reloads.
        UcManager.getInstance(mContext).findCommonContact(mCompanyId,
                NSIMService.getInstance(mContext).getSSoTicket(), handler);

    }

    @Override
    public void onPause() {
        super.onPause();
        // Hands a copy of the selection to the application; onResume reads it back, so the
        // selection outlives screens opened from this picker.
        if (isSelectMode){
            List<User> users=new ArrayList<User>();
            users.addAll(mSelectedUser);
          ((RmadApplication)((Activity)mContext).getApplication()).setUsers(users);
        }
    }

    /**
     * Callback for one id's server lookup. Every outcome removes the id from the pending set and
     * then asks isnotifyUserDataChange whether a reload is due.
     */
    class UserListener implements UcManager.GetUserListener {
        private String id;

        public UserListener(String nid) {
            this.id = nid;
        }

        @Override
        public void onSuccess(User user) {
            synchronized (hashSet) {
                hashSet.remove(id);
            }
            // Builds the job text the same way as the local load, from the user's department
            // positions.
            List<UserDeparment> userDeparment = UserDepartmentDao.getDepartmentListByUserId(mContext, id);
            String job = "";
            if (userDeparment != null) {
                for (int i = 0; i < userDeparment.size(); i++) {
                    if (!TextUtils.isEmpty(userDeparment.get(i).getPositionName())) {
                        job = job + userDeparment.get(i).getPositionName() + "、";
                    }
                }
            }
            if (job.length() > 0) {
                job = job.substring(0, job.length() - 1);
            }
            user.setJob(job);
            synchronized (hashSet) {
                // Added under the lock, so the load and isnotifyUserDataChange see a consistent
                // pending set and result list.
                users.add(user);
            }
            isnotifyUserDataChange();
        }

        @Override
        public void onFailed(NSMeapHttpServerErrorException e) {
            // A failed lookup still clears the pending mark; without this the set would never
            // empty and no reload could be triggered.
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
