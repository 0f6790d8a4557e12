/*
 * Process-wide singleton that holds the current audio call session and the floating window shown
 * while the call screen is collapsed. Setting a session registers this object as its listener, and
 * session callbacks are turned into CallSessionEvent objects posted on the default EventBus. A
 * meet start or session end also hides the floating window, and a session end detaches the
 * listener and forgets the session before its event is posted. Clicking the floating window hides
 * it and reopens the call screen with the saved arguments plus a back-from-floating flag.
 */
package com.belrazo.binder.ui.call.mxaudio;

import android.app.Activity;
import android.os.Bundle;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.billing.CallFloatingViewMgr;
import com.belrazo.binder.ui.call.uc.CallFloatingView;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.sdk.call.model.CallState;
import com.belrazo.sdk2.meet.CallSession;
import com.belrazo.sdk2.meet.MeetSession;
import com.belrazo.util.Log;

import org.greenrobot.eventbus.EventBus;

public class AudioCallManager implements CallFloatingView.OnFloatingViewListener, CallSession.Listener {

    private static final String TAG = AudioCallManager.class.getSimpleName();

    private CallSession callSession;
    /**
     * Stored and returned as given; clearCallSession resets it to 0 when the session ends.
     */
    private int callbackHash;
    private boolean callActive;

    private static AudioCallManager instance;
    private final CallFloatingViewMgr floatWindowMgr;

    /**
     * Created lazily on first use, with creation guarded by the class lock.
     */
    public static AudioCallManager getInstance() {
        if (instance == null) {
            synchronized (AudioCallManager.class) {
                if (instance == null) {
                    instance = new AudioCallManager();
                }
            }
        }
        return instance;
    }

    private AudioCallManager() {
        Log.i(TAG, "AudioCallManager== new AudioCallManager create");
        floatWindowMgr = CallFloatingViewMgr.createInstance(this);
    }

    /**
     * True while either the local flag is set or the held session reports itself active.
     */
    public boolean isCallActive() {
        return this.callActive || hasLiveCallSession();
    }

    public void setCallActive(boolean active) {
        this.callActive = active;
    }

    public CallSession getCallSession() {
        return callSession;
    }

    private boolean hasLiveCallSession() {
        return null != this.callSession && this.callSession.isActive();
    }

    /**
     * Passing null only drops the reference; the previous session keeps this object as listener,
     * which only clearCallSession detaches.
     */
    public void setCallSession(CallSession callSession) {
        this.callSession = callSession;
        if (this.callSession != null) {
            this.callSession.setListener(this);
        }
    }

    public int getCallbackHash() {
        return this.callbackHash;
    }

    public void setCallbackHash(int callbackHash) {
        this.callbackHash = callbackHash;
    }

    @Override
    public void onFloatingViewClick() {
        Log.i(TAG, "onFloatingViewClick");
        hideFloatWindow();
        navigateBackToCall();
    }

    @Override
    public void onFloatingViewCreated() {}

    @Override
    public void onFloatingViewDestroyed() {}

    public void showFloatWindow(Activity activity, Bundle args) {
        Log.i(TAG,"showFloatWindow   args=="+args);
        this.floatWindowMgr.showFloatView(activity, args);
    }

    public void hideFloatWindow() {
        this.floatWindowMgr.destroyFloatView();
    }

    @Override
    public void onMeetStarted(final CallSession session, MeetSession meetSession) {
        // Fire the event to notify that the meet started.
        hideFloatWindow();
        Navigator.navigateToMeet(ApplicationDelegate.getContext(), null);

        CallSessionEvent event = new CallSessionEvent(session, CallSessionEventType.MEET_STARTED);
        EventBus.getDefault().post(event);
    }

    @Override
    public void onCallStateChanged(CallState newState) {
        // Built from the stored session field rather than a parameter, with the new CallState as
        // data; once the session has been cleared, the event carries a null session.
        CallSessionEvent event = new CallSessionEvent(callSession, CallSessionEventType.CALL_STATE_CHANGED);
        event.setData(newState);
        EventBus.getDefault().post(event);
    }

    @Override
    public void onCallSessionEnded(final CallSession session) {
        // The window is hidden and the session cleared before the event is posted, so subscribers
        // already see no current session; the event still carries the ended session.
        hideFloatWindow();
        clearCallSession();

        CallSessionEvent event = new CallSessionEvent(session, CallSessionEventType.ENDED);
        EventBus.getDefault().post(event);
    }

    /**
     * Navigate back to the audio call.
     */
    private void navigateBackToCall() {
        // Does nothing without a session; otherwise reuses the arguments saved with the floating
        // view, so mute, speaker and peer name come back with the flag.
        if (this.callSession != null) {
            Bundle args = floatWindowMgr.getArguments();
            if (null == args) {
                args = new Bundle();
            }
            args.putBoolean("back_from_floating", true);
            Navigator.navigateToAudioCall(ApplicationDelegate.getContext(),
                    this.callSession.getMeet(), args);
        }
    }

    /**
     * Clear current call session.
     */
    private void clearCallSession() {
        if (null != this.callSession) {
            this.callSession.setListener(null);
            this.callSession = null;
        }

        this.callbackHash = 0;
    }

    /**
     * Call session related event type.
     */
    public enum CallSessionEventType {
        MEET_STARTED,
        ENDED,
        CALL_STATE_CHANGED
    }

    /**
     * Call session related event.
     */
    public class CallSessionEvent{

        private CallSession callSession;
        private CallSessionEventType eventType;
        private Object data;

        public CallSessionEvent(CallSession session, CallSessionEventType eventType) {
            this.callSession = session;
            this.eventType = eventType;
        }

        public CallSessionEventType getEventType() {
            return eventType;
        }

        public CallSession getCallSession() {
            return callSession;
        }

        public void setData(Object data) {
            this.data = data;
        }

        public Object getData() {
            return this.data;
        }
    }
}
