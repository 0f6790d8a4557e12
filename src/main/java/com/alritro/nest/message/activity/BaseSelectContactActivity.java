/*
 * Hosts a contact picker. A subclass installs a list fragment through initFragment and
 * showFragment, and that fragment reports taps to onCheckedItemClick. selectContact then toggles
 * the item in mSelectedContactList, which backs the grid of chosen contacts at the bottom.
 * updateSelectedContacts keeps the confirm button, the visibility of that strip and its one- or
 * two-row height in step with the list. Focusing the search box pushes a SearchContactFragment
 * onto the back stack, and backPressed unwinds the fragments before finishing. Subclasses receive
 * the outcome through selectFinished and selectCancelled, and can block items through
 * isNotAllowSelected.
 */
package com.alritro.nest.message.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnFocusChange;
import butterknife.OnTextChanged;

import com.alritro.meap.core.util.NSMeapToast;
import com.alritro.model.User;
import com.alritro.nest.BasicActivity;
import com.alritro.nest.CheckedBaseFragment;
import com.alritro.nest.NSIMService;
import com.alritro.nest.contacts.activity.ContactCompanyFragment;
import com.alritro.nest.contacts.activity.DepartmentSelectFragment;
import com.alritro.nest.contacts.activity.HorOwnDepartmentFragment;
import com.alritro.nest.contacts.adapter.SelectedLinkmanGridViewAdapter;
import com.alritro.nest.contacts.activity.SearchContactFragment;
import com.alritro.nest.view.OnCheckedItemListener;
import com.alritro.nest.view.TitleView;
import com.alritro.nest.view.TitleViewCallback;
import com.alritro.rmad.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择联系人页面的基类
 */
public class BaseSelectContactActivity<T> extends BasicActivity implements OnCheckedItemListener<T>, TitleViewCallback {
    /**
     * Intent extra read in onCreate. When it is absent or 0, any number of contacts may be picked.
     */
    public static final String ARG_MAX_SELECT_NUM = "maxSelectNum";
    /**
     * Row threshold for the selected grid. Above 5 chosen contacts the expand/collapse toggle
     * appears and, unless the user has toggled it, the grid grows to two rows; for example, 6
     * chosen gives a height of two item sizes.
     */
    public static final int MAX_SELECTED_COUNT_ONE_ROW = 5;

    @BindView(com.alritro.rmad.R.id.title) TitleView mTitleView;

    @BindView(R.id.contact_search) LinearLayout mSearchLayout;
    @BindView(R.id.search) EditText mSearchEditText;
    @BindView(R.id.search_text_clear) ImageView mSearchTextClear;
    @BindView(R.id.select_contact_layout) LinearLayout mSelectContactLayout;
    @BindView(R.id.select_contact_expand_collapse) ImageView mSelectContactExpandCollapse;
    @BindView(R.id.select_contact_gridview) GridView mSelectContactGridView;

    private FragmentManager mFragmentManager;
    /**
     * Fragment last passed to showFragment or restored after a back-stack pop. selectContact and
     * backPressed call into it, so a subclass must show a fragment before any selection or back
     * press happens.
     */
    private CheckedBaseFragment mCurrentFragment;

    private String mCurrentUser;
    private SelectedLinkmanGridViewAdapter mSelectedContactsAdapter;
    /**
     * True when the grid shows two rows. It follows the selection count until mIsManualAdjusted
     * becomes true.
     */
    private boolean mSelectExpanded;
    // 存放已选择的联系人
    private ArrayList<T> mSelectedContactList = new ArrayList<T>();

    private int mMaxSelectNum = 0;
    /**
     * Set on the first tap of the toggle and never cleared. After that, count changes can only
     * force a collapse, never an expansion.
     */
    private boolean mIsManualAdjusted = false;

    /**
     * Passed into the company, department and search fragments this class builds, so a subclass
     * must set them before those fragments are created.
     */
    protected boolean mEnableActiveUserOnly = false;
    protected boolean mDisableExecutive = false;
    /**
     * When 0, a search runs on every text change; any other value, including the default 1,
     * searches only when Enter is pressed.
     */
    int mSearchSource = 1;

    /**
     * The title-bar callbacks are left empty because onCreate wires the title bar directly.
     */
    @Override
    public void initLeftView() {

    }

    @Override
    public void initRightView(boolean isShow) {

    }

    @Override
    public void setTitle(String title) {
        // Long titles are ellipsized in the middle, which keeps both ends readable.
        mTitleView.setTitleTextEllipse(TextUtils.TruncateAt.MIDDLE);
        mTitleView.setTitle(title);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_user);

        // Id of the current user, later handed to the department fragment in case 2 of
        // onCheckedItemClick.
        mCurrentUser = NSIMService.getInstance(this).getNid();
        mFragmentManager = getSupportFragmentManager();
        mTitleView.setVisibility(View.VISIBLE);
        mTitleView.setLeftIconAsBack(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backPressed();
            }
        });
        mTitleView.setRightText2(R.string.cancel);
        mTitleView.setRightText2ClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectCancelled();
            }
        });
        // Confirm calls selectFinished only when at least one contact is chosen. Cancel, set just
        // above, goes straight to selectCancelled.
        mTitleView.setRightText(R.string.confirm);
        mTitleView.setRightTextClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSelectedContactList.size() != 0) {
                    selectFinished(mSelectedContactList);
                }
            }
        });
        // Starts disabled. updateSelectedContacts enables it whenever the list is non-empty.
        mTitleView.setRightTextEnable(false);

        // Built over mSelectedContactList. updateSelectedContacts calls notifyDataSetChanged after
        // each change so the grid redraws.
        mSelectedContactsAdapter = new SelectedLinkmanGridViewAdapter(this, mSelectedContactList);
        mSelectContactGridView.setAdapter(mSelectedContactsAdapter);
        mSelectContactGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A chip in the grid is always already selected, so tapping it removes that
                // contact.
                T contact = mSelectedContactList.get(position);
                selectContact(contact);
                updateSelectedContacts();
            }
        });
        mSelectContactExpandCollapse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks the grid height as user-controlled so later count changes stop expanding
                // it automatically.
                mIsManualAdjusted = true;
                mSelectExpanded = !mSelectExpanded;
                adjustSelectContactLayout();
            }
        });

        Intent intent = getIntent();
        if (intent != null) {
            mMaxSelectNum = intent.getIntExtra(ARG_MAX_SELECT_NUM, 0);
        }

        // Subclass hook that runs after the views and the limit are ready. It should call
        // showFragment so that mCurrentFragment is set.
        initFragment();
        mSearchLayout.setVisibility(isSearchEnable() ? View.VISIBLE : View.GONE);
    }

    protected void initFragment() {
        // This method should be override in sub-class.
    }

    protected boolean isSearchEnable() {
        return true;
    }

    /**
     * Replaces whatever is in fragment_holder and makes it current. With addBackStack set,
     * backPressed can pop back to the previous fragment, which then becomes current again.
     */
    protected void showFragment(CheckedBaseFragment fragment, boolean addBackStack) {
        mCurrentFragment = fragment;
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
            .replace(R.id.fragment_holder, mCurrentFragment);
        if (addBackStack) {
            transaction.addToBackStack(null);
        }
        transaction.commit();
    }

    /**
     * Types 0 and 1 toggle the item's selection. Types 2, 3 and 4 drill down by pushing a new
     * fragment onto the back stack, and other types are ignored. Cases 3 and 4 cast the item to
     * User to read its department id, so they need T to be User.
     */
    @Override
    public void onCheckedItemClick(int checkType, T item) {
        switch (checkType) {
            case 0:
            case 1:
                selectContact(item);
                break;
            case 4:
                CheckedBaseFragment companyFragment = ContactCompanyFragment.newInstance(true,
                    mEnableActiveUserOnly, mDisableExecutive, ((User) item).getDeptNID());
                showFragment(companyFragment, true);
                break;
            case 3:
                CheckedBaseFragment horFragment = HorOwnDepartmentFragment.newInstance(
                    ((User) item).getDeptNID(), true, mEnableActiveUserOnly, mDisableExecutive);
                showFragment(horFragment, true);
                break;
            case 2:
                CheckedBaseFragment departmentSelectFragment = DepartmentSelectFragment
                    .newInstance(mCurrentUser, true);
                showFragment(departmentSelectFragment, true);
                break;
            default:
                break;
        }
    }

    @Override
    public List<T> onGetCheckedItems() {
        // Returns the list itself rather than a copy, so fragments read the current selection.
        return mSelectedContactList;
    }

    protected boolean isNotAllowSelected(T contact) {
        // Subclass hook: returning true makes selectContact ignore that contact completely, both
        // for adding and removing.
        return false;
    }

    protected void selectFinished(ArrayList<T> selectedContacts) {
        // This method should be override in sub-class.
    }

    protected void selectCancelled() {
        // This method should be override in sub-class.
    }

    /**
     * Toggles one contact. contains and remove rely on T's equals to match items. New picks go to
     * index 0 so the newest appears first. With mMaxSelectNum 3 and 3 already chosen, a fourth
     * pick only shows a toast, while removals are always allowed. The current fragment is told
     * about each change so its check marks stay in step.
     */
    public void selectContact(T contact) {
        if (isNotAllowSelected(contact)) {
            return;
        }
        if (mSelectedContactList.contains(contact)) {
            mSelectedContactList.remove(contact);
            mCurrentFragment.onItemChecked(false, contact);
        } else {
            if (mMaxSelectNum == 0 || mSelectedContactList.size() < mMaxSelectNum) {
                // Set the newest selected contact at the first position
                mSelectedContactList.add(0, contact);
                mCurrentFragment.onItemChecked(true, contact);
            } else {
                NSMeapToast.showToast(this, R.string.reach_to_max_select_number);
            }
        }

        updateSelectedContacts();
    }

    @OnFocusChange(R.id.search)
    void onSearchFocusChange(boolean hasFocus) {
        // The instanceof check stops a second search fragment from being pushed while search is
        // already showing. The Enter handler hides the keyboard and searches only a non-empty
        // keyword; returning true consumes the Enter press.
        if (hasFocus && !(mCurrentFragment instanceof SearchContactFragment)) {
            CheckedBaseFragment fragment = SearchContactFragment.newInstance(true, mEnableActiveUserOnly, mSearchSource);
            showFragment(fragment, true);
            mSearchEditText.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                    if (keyCode == KeyEvent.KEYCODE_ENTER && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                        hideKeyboard();
                        String keyword = mSearchEditText.getText().toString();
                        if (!TextUtils.isEmpty(keyword)) {
                            searchWithKeyword(keyword);
                        }
                        return true;
                    }
                    return false;
                }
            });
        }
    }

    @OnTextChanged(R.id.search)
    void onSearchTextChanged() {
        String keyword = mSearchEditText.getText().toString();
        // The clear icon is visible only while there is text.
        mSearchTextClear.setVisibility(keyword.length() == 0 ? View.GONE : View.VISIBLE);
        // Live search runs only when mSearchSource is 0; otherwise the search waits for Enter.
        if (mSearchSource == 0
            && !TextUtils.isEmpty(keyword)) {
            searchWithKeyword(keyword);
        }
    }

    private void searchWithKeyword(String keyword) {
        // Asks the holder for its actual fragment instead of using mCurrentFragment. If that
        // fragment is not a search fragment, the keyword is dropped.
        Fragment fragment = mFragmentManager.findFragmentById(R.id.fragment_holder);
        if (fragment instanceof SearchContactFragment) {
            ((SearchContactFragment) fragment).onChanged(this, keyword);
        }
    }

    @OnClick(R.id.search_text_clear)
    public void onSearchClear() {
        // Setting empty text triggers onSearchTextChanged, which hides the clear icon.
        mSearchEditText.setText("");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is routed through backPressed and consumed, so fragments are unwound before
        // the activity finishes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void backPressed() {
        // Leaving search clears the text and moves focus to the decor view, so a later focus on
        // the box calls onSearchFocusChange again.
        if (mCurrentFragment instanceof SearchContactFragment) {
            mSearchEditText.setText("");
            //搜索框恢复原来的状态
            getWindow().getDecorView().requestFocus();
        }
        // The current fragment may handle back itself. If it does not, the back stack is popped,
        // and the activity finishes only when nothing is left to pop (with a transition on
        // Lollipop and later). After a pop, the restored fragment becomes current and re-syncs its
        // check marks.
        if (!mCurrentFragment.backPressed()) {
            if (!mFragmentManager.popBackStackImmediate()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    finishAfterTransition();
                } else {
                    finish();
                }
            } else {
                mCurrentFragment = (CheckedBaseFragment) mFragmentManager
                    .findFragmentById(R.id.fragment_holder);
                mCurrentFragment.initializeCheckStatus();
            }
        }
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Runs after every selection change. Confirm is enabled and the strip is shown only when
     * something is chosen, and the toggle appears only above 5. Before any manual toggle,
     * expansion follows the count (6 gives expanded, 5 gives collapsed). After a manual toggle,
     * the count only forces a collapse once it drops to 5 or fewer.
     */
    private void updateSelectedContacts() {
        int size = mSelectedContactList.size();
        mTitleView.setRightTextEnable(size > 0);
        mSelectContactLayout.setVisibility(size == 0 ? View.GONE : View.VISIBLE);
        mSelectContactExpandCollapse.setVisibility(size > MAX_SELECTED_COUNT_ONE_ROW
            ? View.VISIBLE : View.GONE);
        if (mIsManualAdjusted) {
            if (mSelectExpanded && size <= MAX_SELECTED_COUNT_ONE_ROW) {
                mSelectExpanded = false;
                adjustSelectContactLayout();
            }
        } else {
            mSelectExpanded = size > MAX_SELECTED_COUNT_ONE_ROW;
            adjustSelectContactLayout();
        }
        mSelectedContactsAdapter.notifyDataSetChanged();
    }

    private void adjustSelectContactLayout() {
        mSelectContactExpandCollapse.setImageResource(mSelectExpanded ? R.drawable.icon_pull_down
                : R.drawable.icon_pull_up);
        // getDimension returns pixels as a float, which is truncated here. For example, an item
        // size of 60px gives a 60px grid when collapsed and 120px when expanded.
        int itemSize = (int) getResources().getDimension(R.dimen.contact_grid_item_size);
        int gridViewHeight = mSelectExpanded ? itemSize * 2 : itemSize;
        ViewGroup.LayoutParams params = mSelectContactGridView.getLayoutParams();
        params.height = gridViewHeight;
        mSelectContactGridView.setLayoutParams(params);
    }
}
