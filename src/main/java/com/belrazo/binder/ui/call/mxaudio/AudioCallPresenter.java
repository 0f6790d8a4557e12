/*
 * Presenter contract for the audio call screen, with a holder carrying the peer user and the meet,
 * which is null for an outgoing call.
 */
package com.belrazo.binder.ui.call.mxaudio;

import com.belrazo.binder.ui.call.CallPresenter;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk.meet.model.Meet;

public interface AudioCallPresenter extends CallPresenter<AudioCallView, AudioCallPresenter.CallViewParam> {

    class CallViewParam {
        public User                                     mPeerUser;
        public Meet                                     mMeet;
    }

}
