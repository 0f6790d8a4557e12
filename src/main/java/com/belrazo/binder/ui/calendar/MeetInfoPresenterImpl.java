/*
 * Holds the meet unwrapped from the screen's arguments and the user binders interactor, both set
 * in initialize, which must come before onViewCreate shows the meet. Cancel deletes the meet, Save
 * and Start send the edited values through one private update step whose follow-up runs only on
 * success, and the recording actions use the meet's record resource. Every asynchronous result
 * hides the progress and, while a view is attached, closes the screen, opens the meet or shows the
 * error.
 */
package com.belrazo.binder.ui.calendar;

import android.content.Intent;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.UserBindersInteractor;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MvpPresenterBase;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.vo.MeetInfo;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * The meet-info screen's presenter: the scheduled meet of the given user binder entry, changed,
 * canceled or started through the user's binders and the live meet manager.
 */
public class MeetInfoPresenterImpl extends MvpPresenterBase<MeetInfoView, UserBinderVO> implements MeetInfoPresenter {
    private static final String TAG = "MeetInfoPresenterImpl";

    /**
     * The meet as loaded; isMeetInfoChanged compares the form against it, and update and delete
     * act on it.
     */
    private UserBinder mMeet;
    private UserBindersInteractor mInteractor;

    @Override
    public void initialize(UserBinderVO data) {
        mMeet = data.toUserBinder();
        mInteractor = InteractorFactory.getInstance().makeUserBindersInteractor();
    }

    @Override
    public void onViewCreate(MeetInfoView view) {
        super.onViewCreate(view);
        // Shows the meet at once, so the view must be ready to fill its form when it hands itself
        // over.
        view.showMeetInfo(mMeet);
    }

    @Override
    public void deleteMeet() {
        showProgress();
        mInteractor.deleteBinder(mMeet, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                hideProgress();
                // The view may already be gone when the delete finishes; then nothing closes.
                if (mView != null) {
                    mView.close();
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "deleteMeet(), errorCode={}, message={}", errorCode, message);
                hideProgress();
                showError(message);
            }
        });
    }

    @Override
    public void clickCancelMeet() {
        deleteMeet();
    }

    @Override
    public boolean isMeetInfoChanged(MeetInfo meetInfo) {
        MeetInfo now = MeetInfo.of(mMeet);
        // StringUtils.equals treats two nulls as equal, so a topic or repeat rule absent on both
        // sides counts as unchanged; the times must match exactly.
        return !StringUtils.equals(meetInfo.getTopic(), now.getTopic()) || meetInfo.getStartTime() != now.getStartTime()
                || meetInfo.getEndTime() != now.getEndTime() || !StringUtils.equals(meetInfo.getRRule(), now.getRRule());
    }

    /** The invitees as the core takes them: an e-mail address where one has it, else the user id. */
    static InviteesVO inviteesOf(List<ContactInfo<?>> contacts) {
        // Each contact counts once: one with both an e-mail address and a user id goes out by
        // address only, one with neither is dropped. Example: contacts (address A, id 1) and (no
        // address, id 2) give emails [A] and user ids [2].
        List<String> emails = new ArrayList<>();
        List<String> userIds = new ArrayList<>();
        for (ContactInfo<?> c : contacts) {
            if (!StringUtils.isEmpty(c.getEmail())) {
                emails.add(c.getEmail());
            } else if (!StringUtils.isEmpty(c.getUserId())) {
                userIds.add(c.getUserId());
            }
        }
        InviteesVO invitees = new InviteesVO();
        invitees.setEmails(emails);
        invitees.setUserIds(userIds);
        return invitees;
    }

    private void update(MeetInfo meetInfo, List<ContactInfo<?>> addedInvitees, List<ContactInfo<?>> removedInvitees,
                        List<BinderMember> removedMembers, final Runnable then) {
        // Members to remove by id: those passed in plus removed invitees that wrap an existing
        // binder member; removed contacts of other kinds add nothing.
        List<String> removed = new ArrayList<>();
        for (BinderMember m : removedMembers) {
            removed.add(m.getId());
        }
        for (ContactInfo<?> c : removedInvitees) {
            if (c.getUserObject() instanceof BinderMember) {
                removed.add(((BinderMember) c.getUserObject()).getId());
            }
        }
        showProgress();
        mInteractor.updateMeet(mMeet, meetInfo.getTopic(), meetInfo.getStartTime(), meetInfo.getEndTime(),
                meetInfo.getRRule(), inviteesOf(addedInvitees), removed, new Interactor.Callback<Void>() {
                    @Override
                    public void onCompleted(Void result) {
                        hideProgress();
                        // The follow-up runs only after the update succeeds; on error only the
                        // message is shown and the follow-up never runs.
                        then.run();
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        Log.e(TAG, "updateMeetInfo(), errorCode={}, message={}", errorCode, message);
                        hideProgress();
                        showError(message);
                    }
                });
    }

    @Override
    public void updateMeetInfo(MeetInfo meetInfo, List<ContactInfo<?>> addedInvitees, boolean isMeet,
                               List<ContactInfo<?>> removedInvitees, List<BinderMember> removedMembers) {
        update(meetInfo, addedInvitees, removedInvitees, removedMembers, new Runnable() {
            @Override
            public void run() {
                if (mView != null) {
                    mView.close();
                }
            }
        });
    }

    @Override
    public void playRecord() {
        BinderResource recording = mMeet.getMeetRecordResource();
        // Does nothing when the meet has no recording or the recording has no URL.
        if (recording != null && recording.getUrl() != null) {
            UIDevice.playVideo(ApplicationDelegate.getContext(), recording.getUrl());
        }
    }

    @Override
    public void shareRecordUrl() {
        BinderResource recording = mMeet.getMeetRecordResource();
        if (recording != null && recording.getUrl() != null) {
            // Started from the application context, not an activity, so both the send intent and
            // its chooser need FLAG_ACTIVITY_NEW_TASK; the chooser is titled with the meet's name.
            Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                    .putExtra(Intent.EXTRA_TEXT, recording.getUrl()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ApplicationDelegate.getContext().startActivity(Intent.createChooser(send, mMeet.getName())
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    @Override
    public void startScheduledMeet() {
        // Starting while another meet is live only logs a warning: no progress and no error on the
        // view.
        if (LiveMeetManager.isMeetInProgress()) {
            Log.w(TAG, "startScheduledMeet(), meet already started!");
            return;
        }
        showProgress();
        LiveMeetManager.getInst().startScheduledMeet(mMeet, new LiveMeetManager.OnMeetStartCallback() {
            @Override
            public void onMeetStarted(String meetId) {
                hideProgress();
                if (mView != null) {
                    // Hands the view the started meet's id.
                    mView.navigateToMeet(meetId);
                }
            }

            @Override
            public void onMeetStartFailed(int errorCode, String message) {
                hideProgress();
                showError(message);
            }
        });
    }

    @Override
    public void updateAndStartScheduledMeet(MeetInfo meetInfo, List<ContactInfo<?>> addedInvitees,
                                            List<ContactInfo<?>> removedInvitees, List<BinderMember> removedMembers) {
        // Starts the meet only after the edits are saved; a failed save shows its error and starts
        // nothing.
        update(meetInfo, addedInvitees, removedInvitees, removedMembers, new Runnable() {
            @Override
            public void run() {
                startScheduledMeet();
            }
        });
    }
}
