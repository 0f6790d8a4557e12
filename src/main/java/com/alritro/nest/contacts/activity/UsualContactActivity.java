/*
 * Shows the current user's frequently used contacts and, when opened in select mode, lets the user
 * tick contacts and hand them back to a waiting callback. A background task reads the stored user
 * ids and resolves each one from the local user cache, using the user's department positions as
 * the job text. Ids missing from the cache go to server lookups, and those ids are tracked in a
 * pending set. When the last lookup ends, at least one succeeded and no load is running, the whole
 * load runs again. Results are sorted, reshaped for display and shown through one adapter that
 * holds a reference to mUsers. In select mode, onPause and onResume copy mSelectedUser to and from
 * the application object so other selection screens share it.
 */
package com.alritro.nest.contacts.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lidroid.xutils.db.sqlite.SqlInfo;
import com.lidroid.xutils.db.table.DbModel;
import com.lidroid.xutils.exception.DbException;
import com.alritro.UcManager;
import com.alritro.dao.UcLibrayDBUtils;
import com.alritro.meap.core.exception.NSMeapHttpServerErrorException;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.model.Department;
import com.alritro.model.User;
import com.alritro.model.UserDeparment;
import com.alritro.nest.AppManager;
import com.alritro.nest.BasicActivity;
import com.alritro.nest.NSIMService;
import com.alritro.nest.RmadApplication;
import com.alritro.nest.contacts.adapter.AddressAdapter;
import com.alritro.nest.contacts.adapter.CheckChangeListenerInterface;
import com.alritro.nest.contacts.adapter.HorContactAdapter;
import com.alritro.nest.contacts.adapter.SelectedLinkmanGridViewAdapter;
import com.alritro.nest.contacts.model.dao.StarUserDao;
import com.alritro.nest.contacts.model.dao.UserDepartmentDao;
import com.alritro.nest.search.activity.SearchActivity;
import com.alritro.nest.utils.PinyinComparator;
import com.alritro.nest.utils.UserUtils;
import com.alritro.nest.view.SearchSwipeMenuListView;
import com.alritro.nest.view.TitleView;
import com.alritro.rmad.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

/**
 * desc:我的常用联系人
 *
 */
public class UsualContactActivity extends BasicActivity implements CompoundButton.OnCheckedChangeListener, HorContactAdapter.iCheckNum{
    private Context mContext;
    private AddressAdapter mAddressAdapter;
    /**
     * The same list instance is handed to AddressAdapter, so it is refilled with clear/addAll
     * rather than replaced, and the adapter only needs notifyDataSetChanged to show new contents.
     */
    private List<User> mUsers = new ArrayList<User>();
    private SearchSwipeMenuListView mListView;
    private String mCurrentUser;
    private ImageView mNoUserImage;
    private LinearLayout mSelectResultLayout;
    private SelectedLinkmanGridViewAdapter selectedLinkmanGridViewAdapter;
    private CheckBox bt_puck_up;
    private String mCompanyId;
    private GridView gv_expand;
    private Department department;
    private String mDeptId;

    /** 提供是否选择联系人界面 **/
    private boolean isSelectMode = false;

    /** 最大选择人数 **/
    private int maxSelectNum;

    /**
     * Kept so initData can check whether a previous load is still running before starting another.
     */
    private AsyncTask mAsyncTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_usual_contact);

        // Without the extras the screen opens in browse mode, and maxSelectNum stays -1, which
        // isFull treats as no limit.
        isSelectMode = getIntent().getBooleanExtra("isSelectMode", false);
        maxSelectNum = getIntent().getIntExtra("maxSelectNum", -1);

        mContext = this;

        initView();

        initData();

    }

    private void initView() {

        TitleView mTitleView = (TitleView) findViewById(R.id.title);
        mTitleView.setLeftIcon(R.drawable.back);
        mTitleView.setLeftText();
        mTitleView.setLeftClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AppManager.getAppManager().finishActivity(UsualContactActivity.this);
            }
        });
        // 设置标题
        mTitleView.setTitle(R.string.star_contact);

        mSelectResultLayout = (LinearLayout) findViewById(R.id.l_bottom_layout);

        bt_puck_up = (CheckBox)findViewById(R.id.bt_puck_up);
        bt_puck_up.setVisibility(View.GONE);
        bt_puck_up.setOnCheckedChangeListener(this);
        gv_expand = (GridView)findViewById(R.id.gv_selectedlinkman);

        mListView = (SearchSwipeMenuListView) findViewById(R.id.main_contact_tab_listview);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list position is one more than the index into mUsers, so the row at position
                // 1 opens mUsers.get(0).
                User concreteUser = mUsers.get(position - 1);
                if (concreteUser != null) {
                    Intent infoIntent = new Intent(mContext, IMUserInfoActivity.class);
                    infoIntent.putExtra("nid", concreteUser.getUserNID());
                    infoIntent.putExtra("user", mCurrentUser);
                    AppManager.getAppManager().startActivity((Activity) mContext, infoIntent, getResources().getString(R.string.own_depart));
                }
            }

        });

        mListView.setOnSearchListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UsualContactActivity.this, SearchActivity.class);
                AppManager.getAppManager().startActivity(UsualContactActivity.this, intent, R.string.text_indicator_contact);
            }
        });

        // 设置选择人员相关信息
        if(isSelectMode == true){

            // The bottom selection panel and its expand toggle exist only in select mode;
            // selectedLinkmanGridViewAdapter is created only in this branch.
            bt_puck_up.setVisibility(View.VISIBLE);
            ((RmadApplication)getApplication()).getUsers().clear();
            mTitleView.setRightMenuIcon(-1);
            mTitleView.setRightText(getResources().getString(R.string.confirm));
            mTitleView.setRightClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View arg0) {

                    if (RmadApplication.selectSuccess != null) {
                        // Confirming passes the current selection to the global callback, if one
                        // is registered, and closes this screen in either case.
                        RmadApplication.selectSuccess.doNext(mSelectedUser);
                    }
                    AppManager.getAppManager().finishActivity();
                }
            });
            mListView.setSearchViewGone();

            mSelectResultLayout.setVisibility(View.VISIBLE);

            mSelectedUser.addAll(((RmadApplication)getApplication()).getUsers());
            selectedLinkmanGridViewAdapter = new SelectedLinkmanGridViewAdapter(mContext, mSelectedUser);
            gv_expand.setAdapter(selectedLinkmanGridViewAdapter);

            mTitleView.setRightMenuClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ((RmadApplication)getApplication()).setUsers(mSelectedUser);
                    Intent intent = getIntent();
                    intent.setClass(mContext, HorOrganStructureActivity.class);
                    AppManager.getAppManager().startActivityForResult(UsualContactActivity.this, intent, 300, getResources().getString(R.string.own_depart));
                }
            });
        }

        mNoUserImage = (ImageView) findViewById(R.id.iv_no_common_contact);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the selection from the application object so changes made on another selection
        // screen show here; the guard matters because the grid adapter is null outside select
        // mode.
        if (isSelectMode == true) {
            mSelectedUser.clear();
            mSelectedUser.addAll(((RmadApplication)getApplication()).getUsers());
            selectedLinkmanGridViewAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stores a copy, so later edits to mSelectedUser do not change the list held by the
        // application object.
        if(isSelectMode == true) {
            List<User> users = new ArrayList<>();
            users.addAll(mSelectedUser);
            ((RmadApplication)getApplication()).setUsers(users);
        }
    }

    /**
     * Ids whose server lookup is still pending. It also serves as the lock for isSync and the
     * users field, which both the load task and the lookup callbacks touch.
     */
    private HashSet<String> hashSet = new HashSet<String>();
    /**
     * Users returned by server lookups during the current load; it is cleared when a load starts,
     * and a non-empty value lets isnotifyUserDataChange trigger a reload.
     */
    private ArrayList<User> users = new ArrayList<User>();
    private List<User> mSelectedUser = new ArrayList<User>();

    private void initData() {
        // Starts a load only when no earlier task is still running, so repeated calls cannot run
        // two loads at once.
        if (mAsyncTask == null || !AsyncTask.Status.RUNNING.name().equals(mAsyncTask.getStatus().name())) {
            mAsyncTask = new AsyncTask<Void, Void, List<User>>() {
                @Override
                protected void onPreExecute() {
                }

                @Override
                protected List<User> doInBackground(Void... params) {
                    // Set before any lookup starts, so a server reply arriving during this load
                    // does not start a second load through isnotifyUserDataChange.
                    // Clears the server results from the previous load; inside the try block, the
                    // name users refers to the local query result instead.
                    synchronized (hashSet) {
                        isSync = true;
                        users.clear();
                    }
                    List<User> us = new ArrayList<User>();
                    try {
                        // With no star-contact database the task returns an empty list, and
                        // onPostExecute then shows no contacts.
                        if (StarUserDao.getInstance(mContext).getDbUtils() == null) {
                            return new ArrayList<User>();
                        }
                        SqlInfo sqlInfo = new SqlInfo();
                        sqlInfo.setSql("select userId from USER");
                        List<DbModel> users = StarUserDao.getInstance(UsualContactActivity.this).getDbUtils().findDbModelAll(sqlInfo);
                        if (users != null) {
                            User user = null;
                            for (DbModel model : users) {
                                String id = model.getString("userId");
                                try {
                                    // A failed cache read is handled like a cache miss, so that id
                                    // goes to a server lookup instead.
                                    user = UcLibrayDBUtils.getInstance(mContext).getUser(id);
                                } catch(Exception e) {
                                    e.printStackTrace();
                                    user = null;
                                }
                                if(user == null) {
                                    // not cached locally: fetch from the server, UserListener finishes it
                                    synchronized (hashSet) {
                                        hashSet.add(id);
                                    }
                                    UcManager.getInstance(mContext).findUserByNid(NSIMService.getInstance(mContext).getSSoTicket(), id, mCompanyId, new UserListener(id));
                                } else {
                                    synchronized (hashSet) {
                                        hashSet.remove(id);
                                    }
                                    List<UserDeparment> userDeparments = UserDepartmentDao.getDepartmentListByUserId(mContext, id);
                                    // Position names are joined with a trailing separator that is
                                    // then cut off: positions A and B give "A、B、", which becomes
                                    // "A、B"; no departments leave the job empty.
                                    String job = "";
                                    if(userDeparments != null) {
                                        for (int i = 0; i < userDeparments.size(); i++) {
                                            job += userDeparments.get(i).getPositionName() + "、";
                                        }
                                    }
                                    if (job != null && job.length() > 0) {
                                        job = job.substring(0, job.length() - 1);
                                    }
                                    user.setJob(job);
                                    us.add(user);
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
                    synchronized (hashSet) {
                        isSync = false;
                    }
                    // Both branches clear mUsers, so an empty result blanks the list instead of
                    // keeping stale contacts.
                    if (result != null && result.size() > 0) {
                        mUsers.clear();
                        mUsers.addAll(result);
                    } else {
                        mUsers.clear();
                    }
                    notifyUserDataChange();
                }
            }.execute();
        }
    }

    /**
     * Sorts a copy of mUsers with PinyinComparator and reshapes it through UserUtils for display.
     * The adapter is created and wired on the first call only; later calls just refresh it.
     */
    private void notifyUserDataChange() {
        if(mUsers == null) {
            mUsers = new ArrayList<>();
        }
        List<User> users = new ArrayList<User>();
        users.addAll(mUsers);
        Collections.sort(users, new PinyinComparator());
        users = UserUtils.parseUserListToShowList(users, mContext);
        // mUsers is replaced only when the reshaped list is non-empty; otherwise it keeps its
        // unsorted contents.
        if(users != null && !users.isEmpty()) {
            mUsers.clear();
            mUsers.addAll(users);
        }
        if (mAddressAdapter == null) {
            // The adapter gets this activity as its check-count source, so it can ask isFull
            // before allowing another tick.
            mAddressAdapter = new AddressAdapter(mContext, mUsers, mNoUserImage, true);
            mAddressAdapter.setCheckNum(this);
            mListView.setAdapter(mAddressAdapter);
            //设置Adapter中的checkbox状态监听事件
            mAddressAdapter.setCheckChangeListener(new CheckChangeListenerInterface() {

                @Override
                public void onChecked(User users, boolean isChecked) {
                    // Ticking adds the user only if not already selected, and unticking removes it
                    // only if present, so repeated events cannot create duplicates.
                    if (isChecked == true) {
                        if (!exist(mSelectedUser, users)) {
                            mSelectedUser.add(users);
                        }
                    } else {
                        if (exist(mSelectedUser, users)) {
                            delete(mSelectedUser, users);
                        }
                    }

                    selectedLinkmanGridViewAdapter.notifyDataSetChanged();
                    if(mSelectedUser.size() > 0 && isSelectMode) {
                        ViewGroup.LayoutParams lp;
                        lp=gv_expand.getLayoutParams();
                        DisplayMetrics dm = new DisplayMetrics();
                        getWindowManager().getDefaultDisplay().getMetrics(dm);
                        // Once anything is selected, the grid is sized to a fifth of the screen
                        // height, for example 384 px on a 1920 px screen.
                        lp.height = dm.heightPixels / 5;
                        gv_expand.setLayoutParams(lp);
                    }
                }
            });
        } else {
            mAddressAdapter.notifyDataSetChanged();
        }
    }

    /**
     * True only when a positive limit was passed and has been reached. With a limit of 3 and three
     * users selected it returns true; with the default of -1 it always returns false.
     */
    @Override
    public boolean isFull() {
        return maxSelectNum > 0 && mSelectedUser != null && mSelectedUser.size() >= maxSelectNum;
    }

    /**
     * True while a load task is between the start of doInBackground and onPostExecute, guarded by
     * hashSet.
     */
    private boolean isSync;
    /**
     * Triggers a new load only when no lookup is pending, at least one server lookup succeeded and
     * no load is running. Always returns true.
     */
    private boolean isnotifyUserDataChange() {
        // reload once all pending server lookups have finished
        synchronized (hashSet) {
            if(hashSet.isEmpty()) {
                if(!users.isEmpty() && !isSync) {
                    initData();
                }
            }
        }

        return true;
    }

    /**
     * The expand toggle switches the selection grid between two-fifths and one-fifth of the screen
     * height, for example 768 px or 384 px on a 1920 px screen.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        ViewGroup.LayoutParams lp;
        lp=gv_expand.getLayoutParams();
        NSMeapLogger.i("lp.height :: " + lp.height);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        if(isChecked){
            lp.height = dm.heightPixels * 2 / 5;
        }else{
            lp.height = dm.heightPixels / 5;
        }
        gv_expand.setLayoutParams(lp);
    }

    /**
     * Handles the server lookup for a single id. Every outcome removes that id from the pending
     * set and then checks whether a reload is due, so a failed lookup cannot block the reload for
     * the others.
     */
    class UserListener implements UcManager.GetUserListener {
        private String id;

        public UserListener(String nid) {
            id = nid;
        }
        @Override
        public void onSuccess(User user) {
            synchronized (hashSet) {
                hashSet.remove(id);
            }
            // Builds the job text the same way as the cached path in initData.
            List<UserDeparment> userDeparment = UserDepartmentDao.getDepartmentListByUserId(mContext, id);

            String job = "";
            if(userDeparment != null) {
                for (int i = 0; i < userDeparment.size(); i++) {
                    job += userDeparment.get(i).getPositionName() + "、";
                }
            }

            if(job != null && job.length() > 0) {
                job = job.substring(0, job.length() - 1);
            }
            user.setJob(job);
            // The fetched user is only recorded in users; it reaches the screen through the
            // reload, not directly.
            synchronized (hashSet) {
                users.add(user);
            }
            isnotifyUserDataChange();
        }

        @Override
        public void onFailed(NSMeapHttpServerErrorException e) {
            // A failure adds no user, so if every lookup fails, users stays empty and no reload
            // follows.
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
