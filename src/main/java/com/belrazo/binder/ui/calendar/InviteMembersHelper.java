/*
 * Keeps a list of meeting attendees in an AttendeeListAdapter and renders it into a LinearLayout
 * by asking the adapter for each row view and adding the rows in order. setRootView and
 * setMemberList can be called in either order, because refreshMemberViews does nothing until both
 * a container and the adapter exist. Every change to the list ends with a sort and a full rebuild
 * of the rows. A row click opens the invite flow, toggles a checkbox or opens a profile, and a
 * long press offers removal. The MemberListener is told about invite clicks and removals.
 */
package com.belrazo.binder.ui.calendar;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupMenu;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.UserContact;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.sdk.MXUICustomizer;
import com.belrazo.binder.sdk.UserProfileCallback;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.profile.BinderMemberProfileFragment;
import com.belrazo.binder.ui.profile.ContactProfileFragment;
import com.belrazo.binder.ui.teams.profile.TeamProfileFragment;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.UserCapUtil;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.vo.EntityVO;

import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcels;

public class InviteMembersHelper implements View.OnClickListener,View.OnLongClickListener {
    /**
     * Modes passed as type; only MEMBER_TYPE_MEET_INFO changes behavior here, turning on member
     * roles and counting the current user in the limit check.
     */
    public static final int MEMBER_TYPE_START_MEET = 0;
    public static final int MEMBER_TYPE_SCHEDULE_MEET = 1;
    public static final int MEMBER_TYPE_MEET_INFO = 2;
    public static final int MEMBER_TYPE_SCHEDULE_MEET_FROM_BINDER = 3;
    protected AttendeeListAdapter mMembersAdapter;
    protected Context mContext;
    protected LinearLayout mMemberGroupContainer;
    private int mMemberType = MEMBER_TYPE_START_MEET;
    /**
     * Controls both whether the invite placeholder row is added and whether rows get the
     * long-press listener; it is last set by setMemberList.
     */
    protected boolean mInviteEnabled = true;
    private boolean mCheckBoxEnabled = false;
    protected MemberListener mListener;

    public InviteMembersHelper(Context context, int type, MemberListener listener) {
       setup(context, type, false, listener);
    }

    public InviteMembersHelper(Context context, int type, boolean checkdboxEnable,
                               MemberListener listener) {
        setup(context, type, checkdboxEnable, listener);
    }

    private void setup(Context context, int type, boolean checkboxEnable, MemberListener listener) {
        mContext = context;
        this.mListener = listener;
        mMembersAdapter = new AttendeeListAdapter(context);
        mMemberType = type;
        // The checkbox mode is fixed at construction; in that mode clicks toggle selection and
        // long presses never open the remove menu.
        mCheckBoxEnabled = checkboxEnable;
        mMembersAdapter.setCheckboxType(mCheckBoxEnabled);
        if (mMemberType == MEMBER_TYPE_MEET_INFO) {
            mMembersAdapter.setMemberRoleVisible(true);
        }
    }


    /**
     * Role visibility is only ever switched on here, so changing away from MEET_INFO keeps roles
     * shown.
     */
    public void setType(int type) {
        mMemberType = type;
        if (mMemberType == MEMBER_TYPE_MEET_INFO) {
            mMembersAdapter.setMemberRoleVisible(true);
        }
    }

    public void setRootView(LinearLayout memberGroupContainer) {
        this.mMemberGroupContainer = memberGroupContainer;

        refreshMemberViews();
    }

    /**
     * Replaces the whole list. A null list counts as empty, and when inviteEnabled is true the
     * shared mock_invite placeholder is appended before sorting, so its final place depends on the
     * adapter's sort.
     */
    public void setMemberList(List<ContactInfo<?>> memberList, boolean inviteEnabled) {
        mInviteEnabled = inviteEnabled;
        if (mMembersAdapter != null) {
            this.mMembersAdapter.clear();
            // Drawables of the old row views are unbound before refreshMemberViews removes those
            // views and builds new ones.
            AndroidUtils.unbindDrawables(mMemberGroupContainer);

            List<ContactInfo<?>> list = memberList == null ?  new ArrayList<ContactInfo<?>>():memberList;

            mMembersAdapter.addAll(list);

            if (inviteEnabled) {
                mMembersAdapter.add(AttendeeListAdapter.mock_invite);
            }

            mMembersAdapter.sort();
            refreshMemberViews();
        }
    }

    private void refreshMemberViews() {
        if (mMembersAdapter == null || mMemberGroupContainer == null) {
            return;
        }
        this.mMemberGroupContainer.removeAllViews();
        // Every row is rebuilt with a null convertView, so no view is reused; with an empty
        // adapter the last index passed is -1.
        int count = mMembersAdapter.getCount();
        mMembersAdapter.setLastMembersIndex(count -1);
        for (int i = 0; i < count; i++) {
            addMemberViewAt(i);
        }
    }

    private void addMemberViewAt(int index) {
        if (mMembersAdapter == null) {
            return;
        }

        int count = mMembersAdapter.getCount();
        if (index < 0 || index >= count) {
            return;
        }

        // Each row's tag is the adapter's ViewHolder, which onItemClick and onLongClick read back
        // to find the contact.
        final View child = mMembersAdapter.getView(index, null, mMemberGroupContainer);
        child.setOnClickListener(this);
        if(mInviteEnabled){
            child.setOnLongClickListener(this);
        }
        mMemberGroupContainer.addView(child, mMemberGroupContainer.getChildCount());
    }

    public boolean addMemberList(List<ContactInfo<?>> invitees) {
        if (invitees == null || invitees.isEmpty() || mMembersAdapter == null) {
            return false;
        }

        // The limit is checked on the current count plus every proposed contact before duplicates
        // are dropped. For example, with 3 invitees and 2 new contacts of which 1 already exists,
        // 5 is checked though only 4 would result.
        int inviteeCount = mMembersAdapter.getInvitees().size();
        if (isUserLimitReached(invitees.size() + inviteeCount)) {
            return false;
        }

        // Returns true once past the limit check, even when every contact was a duplicate and
        // nothing was added.
        List<ContactInfo<?>> newInviteeList = new ArrayList<>();
        for (ContactInfo<?> c : invitees) {
            if (mMembersAdapter != null && !mMembersAdapter.exist(c)) {
                newInviteeList.add(c);
            }
        }

        mMembersAdapter.addAll(newInviteeList);
        mMembersAdapter.sort();

        refreshMemberViews();
        return true;
    }

    private boolean isUserLimitReached(final int userCount) {
        // In meet info the current user is already counted among the members
        boolean hasMyself = (mMemberType == MEMBER_TYPE_MEET_INFO ? true : false);
        // Example: 10 users in MEET_INFO mode are checked as 9; a true result counts as the limit
        // being reached and blocks the add or the check.
        return UserCapUtil.checkSessionUsersLimitation(true, hasMyself ? (userCount - 1) : userCount);
    }

    protected void onItemClick(View view) {
        if(this.mMemberGroupContainer == null) {
            return;
        }

        AttendeeListAdapter.ViewHolder holder = (AttendeeListAdapter.ViewHolder) view.getTag();
        if (holder == null) {
            return;
        }

        ContactInfo<?> contact;

        // The placeholder is found by reference, since mock_invite is one shared instance.
        if (holder.mUserTag == AttendeeListAdapter.mock_invite) {
            if (mListener != null) {
                mListener.clickOnInvite(view);
            }
        } else {
            if (mMembersAdapter == null) {
                return;
            }
            if(mCheckBoxEnabled){
                // Only checking a contact counts against the limit, using the invitee count plus
                // one; unchecking is always allowed.
                if (!holder.mCheckbox.isChecked()) {
                    int inviteeCount = mMembersAdapter.getInvitees().size();
                    if (isUserLimitReached(inviteeCount + 1)) {
                        return;
                    }
                }
                // The contact's checked flag is kept equal to the checkbox, so later reads of the
                // list see the selection.
                holder.mCheckbox.setChecked(!holder.mCheckbox.isChecked());
                contact = holder.mUserTag;
                ((ContactInfo<?>) contact).setChecked(holder.mCheckbox.isChecked());
            }else {
                contact = (ContactInfo<?>)(holder.mUserTag);
                if(contact != null) {
                    openProfile(view, contact);
                }
            }
        }
    }

    private void openProfile(View view, ContactInfo<?> contact) {
        if (contact == null) {
            return;
        }
        Object userObject = (contact == null) ? null : contact.getUserObject();
        // A registered profile callback takes precedence; the built-in profile screens open only
        // if it does not handle the click and the user profile flag is enabled.
        if(userObject instanceof  UserObject){
            if(handleClickOnProfile((UserObject)userObject)){
                return;
            }
        }
        if (Flaggr.getInstance().isEnabled(R.bool.enable_user_profile_page)) {
            Bundle args = new Bundle();
            // Teams are tested first, so a BinderMember that is a team opens the read-only team
            // profile instead of the member profile.
            if (userObject instanceof UserTeam || (userObject instanceof BinderMember && ((BinderMember) userObject).isTeam())) {
                UserTeam team;
                if (userObject instanceof BinderMember)
                    team = ((BinderMember) userObject).getTeam();
                else
                    team = (UserTeam) userObject;
                if (team != null) {
                    EntityVO value = new EntityVO();
                    value.setObjectId(team.getObjectId());
                    value.setItemId(team.getId());
                    args.putParcelable("vo", Parcels.wrap(value));
                    args.putBoolean("read_only", true);
                    UIDevice.showAdaptiveUI(mContext, Navigator.getActivity(Navigator.STACK_ACTIVITY), TeamProfileFragment.class.getName(), args, "team_profile_fragment", false);
                }
            } else if (userObject instanceof UserObject) {
                EntityVO value = new EntityVO();
                value.setObjectId(((UserObject) userObject).getObjectId());
                value.setItemId(((UserObject) userObject).getId());
                args.putParcelable("vo", Parcels.wrap(value));
                UIDevice.showAdaptiveUI(mContext, Navigator.getActivity(Navigator.STACK_ACTIVITY), BinderMemberProfileFragment.class.getName(), args);
            } else if (userObject instanceof UserContact) {
                UserObject user = contact.toUserObject();
                if (user != null) {
                    EntityVO value = new EntityVO();
                    value.setObjectId(user.getObjectId());
                    value.setItemId(user.getId());
                    args.putParcelable("vo", Parcels.wrap(value));
                    args.putBoolean("show_remove_from_contacts", false);
                    UIDevice.showAdaptiveUI(mContext, Navigator.getActivity(Navigator.STACK_ACTIVITY), ContactProfileFragment.class.getName(), args);
                }
            }
        }
    }

    /**
     * Returns true only when the member is non-null and a UserProfileCallback is registered, which
     * then receives the member's unique id.
     */
    public boolean handleClickOnProfile(UserObject member) {
        if(member != null) {
            UserProfileCallback userProfileCallback = MXUICustomizer.getUserProfileCallback();
            if (userProfileCallback != null) {
                userProfileCallback.openUserProfile(member.getUniqueId(), null);
                return true;
            }
        }
        return false;
    }

    private void showRemoveMenu(View view, final ContactInfo<?> contact) {
        PopupMenu popupMenu = new PopupMenu(mContext, view);
        // The string resource id doubles as the menu item id, which onMenuItemClick compares
        // against.
        popupMenu.getMenu().add(Menu.NONE, R.string.Remove, Menu.NONE, R.string.Remove);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                int id = menuItem.getItemId();

                if (R.string.Remove == id) {
                    removeContact(contact);
                }
                return false;
            }
        });
        popupMenu.show();
    }

    private void removeContact(ContactInfo<?> contact) {
        // The listener hears of the removal before the adapter drops the contact and the rows are
        // rebuilt.
        if (mListener != null) {
            mListener.remove(contact);
        }

        mMembersAdapter.remove(contact);
        mMembersAdapter.sort();

        refreshMemberViews();
    }

    @Override
    public void onClick(View v) {
        onItemClick(v);
    }

    @Override
    public boolean onLongClick(View v) {

        // Removal is offered only outside checkbox mode, and only on rows that received this
        // listener, which requires invites to be enabled.
        if(!mCheckBoxEnabled){
            if(this.mMemberGroupContainer == null) {
                return false;
            }

            AttendeeListAdapter.ViewHolder holder = (AttendeeListAdapter.ViewHolder) v.getTag();
            if (holder == null || holder.mUserTag == AttendeeListAdapter.mock_invite) {
                return false;
            }

            ContactInfo<?> contact = holder.mUserTag;
            if (contact == null) {
                return false;
            }

            // The current user cannot be removed, unless the entry is a team
            Object user = contact.getUserObject();
            if (user instanceof UserObject) {
                // The current user is matched by isMyself or by user id against the signed-in
                // profile; team entries pass even when they match.
                if ((((UserObject) user).isMyself() ||
                        TextUtils.equals(((UserObject) user).getUserId(), MyProfileInteractorImpl.getInstance().getCurrentUser().getUserId())) &&
                        !(user instanceof BinderMember && ((BinderMember) user).isTeam())
                        && !(user instanceof UserTeam)
                        ) {
                    return false;
                }
            }

            showRemoveMenu(v, contact);
            return true;
        }
        // Paths that show no menu report the long press as not consumed.
        return false;
    }

    /**
     * Returns the adapter's invitees, or null if the adapter is missing.
     */
    public List<ContactInfo<?>> getInvitees() {
        return mMembersAdapter != null ? mMembersAdapter.getInvitees() : null;
    }

    /**
     * Callbacks to the owner: remove receives the contact before it leaves the adapter, and
     * clickOnInvite receives the placeholder row's view.
     */
    interface MemberListener {
        void remove(ContactInfo<?> contact);
        void clickOnInvite(View view);
    }
}
