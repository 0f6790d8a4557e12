/*
 * Lets the user join a meet, either by typing a meet number or by confirming a Meet passed in the
 * intent, then opens the meet session screen. The static join and confirm methods start this
 * activity without or with the EXTRA_MEET parcel, and onCreate hides the number editor or the
 * topic to match. Tapping the title bar's join text asks ImUtils to join by the meet's ID or by
 * the trimmed typed number. On success the session passes through proceedToStartVoice,
 * proceedToStartVideo and proceedToLaunchMeetSession in that order. Each of the first two steps
 * requests its permission only when its switch is checked, and it moves on to the next step
 * whether the permission or the SDK call succeeds or not.
 */
package com.alritro.nest.message.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.obvivex.betalksdk.common.ApiCallback;
import com.obvivex.betalksdk.meet.model.Meet;
import com.obvivex.betalksdk.meet.model.MeetSession;
import com.alritro.meap.core.util.NSMeapLogger;
import com.alritro.meap.core.util.NSMeapToast;
import com.alritro.meap.core.util.netstate.NSMeapNetWorkUtil;
import com.alritro.nest.AppManager;
import com.alritro.nest.BasicActivity;
import com.alritro.nest.message.im.ImUtils;
import com.alritro.nest.view.SimpleHintDialog;
import com.alritro.nest.view.TitleView;
import com.alritro.rmad.R;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

public class JoinMeetActivity extends BasicActivity {

    private static final String TAG = JoinMeetActivity.class.getSimpleName();

    private static final String EXTRA_MEET = "extra_meet";
    /**
     * Requested at run time, and only when the matching switch is checked once the session has
     * been joined.
     */
    private static final String[] VOICE_PERMISSIONS = new String[]{Manifest.permission.RECORD_AUDIO};
    private static final String[] VIDEO_PERMISSIONS = new String[]{Manifest.permission.CAMERA};

    /**
     * A meet object to participate. If it is null, it means the user will join a meet session with an input meet number,
     * otherwise confirm it.
     */
    private Meet mMeet;

    @BindView(com.alritro.rmad.R.id.title)
    TitleView mTitleView;

    @BindView(R.id.meet_topic_tv)
    TextView mMeetTopic;

    @BindView(R.id.edit_meet_number_layout)
    ViewGroup mNumberEditLayout;

    @BindView(R.id.edit_meet_number_clear)
    ImageView mNumberEditClear;

    @BindView(R.id.edit_meet_number)
    EditText mNumberEdit;

    @BindView(R.id.meet_voice_switch)
    SwitchCompat mVoiceSwitch;

    @BindView(R.id.meet_video_switch)
    SwitchCompat mVideoSwitch;

    /**
     * Joins a meet session via a input meet number.
     *
     * @param activity the activity used to launch JoinMeetActivity
     */
    public static void join(Activity activity) {
        // Started without EXTRA_MEET, so onCreate shows the number editor and mMeet stays null.
        Intent intent = new Intent(activity, JoinMeetActivity.class);
        AppManager.getAppManager().startActivity(activity, intent, null);
    }

    /**
     * The meet session will be created via user adjusting the operation.
     *
     * @param activity the activity used to launch JoinMeetActivity
     * @param meet     the meet instance
     */
    public static void confirm(Activity activity, Meet meet) {
        Intent intent = new Intent(activity, JoinMeetActivity.class);
        intent.putExtra(EXTRA_MEET, meet);
        AppManager.getAppManager().startActivity(activity, intent, "");
    }

    /**
     * The meet session will be created and launched via user adjusting the operation.
     *
     * @param context any context to launch JoinMeetActivity, including Service
     * @param meet    the meet instance
     */
    public static void confirm(Context context, Meet meet) {
        Intent intent = new Intent(context, JoinMeetActivity.class);
        // Starting an activity from a non-activity context such as a Service requires
        // FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(EXTRA_MEET, meet);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_join_meet);

        Intent intent = getIntent();
        if (intent.hasExtra(EXTRA_MEET)) {
            // The Meet arrives as the parcel put by confirm; with it present the number editor is
            // hidden, and initTitleView enables join from the start.
            mMeet = intent.getParcelableExtra(EXTRA_MEET);

            mNumberEditLayout.setVisibility(View.GONE);

            mMeetTopic.setText(mMeet.getTopic());
        } else {
            mMeetTopic.setVisibility(View.GONE);
        }

        // Must run after mMeet is set, because the initial enabled state of the join text depends
        // on it.
        initTitleView();
    }

    @OnTextChanged(R.id.edit_meet_number)
    void onTextChanged() {
        // Join needs at least one non-space character, while the clear icon shows for any text;
        // for example, three spaces show the icon but leave join disabled.
        mTitleView.setRightTextEnable(!isNumberEmpty());

        mNumberEditClear.setVisibility(TextUtils.isEmpty(mNumberEdit.getText()) ? View.GONE : View.VISIBLE);
    }

    @OnClick(R.id.edit_meet_number_clear)
    public void onMeetNumberClear() {
        // Setting empty text fires onTextChanged, which hides this icon and disables join.
        mNumberEdit.setText("");
    }

    private boolean isNumberEmpty() {
        return mNumberEdit.getText().toString().trim().isEmpty();
    }

    private void initTitleView() {
        mTitleView.setTitle(R.string.meet_title);
        mTitleView.setLeftIconAsBack(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppManager.getAppManager().finishActivity();
            }
        });

        mTitleView.setRightText(R.string.meet_join_text);
        mTitleView.setRightTextEnable(mMeet != null || !isNumberEmpty());
        mTitleView.setRightTextClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no network, only a fail dialog is shown and no join is attempted.
                if (!NSMeapNetWorkUtil.isNetworkConnected(JoinMeetActivity.this.getActivity())) {
                    dismissDialogAfterOneSecond(SimpleHintDialog.showFailDialog(JoinMeetActivity.this.getActivity(), R.string.network_unavailable));
                } else {
                    // A given Meet wins over the editor; a typed number is trimmed, so " 12345 "
                    // joins with 12345.
                    ImUtils.getInstance().joinMeet(mMeet != null ? mMeet.getID() : mNumberEdit.getText().toString().trim(), new ImUtils.MeetSessionListener() {

                        @Override
                        public void onSuccess(MeetSession meetSession) {
                            proceedToStartVoice(meetSession);
                        }

                        @Override
                        public void onFailure(int errorCode) {
                            // Any other failure, and every failure when a Meet was given, shows
                            // the general join failure message.
                            int messageId = R.string.join_meet_failed;
                            // error code 7 is reported for a wrong meet number
                            if (mMeet == null && errorCode == 7) {
                                messageId = R.string.wrong_meet_number;
                            }

                            NSMeapToast.showToast(JoinMeetActivity.this, messageId);
                        }
                    });
                }
            }
        });
    }

    private void proceedToStartVoice(final MeetSession meetSession) {
        // The switch is read when the session arrives, not when join was tapped.
        if (mVoiceSwitch.isChecked()) {
            RxPermissions rxPermissions = new RxPermissions(this);
            // The subscriber receives true only if RECORD_AUDIO is granted; a refusal skips VoIP
            // but still continues to video.
            rxPermissions.request(VOICE_PERMISSIONS)
                    .subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(@NonNull Boolean hasVoicePermission) throws Exception {
                            if (hasVoicePermission) {
                                // Both outcomes of joinVoIP continue to the video step, so a VoIP
                                // error is only logged.
                                meetSession.joinVoIP(false, new ApiCallback<Void>() {
                                    @Override
                                    public void onCompleted(Void aVoid) {
                                        NSMeapLogger.e(TAG, "Join VoIP successfully");

                                        proceedToStartVideo(meetSession);
                                    }

                                    @Override
                                    public void onError(int errorCode, String errorMsg) {
                                        NSMeapLogger.e(TAG, "Failed to join VoIP, errorCode=" + errorCode
                                                + ", errorMsg=" + errorMsg);
                                        proceedToStartVideo(meetSession);
                                    }
                                });
                            } else {
                                proceedToStartVideo(meetSession);
                            }
                        }
                    });
        } else {
            proceedToStartVideo(meetSession);
        }
    }

    private void proceedToStartVideo(final MeetSession meetSession) {
        if (mVideoSwitch.isChecked()) {
            RxPermissions rxPermissions = new RxPermissions(this);
            // Mirrors the voice step: the subscriber gets true only if CAMERA is granted, and a
            // refusal goes straight to launching the session.
            rxPermissions.request(VIDEO_PERMISSIONS)
                    .subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(@NonNull Boolean hasCameraPermission) throws Exception {
                            if (hasCameraPermission) {
                                // Both outcomes of startVideo continue to launching, so a video
                                // error is only logged.
                                meetSession.startVideo(1, new ApiCallback<Void>() {
                                    @Override
                                    public void onCompleted(Void aVoid) {
                                        NSMeapLogger.e(TAG, "Start video successfully");

                                        proceedToLaunchMeetSession(meetSession);
                                    }

                                    @Override
                                    public void onError(int errorCode, String errorMsg) {
                                        NSMeapLogger.e(TAG, "Failed to start video, errorCode=" + errorCode
                                                + ", errorMsg=" + errorMsg);

                                        proceedToLaunchMeetSession(meetSession);
                                    }
                                });
                            } else {
                                proceedToLaunchMeetSession(meetSession);
                            }
                        }
                    });
        } else {
            proceedToLaunchMeetSession(meetSession);
        }
    }

    private void proceedToLaunchMeetSession(MeetSession meetSession) {
        // Opens the session screen, then closes this page through the same AppManager call the
        // back icon uses.
        MeetSessionActivity.launch(this, meetSession);

        AppManager.getAppManager().finishActivity();
    }
}
