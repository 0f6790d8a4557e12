/*
 * Presenter contract for a meeting-details screen, paired with MeetInfoView and a UserBinderVO. It
 * covers deleting or cancelling, detecting edits, saving them, starting a scheduled meet with or
 * without saving first, and playing and sharing the recording.
 */
package com.belrazo.binder.ui.calendar;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.ui.base.MvpPresenter;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.vo.MeetInfo;
import com.belrazo.binder.ui.vo.UserBinderVO;

import java.util.List;

public interface MeetInfoPresenter extends MvpPresenter<MeetInfoView, UserBinderVO> {
    void deleteMeet();
    void clickCancelMeet();
    boolean isMeetInfoChanged(final MeetInfo meetInfo);
    /**
     * Invitee additions, invitee removals and binder member removals travel as separate lists.
     */
    void updateMeetInfo(final MeetInfo meetInfo, List<ContactInfo<?>> addedInvitees, boolean isMeet, List<ContactInfo<?>> removedInvitees, List<BinderMember> removedMembers);
    void playRecord();
    void shareRecordUrl();
    void startScheduledMeet();
    void updateAndStartScheduledMeet(final MeetInfo meetInfo, List<ContactInfo<?>> addedInvitees, List<ContactInfo<?>> removedInvitees, List<BinderMember> removedMembers);
}
