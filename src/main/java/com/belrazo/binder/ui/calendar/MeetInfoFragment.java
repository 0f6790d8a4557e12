/*
 * Shows one meet and turns the host's edits into presenter calls. onCreate unwraps the meet from
 * the arguments, fixes once whether it is editable and initializes the presenter; onViewCreated
 * hands the view to the presenter, which calls showMeetInfo at once to fill the form. Invitees the
 * host picks or removes collect in two lists, and Save or Start passes them with the form's
 * current values to the presenter, which updates the meet first whenever anything changed.
 */
package com.belrazo.binder.ui.calendar;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.common.AppDefs;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.vo.LocalContact;
import com.belrazo.binder.ui.vo.MeetInfo;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.binder.ui.widget.ActionBarView;

import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcels;

/**
 * A scheduled meet, opened from its feed in a conversation (ChatFragment's SHOW_MEET_INFO with the
 * argument "UserBinderVO"): its topic, number, time, repeat rule and invitees on the schedule
 * form. Its host edits it (topic, time, repeat, invitees; Save) or cancels it while it has not
 * started; anyone invited starts or joins it. A recorded meet offers its recording: Play and Share
 * link.
 */
public class MeetInfoFragment extends ScheduleMeetFragment implements MeetInfoView {

    private static final int REQUEST_INVITE = 2;

    private MeetInfoPresenter mPresenter;
    private UserBinder mMeet;
    /**
     * True only for the host of a meet not yet started, as of onCreate; it gates the Save button,
     * the Cancel button, the form rows and the invite list.
     */
    private boolean mEditable;
    /**
     * Invitees added and removed on this screen, sent with the next Save or Start; removing a
     * contact added here cancels the addition instead (see remove).
     */
    private final List<ContactInfo<?>> mAdded = new ArrayList<>();
    private final List<ContactInfo<?>> mRemoved = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UserBinderVO vo = Parcels.unwrap(getArguments().getParcelable("UserBinderVO"));
        mMeet = vo.toUserBinder();
        mEditable = mMeet.isOwner() && !mMeet.isMeetStarted();
        mPresenter = new MeetInfoPresenterImpl();
        // Initialized here, before any view exists, so the presenter holds the meet by the time
        // onViewCreated hands it the view.
        mPresenter.initialize(vo);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mInviteHelper.setType(InviteMembersHelper.MEMBER_TYPE_MEET_INFO);
        view.findViewById(R.id.btn_start_meet).setOnClickListener(this);
        view.findViewById(R.id.btn_cancel_meet).setOnClickListener(this);
        view.findViewById(R.id.btn_play_record).setOnClickListener(this);
        view.findViewById(R.id.btn_share_record).setOnClickListener(this);
        // Comes last because the presenter calls showMeetInfo right away, and that reads getView()
        // and fills the invite helper's list.
        mPresenter.onViewCreate(this);
    }

    @Override
    public void onDestroyView() {
        // Drops the presenter's view before the views go away, so later request callbacks skip the
        // screen.
        mPresenter.onViewDestroy();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        mPresenter.cleanup();
        super.onDestroy();
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean isRootView) {
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionbar) {
                actionbar.setTitle(mMeet.getName());
                actionbar.showLeftButtonAsNormal(R.string.Close_meet_info);
                if (mEditable) {
                    actionbar.showRightButtonAsBold(R.string.Save);
                } else {
                    actionbar.hideRightButton();
                }
            }
        };
    }

    @Override
    public void showMeetInfo(UserBinder meet) {
        MeetInfo info = MeetInfo.of(meet);
        mTopicView.setText(info.getTopic());
        mTopicView.setEnabled(mEditable);
        // a meet started at once has no schedule: when it started, and once over when it ended
        boolean unscheduled = info.getStartTime() == 0;
        mStart.setTimeInMillis(unscheduled ? meet.getMeetStartTime() : info.getStartTime());
        mEnd.setTimeInMillis(unscheduled ? meet.getMeetEndTime() : info.getEndTime());
        mRepeat = info.getRepeat();
        showTimes();
        // The end row is hidden only for a meet started at once that is still running; for example
        // start time 0 and not yet ended gives GONE, while any scheduled or ended meet shows it.
        mEndView.setVisibility(unscheduled && !meet.isMeetEnded() ? View.GONE : View.VISIBLE);
        TextView number = (TextView) getView().findViewById(R.id.tv_meet_number);
        number.setText(getString(R.string.Meet_number_, meet.getSessionKey()));
        number.setVisibility(View.VISIBLE);
        List<ContactInfo<?>> invitees = new ArrayList<>();
        for (BinderMember member : meet.getInnerBinder().getMembers()) {
            invitees.add(ContactInfo.wrap(member));
        }
        // the host invites more (the invite row) or removes one (a long press) until the meet starts
        mInviteHelper.setMemberList(invitees, mEditable);
        // Start stays offered until the meet has ended, Cancel only while editable, Play and Share
        // only when a recording exists.
        getView().findViewById(R.id.btn_start_meet).setVisibility(meet.isMeetEnded() ? View.GONE : View.VISIBLE);
        getView().findViewById(R.id.btn_cancel_meet).setVisibility(mEditable ? View.VISIBLE : View.GONE);
        int recorded = meet.getMeetRecordResource() != null ? View.VISIBLE : View.GONE;
        getView().findViewById(R.id.btn_play_record).setVisibility(recorded);
        getView().findViewById(R.id.btn_share_record).setVisibility(recorded);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.btn_start_meet == id) {
            MeetInfo info = currentMeetInfo();
            // Unsaved edits by the host are saved first, and the presenter starts the meet only
            // after that update succeeds; for example one invitee picked leaves mAdded non-empty,
            // so updateAndStartScheduledMeet is called.
            if (mEditable && (!mAdded.isEmpty() || !mRemoved.isEmpty() || mPresenter.isMeetInfoChanged(info))) {
                mPresenter.updateAndStartScheduledMeet(info, mAdded, mRemoved, new ArrayList<BinderMember>());
            } else {
                mPresenter.startScheduledMeet();
            }
        } else if (R.id.btn_play_record == id) {
            mPresenter.playRecord();
        } else if (R.id.btn_share_record == id) {
            mPresenter.shareRecordUrl();
        } else if (R.id.btn_cancel_meet == id) {
            // Cancel asks first; only Confirm deletes the meet, and the screen closes once the
            // presenter reports success.
            new AlertDialog.Builder(getActivity()).setMessage(R.string.Cancel_this_meet)
                    .setNegativeButton(R.string.Cancel, null)
                    .setPositiveButton(R.string.Confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mPresenter.clickCancelMeet();
                        }
                    }).show();
        } else if (mEditable || R.id.btn_left_text == id) {
            // the form's rows change the meet only for its host, before it starts
            super.onClick(v);
        }
    }

    /** Save: the host's changes go to the invitees; an unchanged meet just closes. */
    @Override
    protected void onDone() {
        MeetInfo info = currentMeetInfo();
        // Same test as Start: added or removed invitees, or a topic, time or repeat rule different
        // from the meet as it was loaded.
        if (!mAdded.isEmpty() || !mRemoved.isEmpty() || mPresenter.isMeetInfoChanged(info)) {
            mPresenter.updateMeetInfo(info, mAdded, true, mRemoved, new ArrayList<BinderMember>());
        } else {
            close();
        }
    }

    @Override
    public void clickOnInvite(View view) {
        Bundle args = new Bundle();
        // The invite screen runs in schedule-meet mode and its result comes back under
        // REQUEST_INVITE.
        args.putInt("invite_type", AppDefs.INVITE_TYPE_SCHEDULE_MEET);
        UIDevice.showAdaptiveUIForResult(getActivity(), this, REQUEST_INVITE,
                Navigator.getActivity(Navigator.INVITE_ACTIVITY), null, args);
    }

    /** The picked colleagues join the list: by e-mail address, or as the engine's user of the id. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results of other requests go to the base class; a canceled pick or missing data changes
        // nothing.
        if (requestCode != REQUEST_INVITE) {
            super.onActivityResult(requestCode, resultCode, data);
        } else if (resultCode == Activity.RESULT_OK && data != null) {
            InviteesVO invitees = data.getParcelableExtra(InviteesVO.KEY);
            List<ContactInfo<?>> picked = new ArrayList<>();
            for (String email : invitees.getEmails()) {
                LocalContact contact = new LocalContact();
                contact.setName(email);
                contact.setEmail(email);
                picked.add(ContactInfo.wrap(contact));
            }
            for (String userId : invitees.getUserIds()) {
                UserObject user = new UserObject();
                user.setObjectId(userId);
                picked.add(ContactInfo.wrap(user));
            }
            // The picked contacts count as added only when the invite helper accepts them into the
            // list.
            if (mInviteHelper.addMemberList(picked)) {
                mAdded.addAll(picked);
            }
        }
    }

    @Override
    public void remove(ContactInfo<?> contact) {
        // Removing a contact picked on this screen undoes the pick, and only earlier invitees go
        // to mRemoved; for example pick A then remove A, and neither list holds A. List.remove
        // matches by equals.
        if (!mAdded.remove(contact)) {
            mRemoved.add(contact);
        }
    }

    @Override
    public void close() {
        UIDevice.destroyAdaptiveUI(getActivity());
    }

    @Override
    public void navigateToMeet(String sessionKey) {
        // Opens the meet screen with empty arguments, then closes this one.
        Navigator.navigateToMeet(getActivity(), new Bundle());
        close();
    }
}
