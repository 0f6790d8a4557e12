/*
 * Screen-side callbacks a call presenter uses to report call state, peer details, progress
 * outcomes and invitee choices.
 */
package com.belrazo.binder.ui.call;

import com.belrazo.binder.ui.base.MvpView;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.sdk.call.model.CallState;
import com.belrazo.sdk2.meet.CallSession;

import java.util.List;

public interface CallView extends MvpView {

    void onCallStateChanged(CallState state);

    void onCallCreated(CallSession meetSession);

    void onJoinCallFailed(int errorCode);

    void showPeerName(String peerName);

    void showPeerAvatar(String avatarUrl);

    void setSpeakerButtonChecked(boolean checked);

    /**
     * AbsCallPresenter passes the error code here when starting video, whiteboard, screen share or
     * any content share fails.
     */
    void showSwitchFailed(int errorCode);

    void onMuteFailed(int code, String message);

    void onMuteSuccess();

    // switch to meet screen
    void switchToMeet(boolean needCheckLayout);

    // switch to floating screen
    void switchToFloating();

    /**
     * AbsCallPresenter calls this with the contacts carried by an invite event.
     */
    void onSelectInvitees(List<ContactInfo> selectedContacts);

}
