/*
 * Drives a binder settings screen that subclasses finish by supplying an invite type and a
 * binder-info table adapter. onCreate rebuilds the binder from the wrapped UserBinderVO argument
 * and creates and initializes the presenter. onViewCreated binds the views, attaches this fragment
 * to the presenter and registers with the event bus. The presenter then calls back into the
 * BinderSettingsView methods to fill the info table, the member strip and the bot list. Member
 * taps open a profile or a popup menu, and each menu action is forwarded to the presenter.
 * onDestroyView cleans up the presenter and nulls it, so onViewCreated must rebuild it when the
 * view is recreated.
 */
package com.belrazo.binder.ui.conversation.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.Bot;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserCategory;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.adapter.BotsAdapter;
import com.belrazo.binder.ui.adapter.MemberGroupAdapter;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MXActivity;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.profile.BinderMemberProfileFragment;
import com.belrazo.binder.ui.teams.profile.TeamProfileFragment;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.vo.BinderMemberVO;
import com.belrazo.binder.ui.vo.EntityVO;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.binder.ui.widget.BinderCoverContainer;
import com.belrazo.binder.ui.widget.ListViewLayout;
import com.belrazo.binder.ui.widget.uitableview.listener.OnCellClickListener;
import com.belrazo.binder.ui.widget.uitableview.model.IndexPath;
import com.belrazo.util.Log;

import java.util.List;

import org.parceler.Parcels;

public abstract class AbsBinderSettingsFragment extends MvpFragment<BinderSettingsPresenter> implements View.OnClickListener, MXActivity.IBackStackChangedListener, SimpleBarConfigurationFactory, BinderSettingsView, OnCellClickListener {

    private static final String TAG = AbsBinderSettingsFragment.class.getSimpleName();

    /**
     * Bundle key for the Parceler-wrapped UserBinderVO; both onCreate and getBinderVoArgument read
     * the binder from it, and getStartArgumentsForTimeline writes it.
     */
    public static final String ARGUMENT_VO = "vo";

    /**
     * Value of the "binder_option_src" argument: 1 when the arguments came from
     * getStartArgumentsForTimeline, 0 when the key is absent.
     */
    protected int mStartedSource;
    /**
     * Rebuilt from the argument VO; stays null when there are no arguments or the payload is not a
     * UserBinderVO. onDone, checkWriteAndAlert, clickOnInvite, buildMemberMenu and
     * clickOnDuplicateBinder dereference it directly, so they require a loaded binder.
     */
    protected UserBinder mUserBinder;

    protected RelativeLayout mBinderTitleLayout;
    protected TextView mBinderNameTv;
    protected TextView mBinderDesTv;
    protected BinderCoverContainer mBinderCover;
    protected LinearLayout mMemberGroupContainer;
    protected TextView mMembersCountTv;
    protected MemberGroupAdapter mMembersAdapter;
    protected LinearLayout mBotsContainer;
    protected TextView mBotsCountTv;
    protected BotsAdapter mBotsAdapter;

    /**
     * Number of real members shown before the strip collapses behind the see-all entry.
     */
    private final int maxShownMembers = 5;
    /**
     * Only set once onBinderLoadSuccess runs; until then updateCategory has nothing to refresh and
     * returns early.
     */
    private BinderInfoBaseAdapter binderInfoAdapter;

    protected TextView mDuplicateTv;
    protected TextView mDeleteTv;

    protected ListViewLayout mTableView;

    protected ImageView mArrowIv;

    /**
     * Marks the source as 1 and stores a VO copy of the binder, so the fragment works from its own
     * unwrapped copy rather than the caller's entity.
     */
    public static Bundle getStartArgumentsForTimeline(UserBinder binder) {
        Bundle arguments = new Bundle();
        arguments.putInt("binder_option_src", 1);
        UserBinderVO userBinderVO = new UserBinderVO();
        userBinderVO.copyFrom(binder);
        arguments.putParcelable(ARGUMENT_VO, Parcels.wrap(userBinderVO));
        return arguments;
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are optional; without them the binder, category and presenter input all stay
        // null.
        if(getArguments() != null) {
            mStartedSource = getArguments().getInt("binder_option_src", 0);
            Object userBinder = Parcels.unwrap(getArguments().getParcelable(ARGUMENT_VO));
            if (userBinder instanceof UserBinderVO) {
                mUserBinder = ((UserBinderVO) userBinder).toUserBinder();
                // Seeds the selected category from the binder; updateCategory replaces it once the
                // info adapter exists.
                mSelectCategory = mUserBinder.getCategory();
            }
        }
        // Both adapters use the application context. The members adapter is recreated again in
        // onViewCreated.
        mMembersAdapter = new MemberGroupAdapter(ApplicationDelegate.getInstance().getApplication());
        mBotsAdapter = new BotsAdapter(ApplicationDelegate.getInstance().getApplication());
        // The presenter gets the same VO that was just unwrapped. getBinderVoArgument casts it
        // directly instead of checking its type.
        mPresenter = new BinderSettingsPresenterImpl();
        mPresenter.initialize(getBinderVoArgument());

    }

    @Override
    public void close() {
        UIDevice.destroyAdaptiveUI(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_binder_options, container, false);
        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mBinderTitleLayout = (RelativeLayout) view.findViewById(R.id.layout_binder_name);
        mBinderTitleLayout.setOnClickListener(this);
        mBinderNameTv = (TextView) view.findViewById(R.id.tv_binder_name);
        mBinderDesTv = (TextView) view.findViewById(R.id.tv_binder_des);
        mBinderCover = (BinderCoverContainer) view.findViewById(R.id.binder_cover);
        mMembersCountTv = (TextView) view.findViewById(R.id.tv_members_count);
        mBotsCountTv = (TextView) view.findViewById(R.id.tv_bot_count);

        mDuplicateTv = (TextView) view.findViewById(R.id.tv_duplicate_binder);
        mDuplicateTv.setOnClickListener(this);
        mDeleteTv = (TextView) view.findViewById(R.id.tv_delete_binder);
        mDeleteTv.setOnClickListener(this);

        mArrowIv = (ImageView) view.findViewById(R.id.iv_arrow);

        // A fresh members adapter for every new view, so entries from an earlier view instance are
        // not carried over.
        mMembersAdapter = new MemberGroupAdapter(ApplicationDelegate.getInstance().getApplication());
        mMemberGroupContainer = (LinearLayout) view.findViewById(R.id.layout_members);
        mBotsContainer = (LinearLayout) view.findViewById(R.id.layout_bots);

        mTableView = (ListViewLayout) view.findViewById(R.id.tableView);

        mTableView.setOnCellClickListener(this);

        // onDestroyView nulls the presenter. When the view is recreated from the back stack,
        // onCreate does not run again, so the presenter is rebuilt here.
        if (mPresenter == null) {
            mPresenter = new BinderSettingsPresenterImpl();
            mPresenter.initialize(getBinderVoArgument());
        }
        if (mPresenter != null) {
            // The view is attached before bus registration; the presenter's callbacks can then
            // reach the freshly bound widgets.
            mPresenter.onViewCreate(this);
        }
        // Paired with the unregister in onDestroyView.
        BusProvider.getInstance().register(this);

    }


    @Override
    public void onBinderLoadSuccess() {
        // The subclass adapter is fetched anew on every load. The arrow shows only for the owner,
        // matching onClick, which opens the name editor only for owners.
        binderInfoAdapter = getAdapter();
        mTableView.setAdapter(binderInfoAdapter);
        if (mPresenter != null) {
            // The presenter is cast to BinderSettingsProvider to read ownership; the same cast
            // appears in clickOnInvite, onClick and buildMemberMenu.
            boolean isOwner = ((BinderSettingsProvider) mPresenter).isBinderOwner();
            mArrowIv.setVisibility(isOwner ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void showMemberList(List<BinderMember> memberList, boolean enableInvite) {
        // Rebuilds the member strip from scratch: it clears the adapter and releases the drawables
        // of the existing child views.
        if (null != mMembersAdapter) {
            mMembersAdapter.clear();
            AndroidUtils.unbindDrawables(mMemberGroupContainer);

            // Conversations use member type 0, and inviting there also needs the individual-chat
            // invite flag. Other binders use type 1.
            if(mUserBinder != null && mUserBinder.isConversation()) {
                mMembersAdapter.setMemberType(0);
                enableInvite = enableInvite && Flaggr.getInstance().isEnabled(R.bool.enable_invite_for_individual_chat);
            } else {
                mMembersAdapter.setMemberType(1);
            }

            // Worked example: 7 members with invite enabled give 9 adapter entries (7 + invite +
            // see-all), and shownMembers = 1 + 5 = 6. With 3 members and no invite there are 3
            // entries and 3 are shown.
            if (memberList != null) {
                mMembersAdapter.addAll(memberList);
                int count = memberList.size();
                int shownMembers = 0;

                if(enableInvite) {
                    mMembersAdapter.add(MemberGroupAdapter.mock_invite);
                    shownMembers++;
                }

                if (count > maxShownMembers) {
                    mMembersAdapter.add(MemberGroupAdapter.mock_see_all_members);
                    shownMembers += maxShownMembers;
                } else{
                    shownMembers += count;
                }

                // Sorting happens after the mock entries are added, so their final positions come
                // from the adapter's sort.
                mMembersAdapter.sort();
                showMembers(shownMembers);
                if (mMembersCountTv != null) {
                    // The label counts only real members, never the mock invite or see-all
                    // entries.
                    mMembersCountTv.setText(getString(R.string.Members_x, memberList.size()));
                }
            }
        }
    }

    @Override
    public void showBinderEmail(String email) {
        BinderEmailFragment fragment = new BinderEmailFragment();
        Bundle args = new Bundle();
        args.putString("binder_email", email);
        UIDevice.pushFragment(getActivity(), fragment, args, true);
    }

    @Override
    public void onCellClick(View view, IndexPath indexPath) {
    }

    @Override
    public void onDestroyView() {
        // Teardown order: stop bus events first, then release the presenter. Nulling it makes
        // onViewCreated build a new one.
        BusProvider.getInstance().unregister(this);
        if (mPresenter != null) {
            mPresenter.cleanup();
            mPresenter = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // 124 is the request code clickOnInvite uses when it opens the invite screen.
            case 124:{
                if(resultCode == Activity.RESULT_OK && data != null){
                    // Invitees arrive only on RESULT_OK with data present; anything else is
                    // ignored.
                    InviteesVO inviteesVO = data.getParcelableExtra(InviteesVO.KEY);
                    if(mPresenter != null) {
                        mPresenter.invite(inviteesVO);
                    }
                }
            }
            break;
            default:
                break;

        }
    }


    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean isRootView) {
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionbar) {
                // No left button and a Close button on the right; the title is set only when a
                // binder was loaded.
                actionbar.hideLeftButton();
                actionbar.showRightButtonAsNormal(R.string.Close);
                if(mUserBinder != null) {
                    actionbar.setTitle(BinderUtil.getDisplayTitle(mUserBinder));
                }
            }
        };
    }


    @Override
    public void onBackStackChanged() {
        if(mPresenter != null) {
            mPresenter.onBackStackChanged();
        }
    }


    /**
     * Each child's ViewHolder carries the member. The mock invite and see-all entries are
     * recognised by reference comparison with the adapter's shared constants.
     */
    protected void onItemClick(View view) {
        if (mMemberGroupContainer != null) {
            MemberGroupAdapter.ViewHolder holder = (MemberGroupAdapter.ViewHolder) view.getTag();
            if (holder != null) {
                if (holder.mUserTag == MemberGroupAdapter.mock_invite) {
                    clickOnInvite(view);
                } else if (holder.mUserTag == MemberGroupAdapter.mock_see_all_members) {
                    showAllMembers();
                } else{
                    if(mMembersAdapter != null) {
                        BinderMember m = holder.mUserTag;
                        if (m != null) {
                            handleMemberClick(view, m);
                        }
                    }
                }
            }
        }
    }

    /**
     * Personal members who are the owner, the current user, or any member when the binder is not
     * writable go straight to the profile. Everyone else gets the action menu. Example: in a
     * writable binder, tapping another personal editor opens the menu.
     */
    private void handleMemberClick(View view, BinderMember m) {
        if(m != null) {
            boolean editEnabled = mUserBinder != null && mUserBinder.canWrite();
            if (m.isPersonal() && (m.isOwner() || m.isMyself() || !editEnabled)) {
                showMemberProfile(m);
            } else {
                showMemberPopupMenu(view, m);
            }
        }
    }

    protected void clickOnInvite(View view) {
        if(mPresenter != null) {
            boolean isEmailVerified = ((BinderSettingsProvider) mPresenter).isEmailVerified();
            // Invitation stops when the email is unverified or when the presenter handled it
            // itself. Otherwise the invite screen opens for result 124.
            if (!isEmailVerified || mPresenter.handleInviteMembers()) return;

            Bundle args = new Bundle();
            args.putInt("invite_type", getInviteType());
            // Restricted binders limit invitees to organisation members.
            args.putBoolean("org_member_only", mUserBinder.isRestricted());
            UIDevice.showAdaptiveUIForResult(getActivity(), this, 124, Navigator.getActivity(Navigator.INVITE_ACTIVITY), null, args);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The right text button hides the soft keyboard before onDone runs.
        if (id == R.id.btn_right_text) {
            AndroidUtils.hideSoftKeyboard(ApplicationDelegate.getInstance().getApplication(), v);
            onDone();
        } else if (id == R.id.tv_duplicate_binder) {
            // Duplication proceeds only after the write check passes; otherwise checkWriteAndAlert
            // has already shown the alert.
            if (checkWriteAndAlert(getActivity())) {
                clickOnDuplicateBinder();
            }
        } else if (id == R.id.tv_delete_binder) {
            clickOnDelBinder();
        } else if (id == R.id.layout_binder_name) {
            // Defaults to true, so the editor still opens when no presenter exists.
            boolean isOwner = true;
            if(mPresenter != null) {
                isOwner = ((BinderSettingsProvider) mPresenter).isBinderOwner();
            }
            if (isOwner) {
                openBinderInfoEdit();
            }
        }
    }

    private void openBinderInfoEdit() {
        BinderInfoEditFragment fragment = new BinderInfoEditFragment();
        Bundle args = new Bundle();
        UserBinderVO userBinderVO = new UserBinderVO();
        // The editor receives a VO copy of the current binder under "vo" and is pushed with a tag.
        userBinderVO.copyFrom(mUserBinder);
        args.putParcelable("vo", Parcels.wrap(userBinderVO));
        UIDevice.pushFragment(getActivity(), fragment, args, true, "binder_info_edit_fragment");
    }

    protected void clickOnDelBinder() {
        if(mPresenter != null) {
            mPresenter.onDeleteBinder();
        }
    }


    protected void onBinderCoverChanged(String path) {

    }


    /**
     * Non-writable binders simply close. For writable binders this class takes no action here.
     */
    protected void onDone() {
        if (!mUserBinder.canWrite()) {
            close();
            return;
        }
    }

    private UserBinderVO getBinderVoArgument() {

        // Returns null when there are no arguments; otherwise it casts the unwrapped payload
        // without a type check.
        return getArguments() == null ? null : (UserBinderVO) Parcels.unwrap(getArguments().getParcelable(ARGUMENT_VO));
    }


    private void showAllMembers() {
        if (null != mMembersAdapter && null != mMemberGroupContainer) {
            // Excludes the last adapter entry (the see-all item). Example: 9 entries give count 8,
            // which shows every member plus the invite entry.
            int c = mMembersAdapter.getCount() - 1;
            showMembers(c);
        }
    }

    private void showMembers(int count) {
        if (mMembersAdapter != null && mMemberGroupContainer != null) {
            // Clears the container and marks count - 1 as the last visible member index before
            // re-adding children.
            mMemberGroupContainer.removeAllViews();
            int member_count = mMembersAdapter.getCount();
            mMembersAdapter.setLastMembersIndex(count - 1);
            for (int i = 0; i < count; i++) {
                addMemberView(i);
            }

            // the last adapter item is the "see all members" entry
            if (count < (member_count - 1))
                addMemberView(member_count - 1);
        }
    }

    private void addMemberView(int position) {
        if (mMembersAdapter != null) {
            int count = mMembersAdapter.getCount();
            // Out-of-range positions are skipped silently, which covers a count of 0 or an empty
            // adapter.
            if (position >= 0 && position < count) {
                // Each child is inflated fresh (no convertView) and wired to the shared item
                // listener.
                View child = mMembersAdapter.getView(position, null, mMemberGroupContainer);
                child.setOnClickListener(itemClickListener);
                mMemberGroupContainer.addView(child, mMemberGroupContainer.getChildCount());
            }
        }
    }

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onItemClick(v);
        }
    };

    @Override
    public void updateCategory(UserCategory category) {

        // Before the binder loads, the update is dropped entirely, including mSelectCategory.
        if (binderInfoAdapter != null) {
            mSelectCategory = category;
            binderInfoAdapter.setCategoryTitle(BinderUtil.getCategoryDisplayTitle(category));
            if(mTableView != null) {
                mTableView.notifyDataSetChanged();
            }
        }
    }

    private void showMemberPopupMenu(View view, final BinderMember m) {
        // Menu item ids are the string resource ids used as titles, so the click listener matches
        // on R.string values.
        PopupMenu popupMenu = new PopupMenu(getActivity(), view);
        buildMemberMenu(popupMenu.getMenu(), m);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                int itemId = menuItem.getItemId();
                // Team members get the "Team Profile" title, but it reuses the Profile id, so the
                // same branch handles both.
                if (itemId == R.string.Profile) {
                    showMemberProfile(m);
                } else if (R.string.Make_Viewer == itemId) {
                    makeViewer(m);
                } else if (R.string.Make_Editor == itemId) {
                    // Make_Editor goes through changeMemberRole, which demotes a delegate or
                    // promotes a viewer.
                    changeMemberRole(m);
                } else if (R.string.Remove == itemId) {
                    showRemoveMemberDialog(m);
                } else if (itemId == R.string.Reinvite) {
                    reinviteMember(m);
                } else if (R.string.FR_Make_Delegate == itemId) {
                    makeDelegate(m);
                }
                // Returning false reports the click as not consumed; the action has already been
                // dispatched.
                return false;
            }
        });
        popupMenu.show();
    }

    protected abstract int getInviteType();

    @Override
    public void onClickPositive(AlertDialogFragment dialog) {
        String tag = dialog.getTag();
        // Only the remove-member dialog is handled; positive clicks on other dialogs are ignored.
        if ("remove_member_dlg".equals(tag)) {
            Bundle args = dialog.getArguments();
            if (args != null) {
                Object obj = Parcels.unwrap(args.getParcelable("entity"));
                if (obj instanceof BinderMemberVO) {
                    // The member is rebuilt from the VO, which carries only the id and object id
                    // set in showRemoveMemberDialog.
                    BinderMember m = ((BinderMemberVO) obj).toBinderMember();
                    if(mPresenter != null) {
                        mPresenter.removeMember(m);
                    }
                }
            }
        }
    }


    private void showRemoveMemberDialog(BinderMember m) {

        if (m != null) {
            final AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
            String strMsg = ApplicationDelegate.getString(R.string.Msg_remove_member, UserNameUtil.getDisplayName(m));
            builder.setMessage(strMsg);
            builder.setPositiveButton(R.string.YES, this);
            builder.setNegativeButton(R.string.NO, this);

            // Only the member's id and object id go into the dialog extras; onClickPositive
            // rebuilds the member from them.
            BinderMemberVO binderMemberVO = new BinderMemberVO();
            binderMemberVO.setItemId(m.getId());
            binderMemberVO.setObjectId(m.getObjectId());

            Bundle extras = new Bundle();
            extras.putParcelable("entity", Parcels.wrap(binderMemberVO));
            builder.setExtras(extras);
            // The "remove_member_dlg" tag is what onClickPositive matches to route the
            // confirmation.
            super.showDialog(builder.create(), "remove_member_dlg");
        }
    }

    private void makeViewer(BinderMember m) {
        if(mPresenter != null) {
            mPresenter.makeAsViewer(m);
        }
    }

    private void buildMemberMenu(Menu menu, BinderMember m) {
        // Profile is always offered. Role items appear only outside chats, or in chats with more
        // than 2 members. Example: an owner viewing a non-team editor, with delegates available,
        // gets Profile, Make Delegate, Make Viewer and Remove.
        if (m != null) {
            UserTeam team = m.getTeam();
            int titleResId = team != null ? R.string.Team_Profile : R.string.Profile;
            menu.add(Menu.NONE, R.string.Profile, Menu.NONE, titleResId);
            boolean isPending = false;
            // Status 10 marks a pending member, which adds the Reinvite action.
            if (m != null && m.getStatus() == 10) {
                isPending = true;
            }
            boolean isOwner = false;
            if(mPresenter != null) {
                isOwner = ((BinderSettingsProvider) mPresenter).isBinderOwner();
            }
            boolean isChat = mUserBinder.isConversation();
            if (!isChat || mUserBinder.getMemberCount() > 2) {
                if (m.isDelegate()) {
                    if (isOwner) {
                        menu.add(Menu.NONE, R.string.Make_Editor, Menu.NONE, R.string.Make_Editor);
                        menu.add(Menu.NONE, R.string.Make_Viewer, Menu.NONE, R.string.Make_Viewer);
                    }
                } else if (m.isEditor()) {
                    if (isOwner && MyProfileInteractorImpl.getInstance().hasDelegate() && !m.isTeam()) {
                        menu.add(Menu.NONE, R.string.FR_Make_Delegate, Menu.NONE, R.string.FR_Make_Delegate);
                    }
                    menu.add(Menu.NONE, R.string.Make_Viewer, Menu.NONE, R.string.Make_Viewer);
                } else if (m.isViewer()) {
                    if (isOwner  && MyProfileInteractorImpl.getInstance().hasDelegate() && !m.isTeam()) {
                        menu.add(Menu.NONE, R.string.FR_Make_Delegate, Menu.NONE, R.string.FR_Make_Delegate);
                    }
                    menu.add(Menu.NONE, R.string.Make_Editor, Menu.NONE, R.string.Make_Editor);
                }
            }

            if (isPending) {
                menu.add(Menu.NONE, R.string.Reinvite, Menu.NONE, R.string.Reinvite);
            }
            // Delegates can be removed only by the owner; every other member can always be
            // removed.
            if (isOwner || !m.isDelegate()) {
                menu.add(Menu.NONE, R.string.Remove, Menu.NONE, R.string.Remove);
            }
        }
    }


    private void reinviteMember(BinderMember m) {
        if(mPresenter != null) {
            mPresenter.reinvite(m);
        }
    }

    private void changeMemberRole(BinderMember m) {
        if(mPresenter != null) {
            // A delegate is demoted to editor through makeAsDelegate(m, false); anyone else is
            // promoted with makeAsEditor.
            if (m.isDelegate()) {
                mPresenter.makeAsDelegate(m, false);
            } else {
                mPresenter.makeAsEditor(m);
            }
        }
    }

    private void makeDelegate(BinderMember m) {
        if(mPresenter != null) {
            mPresenter.makeAsDelegate(m, true);
        }
    }

    private void showMemberProfile(BinderMember m) {
        if(mPresenter != null) {
            // The presenter can take over the profile tap. Otherwise the profile opens only when
            // the user-profile flag is enabled.
            boolean handled = mPresenter.handleClickOnProfile(m);
            if(handled) return;
        }
        boolean isEnable = Flaggr.getInstance().isEnabled(R.bool.enable_user_profile_page);
        if(isEnable) {
            Bundle args = new Bundle();
            // Team members open the team profile in read-only mode, and nothing opens when the
            // team is null. Individuals open the member profile with this screen's invite type.
            if (m.isTeam()) {
                UserTeam userTeam = m.getTeam();
                if (userTeam != null) {
                    EntityVO teamVO = new EntityVO();
                    teamVO.setObjectId(userTeam.getObjectId());
                    teamVO.setItemId(userTeam.getId());
                    args.putParcelable("vo", Parcels.wrap(teamVO));
                    args.putBoolean("read_only", true);
                    UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.STACK_ACTIVITY), TeamProfileFragment.class.getName(), args, "team_profile_fragment", false);
                }
            } else {
                EntityVO entityVO = new EntityVO();
                entityVO.setObjectId(m.getObjectId());
                entityVO.setItemId(m.getId());

                args.putParcelable("vo", Parcels.wrap(entityVO));
                args.putInt("invite_type", getInviteType());

                UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.STACK_ACTIVITY), BinderMemberProfileFragment.class.getName(), args);
            }
        }
    }

    @Override
    public void onDuplicateBinderSuccess() {
        UIDevice.showToastMessageCenter(ApplicationDelegate.getContext(), ApplicationDelegate.getString(R.string.Copy_Done));
    }

    @Override
    public void navigateToTimeLine() {
        Navigator.navigateToTimeline(getContext(), null);
    }

    @Override
    public void onInviteSentSuccess() {
        Log.i(TAG, "onInviteSentSuccess");
    }

    @Override
    public void onInviteSentFailed(int errorCode, String message) {
        Log.e(TAG, "onInviteSentFailed: errorCode={}, message={}", errorCode, message);
    }

    @Override
    public void showPendingInviteTip() {
        UIDevice.showLongToast(getContext(), R.string.FR_Tip_invite_sent);
    }

    @Override
    public void showBotsList(List<Bot> bots) {


        // bots must be non-null. An empty list changes nothing.
        if(bots.size() > 0) {
            // Visibility and the count label update only when the count view exists, but the bots
            // are added either way.
            if(mBotsCountTv != null) {
                mBotsCountTv.setVisibility(View.VISIBLE);
                mBotsContainer.setVisibility(View.VISIBLE);
                mBotsCountTv.setText(getString(R.string.BOTS_x, bots.size()));
            }
            // Neither the adapter nor the container is cleared, so each call appends its bots
            // after any already shown.
            mBotsAdapter.addAll(bots);
            for(int i=0; i < bots.size(); i++) {
                View child = mBotsAdapter.getView(i, null, mBotsContainer);
                mBotsContainer.addView(child, mBotsContainer.getChildCount());
            }
        }
    }

    /**
     * Checks whether the binder can be written.
     * If not, displays an alert.
     *
     * @param context
     * @return true : passed;
     */
    public boolean checkWriteAndAlert(Context context){
        // The alert names the binder through its display title.
        if(!mUserBinder.canWrite()){
            MXAlertDialog.showAlert(context,
                    context.getString(R.string.You_do_not_have_required_privileges_to_change_copy_or_share_the_binder, getBinderName()), null);
            return false;
        }

        return true;
    }

    public String getBinderName(){
        return BinderUtil.getDisplayTitle(mUserBinder);
    }

    public void clickOnDuplicateBinder() {
        // The default copy title is formatted from the binder's raw name; an empty result skips
        // duplication.
        String defaultTitle = getString(R.string._s_Copy, mUserBinder.getName());
        if (mPresenter != null && !TextUtils.isEmpty(defaultTitle)) {
            mPresenter.duplicateBinder(defaultTitle);
        }
    }

    /**
     * Called on every onBinderLoadSuccess to supply the table adapter.
     */
    protected abstract BinderInfoBaseAdapter getAdapter();

    /**
     * Set from the binder in onCreate and replaced in updateCategory once the info adapter exists.
     */
    protected UserCategory mSelectCategory = null;

}
