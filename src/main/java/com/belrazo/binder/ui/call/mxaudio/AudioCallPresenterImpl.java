/*
 * Each start or join sets AudioCallManager's active flag and passes the model a new callback,
 * whose hash the manager keeps so that cancelCall can name that request. The created session is
 * kept both here and in the manager, and onViewCreate reads it back from the manager. The view's
 * registration with EventBus lasts from onViewCreate to onViewDestroy, and during that time the
 * manager's state events reach the view through onCallSessionEvent.
 */
package com.belrazo.binder.ui.call.mxaudio;

import com.belrazo.binder.ui.call.AbsCallPresenter;
import com.belrazo.sdk.call.model.CallState;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk2.meet.CallSession;
import com.belrazo.util.Log;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Places or joins an audio call through AudioCallModel, hands the call's session to
 * AudioCallManager and tells the view of the call's states (AudioCallManager's events).
 */
public class AudioCallPresenterImpl extends AbsCallPresenter<CallSession, AudioCallView, AudioCallPresenter.CallViewParam>
        implements AudioCallPresenter {

    private static final String TAG = AudioCallPresenterImpl.class.getSimpleName();

    private final AudioCallModel model = new AudioCallModel();

    @Override
    public void onViewCreate(AudioCallView view) {
        super.onViewCreate(view);
        // A session already held by the manager, for example one that outlived an earlier screen,
        // is picked up here; a new call replaces it in the callback.
        mCallSession = AudioCallManager.getInstance().getCallSession();
        // EventBus throws when an object is registered twice, so registration happens only if it
        // has not already been done.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onViewDestroy() {
        EventBus.getDefault().unregister(this);
        super.onViewDestroy();
    }

    @Override
    public void cleanup() {
    }

    /**
     * Each start or join gets its own callback.
     */
    private ApiCallback<CallSession> newCallback() {
        ApiCallback<CallSession> callback = new ApiCallback<CallSession>() {
            @Override
            public void onCompleted(CallSession session) {
                Log.i(TAG, "call created: {}", session);
                mCallSession = session;
                if (mView != null) {
                    mView.onCallCreated(session);
                }
                // The manager keeps the session, so a later presenter can read it back in
                // onViewCreate.
                AudioCallManager.getInstance().setCallSession(session);
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "call failed: errorCode={}, message={}", errorCode, message);
                // A failed request clears the active flag, and the view is told the call failed.
                AudioCallManager.getInstance().setCallActive(false);
                if (mView != null) {
                    mView.onCallStateChanged(CallState.FAILED);
                }
            }
        };
        // Only the newest callback's hash is kept, so cancelCall cancels the latest request.
        AudioCallManager.getInstance().setCallbackHash(callback.hashCode());
        return callback;
    }

    @Override
    public void startCall() {
        // The flag is set before the request, so the call counts as active while the request is
        // still pending.
        AudioCallManager.getInstance().setCallActive(true);
        // Without a call param the model is given a null peer.
        model.startCall(mCallParam == null ? null : mCallParam.mPeerUser, newCallback());
    }

    @Override
    public void joinCall() {
        AudioCallManager.getInstance().setCallActive(true);
        // Requires mCallParam; it is read here without a null check.
        model.joinCall(mCallParam.mMeet, newCallback());
    }

    @Override
    protected void cancelCall() {
        AudioCallManager.getInstance().setCallActive(false);
        model.cancelCall(AudioCallManager.getInstance().getCallbackHash());
    }

    @Override
    public boolean isCallConnected() {
        // Connected means a session exists and is live.
        return mCallSession != null && mCallSession.isLive();
    }

    @Subscribe
    public void onCallSessionEvent(AudioCallManager.CallSessionEvent event) {
        // Other event types, and every event while no view is attached, are ignored.
        if (event.getEventType() == AudioCallManager.CallSessionEventType.CALL_STATE_CHANGED && mView != null) {
            CallState state = (CallState) event.getData();
            // A finished state clears the active flag before the view hears of it.
            if (state != null && state.isFinished()) {
                AudioCallManager.getInstance().setCallActive(false);
            }
            mView.onCallStateChanged(state);
        }
    }
}
