/*
 * Supplies the rows and the filter test for a list of mention candidates: users, binder members,
 * team members and bots. newView inflates a participant row and stores a MentionedViewHolder as
 * the view's tag. bindView reads that holder back and hands it the item at the position, so every
 * view passed to bindView must have come from newView. isMatched compares "@" plus the lower-cased
 * display name against the filter text as a prefix, and convertResultToString turns a chosen
 * result back into its plain name.
 */
package com.belrazo.binder.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Space;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.Bot;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.TeamMember;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.ui.base.FilterableArrayAdapter;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.widget.MXAvatarImageView;

import java.util.List;

public class MentionedPeopleAdapter<T extends EntityBase> extends FilterableArrayAdapter<T> {

    public MentionedPeopleAdapter(Context context, List<T> objects) {
        super(context, objects);
    }

    @Override
    protected void bindView(View view, Context context, int position) {
        // The cast is unchecked; the item is whatever the base adapter holds at this position.
        final T user = (T) super.getItem(position);
        // The tag is the holder attached in newView; a view without one would give a null holder,
        // and the bind call would then fail.
        MentionedViewHolder holder = (MentionedViewHolder) view.getTag();
        holder.bind(user);
    }

    @Override
    protected View newView(Context context, int position, ViewGroup viewGroup, int layout) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        // Inflating with a null parent means the row root's layout_ attributes from the XML are
        // not applied against the list.
        View view = inflater.inflate(R.layout.row_participant_list, null);
        MentionedViewHolder holder = new MentionedViewHolder(view);
        view.setTag(holder);
        return view;
    }

    @Override
    protected boolean isMatched(T item) {
        // check if the item is team and the team members names match the filter
        if (TextUtils.isEmpty(mFilterString)) {
            return true;
        }
        // A team entry matches on its own name or on any member's name, so typing "@bo" also lists
        // a team that contains a member named "Bob".
        if (item instanceof BinderMember) {
            BinderMember m = (BinderMember) item;
            boolean isTeam = m.isTeam();
            if (isTeam) {
                boolean matchTeamName = matchesDisplayName(item);
                if (matchTeamName) {
                    return true;
                }
                UserTeam team = m.getTeam();
                if (team != null) {
                    List<TeamMember> members = team.getMembers();
                    if (members != null) {
                        for (TeamMember tm : members) {
                            // The cast to T is unchecked; matchesDisplayName only tests the
                            // runtime type, so a member counts only if it is a UserObject or a
                            // Bot.
                            if (matchesDisplayName((T) tm)) {
                                return true;
                            }
                        }
                    }
                }
            }
        }
        // Non-team items are decided here; for a team whose name and members all failed, this
        // repeats the failed name check and returns false.
        return matchesDisplayName(item);
    }

    @Override
    protected CharSequence convertResultToString(Object resultValue) {
        // Turns a picked result back into its bare name, without the "@" that matchesDisplayName
        // adds, and defers to the base class for other types.
        if (resultValue instanceof UserObject) {
            return UserNameUtil.getDisplayName((UserObject) resultValue);
        } else if (resultValue instanceof Bot) {
            return ((Bot) resultValue).getName();
        }

        return super.convertResultToString(resultValue);
    }

    private boolean matchesDisplayName(T item) {
        String name = null;

        if (item instanceof UserObject) {
            name = UserNameUtil.getDisplayName((UserObject) item);
        } else if (item instanceof Bot) {
            name = ((Bot) item).getName();
        }

        if (!TextUtils.isEmpty(name)) {
            name = String.format("@%s", name.toLowerCase());
            return name.startsWith(mFilterString.toString().toLowerCase());
        }
        return false;
    }

    /**
     * Caches a row's child views once, so binding a recycled row needs no further findViewById
     * calls.
     */
    public class MentionedViewHolder {
        private MXAvatarImageView avatarView;
        private TextView titleView;
        private TextView subtitleView;
        private Space spacerView;

        public MentionedViewHolder(View view) {
            avatarView = (MXAvatarImageView) view.findViewById(R.id.iv_avatar);
            avatarView.setBorder(1, 0xFFDDDDDD);
            titleView = (TextView) view.findViewById(R.id.tv_title);
            subtitleView = (TextView) view.findViewById(R.id.tv_subtitle);
            // The trailing indicator is hidden on every row built for this list.
            view.findViewById(R.id.iv_indicator).setVisibility(View.GONE);
            spacerView = (Space) view.findViewById(R.id.spacer);
        }

        public void bind(T user) {
            String name = null;
            if (user instanceof UserObject) {
                name = UserNameUtil.getDisplayName((UserObject) user);
                titleView.setText(name);
                // The subtitle is made visible again because a recycled row may last have shown a
                // bot, and a bot binding hides it.
                subtitleView.setVisibility(View.VISIBLE);
                boolean isTeam = false;
                if (user instanceof BinderMember) {
                    BinderMember binderMember = (BinderMember) user;
                    if (binderMember.isTeam()) {
                        isTeam = true;
                    }
                }
                // A team gets a fixed team avatar and the "Team" string as its subtitle. Other
                // users get their picture, with initials as the fallback, and their email.
                if (isTeam) {
                    avatarView.setAvatarPictureResource(R.drawable.mx_team_avatar);
                    subtitleView.setText(R.string.Team);
                    spacerView.setVisibility(View.GONE);
                } else {
                    String avatarUrl = ((UserObject) user).getPicture2x();
                    avatarView.setAvatarPicture(avatarUrl, UserNameUtil.getInitials((UserObject) user));
                    subtitleView.setText(((UserObject) user).getEmail());
                    // The spacer is shown only for TeamMember entries and is hidden for all other
                    // users and for teams.
                    spacerView.setVisibility(user instanceof TeamMember ? View.VISIBLE : View.GONE);
                }
            } else if (user instanceof Bot) {
                name = ((Bot) user).getName();
                titleView.setText(name);
                // A bot has no subtitle, so the text is cleared and the view hidden. An item of
                // any other type leaves the row as its previous binding left it.
                subtitleView.setText("");
                subtitleView.setVisibility(View.GONE);
                spacerView.setVisibility(View.GONE);
                avatarView.setAvatarPicture(((Bot) user).getPictureUrl(),
                        UserNameUtil.getInitials(((Bot) user).getName(), null));
            }
        }
    }
}
