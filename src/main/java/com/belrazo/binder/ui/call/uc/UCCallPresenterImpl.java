/*
 * Drives one phone call between the screen, the call provider and UCCallManager. startCall or
 * joinCall marks the manager's call active and gives the provider a callback. When the callback
 * receives a session, the session is stored both here and in the manager, and the presenter
 * subscribes to it. onCallStateChanged then passes each state to the view and clears the active
 * flag once the state is finished. A rebuilt view picks the session up again from the manager in
 * onViewCreate. The mCanceled flag covers a cancelCall that arrives before the session does.
 */
package com.belrazo.binder.ui.call.uc;

import com.belrazo.binder.ui.call.AbsCallPresenter;
import com.belrazo.sdk.call.model.CallState;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk2.call.impl.CallProviderImpl;
import com.belrazo.sdk2.call.impl.UCCallSessionImpl;
import com.belrazo.sdk2.meet.CallSession;
import com.belrazo.sdk2.meet.MeetSession;
import com.belrazo.util.Log;

/**
 * Places a phone call to the peer's number (or follows a ringing one) through the call provider,
 * hands its session to UCCallManager and tells the view of the call's states. A number with no
 * peer is shown as it is, and looked up among the user's contacts.
 */
public class UCCallPresenterImpl extends AbsCallPresenter<CallSession, UCCallView, UCCallPresenter.CallViewParam>
        implements UCCallPresenter, CallSession.Listener {

    private static final String TAG = UCCallPresenterImpl.class.getSimpleName();
    /** Set when the call is ended before its session came: a session coming after is ended. */
    private boolean mCanceled;

    @Override
    public void onViewCreate(UCCallView view) {
        super.onViewCreate(view);
        // A presenter without a session reuses the one stored in the manager, so a call already in
        // progress keeps reporting to this presenter and its new view.
        if (mCallSession == null) {
            mCallSession = UCCallManager.getInstance().getCallSession();
        }
        if (mCallSession != null) {
            mCallSession.setListener(this);
        } else if (mCallParam != null && mCallParam.mPeerUser == null && mCallParam.mCall == null) {
            // Only a bare number, with neither a peer user nor an incoming call, gets this
            // treatment; when a session already exists, none of it runs.
            view.showPeerName(mCallParam.mPeerNumber);
            searchOnline(mCallParam.mPeerNumber);
        }
    }

    @Override
    public void cleanup() {
    }

    /**
     * Builds the callback that startCall and joinCall share. On success it either ends the
     * session, if cancelCall ran first, or stores it, tells the view and subscribes to its states.
     * On error it clears the active flag and reports the failure to the view.
     */
    private ApiCallback<UCCallSessionImpl> newCallback() {
        return new ApiCallback<UCCallSessionImpl>() {
            @Override
            public void onCompleted(UCCallSessionImpl session) {
                Log.i(TAG, "call created: {}", session.getCall());
                if (mCanceled) {
                    session.endCall(null);
                    return;
                }
                // The session is stored before the view hears of it, so isCallConnected and
                // sendDtmfCode already see it when the view reacts.
                mCallSession = session;
                UCCallManager.getInstance().setCallSession(session);
                if (mView != null) {
                    mView.onCallCreated(session);
                }
                session.setListener(UCCallPresenterImpl.this);
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "call failed: errorCode={}, message={}", errorCode, message);
                // Undoes the active flag that startCall or joinCall set before asking the
                // provider.
                UCCallManager.getInstance().setCallActive(false);
                if (mView != null) {
                    mView.onCallFailed();
                }
            }
        };
    }

    @Override
    public void startCall() {
        // The flag is set before the provider is asked, so the manager counts the call as active
        // while it is being placed; onError or a finished state clears it again.
        UCCallManager.getInstance().setCallActive(true);
        CallProviderImpl.getInstance().startCall(mCallParam.mPeerUser, mCallParam.mPeerNumber, newCallback());
    }

    @Override
    public void joinCall() {
        UCCallManager.getInstance().setCallActive(true);
        CallProviderImpl.getInstance().joinCall(mCallParam.mCall, newCallback());
    }

    @Override
    protected void cancelCall() {
        UCCallManager.getInstance().setCallActive(false);
        // Nothing is ended here; a session already delivered stays as it is, and only the flag and
        // the manager's state change.
        mCanceled = true;
    }

    @Override
    public boolean isCallConnected() {
        // False while the call is still being placed (no session yet), and false again once the
        // session stops reporting itself live.
        return mCallSession != null && mCallSession.isLive();
    }

    @Override
    public void sendDtmfCode(String dtmfCode) {
        if (mCallSession != null) {
            ((UCCallSessionImpl) mCallSession).sendDtmf(dtmfCode, null);
        }
    }

    @Override
    public void onMeetStarted(CallSession session, MeetSession meetSession) {
    }

    @Override
    public void onCallStateChanged(CallState newState) {
        // A finished state clears the manager's flag even when no view is attached.
        if (newState.isFinished()) {
            UCCallManager.getInstance().setCallActive(false);
        }
        if (mView != null) {
            mView.onCallStateChanged(newState);
        }
    }

    @Override
    public void onCallSessionEnded(CallSession session) {
    }
}
