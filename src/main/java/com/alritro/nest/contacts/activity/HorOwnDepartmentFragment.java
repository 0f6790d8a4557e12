/*
 * Shows the people of one department in a sticky-header grid, either as a browsable list or as a
 * selection list whose checked state is kept in step with mCheckedItemListener. onViewCreated
 * reads the arguments set by newInstance, builds the adapter over mUserList, then starts initData.
 * initData loads the department and its users from the local database in the background into
 * mLocalUserList. It then asks UcManager for the department, and the replies arrive in mHandler,
 * where a successful department lookup chains into a user lookup. Each outcome ends in
 * notifyUserDataChange with either the server's users or the local fallback list.
 */
package com.alritro.nest.contacts.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import butterknife.BindView;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.alritro.UcManager;
import com.alritro.dao.UcLibrayDBUtils;
import com.alritro.meap.core.util.NSMeapToast;
import com.alritro.model.Department;
import com.alritro.model.User;
import com.alritro.model.UserDeparment;
import com.alritro.nest.AppManager;
import com.alritro.nest.CheckedBaseFragment;
import com.alritro.nest.NSIMService;
import com.alritro.nest.contacts.adapter.HorOwnDepartmentAdapter;
import com.alritro.nest.personalinfo.PersonalInfoActivity;
import com.alritro.nest.view.gridview.StickyGridHeadersGridView;
import com.alritro.rmad.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 本部门展示的人员
 */
public class HorOwnDepartmentFragment extends CheckedBaseFragment<User> {
    /**
     * Argument keys written by newInstance and read back in onViewCreated; only the department id
     * is mandatory.
     */
    private static final String ARG_DEPARTMENT_ID = "departmentId";
    private static final String ARG_IS_SELECT_MODE = "isSelectMode";
    private static final String ARG_ENABLE_ACTIVE_USER_ONLY = "enableActiveUserOnly";
    private static final String ARG_DISABLE_EXECUTIVE = "disableExecutive";
    @BindView(R.id.own_department_gridview)
    StickyGridHeadersGridView mGvDeptPeopleList;
    /**
     * Reassigned on the background thread in initData with the department's user links from the
     * database.
     */
    private List<UserDeparment> mUserDepartments;
    private HorOwnDepartmentAdapter mAdapter;
    private boolean mIsSelectMode;
    private boolean mEnableActiveUserOnly;
    private boolean mDisableExecutive;
    private String mCompanyId;//企业号
    private String mCurrentNId;//当前用户nid
    private Context mContext;
    private Department mDepartment;   //当前机构
    private String mDeptId; //当前机构ID
    /**
     * The adapter holds this same list object, so it is only changed in place (clear, addAll, set,
     * remove) and never reassigned; changes show after notifyDataSetChanged.
     */
    private List<User> mUserList = new ArrayList<>();
    /**
     * Users built from the local database, used when the server fails or reports that the people
     * data has not changed.
     */
    private List<User> mLocalUserList = new ArrayList<>();

    public HorOwnDepartmentFragment() {
        mUserDepartments = new ArrayList<UserDeparment>();
        mIsSelectMode = false;
        mEnableActiveUserOnly = false;
        mDisableExecutive = false;
    }

    /**
     * Creating the fragment any other way leaves out the department id, and onViewCreated then
     * throws IllegalArgumentException.
     */
    public static HorOwnDepartmentFragment newInstance(String deptId, boolean isSelectMode, boolean enableActiveUserOnly, boolean disableExecutive) {
        HorOwnDepartmentFragment fragment = new HorOwnDepartmentFragment();
        Bundle args = new Bundle();
        args.putString(ARG_DEPARTMENT_ID, deptId);
        args.putBoolean(ARG_IS_SELECT_MODE, isSelectMode);
        args.putBoolean(ARG_ENABLE_ACTIVE_USER_ONLY, enableActiveUserOnly);
        args.putBoolean(ARG_DISABLE_EXECUTIVE, disableExecutive);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onItemChecked(boolean isChecked, User item) {
        // Matches by equals rather than identity, because the listener's item can be a different
        // instance; only the first match is updated.
        for (User user : mUserList) {
            if (user.equals(item)) {
                user.setChecked(isChecked);
                mAdapter.notifyDataSetChanged();
                return;
            }
        }
    }

    @Override
    public void initializeCheckStatus() {
        // Outside select mode nothing changes. In select mode the current user is removed so they
        // cannot pick themselves, and the break stops iteration right after the removal, which
        // would otherwise fail on the modified list.
        if (mIsSelectMode) {
            for (User user : mUserList) {
                if (user.getUserNID().equalsIgnoreCase(mCurrentNId)) {
                    mUserList.remove(user);
                    break;
                }
            }

            // Every entry is unchecked first, then each entry equal to one of the listener's
            // checked items is checked again, so a reloaded list mirrors the listener's selection.
            if (mCheckedItemListener != null) {
                List<User> checkedItems = mCheckedItemListener.onGetCheckedItems();
                for (User user : mUserList) {
                    user.setChecked(false);
                }
                for (User item : checkedItems) {
                    for (User user : mUserList) {
                        if (user.equals(item)) {
                            user.setChecked(true);
                        }
                    }
                }
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public boolean backPressed() {
        return false;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_hor_own_department, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Checked before any other setup so a fragment built without newInstance fails at once.
        if (getArguments() == null || !getArguments().containsKey(ARG_DEPARTMENT_ID)) {
            throw new IllegalArgumentException("bad usage of this fragment");
        }
        super.onViewCreated(view, savedInstanceState);

        // This is set before the service lookups, initView and initData, which all use mContext.
        mContext = getContext();
        // The current user's nid is later used to drop the user in select mode and to send clicks
        // on their own entry to the profile screen.
        mCurrentNId = NSIMService.getInstance(mContext).getNid();
        mCompanyId = NSIMService.getInstance(mContext).getCompanyId();
        mDeptId = getArguments().getString(ARG_DEPARTMENT_ID);
        mIsSelectMode = getArguments().getBoolean(ARG_IS_SELECT_MODE, false);
        mEnableActiveUserOnly = getArguments().getBoolean(ARG_ENABLE_ACTIVE_USER_ONLY);
        mDisableExecutive = getArguments().getBoolean(ARG_DISABLE_EXECUTIVE, false);

        initView();
        initData();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 3000 is the request code passed when the own-profile screen is opened from the grid; the
        // returned "user" replaces the equal entry so edits show without a reload.
        if (requestCode == 3000 && resultCode == Activity.RESULT_OK) {
            User currentUser = (User) data.getSerializableExtra("user");
            if (currentUser != null) {
                for (int i = 0; i < mUserList.size(); i++) {
                    if (currentUser.equals(mUserList.get(i))) {
                        mUserList.set(i, currentUser);
                        mAdapter.notifyDataSetChanged();
                        return;
                    }
                }
            }
        }
    }

    private void initView() {
        if (mTitleViewCallback != null) {
            mTitleViewCallback.initLeftView();
        }

        // Receives mUserList itself, not a copy of it, so later updates to the list reach the
        // grid.
        mAdapter = new HorOwnDepartmentAdapter(mContext, mUserList, mIsSelectMode, mEnableActiveUserOnly, mDisableExecutive);
        mGvDeptPeopleList.setAdapter(mAdapter);
        mGvDeptPeopleList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The grid position is used directly as an index into mUserList.
                User user = mUserList.get(position);
                if (user != null) {
                    // In select mode a click only toggles selection through the listener, with 0
                    // as the first argument, and no detail screen is opened.
                    if (mIsSelectMode) {
                        mCheckedItemListener.onCheckedItemClick(0, user);
                        return;
                    }

                    // Clicking one's own entry opens the profile for a result, handled in
                    // onActivityResult; any other entry opens the contact detail with its nid.
                    if (mCurrentNId.equals(user.getUserNID())) {
                        Intent infoIntent = new Intent(mContext, PersonalInfoActivity.class);
                        AppManager.getAppManager().startActivityForResult(HorOwnDepartmentFragment.this, infoIntent, 3000, "");
                    } else {
                        Intent infoIntent = new Intent(mContext, ContactDetailActivity.class);
                        infoIntent.putExtra("nid", user.getUserNID());
                        AppManager.getAppManager().startActivity((Activity) mContext, infoIntent,
                                getResources().getString(R.string.own_depart));
                    }
                }
            }
        });
    }

    /**
     * 数据改变
     */
    private void notifyUserDataChange(List<User> users) {
        // The list is cleared first, so null or empty input leaves the grid with no users, but in
        // that case the adapter is not notified and the title is not set.
        mUserList.clear();
        if (users != null && !users.isEmpty()) {
            mUserList.addAll(users);

            // Runs after addAll so the self-removal and restored checks apply to the new entries.
            initializeCheckStatus();

            // mDepartment comes from the server reply (case 100) or from the local database.
            if (mTitleViewCallback != null && !TextUtils.isEmpty(mDepartment.getName())) {
                String title = mDepartment.getName();
                mTitleViewCallback.setTitle(title);
            }

            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 初始化数据
     */
    @SuppressLint("StaticFieldLeak")
    private void initData() {
         new AsyncTask<Void, Void, Void>() {

             @Override
             protected void onPreExecute() {
                 super.onPreExecute();
                 // Cleared on the UI thread before the background fill so a repeated load does not
                 // duplicate entries.
                 mLocalUserList.clear();
                 showProgressDialog(R.string.loading, true);
             }

             @Override
             protected Void doInBackground(Void... params) {

                 try {
                     // Loads the department's user links sorted by position in ascending order,
                     // since the second orderBy argument asks for descending.
                     mUserDepartments = UcLibrayDBUtils.getInstance(mContext).getDbUtils()
                             .findAll(Selector.from(UserDeparment.class).where("deptid", "=", mDeptId).orderBy("position", false));
                     mDepartment = UcLibrayDBUtils.getInstance(mContext).getDepartment(mDeptId);
                 } catch (DbException e) {
                     e.printStackTrace();
                 }

                 if (mUserDepartments != null && mUserDepartments.size() > 0) {
                     for (int i = 0; i < mUserDepartments.size(); i++) {
                         UserDeparment userDeparment = mUserDepartments.get(i);
                         try {
                             // The link's department name, position name and leader flags are
                             // copied onto the User for display; an exception, such as a user
                             // missing from the database, skips only that user.
                             User user = UcLibrayDBUtils.getInstance(mContext).getUser(userDeparment.getUserId());
                             user.setDeptName(userDeparment.getDeptName());
                             user.setJob(userDeparment.getPositionName());
                             // The agency-leader flag is stored as the string "1" or "0".
                             user.setReserve(userDeparment.isAgencyLeader() ? "1" : "0");
                             user.setManager(userDeparment.isAgencyHead());
                             mLocalUserList.add(user);
                         } catch (Exception e) {
                             e.printStackTrace();
                         }
                     }
                 }
                 return null;
             }

             @Override
             protected void onPostExecute(Void aVoid) {
                 super.onPostExecute(aVoid);

                 // Runs on the UI thread after the local load; the progress dialog stays open
                 // until mHandler receives one of the final results.
                 UcManager.getInstance(mContext).findDepartmentByDeptId(mCompanyId, NSIMService.getInstance(mContext).getSSoTicket(), mDeptId, mHandler);
             }
         }.execute();
    }

    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Messages arriving after the activity is gone or finishing are dropped and reported
            // as handled.
            if (getActivity() == null || getActivity().isFinishing()) {
                return true;
            }
            switch (msg.what) {
                case 100:  //成功获取部门的所有信息
                    //接受返回的数据
                    mDepartment = (Department) msg.obj;
                    //取出人员列表
                    UcManager.getInstance(mContext).findUserAndDeptByDeptId(mCompanyId,
                            NSIMService.getInstance(mContext).getSSoTicket(), mDeptId,
                            mHandler, mDepartment.getTime(), mCurrentNId);
                    break;
                case 200:  //获取部门信息失败
                    dismissProgressDialog();
                    // With a known department, from the server or the database, the local list is
                    // shown; otherwise there is nothing to show, so the screen is closed.
                    if (mDepartment != null) {
                        notifyUserDataChange(mLocalUserList);
                    } else {
                        NSMeapToast.showToast(mContext, getResources().getString(R.string.get_data_error));
                        AppManager.getAppManager().finishActivity();
                    }
                    break;
                case 1038: //人员信息没有更新
                    dismissProgressDialog();

                    notifyUserDataChange(mLocalUserList);
                    break;
                case 100000: //获取人员信息成功
                    dismissProgressDialog();
                    // The success payload is a map whose "user" key holds the list; a missing key
                    // gives null, which empties the grid.
                    Map<String, List<User>> userMap = (Map<String, List<User>>) msg.obj;
                    List<User> users = userMap.get("user");
                    notifyUserDataChange(users);
                    break;
                case 100001: //获取人员信息失败，在本地查询数据
                    NSMeapToast.showToast(mContext, getResources().getString(R.string.get_data_error));
                    dismissProgressDialog();
                    notifyUserDataChange(mLocalUserList);
                    break;
                default:
                    break;
            }
            return false;
        }
    });
}
