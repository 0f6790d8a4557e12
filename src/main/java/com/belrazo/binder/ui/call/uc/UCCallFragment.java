/*
 * Call screen for a UC call that either places a new call or joins an existing one. onCreate reads
 * the call and peer number from the arguments and hands them, with the inherited peer, to a new
 * UCCallPresenterImpl. onActivityCreated then starts or joins the call, once microphone permission
 * is granted when needed. The presenter reports back through the UCCallView callbacks, and
 * updateCallState maps each state to status text, delayed finishing, ringback tone and button
 * enablement. While connected, the elapsed time is redrawn once a second, and collapsing hands the
 * call to UCCallManager's floating window.
 */
package com.belrazo.binder.ui.call.uc;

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
import com.belrazo.sdk2.meet.CallSession;
import com.belrazo.sdk2.meet.Session;
import com.belrazo.sdk2.meet.model.Call;
import com.belrazo.sdk2.meet.model.ClientType;
import com.belrazo.util.Log;

public class UCCallFragment extends AbsCallFragment implements UCCallView {

    private final static String TAG = UCCallFragment.class.getSimpleName();

    private String peerNumber;
    /**
     * Null while a new call is being placed; it is set from the arguments or from onCallCreated,
     * and whether it is null decides between starting and joining and whether collapsing is
     * offered.
     */
    private Call call;

    /**
     * Create a new instance of the fragment
     */
    public static UCCallFragment newInstance() {
        return new UCCallFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        call = getCallFromArguments();
        peerNumber = getPeerNumberFromArguments();
        Log.i(TAG, "onCreate: mCall={}", call);
        // startOrJoinCall uses mPresenter without a null check, so the presenter is created here,
        // before onActivityCreated can run.
        mPresenter = new UCCallPresenterImpl();
        UCCallPresenter.CallViewParam param = new UCCallPresenter.CallViewParam();
        param.mCall = call;
        param.mPeerUser = mPeer;
        param.mPeerNumber = peerNumber;
        mPresenter.initialize(param);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The keypad starts enabled here; updateCallState later enables it only while the call is
        // CONNECTED.
        mBtnKeypad.setEnabled(true);

        if (call == null) {
            mTvStatus.setText(R.string.Calling_);
        }

        // call is active when starting to make a call or in a call
        mBtnCollapse.setVisibility(call != null ? View.VISIBLE : View.GONE);
    }

    @Override
    public void callDtmf(String c) {
        if (mPresenter != null) {
            mPresenter.sendDtmfCode(c);
        }
    }

    /**
     * No local tone is played for keypad presses; only the DTMF code is sent through the
     * presenter.
     */
    @Override
    public void playTone(int tone, int durationMs) {}

    @Override
    public void stopTone() {}

    @Override
    public void switchToFloating() {
        // Clears the manager's flag before handing over; isCallActive can still report true while
        // the call session is live.
        UCCallManager.getInstance().setCallActive(false);
        super.switchToFloating();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A saved state means the fragment is being recreated, and a return from the floating
        // window means the call is already running, so only a fresh start places or joins the
        // call.
        if (savedInstanceState == null && !super.isBackFromFloating()) {
            // start/join the call
            startOrJoinCall();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only request code 104, the microphone request made in startOrJoinCall, retries the
        // start; an empty or denied result leaves the screen as it is.
        switch (requestCode) {
            // RECORD_AUDIO permission request
            case 104: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startOrJoinCall();
                }
            }
        }
    }

    private void startOrJoinCall() {
        // A system phone call blocks the call entirely: the alert closes the screen when it is
        // cancelled.
        if (AndroidUtils.isPhoneInUse(getContext())) {
            Log.w(TAG, "startOrJoinCall: in system phone call, cannot start/join call");
            MXAlertDialog.showAlert(ApplicationDelegate.getContext(), ApplicationDelegate.getString(R.string.Unable_to_access_microphone), new MXAlertDialog.OnAlertDialogListener() {
                @Override
                public void onCancelled() {
                    finish(0, 0);
                }
            });
        } else {
            if (getActivity() == null) {
                Log.w(TAG, "startOrJoinCall(), the current fragment is detached!");
                return;
            }

            // check RECORD_AUDIO permission
            if (AndroidUtils.checkSelfPermission(ApplicationDelegate.getContext(), Manifest.permission.RECORD_AUDIO)) {
                // A true result from checkSelfPermission leads to a request and nothing more here;
                // the start is retried from onRequestPermissionsResult once the permission is
                // granted.
                Log.i(TAG, "Request RECORD_AUDIO permission.");
                requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 104);
            } else {
                // The phone-state permission is requested as well, but the call goes ahead without
                // waiting for that result.
                if (AndroidUtils.checkSelfPermission(ApplicationDelegate.getContext(), Manifest.permission.READ_PHONE_STATE)) {
                    Log.i(TAG, "Request PHONE_STATE permission.");
                    requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, 116);
                }

                Log.i(TAG, "startOrJoinCall");

                // Without a call this places a new one; with a call, only an outgoing call that is
                // still RINGING is joined, and any other state does nothing.
                if (call == null) {
                    // start call
                    mPresenter.startCall();
                } else {
                    if (call.isOutgoing()) {
                        if (call.getState() == CallState.RINGING) {
                            // join call
                            mPresenter.joinCall();
                        }
                    }
                }
            }
        }
    }

    /**
     * Relies on call being non-null, which holds whenever the collapse button is visible. The
     * floating window receives a copy of the fragment arguments plus the current mute state and
     * the peer display name.
     */
    @Override
    protected void clickOnCollapse() {
        // finish current activity, move it to floating window
        getActivity().finish();

        // show floating window
        Bundle bundle = new Bundle(super.getArguments());
        bundle.putBoolean("call_is_muted", mBtnMute.isChecked());
        bundle.putString("call_peer_name", call.getDisplayName());
        UCCallManager.getInstance().showFloatWindow(getActivity(), bundle);
    }

    @Override
    public void onCallCreated(Session session) {
        // The session passed in must be a CallSession; its call replaces the field, so later
        // isCallInactive and button checks see the live call.
        call = ((CallSession) session).getCall();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "onCallCreated");
            }
        });
    }

    @Override
    public void onCallFailed() {
        // Posted to mHandler so the state update runs on that handler's thread; nothing happens if
        // the handler is gone.
        if (mHandler != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    updateCallState(CallState.FAILED);
                }
            });
        }
    }

    @Override
    public void onResume() {
        // Restarts the once-a-second duration refresh on return to the screen, but only for a
        // CONNECTED call; the start time is read from the call, so the elapsed time stays right
        // across pauses.
        if (mHandler != null && call != null) {
            if (call.getState() == CallState.CONNECTED) {
                //update every 1 second
                mStartTime = call.getStartTime();
                Message msg = mHandler.obtainMessage(1004, 1004, 0);
                mHandler.sendMessageDelayed(msg, 1000);
            }
        }
        super.onResume();
    }

    @Override
    protected void updateCallState(CallState state) {
        Log.i(TAG, "updateCallState: state={}", state);
        // A null state skips the switch but still runs the tone and button updates below, which
        // leaves the call controls disabled.
        if (state != null) {
            if (mTvStatus != null)
                mTvStatus.setVisibility(View.VISIBLE);

            switch (state) {
                case INITIALIZED:
                    break;
                case FAILED: {
                    if (mTvStatus != null)
                        mTvStatus.setText(R.string.Call_failed);

                    // A failed call that has no call object yet or is incoming waits for the user
                    // to dismiss the alert before the screen closes; a failed outgoing call closes
                    // itself after the delay.
                    if (isCallInactive()) {
                        // when making the call failed
                        MXAlertDialog.showAlert(ApplicationDelegate.getContext(), ApplicationDelegate.getString(R.string.Unable_to_make_the_call_Please_try_again_later), new MXAlertDialog.OnAlertDialogListener() {
                            @Override
                            public void onCancelled() {
                                finish(0, 0);
                            }
                        });
                    } else {
                        // when call is connected, then failed
                        finish(0, 2000);
                    }
                    break;
                }
                case RINGING: {
                    // For RINGING, CANCELED, DECLINED and NO_ANSWER the status text changes only
                    // while isCallInactive holds; the closing delay applies either way.
                    if (mTvStatus != null && isCallInactive())
                        mTvStatus.setText(R.string.Ringing);

                    break;
                }
                case CANCELED: {
                    if (mTvStatus != null && isCallInactive())
                        mTvStatus.setText(R.string.UC_Call_canceled);

                    // delayed 2 seconds, so that user can see the status
                    finish(0, 2000);
                    break;
                }
                case DECLINED: {
                    if (mTvStatus != null && isCallInactive())
                        mTvStatus.setText(R.string.Call_busy);

                    // end dialing call before finishing current activity
                    if (call != null && call.isIncoming() && mPresenter != null) {
                        mPresenter.endCall();
                    }

                    // delayed 2 seconds, so that user can see the status
                    finish(0, 2000);
                    break;
                }
                // Unlike the other closing states, ENDED always sets its status text.
                case ENDED: {
                    if (mTvStatus != null)
                        mTvStatus.setText(R.string.UC_Call_ended);

                    // end current call, except for initialized status
                    if (call != null) {
                        // 1. peer client is PHONE
                        if (call.getPeerClientType() == ClientType.PHONE) {
                            // 2. Current user is not ended the call
                            if (!mIsEndBySelf) {
                                // Reached only for a PHONE peer when mIsEndBySelf is false, so the
                                // presenter ends the call here as well.
                                if (mPresenter != null)
                                    mPresenter.endCall();
                            }
                        }
                    }

                    // delayed 2 seconds, so that user can see the status
                    finish(0, 2000);
                    break;
                }
                case NO_ANSWER: {
                    if (mTvStatus != null && isCallInactive())
                        mTvStatus.setText(R.string.No_Response);

                    // delayed 2 seconds, so that user can see the status
                    finish(0, 2000);
                    break;
                }
                // States with no case here, CONNECTED among them, are handled by the base class.
                default:
                    super.updateCallState(state);
                    break;
            }
        }

        // Ringback plays only while inactive and RINGING; every other state, null included, stops
        // it. An outgoing call with a call object leaves the tone untouched.
        if (isCallInactive()) {
            if (state == CallState.RINGING) {
                super.playRingbackTone();
            } else {
                super.stopRingbackTone();
            }
        }

        if (mBtnCollapse != null)
            mBtnCollapse.setVisibility(call != null ? View.VISIBLE : View.GONE);

        boolean connected = (state == CallState.CONNECTED);
        // Meet buttons need a UC peer and a CONNECTED state; the audio, mute and keypad controls
        // need only CONNECTED.
        boolean hookspotEnabled = (call != null && call.getPeerClientType() == ClientType.UC && connected);
        updateMeetButtons(hookspotEnabled);
        updateAudioButtons(connected);
        updateMuteButton(connected);

        if (mBtnKeypad != null)
            mBtnKeypad.setEnabled(connected);
    }

    @Override
    protected void updateCallDuration() {
        if (call == null) {
            Log.w(TAG, "updateCallDuration: no call object");
            return;
        }

        // Example: with mStartTime 65000 ms in the past, (now - mStartTime) / 1000 is 65 and the
        // duration shows 01:05 while the status text is hidden. A zero start time or any other
        // state shows the status instead.
        if (mStartTime > 0 && call.getState() == CallState.CONNECTED) {
            mTvDuration.setText(DateUtils.formatElapsedTime((System.currentTimeMillis() - mStartTime) / 1000));
            mTvDuration.setVisibility(View.VISIBLE);
            mTvStatus.setVisibility(View.GONE);
        } else {
            mTvDuration.setVisibility(View.GONE);
            mTvStatus.setVisibility(View.VISIBLE);
        }

        // Reposts the same 1004 message a second later, so the refresh repeats while mHandler
        // exists; a null call ends the chain at the early return.
        if (mHandler != null) {
            Message msg = mHandler.obtainMessage(1004, 1004, 0);
            mHandler.sendMessageDelayed(msg, 1000);
        }
    }

    private Call getCallFromArguments() {
        // Null when the fragment has no arguments or no call_item entry, which makes
        // startOrJoinCall place a new call.
        return (super.getArguments() == null ? null : (Call) super.getArguments().getParcelable("call_item"));
    }

    private String getPeerNumberFromArguments() {
        return (super.getArguments() == null ? null : super.getArguments().getString("call_peer_number"));
    }

    private boolean isCallInactive() {
        // True before any call object exists and for incoming calls; an outgoing call with a call
        // object is the only case that counts as active.
        return (call == null || (call != null && call.isIncoming()));
    }
}
