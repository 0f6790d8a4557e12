/*
 * Shows one department's details (head image, name, description, member count) and the members
 * flagged as its leaders. onCreate reads the ids from the intent, asks UcManager for fresh
 * department and member data, and fills the screen from the local database through AsyncTasks.
 * Network replies come back through mHandler, which reruns the same loaders. initData, initNetData
 * and mHandler share mDepartment, the second loading dialog and the foreground flag: a missing
 * department shows a dialog until the server answers, and the handler dismisses it.
 */
package com.alritro.nest.contacts.activity;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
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
import com.alritro.nest.contacts.adapter.AddressAdapter;
import com.alritro.nest.utils.UserUtils;
import com.alritro.nest.view.TitleView;
import com.alritro.rmad.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 部门属性显示界面
 * @ClassName: DepartmentPropertyActivity
 */
public class DepartmentPropertyActivity extends BasicActivity {

    private TitleView mTitleView;
    /** 部门ID */
    private String mDeptId;
    /** 组织ID */
    private String mCompanyId;
    private TextView mDeptName, mDeptDesc;
    private ImageView mDeptHead;
    private TextView mDeptUserCount;
    private ListView mListView;
    private AddressAdapter mAddressAdapter;
    /**
     * nsMeapProgressDialog covers each member-list load and is closed by that task;
     * nsMeapProgressDialog1 covers the wait for server data and is closed only in mHandler.
     */
    private ProgressDialog nsMeapProgressDialog, nsMeapProgressDialog1;
    private long count;
    private String mCurrentUser;
    /**
     * Set in onResume and cleared in onPause; initUserList checks it so the member-list dialog is
     * not shown while the screen is paused.
     */
    private boolean isForeground = true;
    /**
     * Stays null until a load or a handler message fills it; once set, initData shows it rather
     * than reading the database again.
     */
    private Department mDepartment;
    /**
     * Empty or absent selects UcLibrayDBUtils.getDepartment for the department lookup; any other
     * value selects DepartmentDBUtils and also requests member data from the server.
     */
    private String from;
    private DisplayImageOptions options;

    /**
     * The handler is created on the thread that builds the activity, so its messages run there and
     * may touch the views and dialogs directly.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

            // The reply carries a Department in msg.obj; storing it first makes the following
            // initData show it without a database read.
            case 100:
                if (nsMeapProgressDialog1 != null && nsMeapProgressDialog1.isShowing()) {
                    nsMeapProgressDialog1.dismiss();
                }
                mDepartment = (Department) msg.obj;
                initData();
                break;

            // The member data has arrived, so the user list is read again from the local database.
            case 100000:
                if (nsMeapProgressDialog1 != null && nsMeapProgressDialog1.isShowing()) {
                    nsMeapProgressDialog1.dismiss();
                }

                initUserList();

                break;
            // Failure reply: msg.obj must be a String, since it is cast and shown as a toast
            // message.
            case 100001:
                if (nsMeapProgressDialog1 != null && nsMeapProgressDialog1.isShowing()) {
                    nsMeapProgressDialog1.dismiss();
                }
                NSMeapToast.showToast(DepartmentPropertyActivity.this, (String) msg.obj);
                break;
            }

            super.handleMessage(msg);
        }
    };

    /** {@inheritDoc} */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_department_property);
        // The userId extra is stored but not read again in this class.
        mCurrentUser = getIntent().getStringExtra("userId");
        mCompanyId = getIntent().getStringExtra("companyId");
        mDeptId = getIntent().getStringExtra("deptId");
        from = getIntent().getStringExtra("from");

        // Every slot (no URL, failure, loading) uses the same group placeholder. Images are kept
        // on disk only, decoded as RGB_565, and drawn with rounded corners of radius 20.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.group_normal)
                .showImageOnFail(R.drawable.group_normal) // 未找到图片时
                .showImageOnLoading(R.drawable.group_normal) // 设置加载时的图片
                .bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .cacheInMemory(false) // 设置下载的图片是否缓存在内存
                .cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
                .considerExifParams(true).displayer(new RoundedBitmapDisplayer(20)).build();
        // initView must run first, because both loaders write into the views it looks up.
        // initNetData runs before initData, so mDepartment is still null when it is called and the
        // time argument it sends is "".
        initView();
        initNetData();
        initData();
        initUserList();

    }

    private void initView() {
        mTitleView = (TitleView) findViewById(R.id.title);
        mTitleView.setLeftIcon(R.drawable.back);
        mTitleView.setLeftText();
        mTitleView.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppManager.getAppManager().finishActivity(DepartmentPropertyActivity.this);
            }
        });
        mDeptHead = (ImageView) findViewById(R.id.department_property_head);
        mDeptUserCount = (TextView) findViewById(R.id.department_property_count);
        mDeptName = (TextView) findViewById(R.id.department_property_name);
        mDeptDesc = (TextView) findViewById(R.id.department_property_describe);
        mListView = (ListView) findViewById(R.id.department_property_listview);
    }

    /**
     * Loads the department off the UI thread and shows it in onPostExecute. When nothing is found
     * at all, it marks the screen as waiting for the server.
     */
    private void initData() {

        new AsyncTask<Void, Void, Department>() {

            /** {@inheritDoc} */
            @Override
            protected Department doInBackground(Void... params) {
                // A department already held, for example one set by handler message 100, is shown
                // as it is, with no database access.
                Department department = mDepartment;
                if (department == null) {
                    if (TextUtils.isEmpty(from)) {
                        department = UcLibrayDBUtils.getInstance(DepartmentPropertyActivity.this)
                                .getDepartment(mDeptId);
                    } else {

                        try {
                            department = DepartmentDBUtils.getInstance(
                                    DepartmentPropertyActivity.this).getDbUtils()
                                    .findById(Department.class, mDeptId);
                        } catch (DbException e) {
                            // A database error leaves the result null, so onPostExecute takes the
                            // loading-dialog branch.
                            e.printStackTrace();
                        }

                    }
                }

                return department;
            }

            @Override
            protected void onPostExecute(Department result) {
                super.onPostExecute(result);
                // A result only fills mDepartment when it is still empty, so an object already
                // held is never replaced here.
                if (result != null) {
                    if (mDepartment == null) {
                        mDepartment = result;
                    }
                    // The URL must be non-empty after trimming; a URL of only spaces such as " "
                    // falls through to the placeholder.
                    if (!TextUtils.isEmpty(result.getMinHeadURL())
                            && !TextUtils.isEmpty(result.getMinHeadURL().trim())) {
                        ImageLoader
                                .getInstance()
                                .displayImage(
                                        UcManager.getDownloadUrl(DepartmentPropertyActivity.this,
                                                result.getMinHeadURL()), mDeptHead, options);
                    } else {
                        mDeptHead.setImageResource(R.drawable.group_normal);
                    }
                    mDeptName.setText(result.getName());
                    mDeptDesc.setText(TextUtils.isEmpty(result.getReserve()) ? getString(R.string.current_no_describe)
                            : result.getReserve());
                    mTitleView.setTitle(result.getName());
                    // The number is joined directly to the localized unit text, for example a
                    // count of 12 gives "12" followed by the people string.
                    mDeptUserCount.setText(result.getCount()
                            + DepartmentPropertyActivity.this.getString(R.string.people));
                } else if (mDepartment == null) {
                    mDepartment = new Department();
                    if (nsMeapProgressDialog1 == null) {
                        nsMeapProgressDialog1 = new ProgressDialog(
                                DepartmentPropertyActivity.this);
                    }
                    nsMeapProgressDialog1.setMessage(getString(R.string.loading));

                    if (!nsMeapProgressDialog1.isShowing()) {
                        // The dialog is only shown when AppManager reports this activity in the
                        // foreground. If it is not shown, the handler's isShowing check skips the
                        // dismiss.
                        if (AppManager.getAppManager().isForeground(
                                DepartmentPropertyActivity.this)) {
                            nsMeapProgressDialog1.show();
                        }
                    }

                }

            }

        }.execute();

    }

    /**
     * Builds the member list from the user–department link table: first the links for mDeptId,
     * then each user row.
     */
    private void initUserList() {

        new AsyncTask<Void, Void, List<User>>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if (nsMeapProgressDialog == null) {
                    nsMeapProgressDialog = new ProgressDialog(DepartmentPropertyActivity.this);
                }
                nsMeapProgressDialog.setMessage(getString(R.string.loading));
                // Skips show() when the dialog is already up, for example when handler message
                // 100000 reloads the list during a load.
                if (!nsMeapProgressDialog.isShowing() && isForeground) {
                    nsMeapProgressDialog.show();
                }
            }

            @Override
            protected List<User> doInBackground(Void... params) {
                List<UserDeparment> mUserDepartments = null;
                List<User> mUsers = new ArrayList<User>();
                try {
                    // A database error leaves the link list null, so the task returns an empty
                    // list.
                    mUserDepartments = UcLibrayDBUtils
                            .getInstance(DepartmentPropertyActivity.this)
                            .getDbUtils()
                            .findAll(
                                    Selector.from(UserDeparment.class).where("deptid", "=",
                                            mDeptId));
                } catch (DbException e) {
                    e.printStackTrace();
                }
                if (mUserDepartments != null && mUserDepartments.size() > 0) {
                    for (int i = 0; i < mUserDepartments.size(); i++) {
                        UserDeparment userDeparment = mUserDepartments.get(i);
                        // Any failure for one link is caught, including a null user, which would
                        // throw at setDeptName. Only that member is dropped, and the rest are
                        // still added.
                        try {
                            User user = UcLibrayDBUtils.getInstance(DepartmentPropertyActivity.this)
                                    .getUser(userDeparment.getUserId());
                            user.setDeptName(userDeparment.getDeptName());
                            user.setJob(userDeparment.getPositionName());
                            // The leader flag is kept in reserve as "1" or "0";
                            // notifyUserDataChange filters on this value.
                            user.setReserve(userDeparment.isAgencyLeader() ? "1" : "0");
                            mUsers.add(user);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                return mUsers;
            }

            @Override
            protected void onPostExecute(List<User> result) {
                super.onPostExecute(result);

                // An empty result leaves the list and the no-leader view as they were, and the
                // dialog is still closed.
                if (result != null && result.size() > 0) {
                    notifyUserDataChange(result);
                }
                if (nsMeapProgressDialog != null && nsMeapProgressDialog.isShowing()) {
                    nsMeapProgressDialog.dismiss();
                }
            }

        }.execute();

    }

    /**
     * Keeps only users whose reserve is "1", passes them through
     * UserUtils.parseUserListToShowList, and shows the outcome.
     */
    private void notifyUserDataChange(List<User> mUsers) {

        // 只显示部门负责人
        List<User> users = new ArrayList<User>();
        for (int i = 0; i < mUsers.size(); i++) {
            User user = mUsers.get(i);
            if ("1".equals(user.getReserve())) {
                users.add(user);
            }
        }
        // users2 is taken before users is cleared; only users2 is used to refill the list.
        List<User> users2 = UserUtils.parseUserListToShowList(users, this);
        // 把用于显示的User集合保存下来
        users.clear();
        // A null or empty users2 leaves users empty, which leads to the no-leader view below.
        if (users2 != null && !users2.isEmpty()) {
            users.addAll(users2);
        }

        // Each load gets a new adapter over its own list, so a reload shows the new users.
        mAddressAdapter = new AddressAdapter(DepartmentPropertyActivity.this, users, null,
                false);
        mListView.setAdapter(mAddressAdapter);
        // With no leaders to show, the tv_no_header view replaces the list.
        if (users.isEmpty()) {
            findViewById(R.id.tv_no_header).setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
        } else {
            findViewById(R.id.tv_no_header).setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Starts the server requests; each answer is delivered as a message to mHandler.
     */
    private void initNetData() {

        // The department is always requested with the company id, the department id and the
        // sign-on value from NSIMService.
        UcManager.getInstance(this).findDepartmentByDeptId(mCompanyId,
                NSIMService.getInstance(this).getSSoTicket(), mDeptId, mHandler);
        // Member and department data are only requested when from is set. The last argument is
        // mDepartment's time, or "" when no department is held.
        if (!TextUtils.isEmpty(from)) {
            UcManager.getInstance(this).findUserAndDeptByDeptId(mCompanyId,
                    NSIMService.getInstance(this).getSSoTicket(), mDeptId, mHandler,
                    mDepartment == null ? "" : mDepartment.getTime());
        }

    }

    /** {@inheritDoc} */
    @Override
    protected void onResume() {
        super.onResume();
        // Restores the flag that initUserList checks before showing its dialog.
        isForeground = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isForeground = false;
    }

}
