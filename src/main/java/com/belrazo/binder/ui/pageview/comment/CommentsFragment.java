/*
 * Shows the comments of a binder page in a list and lets the user add text comments with
 * @-mentions, or record voice comments by long-pressing or double-tapping a voice button. Data
 * goes through a CommentsPresenter: the fragment forwards reload, send, modify and delete requests
 * to it, and results come back through the CommentsView callbacks, which refill the
 * CommentsAdapter with wrapped comments or feeds. One main-thread Handler drives the recording
 * timer, the playback progress ticks and the delayed returns from voice mode to text mode. The
 * flags holding, recordingLocked, tapHandled, recording and voiceModeClicked are the state shared
 * by the gesture listeners, the handler and the recording methods. initViews adds a floating
 * record button to the activity's decor view, and onDestroyView removes it.
 */
package com.belrazo.binder.ui.pageview.comment;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseIntArray;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.TeamMember;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.ui.adapter.MentionedPeopleAdapter;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MXListFragment;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.chat.AudioRecorder;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.ClipboardUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.AudioFeedState;
import com.belrazo.binder.ui.widget.EmojiconAutoMentionedTextView;
import com.belrazo.util.Log;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateFormatUtils;

/**
 * feed comments's list fragment
 */
public class CommentsFragment extends MXListFragment implements View.OnClickListener,
        AdapterView.OnItemLongClickListener, CommentsAdapter.OnCommentItemListener,
        CommentsView {

    private static final String TAG = CommentsFragment.class.getSimpleName();
    /**
     * The four RECORD_STATE values are passed to setVoiceButtonState, which picks the voice
     * button's icon, background and tint for each one.
     */
    public static final int RECORD_STATE_NORMAL = 101;
    public static final int RECORD_STATE_PRE_RECORD = 102; // the text to voice button is clicked.
    public static final int RECORD_STATE_HOLD = 103; // the voice button is long pressed.
    public static final int RECORD_STATE_RECORDING = 104; // the recording is started.

    /**
     * Pattern for DateFormatUtils.formatUTC. Formatting elapsed milliseconds as UTC yields minutes
     * and seconds, so 65000 ms shows as 1:05.
     */
    public static final String M_SS = "m:ss";

    /**
     * Called through onCommentCountChanged after each refill of the list from the presenter. It
     * may be null, and a later setter call replaces it.
     */
    private OnCommentsListener commentsListener;

    /**
     * Created in onViewCreated, so it is null before the view exists; every use checks for null
     * first.
     */
    private CommentsAdapter commentsAdapter;
    /**
     * Built in onCreate only when the arguments carry a binder id, and it holds just that id. Its
     * access type decides whether the input bar is shown.
     */
    private BinderObject binderObject;
    /**
     * Created on the first play request and reused for later clips by calling reset between them.
     * It is released in onDestroy.
     */
    private MediaPlayer mediaPlayer;
    /**
     * The comment whose audio is loaded in mediaPlayer. The progress tick updates it, and
     * onPageCommentPlay compares against it to tell a second tap on the same item (stop) from a
     * tap on another item (switch).
     */
    private DecoratedComment playingComment;
    private LinearLayout sendTextLayout;
    private TextView voiceHoldInfo;
    private TextView recordTimer;
    private RelativeLayout voiceRecordLayout;
    private ImageView recordIndicator;
    private AlertDialog actionDialog;
    private boolean unusedFlag = false;
    /**
     * While true, a single tap on the voice button finishes and sends the recording, and a long
     * press is ignored. Dragging the slide-to-cancel label is what moves the record layout in this
     * mode.
     */
    private boolean recordingLocked = false;  // if the record is perform by double tap of voice button.
    /**
     * Set by the first confirmed single tap so that the tap acts only once. Long press, double tap
     * and the return to text mode clear it. switchInputMode schedules the automatic return to text
     * mode only while it is true.
     */
    private boolean tapHandled = false;
    /**
     * True while the voice button is held after a long press. In that state, releasing the button
     * posts message 4, and dragging the button left moves it together with the record layout.
     */
    private boolean holding;
    /**
     * True from startRecording until finishRecording or cancelRecording. The timer tick
     * reschedules itself only while this holds, and onPause cancels the recording if it is set.
     */
    private boolean recording;
    /**
     * Mirrors the last argument given to switchInputMode. The gesture handlers read it to skip
     * switching into voice mode when that mode is already active.
     */
    private boolean voiceModeClicked = false;
    private ImageButton voiceButton;
    private ImageView sendButton;
    private EmojiconAutoMentionedTextView inputText;
    private MentionedPeopleAdapter mentionedPeopleAdapter;
    private AlphaAnimation blinkAnimation;
    /**
     * Elapsed recording time in ms. Each timer tick adds 200, and it goes back to 0 when recording
     * finishes or is cancelled.
     */
    private long recordDurationMs = 0;
    /**
     * Zero means "not captured yet". The first touch on the voice button stores the resting x of
     * the button and of the record layout, and resetVoiceButtonPosition moves both back to these
     * values.
     */
    private float voiceButtonStartX = 0;
    private float recordLayoutStartX = 0;
    private ImageView floatingRecordButton;
    /**
     * Reusable buffer that getLocationInWindow fills, so no new array is allocated on each move
     * event.
     */
    private int[] locationInWindow = new int[2];
    /**
     * Created in onCreate and cleared in onDestroyView. onViewCreated builds a new one when it is
     * null, so a fragment whose view is rebuilt still gets a presenter.
     */
    private CommentsPresenter presenter;

    /**
     * Handles the record timer, the playback progress and the voice input mode messages;
     * it runs on the UI thread.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The handled codes are 0 (timer tick), 1 (playback progress), 3 (timed return to text
            // mode) and 4 (release of a held button). Any other code falls through to default and
            // is ignored.
            switch (msg.what) {
                case 0:
                    // record timer tick, recording stops after 60 seconds
                    if (recordDurationMs >= 60000L) {
                        // Reaching 60000 ms finishes and sends the recording as if the user had
                        // stopped it. The tick is not reposted here, so the timer loop ends.
                        finishRecording();
                        break;
                    }
                    if (recording) {
                        if (recordTimer != null) {
                            // For example, after 13 ticks recordDurationMs is 2600, which shows as
                            // 0:02.
                            recordTimer.setText(DateFormatUtils.formatUTC(recordDurationMs, M_SS));
                        }
                        // The tick advances the time and then requeues itself every 200 ms. Once
                        // recording is false nothing is reposted, so the loop stops by itself.
                        recordDurationMs += 200;
                        sendMessageDelayed(obtainMessage(0), 200);
                    }
                    break;
                case 1:
                    // playback progress update
                    if (isPlaying() && playingComment != null) {
                        // When fewer than 400 ms remain, the values set below come to 100 percent
                        // and zero remaining, so the row shows a full bar before the last tick.
                        if ((mediaPlayer.getDuration() - mediaPlayer.getCurrentPosition()) < 400) {
                            playingComment.setProgress(
                                    100 * mediaPlayer.getDuration() / mediaPlayer.getDuration());
                            playingComment.setDuration(mediaPlayer.getDuration()
                                    - mediaPlayer.getDuration());
                        } else {
                            // For example, at 3000 ms into a 12000 ms clip, progress is
                            // 100*3000/12000 = 25 and the remaining time is 9000 ms. The integer
                            // division truncates.
                            playingComment.setProgress(
                                    100 * mediaPlayer.getCurrentPosition()
                                            / mediaPlayer.getDuration());
                            playingComment.setDuration(mediaPlayer.getDuration()
                                    - mediaPlayer.getCurrentPosition());
                        }
                        if (commentsAdapter != null) {
                            commentsAdapter.notifyDataSetChanged();
                        }
                        // Reposted only while audio is playing. The completion listener in
                        // playAudio also removes any pending code-1 messages.
                        sendMessageDelayed(obtainMessage(1), 200);
                    }
                    break;
                case 3:
                    // return to text input mode
                    uiHandler.removeMessages(3);
                    // This message is posted 3000 ms after a single tap enters voice mode. It
                    // clears every gesture flag and brings back text input.
                    holding = false;
                    recordingLocked = false;
                    tapHandled = false;
                    if (!holding && !recordingLocked) {
                        switchInputMode(false);
                    }
                    break;
                case 4:
                    // the held voice button was released
                    uiHandler.removeMessages(4);
                    // This message is posted 300 ms after a held button is lifted. If
                    // recordingLocked has been set by then, the message changes nothing and the
                    // recording keeps running.
                    if (!recordingLocked) {
                        if (recording) {
                            // Only a live recording is finished and sent. The flags and the text
                            // mode are reset either way.
                            finishRecording();
                        }
                        holding = false;
                        recordingLocked = false;
                        tapHandled = false;
                        switchInputMode(false);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * register feed comments update listener
     *
     * @param listener feed comments update listener
     */
    public void setOnCommentsListener(final OnCommentsListener listener) {
        this.commentsListener = listener;
    }

    /**
     * pass a binder id to fragment
     *
     * @param savedInstanceState saving data
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, binderObject stays null and the presenter is initialized with null.
        // onViewCreated then hides the input bar.
        if (super.getArguments() != null) {
            String binderId = super.getArguments().getString("binderId");
            binderObject = new BinderObject();
            binderObject.setObjectId(binderId);
        }

        // Created here, before the view exists, so refreshBinderMembers can fill it whenever
        // members arrive. It starts empty.
        mentionedPeopleAdapter = new MentionedPeopleAdapter<>(getActivity(),
                new ArrayList<>());
        presenter = new CommentsPresenterImpl();
        presenter.initialize(binderObject);
    }

    /**
     * release media player. {@inheritDoc}
     */
    @Override
    public void onDestroy() {
        // Releasing the player frees its native resources. Setting it to null makes a later play
        // request build a new one.
        playingComment = null;
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Pausing stops any playback and discards, rather than sends, a recording in progress, so
        // neither outlives the visible screen.
        super.onPause();
        stopPlayback();
        if (recording) {
            cancelRecording();
            if (uiHandler != null) {
                // Removes any timer tick that is already queued, so none runs after the pause.
                uiHandler.removeMessages(0);

            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated layout is both stored in mRootView and returned.
        mRootView = inflater.inflate(R.layout.fragment_comments, container, false);
        return mRootView;
    }

    /**
     * create a feed comments adapter. {@inheritDoc}
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter reports play, share and update events for each row back to this fragment.
        commentsAdapter = new CommentsAdapter(getActivity());
        commentsAdapter.setOnCommentItemListener(this);
        super.getListView().setAdapter(commentsAdapter);
        super.getListView().setDivider(null);

        View inputContainer = view.findViewById(R.id.input_container);
        boolean hasRightToAddComment = false;
        if (binderObject != null) {
            int accessType = binderObject.getAccessType();
            // Only access types 200 and 300 may add comments. Any other value, or a missing
            // binderObject, hides the whole input container.
            if (accessType == 200 || accessType == 300) {
                hasRightToAddComment = true;
            }
        }
        inputContainer.setVisibility(hasRightToAddComment ? View.VISIBLE : View.GONE);

        View closeBtn = view.findViewById(R.id.iv_close_comments);
        closeBtn.setOnClickListener(this);
        getListView().setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Any scroll state other than idle ends an open inline edit, so an edited row does
                // not move with the scroll while it is in editing state.
                if (scrollState != SCROLL_STATE_IDLE && commentsAdapter != null) {
                    // editDone comment item to idle state when start scrolling listview.
                    commentsAdapter.editDone();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {

            }
        });
        super.getListView().setOnItemLongClickListener(this);

        initViews(view);
        // After onDestroyView clears the presenter, a view recreated on the same fragment instance
        // gets a new presenter here.
        if (presenter == null) {
            presenter = new CommentsPresenterImpl();
            presenter.initialize(binderObject);
        }
        if (presenter != null) {
            // Attaches this fragment as the presenter's view. The CommentsView methods further
            // down are how the presenter's results reach the list.
            presenter.onViewCreate(this);
        }
    }

    /**
     * Wires the input bar, the voice gestures and the floating record button. switchInputMode
     * needs sendTextLayout and voiceButton to be found first. floatingRecordButton is created only
     * at the end, so touch handling that uses it relies on gestures arriving after this method
     * returns.
     */
    private void initViews(final View view) {
        sendTextLayout = (LinearLayout) view.findViewById(R.id.layout_send_text);
        voiceHoldInfo = (TextView) view.findViewById(R.id.tv_voice_record_hold_info);
        recordTimer = (TextView) view.findViewById(R.id.tv_record_timer);
        voiceRecordLayout = (RelativeLayout) view.findViewById(R.id.layout_voice_record);
        recordIndicator = (ImageView) view.findViewById(R.id.iv_record_indicator);
        voiceButton = (ImageButton) view.findViewById(R.id.iv_voice);
        sendButton = (ImageView) view.findViewById(R.id.btn_send);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This listener replaces any other click listener on the send button, so sending
                // from this view goes straight to sendTextComment.
                sendTextComment(view);
            }
        });

        inputText = (EmojiconAutoMentionedTextView) view.findViewById(R.id.et_input);
        // Typed text fills the mention popup from mentionedPeopleAdapter. The adapter is filtered
        // by the string passed to onPerformFiltering.
        inputText.setAdapter(mentionedPeopleAdapter);
        inputText.setOnAutoMentionedListener(
                new EmojiconAutoMentionedTextView.OnAutoMentionedListener() {
                    @Override
                    public void onPerformFiltering(CharSequence s) {
                        if (mentionedPeopleAdapter != null) {
                            mentionedPeopleAdapter.setFilterString(s.toString());
                        }
                    }
                });
        // switch between the send button and the voice button according to input text is empty or not
        inputText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                // For example, typing one character shows the send button, hides the voice button
                // and removes the 44 dp right margin. Without text, that margin leaves room for
                // the voice button beside the field.
                boolean hasText = !TextUtils.isEmpty(charSequence);
                if (sendButton != null) {
                    sendButton.setVisibility(hasText ? View.VISIBLE : View.GONE);
                    RelativeLayout.LayoutParams layoutParams =
                            (RelativeLayout.LayoutParams) sendTextLayout.getLayoutParams();
                    if (hasText) {
                        layoutParams.setMargins(0, 0, 0, 0);
                    } else {
                        layoutParams.setMargins(0, 0,
                                UIDevice.dip2px(getActivity(), 44), 0);
                    }
                    sendTextLayout.setLayoutParams(layoutParams);
                }
                if (voiceButton != null) {
                    voiceButton.setVisibility(hasText ? View.GONE : View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        inputText.setOnClickListener(this);
        inputText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The long press forces the soft keyboard up. Returning false lets the text view's
                // own long-press handling, such as selection, still run.
                UIDevice.showSoftKeyboard(inputText.getContext(), inputText);
                return false;
            }
        });

        TextView slideToCancelTv = (TextView) view.findViewById(R.id.tv_slide_to_cancel);
        // init text input mode
        switchInputMode(false);

        if (slideToCancelTv != null) {
            slideToCancelTv.setOnTouchListener(new View.OnTouchListener() {
                // lastRawX holds the x of the previous event. downRawX holds the first touch x,
                // with 0 meaning unset, so it is assigned only on the first down after a reset.
                float lastRawX = 0;
                float downRawX = 0;
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    final int action = event.getAction();
                    switch (action) {
                        case MotionEvent.ACTION_DOWN:
                            lastRawX = event.getRawX();
                            if (downRawX == 0) {
                                downRawX = lastRawX;
                            }
                            break;
                        case MotionEvent.ACTION_MOVE:
                            // Dragging this label moves only the record layout, and only during a
                            // locked (double-tap) recording. The held-button case is handled by
                            // the voice button's own listener.
                            if (recording && recordingLocked) {
                                float offset = lastRawX - event.getRawX();
                                moveRecordLayout(offset);
                                lastRawX = event.getRawX();
                                // For example, on a 1080 px wide screen, dragging more than 360 px
                                // left of the touch-down point cancels the recording and discards
                                // it.
                                if (event.getRawX() - downRawX
                                        < -UIDevice.getScreenSize(getActivity()).width / 3) {
                                    // slide to cancel record layout
                                    cancelRecording();
                                    if (downRawX != 0) {
                                        downRawX = 0;
                                        resetVoiceButtonPosition();
                                    }
                                }
                            }
                            break;
                        case MotionEvent.ACTION_UP:
                            if (downRawX != 0) {
                                downRawX = 0;
                                resetVoiceButtonPosition();
                            }
                            break;
                        default:
                            break;
                    }
                    // Returning true keeps the label receiving the move and up events of the
                    // gesture.
                    return true;
                }
            });
        }

        if (voiceButton != null) {
            // Of the detector's callbacks, only the long press, the confirmed single tap and the
            // double tap act. All the others return false.
            final GestureDetectorCompat detector = new GestureDetectorCompat(getActivity(),
                    new GestureDetector.OnGestureListener() {
                        @Override
                        public boolean onDown(MotionEvent motionEvent) {
                            return false;
                        }

                        @Override
                        public void onShowPress(MotionEvent motionEvent) {

                        }

                        @Override
                        public boolean onSingleTapUp(MotionEvent motionEvent) {
                            return false;
                        }

                        @Override
                        public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent2,
                                                float v, float v2) {
                            return false;
                        }

                        @Override
                        public void onLongPress(MotionEvent motionEvent) {
                            // start recording audio record
                            if (recordingLocked) {
                                // A long press during a locked recording is ignored, so the
                                // recording in progress is not restarted.
                                return;
                            }

                            // checkRecordPermission may launch a permission request and return
                            // false. In that case nothing starts, and the user has to press again
                            // after answering.
                            if (checkRecordPermission()) {
                                // Cancels a pending timed return to text mode so it cannot fire in
                                // the middle of the recording.
                                uiHandler.removeMessages(3);
                                holding = true;
                                recordingLocked = false;
                                tapHandled = false;
                                if (!voiceModeClicked) {
                                    switchInputMode(true);
                                }
                                setVoiceButtonState(RECORD_STATE_HOLD);
                                prepareRecording();
                                positionFloatingButton();
                                // The floating button is shown centred over the voice button for
                                // as long as the press is held. The up and cancel handler hides it
                                // again.
                                floatingRecordButton.setVisibility(View.VISIBLE);
                            }
                        }

                        @Override
                        public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent2,
                                               float v, float v2) {
                            return false;
                        }
                    });

            detector.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
                @Override
                public boolean onSingleTapConfirmed(MotionEvent motionEvent) {
                    // tapHandled makes a confirmed single tap act only once until the flags are
                    // reset.
                    if (!tapHandled) {
                        tapHandled = true;
                        // In locked mode a single tap works as the stop button: it finishes and
                        // sends the clip, then resets to text mode. Otherwise the tap enters voice
                        // mode, and because tapHandled is now true, switchInputMode schedules a
                        // return to text mode after 3 seconds.
                        if (recordingLocked) {
                            // stop recording audio record
                            if (recording) {
                                finishRecording();
                            }

                            holding = false;
                            recordingLocked = false;
                            tapHandled = false;
                            switchInputMode(false);
                        } else {
                            // switch input mode manually.
                            switchInputMode(true);
                        }
                        return true;
                    }
                    return false;
                }

                @Override
                public boolean onDoubleTap(MotionEvent motionEvent) {
                    // A double tap starts a hands-free recording. recordingLocked is set, holding
                    // is cleared, and the button shows the stop icon.
                    if (checkRecordPermission()) {
                        uiHandler.removeMessages(3);
                        holding = false;
                        recordingLocked = true;
                        tapHandled = false;
                        if (!voiceModeClicked) {
                            switchInputMode(true);
                        }
                        setVoiceButtonState(RECORD_STATE_RECORDING);
                        prepareRecording();
                        return true;
                    }
                    return false;
                }

                @Override
                public boolean onDoubleTapEvent(MotionEvent motionEvent) {
                    return false;
                }
            });

            voiceButton.setOnTouchListener(new View.OnTouchListener() {
                float downRawX = 0;
                float lastRawX = 0;
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // The resting positions are captured on the first touch because a view's x is
                    // only final after layout. Zero doubles as "not yet captured".
                    if (voiceButtonStartX == 0) {
                        voiceButtonStartX = voiceButton.getX();
                    }
                    if (recordLayoutStartX == 0) {
                        recordLayoutStartX = voiceRecordLayout.getX();
                    }

                    final int action = motionEvent.getAction();
                    switch (action) {
                        case MotionEvent.ACTION_DOWN:
                            // The start x is recorded only when no recording is running. A down
                            // event during a locked recording therefore keeps the earlier
                            // reference point.
                            if (!recording) {
                                lastRawX = motionEvent.getRawX();
                                if (downRawX == 0) {
                                    downRawX = lastRawX;
                                }
                            }
                            break;
                        case MotionEvent.ACTION_MOVE:
                            // Only a held recording follows the finger. The button and the layout
                            // both shift by the distance the finger moved since the last event.
                            if (recording && holding) {
                                float offset = lastRawX - motionEvent.getRawX();
                                updateSlideOffset(offset);
                                lastRawX = motionEvent.getRawX();
                                if (motionEvent.getRawX() - downRawX
                                        < -UIDevice.getScreenSize(getActivity()).width / 3) {
                                    // slide to cancel record layout
                                    cancelRecording();
                                    if (downRawX != 0) {
                                        downRawX = 0;
                                        resetVoiceButtonPosition();
                                    }
                                }
                            }
                            break;
                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_UP:
                            // For a held button, the release is handed to message 4 after 300 ms
                            // instead of stopping at once. If a double tap sets recordingLocked
                            // within that delay, message 4 leaves the recording running.
                            if (holding) {
                                uiHandler.sendEmptyMessageDelayed(4, 300);
                                if (downRawX != 0) {
                                    downRawX = 0;
                                    resetVoiceButtonPosition();
                                }
                            }
                            // Hidden on every up or cancel event, whether or not the button was
                            // being held.
                            floatingRecordButton.setVisibility(View.GONE);
                            break;
                        default:
                            break;
                    }
                    // Every event also reaches the detector, after the manual handling above.
                    // Returning true claims the whole gesture for this button.
                    detector.onTouchEvent(motionEvent);
                    return true;
                }
            });
        } else {
            Log.d(TAG, "setTextOrVoiceButtonClick(), textOrVoiceButton is null.");
        }

        // Added to the activity's decor view so it can float above the fragment layout at window
        // coordinates. It is 88 dp square and tinted with the branding colours. onDestroyView
        // removes it again.
        floatingRecordButton = new ImageView(getContext());
        int resId = R.drawable.chat_action_record;
        floatingRecordButton.setImageResource(resId);
        floatingRecordButton.setScaleType(ImageView.ScaleType.CENTER);
        Drawable background = getResources().getDrawable(R.drawable.blue_circle_bg);
        background.setColorFilter(OrgBranding.getInstance().getBrandingColorFilter());
        floatingRecordButton.setBackgroundDrawable(background);
        floatingRecordButton.setColorFilter( OrgBranding.getInstance().getBrandingForegroundColorFilter()
        );
        ((ViewGroup) getActivity().getWindow().getDecorView()).addView(floatingRecordButton,
                UIDevice.dip2px(getActivity(), 88), UIDevice.dip2px(getActivity(), 88));
        floatingRecordButton.setVisibility(View.GONE);
    }

    /**
     * Passing true enters voice mode: the keyboard and the text layout are hidden and the button
     * is tinted. Passing false restores text input. Without a voice button the method does
     * nothing.
     */
    private void switchInputMode(boolean isClicked) {
        Log.d(TAG, "onTextOrVoiceButtonClicked isClicked = " + isClicked);
        if (voiceButton != null) {
            voiceModeClicked = isClicked;
            // If the button is clicked again, set text input mode
            if (!isClicked) {
                // Leaving voice mode also cancels any pending timed return to text mode.
                uiHandler.removeMessages(3);
                sendTextLayout.setVisibility(View.VISIBLE);
                setVoiceButtonState(RECORD_STATE_NORMAL);
            } else {
                // hide soft keyboard
                UIDevice.hideSoftKeyboard(getActivity(), inputText);
                sendTextLayout.setVisibility(View.GONE);
                setVoiceButtonState(RECORD_STATE_PRE_RECORD);

                // after a single tap, return to text input mode in 3 seconds
                if (tapHandled) {
                    // Only an entry caused by a tap schedules the automatic return. Long press and
                    // double tap clear tapHandled first, so they stay in voice mode.
                    uiHandler.sendEmptyMessageDelayed(3, 3000);
                }
            }
        }
    }

    private void prepareRecording() {
        // A new target file is created in AudioRecorder before each recording. A null path is only
        // logged, and recording goes ahead anyway.
        AudioRecorder.getInstance().createFilePath();
        String filePath = AudioRecorder.getInstance().getRecordAbsPath();
        if (filePath == null) {
            Log.e(TAG, "getRecordAbsPath() returns null");
        }
        showRecordingView(true);
        startRecording();
    }

    /**
     * start voice recording
     */
    public void startRecording() {
        // Set first so that the timer tick posted below sees recording as true and keeps running.
        recording = true;
        // if audio is playing, stop it first
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            stopPlayback();
        }
        // Screen rotation is locked while recording. finishRecording and cancelRecording unlock it
        // only if no playback is still running.
        AndroidUtils.lockScreenRotation(true, getActivity());
        AudioRecorder.getInstance().start();
        // Starts the 200 ms tick loop handled under code 0.
        uiHandler.sendEmptyMessage(0);
        startBlinkAnimation();
    }

    private void stopPlayback() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
            // reset returns the player to its idle state so it can take a new data source. If
            // nothing is playing, the method does nothing and leaves rotation as it is.
            mediaPlayer.reset();
            AndroidUtils.lockScreenRotation(false, getActivity());
        }
    }

    private void startBlinkAnimation() {
        // Fades the indicator from opaque to transparent over 700 ms and back, forever, so one
        // blink takes 1.4 s. It runs until blinkAnimation.cancel is called.
        blinkAnimation = new AlphaAnimation(1.0f, 0.0f);
        blinkAnimation.setDuration(700);
        blinkAnimation.setRepeatCount(Animation.INFINITE);
        blinkAnimation.setRepeatMode(Animation.REVERSE);
        recordIndicator.startAnimation(blinkAnimation);
    }

    private void finishRecording() {
        // Finishing passes false to stop, where cancelRecording passes true. The finished file is
        // then handed to handleRecordingFinished.
        AudioRecorder.getInstance().stop(false);
        // Rotation stays locked while a clip is playing, because playback needs the lock as well.
        if (mediaPlayer == null || !mediaPlayer.isPlaying()) {
            AndroidUtils.lockScreenRotation(false, getActivity());
        }
        recording = false;
        recordDurationMs = 0;
        // Called once the recorder has stopped and recording is false. For a clip that is too
        // short, it calls cancelRecording.
        handleRecordingFinished();
        showRecordingView(false);
        // blinkAnimation is created by startBlinkAnimation, so both finishRecording and
        // cancelRecording expect an earlier startRecording.
        blinkAnimation.cancel();
    }

    /**
     * cancel recording when slide to cancel
     */
    private void cancelRecording() {
        AudioRecorder.getInstance().stop(true);
        if (mediaPlayer == null || !mediaPlayer.isPlaying()) {
            AndroidUtils.lockScreenRotation(false, getActivity());
        }
        recording = false;
        recordDurationMs = 0;
        holding = false;
        recordingLocked = false;
        // Unlike finishRecording, cancelling also clears holding and recordingLocked itself and
        // switches back to text mode.
        switchInputMode(false);
        showRecordingView(false);
        blinkAnimation.cancel();
    }

    private void setVoiceButtonState(int state) {
        if (voiceButton != null) {
            // Any state value other than the four constants leaves the button unchanged.
            switch (state) {
                case RECORD_STATE_NORMAL:
                    voiceButton.setBackgroundDrawable(null);
                    voiceButton.setColorFilter(null);
                    voiceButton.setImageResource(R.drawable.chat_action_record);
                    break;
                case RECORD_STATE_PRE_RECORD:
                    voiceButton.setBackgroundDrawable(null);
                    voiceButton.setColorFilter(OrgBranding.getInstance().getBrandingColorFilter());

                    voiceButton.setImageResource(R.drawable.chat_action_record);
                    break;
                case RECORD_STATE_HOLD:
                    // get drawable from resource
                    voiceButton.setImageResource(R.drawable.chat_action_record);
                    // The hold state draws a branded filled circle behind an icon tinted with the
                    // foreground colour. The recording state shows the stop icon with no
                    // background.
                    Drawable background = getResources().getDrawable(R.drawable.blue_circle_bg);
                    background.setColorFilter(OrgBranding.getInstance().getBrandingColorFilter());
                    voiceButton.setBackgroundDrawable(background);
                    voiceButton.setColorFilter(
                            OrgBranding.getInstance().getBrandingForegroundColorFilter()
                    );
                    break;
                case RECORD_STATE_RECORDING:
                    voiceButton.setImageResource(R.drawable.chat_record_stop);
                    voiceButton.setBackgroundDrawable(null);
                    voiceButton.setColorFilter(null);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * show recording layout
     *
     * @param isRecording if it is in recording state
     */
    private void showRecordingView(boolean isRecording) {

        // The hold hint and the record layout take turns: exactly one of them is visible.
        if (isRecording) {
            voiceHoldInfo.setVisibility(View.GONE);
            voiceRecordLayout.setVisibility(View.VISIBLE);
        } else {
            voiceHoldInfo.setVisibility(View.VISIBLE);
            voiceRecordLayout.setVisibility(View.GONE);
        }
    }

    private boolean checkRecordPermission() {
        boolean needRequestPermission = false;
        // When AndroidUtils.checkSelfPermission returns true, the method asks for RECORD_AUDIO and
        // reports false, so the caller starts nothing. Otherwise it reports true.
        if (AndroidUtils.checkSelfPermission(getActivity(),
                Manifest.permission.RECORD_AUDIO)) {
            Log.i(TAG, "Request <RECORD_AUDIO> permission");
            // Request code 104 matches the case handled in onRequestPermissionsResult.
            super.requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO},
                    104);
            needRequestPermission = true;
        }
        return !needRequestPermission;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                    @NonNull String[] permissions,
                                    @NonNull int[] grantResults) {
        // Receives the result of the request made by checkRecordPermission. A grant starts nothing
        // by itself, so the next long press or double tap is what records.
        switch (requestCode) {
            case 104: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                }
                return;
            }
        }
    }

    private void handleRecordingFinished() {
        // Reads the duration of the file just written, then either sends it through the presenter
        // or cancels it.
        final String path = AudioRecorder.getInstance().getRecordAbsPath();
        // Returns without action when there is no file or the fragment is detached.
        if (TextUtils.isEmpty(path) || getActivity() == null) {
            return;
        }
        long duration = 0;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(path);
            retriever.setDataSource(fis.getFD());
            // The duration metadata is a string of milliseconds. An empty value leaves duration at
            // 0, which leads to cancelling below.
            String dur = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (!StringUtils.isEmpty(dur)) {
                duration = Long.parseLong(dur);
            }
        } catch (Throwable t) {
            // Any failure while reading the metadata is logged, and the method returns without
            // sending or cancelling.
            Log.e(TAG, "uploadRecording()", t);
            return;
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            try {
                // The stream and the retriever are released whether or not reading succeeded.
                retriever.release();
            } catch (IOException e) {
                // the compile SDK declares release() as throwing (AutoCloseable)
                e.printStackTrace();
            }
        }
        // duration / 1000 is integer division, so 800 ms gives 0 and 1999 ms gives 1. Comparing
        // with 0.8 therefore sends clips of 1000 ms or longer and cancels shorter ones.
        final long durationSecond = duration / 1000;
        if (durationSecond > 0.8) {
            if (presenter != null) {
                // The presenter gets the file path and the duration in milliseconds.
                presenter.sendVoiceComment(path, duration);
            }
        } else {
            // Cancelling here also clears the gesture flags and returns to text mode.
            cancelRecording();
        }
    }

    /**
     * release presenter {@inheritDoc}
     */
    @Override
    public void onDestroyView() {
        // The presenter is detached before super tears the views down, so no results are delivered
        // into destroyed views. onViewCreated creates a new presenter if the view comes back.
        if (presenter != null) {
            presenter.onViewDestroy();
            presenter = null;
        }

        super.onDestroyView();
        // Removes the floating button from the decor view, where it would otherwise stay on the
        // activity window after this view is gone.
        if (floatingRecordButton != null && floatingRecordButton.getParent() != null) {
            ((ViewGroup) floatingRecordButton.getParent()).removeView(floatingRecordButton);
        }
    }

    /**
     * reloadData all feed comments
     *
     * @param page the object to which the comments will be loaded
     */
    public void reload(final BinderPage page) {
        // Local rows are cleared first, so the list is empty until the presenter delivers the
        // page's comments.
        if (commentsAdapter != null) {
            // clear local comments data
            commentsAdapter.clear();
        }
        if (presenter != null) {
            presenter.reload(page);
        }
    }

    /**
     * set comments to view specified by feed objects list {@inheritDoc}
     */
    @Override
    public void setListItemsByComments(List<BinderComment> comments) {
        if (comments != null && commentsAdapter != null) {
            // Turning off notify-on-change avoids a redraw for each add; one notify runs after the
            // loop. The listener is told even when comments is null.
            commentsAdapter.setNotifyOnChange(false);
            commentsAdapter.clear();
            for (BinderComment comment : comments) {
                commentsAdapter.add(DecoratedComment.wrap(comment));
            }
            commentsAdapter.notifyDataSetChanged();
        }
        if (commentsListener != null) {
            commentsListener.onCommentCountChanged();
        }
    }

    @Override
    public void setListItemsByFeeds(List<BinderFeed> feeds) {
        if (feeds != null && commentsAdapter != null) {
            // Same refill as setListItemsByComments, with each feed wrapped as a comment row.
            commentsAdapter.setNotifyOnChange(false);
            commentsAdapter.clear();
            for (BinderFeed feed : feeds) {
                commentsAdapter.add(DecoratedComment.wrap(feed));
            }
            commentsAdapter.notifyDataSetChanged();
        }
        if (commentsListener != null) {
            commentsListener.onCommentCountChanged();
        }
    }

    /**
     * reload comment data {@inheritDoc}
     */
    @Override
    public void notifyItemsAdded(List<BinderFeed> feeds) {
        // Added or deleted feeds trigger a full reload through the presenter, while updated feeds
        // only redraw the existing rows.
        if (presenter != null) {
            presenter.reload();
        }
    }

    /**
     * change adapter data {@inheritDoc}
     */
    @Override
    public void notifyItemsUpdated(List<BinderFeed> feeds) {
        if (commentsAdapter != null) {
            commentsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * reload comment data {@inheritDoc}
     */
    @Override
    public void notifyItemsDeleted(List<BinderFeed> feeds) {
        if (presenter != null) {
            presenter.reload();
        }
    }

    /**
     * set edit comment mode. {@inheritDoc}
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // A long press opens the menu with Copy offered. Returning true keeps a plain click from
        // firing as well.
        showCommentMenu(position, true);
        return true;
    }

    /**
     * extends onListItemClick function by showing comment edit menu {@inheritDoc}
     */
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // A plain click opens the same menu, but without Copy.
        showCommentMenu(position, false);
    }

    private void showCommentMenu(final int position, boolean longPressed) {
        // Only one action dialog can be open at a time. While one is showing, further taps are
        // ignored.
        if (commentsAdapter != null && (actionDialog == null || !actionDialog.isShowing())) {
            final DecoratedComment comment = commentsAdapter.getItem(position);
            if (comment == null) {
                return;
            }
            // make current item into idle state.
            commentsAdapter.editDone();
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),
                    R.style.MXAlertDialog);
            SparseIntArray actionIds = new SparseIntArray();
            // Keys are 0 for Copy, 1 for Delete and 2 for Modify, and the click handler compares
            // the adapter's item id with these keys. Text comments offer Copy on a long press,
            // plus Delete and Modify when editable. Media comments offer only Delete, and only on
            // a long press. A plain tap on another user's text comment therefore yields no actions
            // and no dialog.
            if (!comment.hasMedia()) {
                if (longPressed) {
                    actionIds.put(0, R.string.Copy);
                }
                if (isEditableComment(comment.getComment())) {
                    actionIds.put(1, R.string.Delete);
                }
                if (isEditableComment(comment.getComment())) {
                    actionIds.put(2, R.string.Modify);
                }
            } else {
                if (longPressed && isEditableComment(comment.getComment())) {
                    actionIds.put(1, R.string.Delete);
                }
            }
            // With no actions, no dialog is built.
            if (actionIds.size() > 0) {
                final ArrayAdapter<String> arrayAdapter = AndroidUtils.
                        createArrayAdapter(getActivity(), actionIds);
                builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        int itemId = (int) arrayAdapter.getItemId(which);
                        if (itemId == 1) {
                            deleteComment(comment);
                        } else if (itemId == 2) {
                            // make current item into editing state.
                            if (commentsAdapter != null) {
                                // Modify puts the row into inline editing and scrolls the list so
                                // the row is visible.
                                commentsAdapter.setEditingComment(comment);
                                // scroll to current position
                                getListView().smoothScrollToPosition(position);
                            }
                        } else if (itemId == 0) {
                            // Only non-empty text is copied, and then a toast confirms it.
                            if (!TextUtils.isEmpty(comment.getText())) {
                                ClipboardUtil.copyToClipboard(ApplicationDelegate.getContext(),
                                        comment.getText());
                                UIDevice.showShortToast(ApplicationDelegate.getContext(),
                                        R.string.Copied_Successfully);
                            }
                        }
                    }
                });

                builder.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialogInterface.dismiss();
                    }
                });
                // The shown dialog is kept so that showCommentMenu can refuse to open a second one
                // while it is on screen.
                actionDialog = builder.show();
            }
        }
    }

    /**
     * perform click events in view {@inheritDoc}
     */
    @Override
    public void onClick(final View v) {
        int id = v.getId();
        // Handles the close icon and the send button. Any other view id, such as the input
        // field's, has no branch here.
        if (id == R.id.iv_close_comments) {
            closeComments();
        } else if (id == R.id.btn_send) { /* send button clicked */
            sendTextComment(v);
        }
    }

    private void sendTextComment(View v) {
        // Empty input does nothing. Otherwise the field is cleared, which brings back the voice
        // button through the text watcher, and the text goes to the presenter.
        AndroidUtils.hideSoftKeyboard(v.getContext(), v);
        Editable editable = inputText.getText();
        if (!TextUtils.isEmpty(editable.toString())) {
            inputText.setText("");
            if (presenter != null) {
                presenter.sendComment(editable.toString());
            }
        }
    }

    private void closeComments() {
        // Closing is posted as an ActionEvent on the bus; whichever subscriber receives it hides
        // the comment view.
        ActionEvent evt = new ActionEvent(ActionEvent.ACTION_HIDE_PAGE_COMMENT_VIEW);
        BusProvider.getInstance().post(evt);
    }

    /**
     * start to play audio comment. {@inheritDoc}
     *
     * @param view    the play button view
     * @param comment the audio comment
     */
    @Override
    public void onPageCommentPlay(final View view, final DecoratedComment comment) {
        // A tap on the item that is playing stops it, and a tap on another item switches playback
        // to that item. An item with no local file is only marked DOWNLOAD, and nothing plays from
        // here.
        if (comment == null) {
            return;
        }

        if (mediaPlayer == null) {
            // Created lazily and kept for later clips until onDestroy.
            mediaPlayer = new MediaPlayer();
        }

        // If it is playing, stop it.
        if (isPlayingComment(comment)) {
            mediaPlayer.reset();
            setCommentAudioState(comment, AudioFeedState.NORMAL);
            playingComment = null;
        } else {
            // The item that was playing before is reset to NORMAL before the player is reused.
            if (isPlaying()) {
                setCommentAudioState(playingComment, AudioFeedState.NORMAL);
            }
            mediaPlayer.reset();

            playingComment = comment;
            String mediaPath = comment.getMediaPath();
            // If file path is empty, need to download it firstly.
            if (TextUtils.isEmpty(mediaPath)) {
                setCommentAudioState(comment, AudioFeedState.DOWNLOAD);
            } else {
                playAudio(comment, mediaPath);
            }
        }
    }

    private boolean isPlaying() {
        // Both helpers treat a missing player as not playing, so the callers need no null checks.
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    private boolean isPlayingComment(DecoratedComment comment) {
        return playingComment != null && playingComment.equals(comment)
                && mediaPlayer != null && mediaPlayer.isPlaying();
    }

    private void setCommentAudioState(DecoratedComment comment, AudioFeedState s) {
        // Every state change redraws the whole list.
        comment.setAudioState(s);
        if (commentsAdapter != null) {
            commentsAdapter.notifyDataSetChanged();
        }
    }

    private void playAudio(final DecoratedComment comment, String path) {
        if (TextUtils.isEmpty(path)) {
            // An empty path shows a failure toast and plays nothing.
            UIDevice.showLongToast(ApplicationDelegate.getContext(), R.string.Failed);
        } else {
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(path);
                // The player reads the file through its descriptor, and prepare runs synchronously
                // on the UI thread before start.
                mediaPlayer.setDataSource(fis.getFD());

                mediaPlayer.prepare();
                mediaPlayer.start();
                comment.setAudioState(AudioFeedState.PLAYING);
                // start updating the playback progress
                uiHandler.sendEmptyMessage(1);
            } catch (FileNotFoundException e) {
                Log.e(TAG, "playAudio()", e);
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "playAudio()", e);
            } catch (SecurityException e) {
                Log.e(TAG, "playAudio()", e);
            } catch (IllegalStateException e) {
                Log.e(TAG, "playAudio()", e);
            } catch (IOException e) {
                Log.e(TAG, "playAudio()", e);
            } finally {
                // If any step threw, the state is still not PLAYING, so the item goes back to
                // NORMAL and playingComment is cleared.
                if (comment.getAudioState() != AudioFeedState.PLAYING) {
                    playingComment = null;
                    setCommentAudioState(comment, AudioFeedState.NORMAL);
                }
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // On completion the player is reset, the item returns to NORMAL and the pending
            // progress ticks are removed.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    mediaPlayer.reset();
                    setCommentAudioState(comment, AudioFeedState.NORMAL);
                    playingComment = null;
                    uiHandler.removeMessages(1);
                }
            });
        }
    }

    /**
     * do share audio comment. {@inheritDoc}
     *
     * @param view the share button view
     */
    @Override
    public void onPageCommentShare(final View view) {
    }

    /**
     * update comment text. {@inheritDoc}
     *
     * @param comment the comment
     */
    @Override
    public void onPageCommentUpdate(DecoratedComment comment, final String text) {
        // A null comment or empty text is ignored, and so is text identical to the current text.
        if (comment == null || TextUtils.isEmpty(text)) {
            return;
        }
        // if comment text doesn't change, ignore the update action.
        String origText = comment.getText();
        if (!TextUtils.equals(origText, text)) {
            // check if this comment can be edit in 30 mins after created.
            long timegap = System.currentTimeMillis() - comment.getCreatedTime();
            // 1800000 ms is 30 minutes. A comment created 31 minutes ago gives a gap of 1860000
            // ms, so the edit is only logged and not sent.
            if (timegap > 1800000L) {
                Log.w(TAG, "onPageCommentUpdate(), cannot edit the comment if duration is over "
                        + "than 30 mins!");
            } else {
                if (presenter != null) {
                    presenter.modifyComment(comment.getComment(), text);
                }
            }
        }
    }

    /**
     * finish comment edit mode when the comments are hidden.
     */
    public void onHidden() {
        // Clearing the editing comment returns every row to its idle state.
        if (commentsAdapter != null) {
            // make current item into idle state.
            commentsAdapter.setEditingComment(null);
        }
    }

    private void deleteComment(final DecoratedComment comment) {
        if (presenter != null) {
            // The presenter receives the underlying BinderComment, not the decorated row.
            presenter.deleteComment(comment.getComment());
        }
    }

    private boolean isEditableComment(BinderComment comment) {
        if (comment != null) {
            // Editable means the current user wrote the comment and it is at most 30 minutes old.
            // A 10-minute-old own comment qualifies; another user's comment never does.
            boolean isMyComment = TextUtils.equals(comment.getCommenter().getUserId(),
                    SdkFactory.getBinderSdk().getUserId());
            // check if this comment can be edit in 30 mins after created.
            long timeGap = System.currentTimeMillis() - comment.getCreatedTime();
            if (isMyComment && (timeGap <= 1800000L)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true only when the commenter is an owner or editor. A null comment or null commenter
     * gives false.
     */
    public boolean canShare(BinderComment comment) {
        boolean canShare = false;
        if (comment != null) {
            BinderMember commenter = comment.getCommenter();
            if (commenter != null && (commenter.isOwner() || commenter.isEditor())) {
                canShare = true;
            }
        }
        return canShare;
    }

    /**
     * refresh mention people data {@inheritDoc}
     */
    @Override
    public void refreshBinderMembers(List<BinderMember> users) {
        // Rebuilds the mention list. Each team is added followed by its members other than the
        // current user, and individual members are added unless they are the current user. A team
        // with members A, the current user and B gives the rows team, A, B.
        if (mentionedPeopleAdapter != null && users != null) {
            mentionedPeopleAdapter.setNotifyOnChange(false);
            mentionedPeopleAdapter.clear();
            if (users != null) {
                for (Iterator<BinderMember> it = users.iterator(); it.hasNext();) {
                    BinderMember user = it.next();
                    if (user == null) {
                        // Null entries are removed from the caller's list itself through the
                        // iterator, so the list passed in has to support removal.
                        it.remove();
                        continue;
                    }

                    if (user.isTeam()) {
                        mentionedPeopleAdapter.add(user);
                        UserTeam team = user.getTeam();
                        if (team != null) {
                            List<TeamMember> teamMembers = team.getMembers();
                            if (teamMembers != null) {
                                for (TeamMember tm : teamMembers) {
                                    if (tm != null && !tm.isMyself()) {
                                        mentionedPeopleAdapter.add(tm);
                                    }
                                }
                            }
                        }
                    } else if (!user.isMyself()) {
                        mentionedPeopleAdapter.add(user);
                    }
                }
            }

            mentionedPeopleAdapter.notifyDataSetChanged();
            // update mentioned user data to comments adapter
            if (commentsAdapter != null) {
                // The comments adapter gets the same mention adapter, so edited rows use the same
                // member list.
                commentsAdapter.setMentionedPeopleAdapter(mentionedPeopleAdapter);
            }
        } else {
            Log.e(TAG, "reloadBinderMembers(), mMentionedPeopleAdapter is null");
        }
    }

    /**
     * listener to comment number changed
     */
    public interface OnCommentsListener {
        /**
         * update number of feed comments
         */
        void onCommentCountChanged();
    }

    private void positionFloatingButton() {
        // Centres the floating button on the voice button's centre in window coordinates.
        // Translation is used because the button sits at the decor view's origin. For example, a
        // 120 px button at (900, 1700) has its centre at (960, 1760), and a 264 px floating button
        // is moved by (828, 1628).
        voiceButton.getLocationInWindow(locationInWindow);
        int voiceButtonCenterX = locationInWindow[0] + voiceButton.getWidth() / 2;
        int voiceButtonCenterY = locationInWindow[1] + voiceButton.getHeight() / 2;
        float dx = voiceButtonCenterX - floatingRecordButton.getWidth() / 2.0f;
        float dy = voiceButtonCenterY - floatingRecordButton.getHeight() / 2.0f;
        floatingRecordButton.setTranslationX(dx);
        floatingRecordButton.setTranslationY(dy);
    }

    private void resetVoiceButtonPosition() {
        // The offsets are current x minus start x, and moveVoiceButton subtracts them, so both
        // views return to their start x. A button moved from 900 to 700 gives an offset of -200
        // and a new x of 700 + 200 = 900.
        float voiceButtonOffset = voiceButton.getX() - voiceButtonStartX;
        float recordLayoutOffset = voiceRecordLayout.getX() - recordLayoutStartX;
        moveVoiceButton(voiceButtonOffset, recordLayoutOffset);
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(voiceButton,"scaleX", 1.0f, 1.0f );
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(voiceButton,"scaleY", 1.0f, 1.0f );
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(scaleX, scaleY);
        animatorSet.setDuration(500);
        animatorSet.start();
        positionFloatingButton();
        floatingRecordButton.setVisibility(View.GONE);
    }

    private void updateSlideOffset(float offset) {
        // A positive offset means the finger moved left, so the button and the layout move left by
        // the same amount and the floating button follows.
        moveVoiceButton(offset, offset);
        positionFloatingButton();
        floatingRecordButton.setVisibility(View.VISIBLE);
    }

    private void moveRecordLayout(float offset) {
        // A zero-duration animator moves the layout at once, by the same left-positive offset that
        // the drag handlers compute.
        float x = voiceRecordLayout.getX() - offset;
        ObjectAnimator objectAnimatorX = ObjectAnimator.ofFloat(voiceRecordLayout, "x",
                voiceRecordLayout.getX(), x);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(objectAnimatorX);
        animatorSet.setDuration(0);
        animatorSet.start();
    }

    private void moveVoiceButton(float offset1, float offset2) {
        // The button's x is clamped to the range from 0 to screen width minus button width, while
        // the layout's x is not clamped. On a 1080 px screen with a 120 px button, x stays between
        // 0 and 960.
        float voiceButtonX = voiceButton.getX() - offset1;
        if (voiceButtonX < 0) {
            voiceButtonX = 0;
        } else if (voiceButtonX > UIDevice.getScreenSize(getActivity()).width
                - voiceButton.getWidth()) {
            voiceButtonX = UIDevice.getScreenSize(getActivity()).width - voiceButton.getWidth();
        }
        float recordLayoutX = voiceRecordLayout.getX() - offset2;
        ObjectAnimator objectAnimatorX2 = ObjectAnimator.ofFloat(voiceRecordLayout, "x",
                voiceRecordLayout.getX(), recordLayoutX);
        ObjectAnimator objectAnimatorX1 = ObjectAnimator.ofFloat(voiceButton, "x", voiceButton.getX(),
                voiceButtonX);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(objectAnimatorX1, objectAnimatorX2);
        animatorSet.setDuration(0);
        animatorSet.start();
    }

    @Override
    public void onSendVoiceMessageSuccess() {
        if (uiHandler != null) {
            // Posted to the UI thread. If the user still holds the button or a locked session is
            // active when sending succeeds, as after the 60-second limit ended a clip, a new
            // recording starts at once.
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (holding || recordingLocked) {
                        prepareRecording();
                    }
                }
            });
        }
    }

    public void requestFocusOnEdit() {
        if (inputText != null) {
            // Posted so that focus and the keyboard request run after any pending layout of the
            // input field.
            inputText.post(new Runnable() {
                @Override
                public void run() {
                    inputText.requestFocus();
                    AndroidUtils.showSoftKeyboard(getActivity(), inputText);
                }
            });
        }
    }
}
