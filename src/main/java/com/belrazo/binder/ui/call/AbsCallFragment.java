/*
 * Owns the call screen's views and wires each control to the presenter: mute, end and invitees go
 * to the presenter, the speaker goes to MXAudioManager, and the keypad goes to callDtmf. The meet,
 * speaker and mute buttons start disabled, and the view is handed to the presenter only after
 * every listener is set. The presenter answers through the CallView methods, which lead to
 * updateCallState. A Handler on the main looper runs the duration ticks and the delayed finish,
 * and onDestroyView removes the ticks and the ringback tone.
 */
package com.belrazo.binder.ui.call;

import android.app.Activity;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.hardware.MXAudioManager;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.sdk.call.model.CallState;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk2.meet.CallSession;
import com.belrazo.sdk2.meet.Session;

import java.util.List;

/**
 * The base of the call screens: the peer's name, the call's status and duration, mute, speaker,
 * the switch to the meet screen, hide and end. The subclass makes the presenter in onCreate and
 * tells the call's states in updateCallState; the peer comes in the arguments ("call_peer_user").
 */
public abstract class AbsCallFragment extends MvpFragment<AbsCallPresenter> implements CallView {

    /**
     * The only message the handler acts on; its pending copies are removed before each fresh count
     * and when the view is destroyed.
     */
    private static final int MSG_DURATION = 1004;

    protected User mPeer;
    /**
     * Zero until the call first connects; it is set only once, so the duration does not restart
     * when CONNECTED comes again.
     */
    protected long mStartTime;
    protected Handler mHandler;
    protected TextView mTvStatus;
    protected TextView mTvDuration;
    protected TextView mTvPeerName;
    protected ToggleButton mBtnMute;
    protected ToggleButton mBtnSpeaker;
    protected Button mBtnMeet;
    protected Button mBtnKeypad;
    protected Button mBtnCollapse;
    /**
     * True once the user taps end, so the code that follows can tell that the call ended from this
     * side.
     */
    protected boolean mIsEndBySelf;
    /**
     * Created on the first playRingbackTone and released and set to null by stopRingbackTone.
     */
    private ToneGenerator ringbackTone;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mPeer = getArguments().getParcelable("call_peer_user");
        }
        // The main looper runs every message and runnable on the UI thread, so updateCallDuration
        // and finish may touch views and the activity.
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == MSG_DURATION) {
                    updateCallDuration();
                }
            }
        };
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is kept in the inherited mRootView as well as returned.
        mRootView = inflater.inflate(R.layout.fragment_audio_call, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mTvPeerName = (TextView) view.findViewById(R.id.call_peer_name);
        mTvStatus = (TextView) view.findViewById(R.id.tv_status);
        mTvDuration = (TextView) view.findViewById(R.id.call_duration);
        mBtnMute = (ToggleButton) view.findViewById(R.id.call_mute);
        mBtnSpeaker = (ToggleButton) view.findViewById(R.id.call_speaker);
        mBtnMeet = (Button) view.findViewById(R.id.call_meet);
        mBtnKeypad = (Button) view.findViewById(R.id.call_keypad);
        mBtnCollapse = (Button) view.findViewById(R.id.call_collapse);

        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        // The peer's first name wins over the plain "call_peer_name" argument.
        if (mPeer != null) {
            showPeerName(mPeer.getFirstName());
        } else if (args.getString("call_peer_name") != null) {
            showPeerName(args.getString("call_peer_name"));
        }
        // The states from the arguments are set before the listeners exist, so restoring them
        // neither mutes the call nor switches the speaker.
        mBtnMute.setChecked(args.getBoolean("call_is_muted"));
        mBtnSpeaker.setChecked(args.getBoolean("call_speaker_on"));
        mBtnMute.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                // Only a press by the user reaches the presenter; a setChecked from code, such as
                // the one in onMuteFailed, does not call mute again.
                if (button.isPressed() && mPresenter != null) {
                    mPresenter.mute(checked);
                }
            }
        });
        mBtnSpeaker.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                // This runs on every change, including setSpeakerButtonChecked from the presenter,
                // so the audio route follows the button.
                MXAudioManager.getInstance().turnOnSpeaker(checked);
            }
        });
        mBtnMeet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchToMeet(false);
            }
        });
        final ViewGroup keypad = (ViewGroup) view.findViewById(R.id.call_keypad_panel);
        // The keypad button starts disabled; when enabled, a tap shows or hides the panel.
        mBtnKeypad.setEnabled(false);
        mBtnKeypad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                keypad.setVisibility(keypad.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });
        for (int i = 0; i < keypad.getChildCount(); i++) {
            keypad.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each child of the panel is cast to a Button, and its label is the key sent,
                    // for example "5".
                    callDtmf(((Button) v).getText().toString());
                }
            });
        }
        mBtnCollapse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchToFloating();
            }
        });
        view.findViewById(R.id.call_end).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is set before endCall, so any state change the call brings already sees
                // it.
                mIsEndBySelf = true;
                if (mPresenter != null) {
                    mPresenter.endCall();
                }
            }
        });
        // Until connected is reported, the meet, speaker and mute buttons stay disabled.
        updateMeetButtons(false);
        updateAudioButtons(false);
        updateMuteButton(false);
        if (mPresenter != null) {
            // The presenter gets the view only now, after every view and listener is ready.
            mPresenter.onViewCreate(this);
        }
    }

    @Override
    public void onDestroyView() {
        // The presenter is detached first so that it stops calling into the views, then the tone
        // is released and the pending duration ticks are removed; a runnable posted by finish is
        // not removed and checks the activity itself.
        if (mPresenter != null) {
            mPresenter.onViewDestroy();
        }
        stopRingbackTone();
        mHandler.removeMessages(MSG_DURATION);
        super.onDestroyView();
    }

    protected boolean isBackFromFloating() {
        // False when there are no arguments.
        return getArguments() != null && getArguments().getBoolean("back_from_floating");
    }

    /**
     * Closes the screen with the result code after the delay (ms), leaving the last status readable.
     */
    protected void finish(final int resultCode, int delayMs) {
        // For example, finish(Activity.RESULT_OK, 2000) closes the activity two seconds later.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Activity activity = getActivity();
                // The fragment may have been detached, or the activity may be closing, by the time
                // the delay runs out.
                if (activity != null && !activity.isFinishing()) {
                    activity.setResult(resultCode);
                    activity.finish();
                }
            }
        }, delayMs);
    }

    protected void playRingbackTone() {
        if (ringbackTone == null) {
            // The tone plays on the voice call stream at half the generator's full volume.
            ringbackTone = new ToneGenerator(AudioManager.STREAM_VOICE_CALL, ToneGenerator.MAX_VOLUME / 2);
        }
        // The tone keeps playing until stopRingbackTone.
        ringbackTone.startTone(ToneGenerator.TONE_SUP_RINGTONE);
    }

    protected void stopRingbackTone() {
        if (ringbackTone != null) {
            ringbackTone.stopTone();
            // Release frees the generator, so the field is set to null and the next play creates a
            // new one.
            ringbackTone.release();
            ringbackTone = null;
        }
    }

    /**
     * The states the subclass leaves to the base: ringing, connecting and connected (the duration
     * counts from then).
     */
    protected void updateCallState(CallState state) {
        // Before the view exists there is nothing to show.
        if (state == null || mTvStatus == null) {
            return;
        }
        switch (state) {
            case RINGING:
                mTvStatus.setText(R.string.Ringing_);
                break;
            case CONNECTING:
                mTvStatus.setText(R.string.Connecting_);
                break;
            case CONNECTED:
                // The ringback stops as soon as the peer answers.
                stopRingbackTone();
                mTvStatus.setText(R.string.Call_connected);
                if (mStartTime == 0) {
                    mStartTime = System.currentTimeMillis();
                }
                // The pending tick is removed and the duration shown at once, so only one chain of
                // ticks runs.
                mHandler.removeMessages(MSG_DURATION);
                updateCallDuration();
                break;
            // FAILED and any other state are left to the subclass's override.
            default:
                break;
        }
    }

    /**
     * Shows the call's duration; the subclass re-posts it each second.
     */
    protected void updateCallDuration() {
    }

    protected void updateMeetButtons(boolean connected) {
        if (mBtnMeet != null) {
            mBtnMeet.setEnabled(connected);
        }
    }

    protected void updateAudioButtons(boolean connected) {
        if (mBtnSpeaker != null) {
            mBtnSpeaker.setEnabled(connected);
        }
    }

    protected void updateMuteButton(boolean connected) {
        if (mBtnMute != null) {
            mBtnMute.setEnabled(connected);
        }
    }

    protected abstract void clickOnCollapse();

    /**
     * A key of the keypad: its tone is sent in the call.
     */
    public abstract void callDtmf(String c);

    @Override
    public void onCallStateChanged(CallState state) {
        updateCallState(state);
    }

    @Override
    public void onCallCreated(CallSession session) {
        // The cast selects the Session overload below, so the session must be a Session or the
        // cast throws.
        onCallCreated((Session) session);
    }

    public void onCallCreated(Session session) {
    }

    @Override
    public void onJoinCallFailed(int errorCode) {
        // A failed join is reported as the FAILED state, which the base's switch leaves to the
        // subclass.
        updateCallState(CallState.FAILED);
    }

    @Override
    public void showPeerName(String peerName) {
        if (mTvPeerName != null) {
            mTvPeerName.setText(peerName);
        }
    }

    /**
     * The screen shows the peer by name only.
     */
    @Override
    public void showPeerAvatar(String avatarUrl) {
    }

    @Override
    public void setSpeakerButtonChecked(boolean checked) {
        if (mBtnSpeaker != null) {
            mBtnSpeaker.setChecked(checked);
        }
    }

    @Override
    public void showSwitchFailed(int errorCode) {
        // For example, error code 3 shows the Call_failed text followed by " (3)".
        showError(getString(R.string.Call_failed) + " (" + errorCode + ")");
    }

    @Override
    public void onMuteFailed(int code, String message) {
        if (mBtnMute != null) {
            // The button flips back to its state before the tap; the mute listener ignores this,
            // because the button is not pressed.
            mBtnMute.setChecked(!mBtnMute.isChecked());
        }
        showError(message);
    }

    @Override
    public void onMuteSuccess() {
    }

    /**
     * The call goes on in the meet screen.
     */
    @Override
    public void switchToMeet(boolean needCheckLayout) {
        Navigator.navigateToMeet(getContext(), null);
        // The call screen closes once the meet screen has been opened.
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    public void switchToFloating() {
        // The subclass decides how the screen collapses.
        clickOnCollapse();
    }

    @Override
    public void onSelectInvitees(List<ContactInfo> selectedContacts) {
        if (mPresenter != null) {
            mPresenter.inviteToMeet(selectedContacts);
        }
    }
}
