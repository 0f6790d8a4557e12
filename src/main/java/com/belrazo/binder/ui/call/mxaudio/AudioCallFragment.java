/*
 * Drives the screen for a one-to-one audio call. On creation it reads an optional meet from the
 * fragment arguments, takes the peer from the manager's current call session, and passes both to a
 * new presenter. After the activity exists, and only on a fresh start that is not a return from
 * the floating window, it checks for a system phone call and for microphone permission. It then
 * either starts an outgoing call, when there is no meet, or joins the given meet. State updates
 * set the status text, close the screen on terminal states and refresh the buttons, while
 * updateCallDuration re-posts message 1004 each second to redraw the elapsed time.
 */
package com.belrazo.binder.ui.call.mxaudio;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.format.DateUtils;
import android.view.View;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.call.AbsCallFragment;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.sdk.call.model.CallState;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.sdk2.meet.CallSession;
import com.belrazo.sdk2.meet.Session;
import com.belrazo.util.Log;

public class AudioCallFragment extends AbsCallFragment implements AudioCallView {

    private static final String TAG = AudioCallFragment.class.getSimpleName();
    private Meet meet;

    public static AudioCallFragment newInstance() {
        return new AudioCallFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A null meet means this side places the call; a non-null meet means an existing meet is
        // joined, and the later branches all test this field.
        this.meet = getMeetFromArguments();

        CallSession plugin = AudioCallManager.getInstance().getCallSession();
        final AudioCallPresenter.CallViewParam param = new AudioCallPresenter.CallViewParam();
        // With no session or no peer, mPeer keeps whatever value it already holds, which may be
        // null, and that value is what the presenter receives.
        if (plugin != null && null != plugin.getPeer()) {
            mPeer = plugin.getPeer();
        }
        param.mPeerUser = mPeer;
        param.mMeet = meet;

        mPresenter = new AudioCallPresenterImpl();
        mPresenter.initialize(param);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only an outgoing call shows the calling text before any state arrives; a joined call
        // leaves the status as laid out.
        if (null == this.meet) {
            mTvStatus.setText(R.string.Calling_);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A non-null saved state means the fragment was recreated, and a return from the floating
        // window means the call is already running, so neither case starts or joins a second time.
        if (null == savedInstanceState && !super.isBackFromFloating()) {
            startOrJoinCall();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // 104 is the request code used for the microphone request below, so only a granted
            // microphone permission re-enters startOrJoinCall; a denial does nothing, and the
            // phone-state request (116) has no handler here.
            case 104: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startOrJoinCall();
                }
                break;
            }
        }
    }

    private void startOrJoinCall() {
        // During a system phone call the microphone cannot be shared, so the alert is shown and
        // dismissing it closes the screen without starting anything.
        if (AndroidUtils.isPhoneInUse(getContext())) {
            Log.w(TAG, "startOrJoinCall: in system phone call, cannot start/join call");
            MXAlertDialog.showAlert(ApplicationDelegate.getContext(),
                    ApplicationDelegate.getString(R.string.Unable_to_access_microphone),
                    new MXAlertDialog.OnAlertDialogListener() {
                        @Override
                        public void onCancelled() {
                            finish(0,0);
                        }
                    });
            return;
        }

        // Prompt for permission to access the microphone for streaming audio.
        if (AndroidUtils.checkSelfPermission(ApplicationDelegate.getContext(),
                Manifest.permission.RECORD_AUDIO)) {
            // The call does not start in this branch; it waits for onRequestPermissionsResult with
            // code 104.
            Log.i(TAG, "Request RECORD_AUDIO permission.");
            // Permission is missing and must be requested.
            requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO},
                    104);
        } else {
            // The phone-state request does not block the call: the code below runs right after
            // asking, whether or not it is granted.
            if (AndroidUtils.checkSelfPermission(ApplicationDelegate.getContext(),
                    Manifest.permission.READ_PHONE_STATE)) {
                Log.i(TAG, "Request PHONE_STATE permission.");
                requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE},
                        116);
            }

            // Record permissions are fine, start the audio call
            if (null == this.meet) {
                // The ringback tone plays only on the calling side; updateCallState stops it on
                // the next state update while this side is the host.
                playRingbackTone();
                mPresenter.startCall();
            } else {
                mPresenter.joinCall();
            }
        }
    }

    @Override
    public void switchToFloating() {
        // Only the local flag is cleared; AudioCallManager.isCallActive still reports true while
        // the session itself is active.
        AudioCallManager.getInstance().setCallActive(false);
        super.switchToFloating();
    }

    @Override
    public void onResume() {
        // After returning to the screen with a connected call, the start time is re-read from the
        // meet and the one-second duration tick is restarted, posted before super.onResume runs.
        if (null != mHandler &&
                this.meet != null &&
                mPresenter.isCallConnected()) {

            // If the call is already connected, update the call duration.
            this.mStartTime = this.meet.getStartTime();
            Message msg = mHandler.obtainMessage(1004, 1004, 0);
            mHandler.sendMessageDelayed(msg, 1000);
        }
        super.onResume();
    }

    @Override
    public void callDtmf(String dtmf) {

    }

    @Override
    public void playTone(int tone, int durationMs) {

    }

    @Override
    public void stopTone() {

    }

    @Override
    protected void updateCallDuration() {
        // mStartTime of 0 means no running call (ENDED sets it to 0). Example: a start 65 000 ms
        // ago gives 65 seconds, which formatElapsedTime shows as 01:05.
        if (this.mStartTime > 0 && mPresenter != null && mPresenter.isCallConnected()) {
            mTvDuration.setText(DateUtils.formatElapsedTime((System.currentTimeMillis() - this.mStartTime) / 1000));
            mTvDuration.setVisibility(View.VISIBLE);
            mTvStatus.setVisibility(View.GONE);
        } else {
            mTvDuration.setVisibility(View.GONE);
            mTvStatus.setVisibility(View.VISIBLE);
        }

        // The method schedules its own next run, so the duration keeps updating every second for
        // as long as mHandler is non-null.
        if (null != mHandler) {
            Message msg = mHandler.obtainMessage(1004, 1004, 0);
            mHandler.sendMessageDelayed(msg, 1000);
        }
    }

    @Override
    protected void updateCallState(CallState state) {
        Log.i(TAG, "updateCallState: state={}", state);

        // caller is true only when the current user hosts the meet; for an outgoing call the meet
        // stays null until onCallCreated sets it, so caller is false until then.
        boolean caller = false;
        if (null != this.meet) {
            User host = this.meet.getHost();
            if (host != null && host.isMyself()) {
                caller = true;
            }
        }
        if (state != null) {
            if (this.mTvStatus != null) {
                this.mTvStatus.setVisibility(View.VISIBLE);
            }

            switch (state) {
                case INITIALIZED:
                    break;

                // FAILED is handled differently by side: the host gets an alert and the screen
                // closes when it is dismissed, while the other side calls finish(0, 2000) like the
                // other terminal states.
                case FAILED:
                    if (this.mTvStatus != null) {
                        this.mTvStatus.setText(R.string.Call_failed);
                    }
                    if (caller) {
                        MXAlertDialog.showAlert(ApplicationDelegate.getContext(),
                                ApplicationDelegate.getString(R.string.Unable_to_make_the_call_Please_try_again_later),
                                new MXAlertDialog.OnAlertDialogListener() {
                                    @Override
                                    public void onCancelled() {
                                        finish(0, 0);
                                    }
                                });
                    } else {
                        finish(0, 2000);
                    }
                    break;

                case CANCELED:
                    if (this.mTvStatus != null) {
                        this.mTvStatus.setText(R.string.UC_Call_canceled);
                    }
                    finish(0, 2000);
                    break;

                case NO_ANSWER:
                    if (this.mTvStatus != null) {
                        this.mTvStatus.setText(R.string.No_Response);
                    }
                    finish(0, 2000);
                    break;

                case ENDED:
                    // Zeroing the start time makes the next updateCallDuration hide the duration
                    // and show the status again.
                    mStartTime = 0;
                    if (this.mTvStatus != null) {
                        this.mTvStatus.setText(R.string.UC_Call_ended);
                    }

                    finish(0, 2000);
                    break;

                default:
                    // Any state not listed here, CONNECTED included, is left to the base class.
                    super.updateCallState(state);
                    break;
            }
        }

        // For the host, any update stops the ringback tone, and a null state puts the calling text
        // back; mTvStatus is used here without the null check applied above.
        if (caller) {
            if (null == state) {
                this.mTvStatus.setText(R.string.Calling_);
            }
            stopRingbackTone();
        }

        // Meet, audio and mute buttons are enabled only in the CONNECTED state and disabled for
        // every other state, null included.
        boolean isCallConnected = (state == CallState.CONNECTED);
        updateMeetButtons(isCallConnected);
        updateAudioButtons(isCallConnected);
        updateMuteButton(isCallConnected);
    }

    @Override
    public void onCallCreated(Session plugin) {
        // The session is cast to CallSession, so any other Session type throws here; storing its
        // meet makes later host checks and duration restores work for outgoing calls.
        this.meet = ((CallSession) plugin).getMeet();
    }

    @Override
    protected void clickOnCollapse() {
        getActivity().finish();
        // The arguments are copied, not modified, and extended with the mute state, peer first
        // name and speaker state for the floating window, which navigateBackToCall later reuses
        // when reopening the call screen.
        Bundle args = super.getArguments() == null ? new Bundle() : new Bundle(super.getArguments());
        args.putBoolean("call_is_muted", (mBtnMute.isChecked()));
        if (mPeer != null) {
            args.putString("call_peer_name", mPeer.getFirstName());
        }
        args.putBoolean("call_speaker_on", mBtnSpeaker.isChecked());
        AudioCallManager.getInstance().showFloatWindow(getActivity(), args);
    }

    private Meet getMeetFromArguments() {
        // Reads the meet stored under "call_item"; with no arguments or no such entry the result
        // is null, which marks an outgoing call.
        return super.getArguments() == null ? null : (Meet) super.getArguments().getParcelable("call_item");
    }

}
