/*
 * Fills one meet row of a calendar list from a MeetListChildItem. It picks normal or grey colours
 * from whether the meet is started, upcoming or past, and writes the topic, the host and a start
 * time. For an ended meet it shows the real duration; otherwise it shows the scheduled end time.
 * It also shows the recording marker and up to three overlapping member avatars. Every clickable
 * part shares the one listener passed in, and what a click means travels in view tags: the row
 * holds the UserBinder itself, while the action button and the play views hold an Action.
 */
package com.belrazo.binder.ui.calendar;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.DurationUtils;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.vo.MeetListChildItem;
import com.belrazo.binder.ui.widget.MXAvatarImageView;

import java.util.List;

import tellh.com.stickyheaderview_rv.a.e;
import tellh.com.stickyheaderview_rv.a.f;

public class MeetListChildViewBinder extends f<MeetListChildItem, MeetListChildViewBinder.ViewHolder> {
    /**
     * Values stored in Action.actionId on the action button's tag, so the shared listener can tell
     * Start, Join and Return apart.
     */
    public static final int ACTION_START = 0;
    public static final int ACTION_JOIN = 1;
    public static final int ACTION_RETURN = 2;
    private Context context;
    private final View.OnClickListener actionClickListener;

    public MeetListChildViewBinder(Context context, View.OnClickListener actionButtonClickListener) {
        this.context = context;
        this.actionClickListener = actionButtonClickListener;
    }

    @Override
    public void bindView(e adapter, MeetListChildViewBinder.ViewHolder holder, int position, MeetListChildItem entity) {
        if (holder == null || entity == null) {
            return;
        }

        UserBinder meet = entity.getUserBinder();

        if (meet == null) {
            return;
        }

        long startTime = BinderUtil.getMeetStartTime(meet);
        long endTime = BinderUtil.getMeetEndTime(meet);
        //the meet is not started and is not been seduled in schedule , we set it gray color
        if (meet.isMeetStarted() || BinderUtil.isFutureMeet(meet)) {
            holder.startTimeView.setTextColor(context.getResources().getColor(R.color.calendar_meet_normal_color));
            holder.endTimeView.setTextColor(context.getResources().getColor(R.color.calendar_meet_normal_color));
            holder.topicView.setTextColor(context.getResources().getColor(R.color.calendar_meet_normal_color));
            holder.hostView.setTextColor(context.getResources().getColor(R.color.calendar_meet_host_color));
            holder.membersCountView.setTextColor(context.getResources().getColor(R.color.mxCommon3));
            holder.divideLine.setBackgroundColor(OrgBranding.getInstance().getBrandingColor());
        } else {
            holder.startTimeView.setTextColor(context.getResources().getColor(R.color.calendar_meet_disable_color));
            holder.endTimeView.setTextColor(context.getResources().getColor(R.color.calendar_meet_disable_color));
            holder.topicView.setTextColor(context.getResources().getColor(R.color.calendar_meet_disable_color));
            holder.hostView.setTextColor(context.getResources().getColor(R.color.calendar_meet_disable_color));
            holder.membersCountView.setTextColor(context.getResources().getColor(R.color.calendar_meet_disable_color));
            holder.divideLine.setBackgroundColor(context.getResources().getColor(R.color.calendar_meet_disable_color));
        }

        String endTimeString = "";
        // Only a meet that is neither running nor upcoming and has ended shows its length instead
        // of an end time, and its start label switches to the real start time.
        if (!meet.isMeetStarted() && !BinderUtil.isFutureMeet(meet) && meet.isMeetEnded()) {
            long startTimeMillis = BinderUtil.getMeetRealStartTime(meet);
            long endTimeMillis = BinderUtil.getMeetRealEndTime(meet);
            // Both times are cut to whole seconds before subtracting, so a real start of
            // 10:00:00.900 and end of 10:30:00.100 give 1800 seconds, passed on as 1,800,000 ms.
            long diff = endTimeMillis / 1000 - startTimeMillis / 1000;
            endTimeString = DurationUtils.format(context, diff * 1000);
            startTime = startTimeMillis;
        } else {
            // Any other meet shows its scheduled end as a 12-hour time after a dash, so the two
            // labels read as a range.
            endTimeString = "-" + DateUtils.formatDateTime(context, endTime, DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_12HOUR);
        }

        holder.topicView.setText(meet.getName());
        holder.hostView.setText(context.getResources().getString(R.string.Hosted_by, meet.getOwner().getName()));
        holder.startTimeView.setText(DateUtils.formatDateTime(context, startTime, DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_12HOUR));
        holder.endTimeView.setText(endTimeString);

        // The row's tag is the UserBinder itself, while the button and play views carry an Action,
        // so the listener must look at the tag type.
        holder.rootView.setOnClickListener(actionClickListener);
        holder.rootView.setTag(meet);
        // Hidden on every bind so a reused holder never keeps the previous meet's button; only the
        // join or start branches below show it again.
        holder.actionButton.setVisibility(View.GONE);
        holder.actionButton.setOnClickListener(actionClickListener);

        holder.playIcon.setOnClickListener(actionClickListener);
        holder.playText.setOnClickListener(actionClickListener);
        // Only the meet is set here; actionId stays at its default 0, the same value as
        // ACTION_START, so the id alone does not tell a play click from a Start click.
        MeetListChildViewBinder.Action command1 = new MeetListChildViewBinder.Action();
        command1.meet = meet;
        holder.playIcon.setTag(command1);
        holder.playText.setTag(command1);
        holder.playText.setText(context.getString(R.string.Play).toUpperCase());

        // Join is tested before start, so a meet that allows both gets Join or Return, never
        // Start.
        if (BinderUtil.canJoinMeet(meet)) {
            holder.actionButton.setVisibility(View.VISIBLE);
            Action command = new Action();
            command.meet = meet;
            holder.actionButton.setTag(command);
            // If a live session with this meet's session key is already running, the button
            // returns to it instead of joining again.
            if (LiveMeetManager.isMeetRunning(meet.getSessionKey())) {
                command.actionId = ACTION_RETURN;
                holder.actionButton.setText(R.string.RETURN);
            } else {
                command.actionId = ACTION_JOIN;
                holder.actionButton.setText(R.string.Join);
            }
        } else if (BinderUtil.canStartMeet(meet)) {
            holder.actionButton.setVisibility(View.VISIBLE);
            holder.actionButton.setText(R.string.Start);
            Action command = new Action();
            command.actionId = ACTION_START;
            command.meet = meet;
            holder.actionButton.setTag(command);
        }

        BinderResource rec = meet.getMeetRecordResource();
        //Show recording icon in case the meet have been recorded.
        if (rec != null) {
            holder.recordingLayout.setVisibility(View.VISIBLE);
        } else {
            holder.recordingLayout.setVisibility(View.GONE);
        }
        showMemberAvatars(holder, meet);
    }

    public static final int MAX_SHOW_AVATAR_COUNT = 3;
    public final int AVATAR_SIZE = 25;//dp
    /**
     * Position of the next avatar inside avatarLayout, read and advanced by addMemberAvatar; it is
     * a field shared by all rows, so showMemberAvatars resets it to 0 on each bind.
     */
    private int avatarIndex = 0;

    /**
     * Shows at most MAX_SHOW_AVATAR_COUNT avatars and puts the rest in the count label: 5 members
     * give "+2" and three avatars, while 3 or fewer hide the label.
     */
    private void showMemberAvatars(final ViewHolder holder, final UserBinder meet) {
        avatarIndex = 0;

        int count = meet.getMemberCount();
        if (count > MAX_SHOW_AVATAR_COUNT) {
            holder.membersCountView.setText("+" + (count - MAX_SHOW_AVATAR_COUNT));
            count = MAX_SHOW_AVATAR_COUNT;
            holder.membersCountView.setVisibility(View.VISIBLE);
        } else {
            holder.membersCountView.setVisibility(View.GONE);
        }

        // Old avatars are removed before the empty-list return, so a reused row never shows
        // another meet's members.
        holder.avatarLayout.removeAllViews();
        List<BinderMember> members = meet.getInnerBinder().getMembers();
        if (members == null || members.isEmpty()) {
            return;
        }

        // The count comes from getMemberCount but the avatars come from the inner binder's member
        // list; the size check stops early when that list is shorter.
        for (int i = 0; i < count; i++) {
            if (i < members.size()) {
                addMemberAvatar(holder, members.get(i));
            }
        }
    }

    /**
     * Adds one avatar of AVATAR_SIZE dp, shifted right by 60% of that size for each earlier
     * avatar: at density 2 each is 50 px wide and sits at 0, 30 and 60 px, overlapping its
     * neighbour by 20 px.
     */
    private void addMemberAvatar(final ViewHolder holder, BinderMember member) {
        Context context = holder.avatarLayout.getContext();
        float scalDensity = context.getResources().getDisplayMetrics().density;
        MXAvatarImageView avatarImageView = new MXAvatarImageView(context);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams((int) (AVATAR_SIZE * scalDensity), (int) (AVATAR_SIZE * scalDensity));
        lp.leftMargin = (int) (avatarIndex * AVATAR_SIZE * scalDensity * 0.6);

        avatarImageView.setLayoutParams(lp);

        String avatar_path = null;
        if (member != null) {
            avatar_path = member.getPicture();
        }

        avatarImageView.setBorderWidth(2);

        // Team and org members get the fixed team drawable; everyone else gets their picture path
        // with their initials.
        if (member.isTeam() || member.isOrg()) {
            avatarImageView.setAvatarPictureResource(R.drawable.mx_team_avatar);
        } else {
            avatarImageView.setAvatarPicture(avatar_path, UserNameUtil.getInitials(member));
        }

        avatarImageView.showPresence(false);

        // The index is used and then advanced, so child order matches the left-margin order.
        holder.avatarLayout.addView(avatarImageView, avatarIndex++);

    }

    @Override
    public MeetListChildViewBinder.ViewHolder provideViewHolder(View itemView) {
        return new MeetListChildViewBinder.ViewHolder(itemView);
    }

    @Override
    public int getItemLayoutId(e adapter) {
        return R.layout.mx_meet_list_item;
    }

    /**
     * Looks up each view of mx_meet_list_item once, when the holder is created.
     */
    static class ViewHolder extends f.a {
        public TextView startTimeView;
        public TextView endTimeView;
        public TextView topicView;
        public TextView hostView;
        public TextView membersCountView;

        public ImageView playIcon;
        public TextView playText;

        public FrameLayout avatarLayout;

        public LinearLayout recordingLayout;

        public Button actionButton;

        public View rootView;

        public View divideLine;

        public ViewHolder(View itemView) {
            super(itemView);
            this.rootView = itemView;
            startTimeView = (TextView) itemView.findViewById(R.id.tv_start_time);
            endTimeView = (TextView) itemView.findViewById(R.id.tv_end_time);
            topicView = (TextView) itemView.findViewById(R.id.tv_meet_topic);
            hostView = (TextView) itemView.findViewById(R.id.tv_meet_host);
            membersCountView = (TextView) itemView.findViewById(R.id.tv_meet_members_count);
            playText = (TextView) itemView.findViewById(R.id.tv_play);
            playIcon = (ImageView) itemView.findViewById(R.id.iv_play);
            avatarLayout = (FrameLayout) itemView.findViewById(R.id.layout_avatar);
            recordingLayout = (LinearLayout) itemView.findViewById(R.id.layout_meet_recording);
            actionButton = (Button) itemView.findViewById(R.id.btn_action);
            divideLine = (View) itemView.findViewById(R.id.view_divide_line);
        }
    }

    /**
     * Tag object that pairs a meet with the action id to perform on it.
     */
    public static class Action {
        public int actionId;
        public UserBinder meet;
    }
}
