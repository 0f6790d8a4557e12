/*
 * Lists binder members together with two sentinel entries, mock_invite and mock_see_all_members,
 * which are recognized by reference and inflate their own row layouts. sort orders the list with
 * memberComparator, and addMember and removeMember use equals so a member appears at most once.
 * newView picks the layout from the item at that position, and bindView fills only real member
 * rows. The role column appears only when memberType is 1, and the divider is hidden at
 * lastMembersIndex, which callers set through setLastMembersIndex.
 */
package com.belrazo.binder.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.common.EnhancedArrayAdapter;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.widget.MXAvatarImageView;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

public class MemberGroupAdapter extends EnhancedArrayAdapter<BinderMember> {

    /**
     * The sentinels are compared with == everywhere, so equal but separate BinderMember objects
     * are not treated as sentinels.
     */
    public static final BinderMember mock_invite = new BinderMember();
    public static final BinderMember mock_see_all_members = new BinderMember();
    /**
     * Of these three values, only 1 (MEMBER_TYPE_BINDER) changes how a row is bound.
     */
    public static final int MEMBER_TYPE_CHAT = 0;
    public static final int MEMBER_TYPE_BINDER = 1;
    public static final int MEMBER_TYPE_START_MEET = 2;
    private int memberType = 0;
    private Comparator<BinderMember> memberComparator = new Comparator() {
        public int compare(Object paramAnonymousObject1, Object paramAnonymousObject2) {
            return compareMembers((BinderMember) paramAnonymousObject1,
                    (BinderMember) paramAnonymousObject2);
        }

        // The sort order is the invite entry, then owners, then the current user, then individual
        // members, then teams or orgs, and last the see-all entry. Members at the same level are
        // ordered by name, ignoring case. For example, an owner named "Zed" sorts before a plain
        // member named "amy". A team always sorts after "amy" whatever its name.
        public int compareMembers(BinderMember u1, BinderMember u2) {
            int ret = -1;
            if ((u1 != mock_invite) || (u2 == mock_invite)) {
                if ((u1 != mock_invite) && (u2 == mock_invite)) {
                    ret = 1;
                } else if ((u1 == mock_see_all_members)
                        || (u2 != mock_see_all_members)) {
                    if ((u1 == mock_see_all_members)
                            && (u2 != mock_see_all_members)) {
                        ret = 1;
                    } else if ((!u1.isOwner()) || (u2.isOwner())) {
                        if ((!u1.isOwner()) && (u2.isOwner())) {
                            ret = 1;
                        } else if ((!u1.isMyself()) || (u2.isMyself())) {
                            if ((!u1.isMyself()) && (u2.isMyself())) {
                                ret = 1;
                            } else if (((u1.isTeam()) || (u1.isOrg()))
                                    && (!u2.isTeam()) && (!u2.isOrg())) {
                                ret = 1;
                            } else if ((u1.isTeam()) || (u1.isOrg()) || (
                                    (!u2.isTeam()) && (!u2.isOrg()))) {
                                ret = u1.getName().compareToIgnoreCase(u2.getName());
                            }
                        }
                    }
                }
            }
            return ret;
        }
    };
    /**
     * Defaults to 0, so until it is set, the row at position 0 has no divider.
     */
    private int lastMembersIndex;

    public MemberGroupAdapter(Context paramContext) {
        super(paramContext);
    }

    public int getMemberType() {
        return this.memberType;
    }

    public void setMemberType(int paramInt) {
        this.memberType = paramInt;
    }

    public void sort() {
        Collections.sort(this.mObjects, this.memberComparator);
    }

    /**
     * Returns -1 when the member is absent, using the list's equals-based indexOf.
     */
    public int getItemPosition(BinderMember paramBinderMember) {
        return this.mObjects.indexOf(paramBinderMember);
    }

    /**
     * Appends to the end without re-sorting. Returns true only when the member was actually added,
     * and false for null or a member that is already equal to one in the list.
     */
    public boolean addMember(BinderMember user) {
        boolean ok = false;
        if (user != null) {
            boolean found = false;
            for (BinderMember u : mObjects) {
                if (u != null && u.equals(user)) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                mObjects.add(user);
            }

            if (!found) {
                ok = true;
            }
        }
        return ok;
    }

    /**
     * Finds the first non-null entry equal to user and removes it with remove(Object), which drops
     * the first equal element. Returns false for null or when there is no match.
     */
    public boolean removeMember(BinderMember user) {
        boolean ok = false;
        if (user != null) {
            Iterator<BinderMember> iterator = mObjects.iterator();
            BinderMember u;
            do {
                if (!iterator.hasNext()) {
                    return ok;
                }
                u = iterator.next();
            } while (u == null || !u.equals(user));
            mObjects.remove(u);
            ok = true;
        }
        return ok;
    }

    protected void bindView(View convertView, Context context, int position) {
        BinderMember user = getItem(position);
        ViewHolder holder = (ViewHolder) convertView.getTag();
        // mUserTag is set even for sentinel rows, before they return.
        holder.mUserTag = user;
        // An invite row gets nothing beyond the tag, and a see-all row returns here, so their
        // holders, which hold no views, are never touched.
        if (user != mock_invite) {
            if (user == mock_see_all_members) {
                return;
            }
            holder.mMemberRoleTv.setVisibility(View.VISIBLE);
            String avatarPath = null;
            if (user != null) {
                avatarPath = user.getPicture2x();
            }
            holder.mIconIv.setBorderWidth(2);
            // Team and org rows show a fixed avatar. The arrow is set to INVISIBLE, so it still
            // takes space, and the count line shows a plural "members" string, for example 5
            // members, or is hidden when there is no UserTeam.
            if ((user.isTeam()) || (user.isOrg())) {
                holder.mIconIv.setAvatarPictureResource(R.drawable.mx_team_avatar);

                holder.mArrowIv.setVisibility(View.INVISIBLE);
                UserTeam team = user.getTeam();
                holder.mTeamMembersCountTv.setVisibility(team != null ? 0 : 8);
                if (team != null) {
                    String formatString = ApplicationDelegate.getContext()
                            .getResources()
                            .getQuantityString(R.plurals.members, team.getMemberCount(),
                                    team.getMemberCount());
                    holder.mTeamMembersCountTv.setText(formatString);
                }
            } else {
                holder.mIconIv.setAvatarPicture(avatarPath, UserNameUtil.getInitials(user));

                holder.mArrowIv.setVisibility(View.VISIBLE);
                String orgName = user.getOrgName();
                String title = user.getJobTitle();
                String infoText = null;

                // Builds the second line. With org "Sales" and title "Lead" it reads "Sales |
                // Lead". With only one of them, that one is shown. With neither, the email is
                // used, and an empty email hides the line.
                if ((!TextUtils.isEmpty(orgName)) && (!TextUtils.isEmpty(title))) {
                    infoText = String.format("%s | %s", orgName, title);
                } else if (!TextUtils.isEmpty(orgName)) {
                    infoText = orgName;
                } else if (!TextUtils.isEmpty(title)) {
                    infoText = title;
                } else {
                    infoText = user.getEmail();
                }
                if (!TextUtils.isEmpty(infoText)) {
                    holder.mTeamMembersCountTv.setText(infoText);
                    holder.mTeamMembersCountTv.setVisibility(0);
                } else {
                    holder.mTeamMembersCountTv.setVisibility(8);
                }
            }
            holder.mIconIv.showPresence(false);
            // The current user, when not a team, gets the localized Me string appended in
            // parentheses after the display name.
            if ((!user.isTeam()) && (user.isMyself())) {
                String disName = UserNameUtil.getDisplayName(user);
                disName = disName + String.format(" (%s)",
                        ApplicationDelegate.getString(R.string.Me));
                holder.mMemberNameTv.setText(disName);
            } else {
                holder.mMemberNameTv.setText(UserNameUtil.getDisplayName(user));
            }

            // -16777216 is 0xFF000000, opaque black, set on every bind so reused rows do not keep
            // another color.
            holder.mMemberNameTv.setTextColor(-16777216);
            // Role priority is owner, then editor (delegate or editor), then viewer. Any non-zero
            // status replaces the role with Pending. A hair space is appended to the text.
            if ((user != null) && (this.memberType == 1)) {
                String sType = "";
                if (user.isOwner()) {
                    sType = ApplicationDelegate.getString(R.string.Owner);
                } else if (user.isEditor()) {
                    if (user.isDelegate()) {
                        sType = ApplicationDelegate.getString(R.string.FR_Delegate);
                    } else {
                        sType = ApplicationDelegate.getString(R.string.Editor);
                    }
                } else if (user.isViewer()) {
                    sType = ApplicationDelegate.getString(R.string.Viewer);
                }

                if (user.getStatus() != 0) {
                    sType = ApplicationDelegate.getString(R.string.Pending);
                }

                holder.mMemberRoleTv.setText(sType + getContext().getString(R.string.hair_space));
            } else {
                holder.mMemberRoleTv.setVisibility(View.GONE);
            }
            // Hides the divider only at the index the caller set, not necessarily the last
            // position.
            if (position == this.lastMembersIndex) {
                holder.mDivideLineView.setVisibility(8);
            } else {
                holder.mDivideLineView.setVisibility(0);
            }
        }
    }

    /**
     * The layout depends on the item at this position. Sentinel rows get an empty ViewHolder,
     * which bindView never reads views from.
     */
    protected View newView(Context context, int position, ViewGroup viewGroup, int resource) {
        ViewHolder holder = new ViewHolder();
        View convertView;
        if (getItem(position) == mock_invite) {
            convertView = View.inflate(context, R.layout.row_invited_members_action_bar, null);
        } else if (getItem(position) == mock_see_all_members) {
            convertView = View.inflate(context, R.layout.row_see_all_members, null);
        } else {
            convertView = View.inflate(context, R.layout.row_invited_members_for_settings, null);
            holder.mIconIv = (MXAvatarImageView) convertView.findViewById(R.id.iv_member_avatar);
            holder.mMemberNameTv = (TextView) convertView.findViewById(R.id.tv_member_name);
            holder.mMemberNameTv.setVisibility(0);
            holder.mMemberRoleTv = (TextView) convertView.findViewById(R.id.tv_member_role);
            holder.mArrowIv = (ImageView) convertView.findViewById(R.id.iv_arrow);
            holder.mTeamMembersCountTv = (TextView) convertView.findViewById(R.id.tv_team_members_count);
            holder.mDivideLineView = convertView.findViewById(R.id.view_divide_line);
        }
        convertView.setTag(holder);
        return convertView;
    }

    public void setLastMembersIndex(int index) {
        this.lastMembersIndex = index;
    }

    public static class ViewHolder {
        public ImageView mArrowIv;
        public View mDivideLineView;
        public MXAvatarImageView mIconIv;
        public TextView mMemberNameTv;
        public TextView mMemberRoleTv;
        public TextView mTeamMembersCountTv;
        public BinderMember mUserTag;
    }
}
