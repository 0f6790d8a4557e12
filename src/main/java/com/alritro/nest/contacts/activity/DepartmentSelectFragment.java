/*
 * Loads the user's departments from the local dao and sends one UcManager request per department.
 * A progress dialog shows until every request has reported back, and only then does the list
 * appear. mCallDoneArray is the shared state: each request index starts false, and its Handler
 * callback flips it to true and calls checkCallDone, which fills the ListView once no false entry
 * remains. Tapping a row reports the department to the checked-item listener in select mode;
 * otherwise it opens DepartmentActivity for that department.
 */
package com.alritro.nest.contacts.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.BindView;

import com.alritro.UcManager;
import com.alritro.model.User;
import com.alritro.model.UserDeparment;
import com.alritro.nest.AppManager;
import com.alritro.nest.CheckedBaseFragment;
import com.alritro.nest.NSIMService;
import com.alritro.nest.contacts.adapter.DepartmentSelectAdapter;
import com.alritro.nest.contacts.model.dao.UserDepartmentDao;
import com.alritro.rmad.R;

import java.util.List;

/**
 * 获取本用户所有的部门，包括多部门
 *
 */
public class DepartmentSelectFragment extends CheckedBaseFragment<User> {
    private static final String ARG_USER_ID = "userId";
    private static final String ARG_IS_SELECT_MODE = "isSelectMode";

    @BindView(R.id.to_own_department_listview)
    ListView mListView;
    private List<UserDeparment> mUserDepartments;
    /**
     * Request index to reply-arrived flag; keys match positions in mUserDepartments.
     */
    private SparseBooleanArray mCallDoneArray = new SparseBooleanArray();

    public static DepartmentSelectFragment newInstance(String userId, boolean isSelectMode) {
        DepartmentSelectFragment fragment = new DepartmentSelectFragment();
        Bundle arguments = new Bundle();
        arguments.putString(ARG_USER_ID, userId);
        arguments.putBoolean(ARG_IS_SELECT_MODE, isSelectMode);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onItemChecked(boolean isChecked, User user) {
        //do nothing
    }

    @Override
    public void initializeCheckStatus() {
        //do nothing
    }

    @Override
    public boolean backPressed() {
        return false;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_to_own_department, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final String currentUser = getArguments().getString(ARG_USER_ID);
        final boolean isSelectMode = getArguments().getBoolean(ARG_IS_SELECT_MODE);

        //在所有的部门表中根据用户id找到所有的部门
        mUserDepartments = UserDepartmentDao.getDepartmentListByUserId(getContext(), currentUser);
        // Title setup runs only when a title callback is attached; the list works without it.
        if (mTitleViewCallback != null) {
            mTitleViewCallback.initLeftView();
            mTitleViewCallback.setTitle(getString(R.string.own_multiple_department_title));
        }

        mListView.setDivider(null);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // In select mode the listener receives a User that carries only the department id.
                if (isSelectMode) {
                    User user = new User();
                    user.setDeptNID(mUserDepartments.get(position).getDeptId());
                    // 3: 选择部门的类型
                    mCheckedItemListener.onCheckedItemClick(3, user);
                } else {
                    // Reuses the host's own intent, so every extra it already carries, such as
                    // PARAM_USER_ID when hosted by DepartmentSelectActivity, goes along with the
                    // department id.
                    Intent intent = getActivity().getIntent();
                    intent.setClass(getContext(), DepartmentActivity.class);
                    intent.putExtra(DepartmentActivity.PARAM_DEPARTMENT_ID, mUserDepartments.get(position).getDeptId());
                    AppManager.getAppManager().startActivity(getActivity(), intent, getString(R.string.menu_left_contact));
                }
            }
        });

        String companyId = NSIMService.getInstance(getContext()).getCompanyId();
        showProgressDialog(R.string.loading);
        for (int i = 0; i < mUserDepartments.size(); i++) {
            final UserDeparment userDeparment = mUserDepartments.get(i);
            //每个部门请求完成后标记，全部完成后再显示列表
            final int finalI = i;
            // With three departments, entries 0, 1 and 2 start false. The list appears only when
            // the last of the three callbacks runs, whatever order they arrive in.
            mCallDoneArray.put(i, false);
            UcManager.getInstance(getContext()).findUserAndDeptByDeptId(companyId, NSIMService.getInstance(getContext()).getSSoTicket(), userDeparment.getDeptId(), new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    // Any message delivered to this handler counts as completion, whatever its
                    // content. Returning false lets the Handler's own handleMessage run as well.
                    mCallDoneArray.put(finalI, true);
                    checkCallDone();
                    return false;
                }
            }), null, currentUser);
        }
        // With no departments no callback would ever run, so the check is made directly. It finds
        // an empty array, closes the dialog and sets an empty adapter.
        if (mUserDepartments.isEmpty()) {
            checkCallDone();
        }

    }

    private void checkCallDone() {
        // Returns at the first pending request, so the adapter is set only after all requests have
        // replied.
        for (int i = 0; i < mCallDoneArray.size(); i++) {
            if (!mCallDoneArray.valueAt(i)) {
                return;
            }
        }
        dismissProgressDialog();
        mListView.setAdapter(new DepartmentSelectAdapter(mUserDepartments));
    }

}
