/*
 * Shows a list of attendee contacts, each row with an avatar, a name, a role label, a description
 * line, a divider and either a checkbox or an arrow. A shared sentinel entry marks an invite
 * action row. That row gets its own layout, sorts first, and is skipped when matching, removing or
 * collecting invitees. newView inflates a row and caches its child views in a ViewHolder stored as
 * the view tag; bindView then fills those views according to the payload type of the ContactInfo.
 * The checkbox mode, the role visibility and the last-members index are read at bind time, so
 * changing them only shows once rows are bound again.
 */
package com.belrazo.binder.ui.calendar;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BizGroupMember;
import com.belrazo.binder.model.entity.CurrentUserObject;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.UserContact;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.sdk.MXUIFeatureConfig;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.common.EnhancedArrayAdapter;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.widget.MXAvatarImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AttendeeListAdapter extends EnhancedArrayAdapter<ContactInfo<?>> {

    /**
     * Sentinel for the invite action row, with a null payload; every check against it uses
     * identity (==), never equals.
     */
    public static final ContactInfo<String> mock_invite = new ContactInfo<String>(null);

    /**
     * Child views of a member row, cached once in newView and reused on each bind; mUserTag
     * records the contact last bound to the row.
     */
    public static class ViewHolder {
        public ContactInfo<?> mUserTag;
        public MXAvatarImageView mIconIv;
        public TextView mMemberNameTv;
        public TextView mMemberRoleTv;
        public TextView mTeamMembersCountTv;
        public ImageView mArrowIv;
        public View mDivideLineView;
        public CheckBox mCheckbox;
    }

    /**
     * When true, rows show a checkbox reflecting ContactInfo.isChecked instead of the arrow, and
     * getInvitees returns only checked entries.
     */
    private boolean checkboxMode = false;

    private boolean memberRoleVisible = false;

    /**
     * Orders the sentinel first, then owners (only when both payloads are BinderMember), then the
     * current user; anything else compares equal.
     */
    private Comparator<ContactInfo<?>> contactComparator = new Comparator<ContactInfo<?>>() {
        @Override
        public int compare(ContactInfo<?> u1, ContactInfo<?> u2) {
            if (u1 == mock_invite) {
                return -1;
            }
            if (u2 == mock_invite) {
                return 1;
            }

            Object userObject1 = u1.getUserObject();
            Object userObject2 = u2.getUserObject();
            // The owner rule needs both sides to be BinderMember, so an owner compared with a
            // UserObject payload falls through to the isMe test below.
            if (userObject1 instanceof BinderMember && userObject2 instanceof BinderMember) {
                if (((BinderMember) userObject1).isOwner() && !((BinderMember) userObject2).isOwner()) {
                    return -1;
                } else if (!((BinderMember) userObject1).isOwner() && ((BinderMember) userObject2).isOwner()) {
                    return 1;
                }
            }
            if (isMe(u1) && !isMe(u2)) {
                return -1;
            }
            if (!isMe(u1) && isMe(u2)) {
                return 1;
            }
            // Returning 0 leaves ties in their existing relative order, because Collections.sort
            // is a stable merge sort.
            return 0;
        }
    };

    /**
     * Position of the row whose divider is hidden; it defaults to 0, so the first row has no
     * divider until setLastMembersIndex is called.
     */
    private int lastMembersIndex;

    public AttendeeListAdapter(Context context) {
        super(context);
    }

    /**
     * Sorts the backing list in place; this method itself triggers no refresh of the list view.
     */
    public void sort() {
        Collections.sort(this.mObjects, contactComparator);
    }

    /**
     * Finds the first item whose payload equals the given member under equals, or returns -1; null
     * items and null payloads are skipped.
     */
    public int getItemPosition(BinderMember user) {
        for (int i = 0; i < mObjects.size(); i++) {
            ContactInfo<?> item = mObjects.get(i);
            if (item != null && item.getUserObject() != null && item.getUserObject().equals(user)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Every incoming contact is marked checked before it is added, so new entries start ticked in
     * checkbox mode; a null or empty list is passed to the superclass unchanged.
     */
    public void addAll(List<ContactInfo<?>> contacts) {

        if (contacts != null) {
            if (!contacts.isEmpty()) {
                for (ContactInfo<?> contactInfo : contacts) {
                    contactInfo.setChecked(true);
                }
            }
        }

        super.addAll(contacts);
    }

    /**
     * Bind an existing view to the contact at the given position
     *
     * @param view     Existing view, returned earlier by newView
     * @param context  Interface to application's global information
     * @param position The position of the contact in the adapter
     */
    @Override
    protected void bindView(View view, Context context, int position) {

        ContactInfo<?> contact = getItem(position);

        ViewHolder holder = (ViewHolder) view.getTag();
        holder.mUserTag = contact;

        boolean isActionMode = false;
        // The sentinel row uses the action-bar layout, whose holder fields are all null, so
        // nothing below is bound for it.
        if (contact == mock_invite) {
            isActionMode = true;
        }

        if (!isActionMode) {
            holder.mMemberRoleTv.setVisibility(memberRoleVisible ? View.VISIBLE : View.GONE);
            String avatar_path = null;
            Object userObject = contact.getUserObject();
            boolean isTeam = false;
            String teamName = null;
            int teamNumber = 0;
            // Only UserObject payloads supply an avatar path; all other payload types pass a null
            // path with their initials.
            if (userObject instanceof UserObject) {
                avatar_path = ((UserObject) userObject).getPicture2x();
            }
            // Presence is reset before the type checks so a reused row does not keep the previous
            // contact's indicator when the branch taken does not set it.
            holder.mIconIv.setBorderWidth(2);
            holder.mIconIv.showPresence(false);
            // The branches are tested in this order, so a payload that matches an earlier type
            // never reaches a later branch.
            if (userObject instanceof UserContact) {
                UserContact u = (UserContact) userObject;
                holder.mIconIv.setAvatarPicture(avatar_path, ContactInfo.getInitials(u));
                boolean online = u.isOnline();
                boolean visible = MXUIFeatureConfig.hasOnLineIndicator();
                holder.mIconIv.showPresence(online && visible);
            } else if (userObject instanceof BinderMember) {
                BinderMember u = (BinderMember) userObject;
                if (u.isTeam()) {
                    isTeam = true;
                    teamName = u.getTeamName();
                    // A team member entry with no team object counts as 0 members, which later
                    // shows an empty count line.
                    teamNumber = u.getTeam() == null ? 0 : u.getTeam().getMemberCount();
                    holder.mIconIv.setAvatarPictureResource(R.drawable.mx_team_avatar);
                } else {
                    holder.mIconIv.setAvatarPicture(avatar_path, ContactInfo.getInitials(u));
                    boolean online = u.isOnline();
                    boolean visible = MXUIFeatureConfig.hasOnLineIndicator();
                    holder.mIconIv.showPresence(online && visible);
                }

                // The role label is chosen as owner first, then status 10, then everything else;
                // an owner with status 10 still shows Host.
                if (u.isOwner()) {
                    holder.mMemberRoleTv.setText(String.format("%s",
                            ApplicationDelegate.getString(R.string.Host)));
                } else if (u.getStatus() == 10) {
                    holder.mMemberRoleTv.setText(String.format("%s",
                            ApplicationDelegate.getString(R.string.Pending)));
                } else {
                    holder.mMemberRoleTv.setText(String.format("%s",
                            ApplicationDelegate.getString(R.string.Accepted)));
                }
            } else if (userObject instanceof UserObject) {
                UserObject u = (UserObject) userObject;
                holder.mIconIv.setAvatarPicture(avatar_path, ContactInfo.getInitials(u));
                boolean online = u.isOnline();
                boolean visible = MXUIFeatureConfig.hasOnLineIndicator();
                holder.mIconIv.showPresence(online && visible);
            } else if (userObject instanceof UserTeam) {
                isTeam = true;
                teamName = ((UserTeam) userObject).getName();
                teamNumber = ((UserTeam) userObject).getMemberCount();
                holder.mIconIv.setAvatarPictureResource(R.drawable.mx_team_avatar);
            } else if (userObject instanceof BizGroupMember) {
                BizGroupMember u = (BizGroupMember) userObject;
                holder.mIconIv.setAvatarPicture(avatar_path, ContactInfo.getInitials(u));
                boolean online = u.isOnline();
                boolean visible = MXUIFeatureConfig.hasOnLineIndicator();
                holder.mIconIv.showPresence(online && visible);
            } else {
                holder.mIconIv.setAvatarPicture(null, null);
                holder.mIconIv.showPresence(false);
            }

            // Team rows show the team name and keep the count line visible; for example,
            // teamNumber 3 asks the members plural resource for quantity 3, while 0 leaves the
            // line visible but empty.
            if (isTeam) {
                holder.mMemberNameTv.setText(teamName);
                holder.mTeamMembersCountTv.setVisibility(View.VISIBLE);
                if (teamNumber != 0) {
                    holder.mTeamMembersCountTv.setText(ApplicationDelegate.getContext().getResources().getQuantityString(R.plurals.members, teamNumber, teamNumber));
                } else {
                    holder.mTeamMembersCountTv.setText("");
                }
            } else {
                // The current user's name gets the localized Me label appended in parentheses.
                if (isMe(contact)) {
                    holder.mMemberNameTv.setText(contact.getDisplayName() + String.format(" (%s)", ApplicationDelegate.getString(R.string.Me)));
                } else {
                    holder.mMemberNameTv.setText(contact.getDisplayName());
                }

                // The description is built in this order: organization and title joined as "Sales
                // | Lead", then organization alone, then title alone, then email; if the result is
                // empty, the line is hidden.
                if (userObject instanceof UserObject) {
                    String organization = null;
                    // CurrentUserObject has its own getOrgName, which is called here instead of
                    // the UserObject one.
                    if (userObject instanceof CurrentUserObject) {
                        organization = ((CurrentUserObject) userObject).getOrgName();
                    } else {
                        organization = ((UserObject) userObject).getOrgName();
                    }
                    String title = ((UserObject) userObject).getJobTitle();
                    String desc = "";
                    if (!TextUtils.isEmpty(organization) && !TextUtils.isEmpty(title)) {
                        desc = String.format("%s | %s", organization, title);
                    } else if (!TextUtils.isEmpty(organization)) {
                        desc = organization;
                    } else if (!TextUtils.isEmpty(title)) {
                        desc = title;
                    } else {
                        desc = ((UserObject) userObject).getEmail();
                    }
                    if (!TextUtils.isEmpty(desc)) {
                        holder.mTeamMembersCountTv.setText(desc);
                        holder.mTeamMembersCountTv.setVisibility(View.VISIBLE);
                    } else {
                        holder.mTeamMembersCountTv.setVisibility(View.GONE);
                    }
                }
            }

            // Hides the divider only on the row at lastMembersIndex, for example under the last
            // member before a following section.
            if (position == lastMembersIndex) {
                holder.mDivideLineView.setVisibility(View.GONE);
            } else {
                holder.mDivideLineView.setVisibility(View.VISIBLE);
            }

            // In checkbox mode the checkbox shows the contact's stored checked state and replaces
            // the arrow; otherwise the arrow shows and the checkbox is hidden.
            if (checkboxMode) {
                holder.mCheckbox.setVisibility(View.VISIBLE);
                holder.mArrowIv.setVisibility(View.GONE);
                holder.mCheckbox.setChecked(contact.isChecked());
            } else {
                holder.mCheckbox.setVisibility(View.GONE);
                holder.mArrowIv.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * True only for UserObject payloads that are flagged as myself or whose user id equals the
     * current profile user's id, compared with TextUtils.equals.
     */
    private boolean isMe(ContactInfo<?> contact) {
        Object userObject = contact.getUserObject();
        return userObject instanceof UserObject && (((UserObject) userObject).isMyself() || TextUtils.equals(((UserObject) userObject).getUserId(), MyProfileInteractorImpl.getInstance().getCurrentUser().getUserId()));
    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent, int resource) {
        ViewHolder holder = new ViewHolder();
        View view;
        ContactInfo<?> contact = getItem(position);
        if (contact == mock_invite) {
            view = View.inflate(context, R.layout.row_invited_members_action_bar, null);
        } else {
            view = View.inflate(context, R.layout.row_invited_members_for_settings, null);
            holder.mIconIv = (MXAvatarImageView) view.findViewById(R.id.iv_member_avatar);
            holder.mMemberNameTv = (TextView) view.findViewById(R.id.tv_member_name);
            holder.mMemberNameTv.setVisibility(View.VISIBLE);
            holder.mMemberRoleTv = (TextView) view.findViewById(R.id.tv_member_role);
            holder.mArrowIv = (ImageView) view.findViewById(R.id.iv_arrow);
            holder.mTeamMembersCountTv = (TextView) view
                    .findViewById(R.id.tv_team_members_count);
            holder.mDivideLineView = view.findViewById(R.id.view_divide_line);
            holder.mCheckbox = (CheckBox) view.findViewById(R.id.checkbox);
        }

        view.setTag(holder);
        return view;
    }

    /**
     * Sets the position whose divider bindView hides; it takes effect on the next bind.
     */
    public void setLastMembersIndex(int lastMembersIndex) {
        this.lastMembersIndex = lastMembersIndex;
    }

    /**
     * Collects every non-sentinel item in order, and in checkbox mode only those whose isChecked
     * is true.
     */
    public List<ContactInfo<?>> getInvitees() {
        List<ContactInfo<?>> invitees = new ArrayList<ContactInfo<?>>();
        int count = super.getCount();
        for (int i = 0; i < count; i++) {
            ContactInfo<?> item = getItem(i);
            if (checkboxMode) {
                if (item != mock_invite && item.isChecked()) {
                    invitees.add(item);
                }
            } else if (item != mock_invite) {
                invitees.add(item);
            }
        }
        return invitees;
    }

    /**
     * Reports whether an equivalent contact is already listed: the same instance, or failing that
     * the first identifier that both sides have, tried as email, then user id, then entity id.
     */
    public boolean exist(ContactInfo<?> c) {
        if (c == null) {
            return false;
        }

        boolean result = false;
        int count = super.getCount();
        String email0 = c.getEmail();
        String userId0 = c.getUserId();
        String itemId0 = null;
        // Entity ids are only compared for payloads that are EntityBase instances; for any other
        // payload the id stays null and that tier never matches.
        if (c.getUserObject() instanceof EntityBase) {
            itemId0 = ((EntityBase) c.getUserObject()).getId();
        }
        for (int i = 0; i < count; i++) {
            ContactInfo<?> item = getItem(i);
            if (item == null || item == mock_invite) {
                continue;
            }
            if (c == item) {
                result = true;
                break;
            }

            String email1 = item.getEmail();
            String userId1 = item.getUserId();
            String itemId1 = null;
            if (item.getUserObject() instanceof EntityBase) {
                itemId1 = ((EntityBase) item.getUserObject()).getId();
            }
            // Only the first tier that both sides have is compared; two differing emails stop
            // there even if the user ids match, and the loop moves on to the next item.
            if (!TextUtils.isEmpty(email0) && !TextUtils.isEmpty(email1)) {
                if (TextUtils.equals(email0, email1)) {
                    result = true;
                    break;
                }
            } else if (!TextUtils.isEmpty(userId0) && !TextUtils.isEmpty(userId1)) {
                if (TextUtils.equals(userId0, userId1)) {
                    result = true;
                    break;
                }
            } else if (!TextUtils.isEmpty(itemId0) && !TextUtils.isEmpty(itemId1)) {
                if (TextUtils.equals(itemId0, itemId1)) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    @Override
    public void remove(ContactInfo<?> c) {
        if (c == null) {
            return;
        }
        int count = super.getCount();
        String email0 = c.getEmail();
        String userId0 = c.getUserId();
        for (int i = 0; i < count; i++) {

            ContactInfo<?> item = getItem(i);
            if (item == null || item == mock_invite) {
                continue;
            }

            if (c == item) {
                // Returning right after the removal keeps the loop from running over indexes that
                // have shifted against the cached count.
                super.remove(item);
                return;
            }

            String email1 = item.getEmail();
            String userId1 = item.getUserId();
            if (!TextUtils.isEmpty(email0) && !TextUtils.isEmpty(email1)) {
                if (TextUtils.equals(email0, email1)) {
                    super.remove(item);
                    return;
                }
            } else if (!TextUtils.isEmpty(userId0) && !TextUtils.isEmpty(userId1)) {
                if (TextUtils.equals(userId0, userId1)) {
                    super.remove(item);
                    return;
                }
            }
        }
    }

    /**
     * Switches between checkbox and arrow rows, and changes what getInvitees returns.
     */
    protected void setCheckboxType(boolean checkboxType) {
        this.checkboxMode = checkboxType;
    }

    /**
     * Controls whether bindView shows the role label view on member rows.
     */
    public void setMemberRoleVisible(boolean memberRoleVisible) {
        this.memberRoleVisible = memberRoleVisible;
    }

}
