/*
 * Shows the users of the local database that match a keyword in a grid and, in select mode, lets a
 * tap pick or unpick one. The host builds it with newInstance, whose flags onCreateView reads back
 * to build the adapter, then calls onChanged with each keyword. onChanged refills the mUsers list
 * that the adapter also holds, syncs check marks from the host's checked list, and refreshes the
 * grid. Taps go to the host through mCheckedItemListener, and the host's decision comes back
 * through onItemChecked, which sets the mark on matching users.
 */
package com.alritro.nest.contacts.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.alritro.dao.UcLibrayDBUtils;
import com.alritro.model.User;
import com.alritro.nest.CheckedBaseFragment;
import com.alritro.nest.contacts.adapter.HorOwnDepartmentAdapter;
import com.alritro.nest.view.gridview.StickyGridHeadersGridView;
import com.alritro.rmad.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择联系人页面的搜索页 (BaseSelectContactActivity; the search tabs keep search.activity.fragment.SearchContactFragment):
 * the colleagues of the local directory whose names match the keyword, in the department grid; in select mode a tap
 * picks or unpicks one.
 */
public class SearchContactFragment extends CheckedBaseFragment<User> {
    private static final String ARG_IS_SELECT_MODE = "isSelectMode";
    private static final String ARG_ENABLE_ACTIVE_USER_ONLY = "enableActiveUserOnly";

    /**
     * This same list object is handed to the adapter, so it is cleared and refilled in place;
     * assigning a new list would leave the grid showing the old one.
     */
    private final List<User> mUsers = new ArrayList<>();
    private HorOwnDepartmentAdapter mAdapter;
    private boolean mIsSelectMode;

    /** The search source only tells the host when to search (BaseSelectContactActivity.mSearchSource). */
    public static SearchContactFragment newInstance(boolean isSelectMode, boolean enableActiveUserOnly, int searchSource) {
        SearchContactFragment fragment = new SearchContactFragment();
        Bundle args = new Bundle();
        // Flags go into the arguments Bundle so they survive recreation of the fragment and are
        // read back in onCreateView.
        args.putBoolean(ARG_IS_SELECT_MODE, isSelectMode);
        args.putBoolean(ARG_ENABLE_ACTIVE_USER_ONLY, enableActiveUserOnly);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_hor_own_department, container, false);
        // mIsSelectMode is only set here, so until the view exists it is false and any check-mark
        // sync is skipped.
        mIsSelectMode = getArguments().getBoolean(ARG_IS_SELECT_MODE);
        mAdapter = new HorOwnDepartmentAdapter(getContext(), mUsers, mIsSelectMode,
                getArguments().getBoolean(ARG_ENABLE_ACTIVE_USER_ONLY), false);
        StickyGridHeadersGridView grid = (StickyGridHeadersGridView) view.findViewById(R.id.own_department_gridview);
        grid.setAdapter(mAdapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Taps leave the grid only in select mode with a host listener attached; position
                // is used to index mUsers directly.
                if (mIsSelectMode && mCheckedItemListener != null) {
                    mCheckedItemListener.onCheckedItemClick(ITEM_TYPE_USER, mUsers.get(position));
                }
            }
        });
        return view;
    }

    /** Searches the local directory for the keyword. */
    public void onChanged(Context context, String keyword) {
        // A null result is treated as no matches, leaving the grid empty.
        List<User> found = UcLibrayDBUtils.getInstance(context).getUsersByKeyword(keyword);
        mUsers.clear();
        if (found != null) {
            mUsers.addAll(found);
        }
        // Marks are set before notifying so the single redraw already shows them.
        initializeCheckStatus();
        // The adapter is null if onChanged runs before onCreateView; the list is still filled and
        // appears once the view is built.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean backPressed() {
        // Returning false leaves back handling to the host.
        return false;
    }

    @Override
    public void onItemChecked(boolean isChecked, User item) {
        // Matching is by equals, so every entry equal to the item is updated, not one particular
        // instance.
        for (User user : mUsers) {
            if (user.equals(item)) {
                user.setChecked(isChecked);
            }
        }
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void initializeCheckStatus() {
        // Outside select mode, or with no host listener, existing marks are left unchanged.
        if (!mIsSelectMode || mCheckedItemListener == null) {
            return;
        }
        List<User> checked = mCheckedItemListener.onGetCheckedItems();
        for (User user : mUsers) {
            // Each user ends up checked exactly when the host's list holds an equal user; with
            // host list [A, C] and results [A, B, C], A and C are marked and B is cleared.
            user.setChecked(checked.contains(user));
        }
    }
}
