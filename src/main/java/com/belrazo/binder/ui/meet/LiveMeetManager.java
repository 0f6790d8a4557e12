/*
 * Keeps one process-wide manager for a live meet. It starts or joins a session through
 * MxSessionManager and stores the returned MxSessionCoreImpl in sessionCore. It then joins chat,
 * audio, video, screen share and file presenting on demand, keeping each returned provider in its
 * own field. Session, roster, sharing and annotation callbacks are reposted as numbered
 * MxMeetBusProvider events for the UI to consume. A non-null sessionCore marks a meet in progress,
 * so most methods check it first and then fail, log or return a default. Leaving, ending and a
 * server-side end all reach resetMeetState, and createInst must run before getInst returns
 * non-null.
 */
package com.belrazo.binder.ui.meet;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.PowerManager;
import android.text.TextUtils;

import com.belrazo.binder.R;
import com.belrazo.binder.SDKConstant;
import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderTag;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Entry;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.XeAgent;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.LiveSessionInteractor;
import com.belrazo.binder.model.interactor.OnRequestPublicViewUrlCallback;
import com.belrazo.binder.model.interactor.PageProfileInteractor;
import com.belrazo.binder.model.interactor.PageProfileInteractorImpl;
import com.belrazo.binder.model.interactor.UserCapInteractorImpl;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.sdk.MXUICustomizer;
import com.belrazo.binder.sdk.MXUIFeatureConfig;
import com.belrazo.binder.sdk.MXUIFeatureCustomizeConfigure;
import com.belrazo.binder.sdk.MXUIMeetTagConfig;
import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.call.mxaudio.AudioCallManager;
import com.belrazo.binder.ui.call.uc.UCCallManager;
import com.belrazo.binder.ui.common.Foreground;
import com.belrazo.binder.ui.common.GlobalSettings;
import com.belrazo.binder.ui.customization.Branding;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.hardware.MXAudioManager;
import com.belrazo.binder.ui.meet.floating.MeetFloatViewImpl;
import com.belrazo.binder.ui.meet.floating.MeetFloatingViewMgr;
import com.belrazo.binder.ui.meet.ring.RingManager;
import com.belrazo.binder.ui.meet.video.main.MXMainScreenView;
import com.belrazo.binder.ui.splash.SplashActivity;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.UserCapUtil;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.meetsdk.AnnotationToolProvider;
import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.CameraCapture;
import com.belrazo.meetsdk.ChatMessage;
import com.belrazo.meetsdk.ChatProvider;
import com.belrazo.meetsdk.FilePresentingProvider;
import com.belrazo.meetsdk.MxSession;
import com.belrazo.meetsdk.Participant;
import com.belrazo.meetsdk.ScreenShareProvider;
import com.belrazo.meetsdk.SessionError;
import com.belrazo.meetsdk.VideoProvider;
import com.belrazo.meetsdk.VoipProvider;
import com.belrazo.meetsdk.audio.MxVoipProvider;
import com.belrazo.meetsdk.error.SessionErrorImp;
import com.belrazo.meetsdk.fileshare.MxFilePresentingProvider;
import com.belrazo.meetsdk.internal.MxActivityMonitor;
import com.belrazo.meetsdk.internal.MxSessionCoreImpl;
import com.belrazo.meetsdk.internal.MxSessionManager;
import com.belrazo.meetsdk.internal.MxSessionProvider;
import com.belrazo.meetsdk.screenshare.MxScreenShareProvider;
import com.belrazo.meetsdk.video.MxVideoProvider;
import com.belrazo.mxvideo.util.MXCamerasUtil;
import com.belrazo.sdk.call.model.CallState;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk.meet.impl.MeetSessionControllerImpl;
import com.belrazo.sdk.meet.impl.MeetSessionImpl;
import com.belrazo.sdk.meet.model.MeetExpiredData;
import com.belrazo.sdk.meet.model.MeetSession;
import com.belrazo.sdk2.meet.AudioCallSession;
import com.belrazo.sdk2.meet.UCCallSession;
import com.belrazo.sdk2.meet.notifier.CallStateNotifier;
import com.belrazo.util.Log;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.lang3.StringUtils;

/**
 * Implements Foreground.Listener, but it is added to Foreground only inside the join success
 * callbacks and removed in resetMeetState. So onBecameBackground and onBecameForeground react only
 * while a meet is live.
 */
public class LiveMeetManager implements Foreground.Listener {
    private static final String TAG = LiveMeetManager.class.getSimpleName();
    /**
     * Simple class names handed to setIgnoreViews on the screen share provider when sharing starts
     * from this device. The static block fills it once, with the floating meet view's class name.
     */
    private static final List<String> ignoredViewNames = new ArrayList();
    /**
     * Set only by createInst. It stays null until then, which is why isMeetInProgress, postMeetLog
     * and isMeetRunning test it before use.
     */
    private static LiveMeetManager instance;
    private Application application;
    /**
     * Marks that disableVoiceInMeeting has overwritten the global voice flags. While it is true,
     * enableVoiceInMeeting restores savedVoipEnabled and savedTelephonyEnabled instead of
     * switching both flags on.
     */
    private boolean meetOptionSaved;
    private boolean savedVoipEnabled;
    private boolean savedTelephonyEnabled;
    private Foreground foreground;
    /**
     * Created lazily by toggleAutoScreenOff. Both this and wakeLock are set back to null when the
     * lock is let go with toggle false.
     */
    private PowerManager powerManager;
    private PowerManager.WakeLock wakeLock;
    /**
     * The joined session, set in each join success callback and cleared only in resetMeetState.
     * isMeetInProgress and nearly every guard in this class read it through getSessionProvider.
     */
    private MxSessionCoreImpl sessionCore;
    private ChatProvider chatProvider;
    private MxFilePresentingProvider filePresentingProvider;
    private MxVideoProvider videoProvider;
    private MxVoipProvider voipProvider;
    private MxScreenShareProvider screenShareProvider;
    /**
     * Set in turnOnMyVideo as soon as the camera switch is requested, before its callback runs. It
     * is cleared on camera failure, turnOffMyVideo, leaveVideo, notifyVideoDisconnected and
     * resetMeetState.
     */
    private boolean myVideoStarted;
    /**
     * Written by onBecameBackground when the local camera was on and video is then left.
     * onBecameForeground reads it, together with captureSource, to reopen the camera after video
     * is rejoined.
     */
    private boolean resumeVideoOnForeground;
    private boolean meetUiActive;
    /**
     * The camera source saved for that resume. resetMeetState puts it back to Front.
     */
    private CameraCapture.VideoCaptureSource captureSource;
    /**
     * Per-meet overrides for auto-joining audio and auto-starting video. When it is null,
     * audioNeedAutoJoin and videoNeedAutoStart fall back to MXUIFeatureConfig. The reset methods
     * clear single flags inside it, and resetMeetState drops the whole object.
     */
    private MXUIFeatureCustomizeConfigure.MeetFlags meetFlags;
    private MXMainScreenView videoScreenView;
    /**
     * Cache of the meet binder's tags, filled on the first getTagValue call that finds a binder.
     * Later tag changes are not read until resetMeetState sets it back to null.
     */
    private List<BinderTag> binderTags;
    /**
     * True only after a screen share started from this device succeeds. handleScreenShareStopped
     * reads it to decide whether to leave float mode, then clears it.
     */
    private boolean screenShareStartedHere = false;
    /**
     * Lifecycle of the video join. Only the Joining value is read, by isVideoSessionJoining.
     * Whether video is joined is judged by videoProvider being non-null.
     */
    private LiveMeetManager.VideoStatus videoStatus;
    private AudioManager audioManager;
    /**
     * Latest VoIP quality per participant id. It is overwritten on each quality update, read by
     * getQualityByParticipantId and cleared on reset.
     */
    private HashMap<String, VoipProvider.VoipQualityData> voipQualityMap;
    /**
     * Guards only the read of sessionCore inside getMyRoster. Other reads and writes of
     * sessionCore do not take this lock.
     */
    private Object sessionLock;
    /**
     * Count of chat messages from other participants. It is atomic because the chat callback
     * increments it while other callers read or zero it.
     */
    private AtomicInteger unreadMessageCount;
    /**
     * With expiredNotified, limits the host to one will-expire event and one expired event per
     * meet. Each flag is set only after a listener actually received the event, and resetMeetState
     * clears both.
     */
    private boolean expiryWarningSent;
    private boolean expiredNotified;

    /**
     * Invited ids grouped by org id, with key_no_org holding ids sent without an org. invite fills
     * it, and onParticipantJoined uses it to filter the users-invited event. An empty map disables
     * the filter, and resetMeetState clears it.
     */
    private Map<String, List<String>> orgInvitees;

    static {
        // Runs once when the class loads, so every screen share started here gets the same ignore
        // list.
        ignoredViewNames.add(MeetFloatViewImpl.class.getSimpleName());
    }

    /**
     * Timing callbacks from the session core. Each join path attaches this listener right after
     * sessionCore is stored.
     */
    private MxSessionProvider.MxSessionEventListener sessionEventListener = new MxSessionProvider.MxSessionEventListener() {
        public void onSessionUpToDate(MxSession session) {
            Log.d(LiveMeetManager.TAG, "onSessionUpToDate");
        }

        public void onSessionTimeElapsed(MxSession session, long duration) {
            long meetDurationTime;
            // Picks the time limit: a non-host reads the meet owner's duration capability, and a
            // host reads its own maximum. A value of 0 skips all of the checks below.
            if (!isHost()) {
                meetDurationTime = UserCapUtil.getMeetOwnerDurationValue();
            } else {
                meetDurationTime = UserCapUtil.getMeetDurationMax();
            }

            if (meetDurationTime != 0L) {
                // remian is the time left, in the same unit as the limit. The minute conversion
                // below divides by 60 * 1000, which treats both values as milliseconds.
                long remian = meetDurationTime - duration;
                // Only the host is warned, and only once. expiryWarningSent is set only when a
                // listener was present, so later ticks retry until one is registered. Example: a
                // limit of 3,600,000 and a duration of 3,400,000 leave 200,000, which is inside
                // the 300,000 window, so the event carries 60 and 3 (200,000 / 60,000 truncated).
                if (isHost() && !expiryWarningSent) {
                    // show warning message
                    long warnTime = 5 * 60 * 1000;
                    if (remian > 0 && remian < warnTime) {
                        // The public MeetSession is looked up by meet id and the key MeetSession
                        // in ActionListenerManager. If it is missing, nothing is sent and the flag
                        // stays false.
                        MeetSessionImpl meetSession = (MeetSessionImpl) ActionListenerManager.getInstance()
                                .getObject(getMeetId(), "MeetSession");
                        if (meetSession != null && meetSession.getOnMeetWillExpiredEventListener() != null) {
                            meetSession.getOnMeetWillExpiredEventListener().onEvent(new MeetExpiredData(meetDurationTime / (60 * 1000), remian / (60 * 1000)));
                            expiryWarningSent = true;
                        }
                    }
                }
            }
        }

        // On expiry the host first gets the expired event, carrying whole minutes, at most once.
        // Then the host ends the meet for everyone. A non-host does nothing here and waits for the
        // session to end.
        public void onSessionExpired(MxSession session) {
            // show expiration message
            if (isHost() && !expiredNotified) {
                long meetDuration = UserCapUtil.getMeetDurationMax();
                MeetSessionImpl meetSession = (MeetSessionImpl) ActionListenerManager.getInstance().getObject(getMeetId(), "MeetSession");
                if (meetSession != null && meetSession.getOnMeetExpiredEventListener() != null) {
                    // Example: a maximum of 3,600,000 reports 60. The cast applies to meetDuration
                    // before the division.
                    meetSession.getOnMeetExpiredEventListener().onEvent((int) meetDuration / (60 * 1000));
                    expiredNotified = true;
                }
            }

            // the host ends this meet.
            if (isHost()) {
                // endMeet checks isHost again and goes through forceEndMeet. On success this
                // callback posts the meet-ended self event. On failure it only logs, and the
                // session stays up.
                endMeet(new ApiCallback<Void>() {
                    @Override
                    public void onCompleted(Void aVoid) {
                        Log.i(TAG, "End meet because of expiration successfully!");
                        MxMeetBusProvider.MeetSelfEvent evt = new MxMeetBusProvider.MeetSelfEvent(257);
                        MxMeetBusProvider.post(evt);
                    }

                    @Override
                    public void onFailed(SessionError error) {
                        Log.e(TAG, "End meet because of expiration failed and error code is " + error.getErrorCode() + ", error message is " + error.getErrorMessage());
                    }
                });
            }
        }
    };


    /**
     * Lifecycle and roster callbacks, passed into every join call. The listener keeps the latest
     * reconnecting alert listener in a field so the alert can be dismissed by that same object
     * later.
     */
    private MxSession.OnSessionEventListener sessionStateListener = new MxSession.OnSessionEventListener() {
        // Replaced on every reconnect start. onSessionReconnected dismisses only the alert bound
        // to the most recent listener.
        MXAlertDialog.OnAlertDialogListener alertDialogListener = null;

        @Override
        public void onSessionStartReconnecting(MxSession session) {
            MxMeetBusProvider.MeetSelfEvent evt0 = new MxMeetBusProvider.MeetSelfEvent(265);
            MxMeetBusProvider.post(evt0);
            Log.w(TAG, "onSessionStartReconnecting");
            // Pressing Cancel on the reconnecting alert posts its own self event and then leaves
            // the meet with no callback, which runs the usual reset.
            alertDialogListener = new MXAlertDialog.OnAlertDialogListener() {
                @Override
                public void onCancelled() {
                    Log.i(TAG, "onSessionStartReconnecting: user click Cancel button");
                    MxMeetBusProvider.MeetSelfEvent evt0 = new MxMeetBusProvider.MeetSelfEvent(263);
                    MxMeetBusProvider.post(evt0);
                    leaveMeet((ApiCallback<Void>) null);
                }
            };
            // The alert uses the application context, so it does not depend on an activity being
            // in front.
            MXAlertDialog.showAlert(application.getApplicationContext(), ApplicationDelegate.getString(R.string.Reconnecting), R.string.Cancel, alertDialogListener);
        }

        @Override
        public void onSessionReconnected(MxSession session) {
            Log.i(TAG, "onSessionReconnected: listener={}", alertDialogListener);
            MxMeetBusProvider.MeetSelfEvent evt = new MxMeetBusProvider.MeetSelfEvent(264);
            MxMeetBusProvider.post(evt);
            MXAlertDialog.dismissAlertByListener(alertDialogListener);
        }

        @Override
        public void onSessionReconnectTimeout(MxSession session) {
            // A reconnect timeout leaves the meet rather than ending it, even when the local user
            // is the host.
            MxMeetBusProvider.MeetSelfEvent evt0 = new MxMeetBusProvider.MeetSelfEvent(266);
            MxMeetBusProvider.post(evt0);
            leaveMeet((ApiCallback<Void>) null);
        }

        @Override
        public void onRecordingStatusChanged(MxSession provider, MxSession.RecordingStatus status) {
            MxMeetBusProvider.MeetRecordEvent evt = new MxMeetBusProvider.MeetRecordEvent(1281);
            evt.setTag(status);
            MxMeetBusProvider.post(evt);
        }

        @Override
        public void onComponentStarted(MxSession mxSession, MxSession.ComponentType componentType) {
            // When another participant starts a share, this device joins it as a viewer. The check
            // methods skip the join if the local user is the presenter.
            if (componentType == MxSession.ComponentType.ScreenShare) {
                checkToJoinScreenShare();
            } else if (componentType == MxSession.ComponentType.FilePresenting) {
                checkToJoinFileShare(null);
            }
        }

        @Override
        public void onSessionEnded(MxSession session) {
            Log.d(TAG, "onSessionEnded");
            // Server-side end. The event is posted before resetMeetState drops the providers, so
            // handlers can still query state.
            MxMeetBusProvider.MeetSelfEvent evt = new MxMeetBusProvider.MeetSelfEvent(257);
            MxMeetBusProvider.post(evt);
            resetMeetState();
        }

        @Override
        public void onParticipantJoined(MxSession session, Participant myself) {
            // The myself parameter is whichever participant joined; it is not necessarily the
            // local user, as the isMyself checks elsewhere show.
            Log.d("mSessionEventsListener", "onRosterEnter RosterID=" + myself.getParticipantId());
            MxMeetBusProvider.MeetRosterEvent evt = new MxMeetBusProvider.MeetRosterEvent(1025);
            evt.roster = (SessionRoster) myself;
            MxMeetBusProvider.post(evt);
            // Any roster change can start or stop someone's video. So video participation is
            // re-evaluated on join, update and leave.
            checkToJoinOrLeaveVideo();
            showMeetJoinedToast((SessionRoster) myself);

            // send onUserInvitedEvent if need.
            if (myself != null) {
                SessionRoster roster = (SessionRoster) myself;
                // The users-invited event is raised only for rosters that carry an identify id.
                // When invites were recorded, the roster must also appear in the list for its org,
                // or the method returns here.
                if (!TextUtils.isEmpty(roster.getIdentifyId())) {

                    if (orgInvitees != null && !orgInvitees.isEmpty()) {
                        String key;
                        // Example: with orgInvitees holding {key_no_org: [u1]}, a roster with no
                        // org and id u1 passes. A roster with org o2 returns early, because o2 has
                        // no list.
                        if (TextUtils.isEmpty(roster.getOrgId())) {
                            key = "key_no_org";
                        } else {
                            key = roster.getOrgId();
                        }

                        List<String> current = orgInvitees.get(key);
                        if (current == null || !current.contains(roster.getIdentifyId()))
                            return;
                    }
                    MeetSession meetSession = (MeetSession) ActionListenerManager.getInstance().getObject(getMeetId(), "MeetSession");
                    if (meetSession != null && ((MeetSessionImpl) meetSession).getOnUsersInvitedEventListener() != null) {
                        // The event receives a one-element list wrapping this roster as a
                        // UserImpl.
                        User user = new UserImpl(roster);
                        ((MeetSessionImpl)meetSession).getOnUsersInvitedEventListener().onEvent(Arrays.asList(user));
                    }
                }
            }
        }

        @Override
        public void onParticipantUpdated(MxSession session, Participant myself) {
            Log.d("mSessionEventsListener", "onRosterUpdate RosterID=" + myself.getParticipantId() + ", the audio status is " + myself.getVoipStatus());
            MxMeetBusProvider.MeetRosterEvent evt = new MxMeetBusProvider.MeetRosterEvent(1026);
            evt.roster = (SessionRoster) myself;
            MxMeetBusProvider.post(evt);
            checkToJoinOrLeaveVideo();
            if (getVideoScreenView() != null) {
                getVideoScreenView().updateRoleInfo((SessionRoster) myself);
            }
            // If the local user is in VoIP and also dialed in by phone, VoIP is quit, which leaves
            // only the phone line connected.
            if (myself.isMyself() && myself.getVoipStatus() != Participant.VoipStatus.None && myself.getCallInStatus() != Participant.CallInStatus.None
                    && getVoipProvider() != null) {
                getVoipProvider().quitVoip(null);
            }
            // Runs after the role update, so toasts reflect the roster's new audio fields.
            showAudioStateChange((SessionRoster) myself);
        }

        @Override
        public void onParticipantLeft(MxSession session, Participant myself) {
            MxMeetBusProvider.MeetRosterEvent evt = new MxMeetBusProvider.MeetRosterEvent(1027);
            evt.roster = (SessionRoster) myself;
            MxMeetBusProvider.post(evt);
            checkToJoinOrLeaveVideo();
            showMeetLeftToast((SessionRoster) myself);
        }
    };

    /**
     * Posts the presenter or host change event. Handlers must read the new role back from this
     * manager, because the event carries no roster.
     */
    private MxSessionProvider.OnRosterRoleChangedListener rosterRoleListener = new MxSessionProvider.OnRosterRoleChangedListener() {
        @Override
        public void onPresenterChanged() {
            Log.d(TAG, "onPresenterChanged isPresenter=" + isPresenter());
            MxMeetBusProvider.MeetRosterEvent evt = new MxMeetBusProvider.MeetRosterEvent(1028);
            MxMeetBusProvider.post(evt);
        }

        @Override
        public void onHostChanged() {
            Log.d(TAG, "onHostChanged isHost=" + isHost());
            MxMeetBusProvider.MeetRosterEvent evt = new MxMeetBusProvider.MeetRosterEvent(1034);
            MxMeetBusProvider.post(evt);
        }
    };

    /**
     * Attached to the screen share provider in both the start and join paths. It only shows toasts
     * when sharing is paused or resumed.
     */
    private MxScreenShareProvider.MxOnScreenShareEventListener screenShareEventListener = new MxScreenShareProvider.MxOnScreenShareEventListener() {
        @Override
        public void onScreenSharePaused(ScreenShareProvider ssProvider) {
            UIDevice.showToastMessage(ApplicationDelegate.getContext(), ApplicationDelegate.getString(R.string.Screen_sharing_paused));
        }

        @Override
        public void onScreenShareResumed(ScreenShareProvider ssProvider) {
            UIDevice.showToastMessage(ApplicationDelegate.getContext(), ApplicationDelegate.getString(R.string.Screen_sharing_resumed));
        }
    };

    /**
     * Forwards file-presenting UI requests to the bus, with the provider and extra values in
     * param1 to param4. The text style and bubble text callbacks post nothing.
     */
    private MxFilePresentingProvider.OnInternalFilePresentingEventListener filePresentingEventListener = new MxFilePresentingProvider.OnInternalFilePresentingEventListener() {

        @Override
        public void onSharingPageSwitched() {
            MxMeetBusProvider.MeetShareEvent event = new MxMeetBusProvider.MeetShareEvent(514);
            MxMeetBusProvider.post(event);
        }

        @Override
        public void onPickImage(FilePresentingProvider provider) {
            MxMeetBusProvider.MeetShareEvent event = new MxMeetBusProvider.MeetShareEvent(521);
            event.param1 = provider;
            MxMeetBusProvider.post(event);
        }

        @Override
        public void onEditSignature(FilePresentingProvider provider) {
            MxMeetBusProvider.MeetShareEvent event = new MxMeetBusProvider.MeetShareEvent(522);
            event.param1 = provider;
            MxMeetBusProvider.post(event);
        }

        @Override
        public void onShowSelectContextMenu(FilePresentingProvider provider, RectF focusRect, ShapeDrawStyle drawStyle, boolean isSupportEdit) {
            MxMeetBusProvider.MeetShareEvent event = new MxMeetBusProvider.MeetShareEvent(523);
            event.param1 = provider;
            event.param2 = focusRect;
            event.param3 = drawStyle;
            event.param4 = isSupportEdit;
            MxMeetBusProvider.post(event);
        }

        @Override
        public void onHideSelectContextMenu(FilePresentingProvider provider) {
            MxMeetBusProvider.MeetShareEvent event = new MxMeetBusProvider.MeetShareEvent(524);
            event.param1 = provider;
            MxMeetBusProvider.post(event);
        }

        @Override
        public void onShowTextStyleSelectView(FilePresentingProvider provider) {

        }

        @Override
        public void onHideTextStyleSelectView(FilePresentingProvider provider) {

        }

        @Override
        public void onCreateAudioBubble(FilePresentingProvider provider, Object tag) {
            MxMeetBusProvider.MeetShareEvent event = new MxMeetBusProvider.MeetShareEvent(525);
            event.param1 = provider;
            event.param2 = tag;
            MxMeetBusProvider.post(event);
        }

        @Override
        public void onEditAudioBubble(FilePresentingProvider provider, Object tag) {
            MxMeetBusProvider.MeetShareEvent event = new MxMeetBusProvider.MeetShareEvent(526);
            event.param1 = provider;
            event.param2 = tag;
            MxMeetBusProvider.post(event);
        }

        @Override
        public void onShowBubbleText(FilePresentingProvider provider, String bubbleText, float scale, float rotation, Integer fontTypeFace, float textSize, Integer textColor,
                                     float backgroundAlpha, Typeface typeface) {

        }

        @Override
        public void onShowBubblePlayIndicator(FilePresentingProvider provider, boolean isShow, RectF focusRect) {

            MxMeetBusProvider.MeetShareEvent event = new MxMeetBusProvider.MeetShareEvent(527);
            event.param1 = provider;
            event.param2 = isShow;
            event.param3 = focusRect;
            MxMeetBusProvider.post(event);
        }
    };

    /**
     * Set on the tool provider when file presenting is joined. Undo and redo changes share one
     * event id and do not forward isEnable, so listeners must ask the provider for the current
     * state.
     */
    private AnnotationToolProvider.OnToolsEventListener annotationToolListener = new AnnotationToolProvider.OnToolsEventListener() {
        @Override
        public void onToolTypeChanged(AnnotationToolProvider provider, AnnotationToolProvider.AnnotationToolType toolType) {
            MxMeetBusProvider.MeetAnnotationEvent evt = new MxMeetBusProvider.MeetAnnotationEvent(2305);
            evt.param1 = provider;
            evt.param2 = toolType;
            MxMeetBusProvider.post(evt);
        }

        @Override
        public void onToolUndoChanged(AnnotationToolProvider provider, boolean isEnable) {
            MxMeetBusProvider.MeetAnnotationEvent evt = new MxMeetBusProvider.MeetAnnotationEvent(2306);
            evt.param1 = provider;
            MxMeetBusProvider.post(evt);
        }

        @Override
        public void onToolRedoChanged(AnnotationToolProvider provider, boolean isEnable) {
            MxMeetBusProvider.MeetAnnotationEvent evt = new MxMeetBusProvider.MeetAnnotationEvent(2306);
            evt.param1 = provider;
            MxMeetBusProvider.post(evt);
        }
    };

    /**
     * True when either a UC call or an audio call is active. Meet state is not consulted.
     */
    public static boolean isCallActive() {
        return UCCallManager.getInstance().isCallActive() || AudioCallManager.getInstance().isCallActive();
    }

    /**
     * Checks the UC ring first, then the meet ring; a pending ring in either one counts.
     */
    public static boolean isAlreadyRinging() {

        if (UCCallManager.getInstance().getLastRingCall() != null) {
            Log.w(TAG, "isAlreadyRinging: uc ringing");
            return true;
        } else if (RingManager.getInstance().getLastRingCall() != null) {
            Log.w(TAG, "isAlreadyRinging: meet ringing");
            return true;
        }

        return false;
    }

    /**
     * Used when a meet call arrives. A meet id other than the current one makes this fetch the
     * meet binder, and if that binder has an owner, an alert names the owner. A null id or the
     * current id does nothing. getInst must already return an instance.
     */
    public static void checkReceivedCall(String meetId) {
        if (meetId != null && !StringUtils.equals(getInst().getMeetId(), meetId)) {
            getInst().retrieveMeetBinder(meetId, new Interactor.Callback<UserBinder>() {
                @Override
                public void onCompleted(UserBinder binder) {
                    if (binder != null) {
                        BinderMember host = binder.getOwner();
                        if (host != null) {
                            Log.i(TAG, "checkReceivedCall: received normal call");
                            MXAlertDialog.showAlert(ApplicationDelegate.getContext(), ApplicationDelegate.getString(R.string.Concurrent_Meet_Tip, host.getName()), null);
                        }
                    }
                }

                @Override
                public void onError(int errCode, String errMsg) {
                    Log.e(TAG, "retrieveMeetBinder: errorCode={}, message={}", errCode, errMsg);
                }
            });
        }
    }

    /**
     * DTMF goes through the session. Without a meet only a warning is logged.
     */
    public void sendDtmfCode(char code) {
        if (getSessionProvider() != null) {
            getSessionProvider().sendDtmfCode(code);
        } else {
            Log.w(TAG, "sendDtmfCode: session provider is invalid");
        }
    }

    /**
     * Protected, so createInst is the normal way in. Field defaults are set before the try, so
     * they exist even when the activity monitor, Foreground or MxSession setup throws and the
     * exception is only printed.
     */
    protected LiveMeetManager(Application app) {
        this.videoStatus = VideoStatus.VideoStatusUnspecified;
        this.audioManager = (AudioManager) ApplicationDelegate.getContext().getSystemService(Context.AUDIO_SERVICE);
        this.voipQualityMap = new HashMap();
        this.sessionLock = new Object();
        this.unreadMessageCount = new AtomicInteger(0);
        this.expiryWarningSent = false;
        this.expiredNotified = false;
        this.orgInvitees = new HashMap<>();

        this.application = app;
        try {
            MxActivityMonitor.getInstance().initialize(this.application);
            MxActivityMonitor.getInstance().setOnActivityChangeListener(new MxActivityMonitor.OnActivityChangeListener() {
                @Override
                public void onAppStateChanged(boolean isbackground, Activity activity) {
                    Log.d(TAG, "onAppStateChanged isBackground=" + isbackground);
                    if (!LiveMeetManager.isMeetInProgress()) {
                        Log.w(TAG, "onAppStateChanged there isn't Meet in progress");
                        return;
                    }

                    if (isbackground) {
                        MeetFloatingViewMgr.getInstance().hideFloatView();
                    } else {
                        if (!isWhiteListActivityToHideFloatView(activity)) {
                            MeetFloatingViewMgr.getInstance().showFloatView();
                        }
                    }
                }

                @Override
                public void onActivityChanged(boolean isBackGround, Activity activity) {
                    // On each activity change while in the foreground, a white-listed activity
                    // hides the float view. Any other activity shows it only if float mode is
                    // already on.
                    if (!isBackGround && activity != null && LiveMeetManager.isMeetInProgress()) {
                        if (isWhiteListActivityToHideFloatView(activity)) {
                            MeetFloatingViewMgr.getInstance().hideFloatView();
                        } else if (MeetFloatingViewMgr.getInstance().isFloatMode()) {
                            MeetFloatingViewMgr.getInstance().showFloatView();
                        }
                    }
                }
            });
            // Foreground is kept so join callbacks can add this manager as a listener and
            // resetMeetState can remove it.
            this.foreground = Foreground.init(this.application);
            MxSession.initialize(app);
            // Registers for ActionEvent posts on the app bus; onSubscribeEvent handles them.
            BusProvider.getInstance().register(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Double-checked creation under the class lock. A later call, even with another Application,
     * keeps the first instance. A null app throws before the lock is taken.
     */
    public static void createInst(Application app) throws Exception {
        if (app == null) {
            throw new IllegalArgumentException("<app> must not be null!");
        } else {
            if (instance == null) {
                synchronized (LiveMeetManager.class) {
                    if (instance == null) {
                        instance = new LiveMeetManager(app);
                    }
                }
            }

        }
    }

    public static LiveMeetManager getInst() {
        return instance;
    }

    /**
     * A meet counts as in progress as soon as a join callback stores sessionCore, before chat,
     * audio or video have joined.
     */
    public static boolean isMeetInProgress() {
        return instance != null && instance.getSessionProvider() != null;
    }

    /**
     * Returns null when a new meet may start. Otherwise it shows an alert and returns the matching
     * error, checking an in-progress meet (258) before online state (4).
     */
    public SessionError checkMeetPreconditions(MXAlertDialog.OnAlertDialogListener alertListener) {
        SessionError error = null;
        if (isMeetInProgress()) {
            Log.w(TAG, "checkMeetPreconditions: in-progress meet id: {}", getInst().getMeetId());
            MXAlertDialog.showAlert(ApplicationDelegate.getContext(), ApplicationDelegate.getString(R.string.Unable_to_make_the_call_Another_meet_is_in_progress), alertListener);
            error = SessionErrorImp.getError(258);
        } else if (SdkFactory.getBinderSdk().getUserState() != MxBinderSdk.UserState.ONLINE) {
            Log.w(TAG, "checkMeetPreconditions: offline");
            MXAlertDialog.showAlert(ApplicationDelegate.getContext(), ApplicationDelegate.getString(R.string.Err_User_Not_Online), alertListener);
            error = SessionErrorImp.getError(4);
        }

        return error;
    }

    /**
     * Quits only this user's session. Success and failure both reset local state, post the end
     * event and call onCompleted, so callers are not told about a failed quit.
     */
    private void leaveMeet(ApiCallback<Void> callback) {
        if (!isMeetInProgress()) {
            Log.e(TAG, "Leave meet failed, meet not in progress");
        } else {
            Log.i(TAG, "Leave meet begin");
            MxSessionCoreImpl sessionProvider = getSessionProvider();
            sessionProvider.quitSession(new ApiCallback<Void>() {
                @Override
                public void onCompleted(Void response) {
                    resetMeetState();
                    MxMeetBusProvider.MeetSelfEvent evt = new MxMeetBusProvider.MeetSelfEvent(257);
                    MxMeetBusProvider.post(evt);
                    Log.i(TAG, "Leave meet successfully!");
                    if (callback != null) {
                        callback.onCompleted(null);
                    }

                }

                public void onFailed(SessionError error) {
                    // reset Session
                    resetMeetState();
                    MxMeetBusProvider.MeetSelfEvent evt = new MxMeetBusProvider.MeetSelfEvent(257);
                    MxMeetBusProvider.post(evt);
                    Log.i(TAG, "Leave meet failed and error is " + error);
                    if (callback != null) {
                        callback.onCompleted(null);
                    }

                }
            });
        }
    }

    /**
     * Only the host may end the meet. For anyone else this logs, and the callback is not called.
     */
    private void endMeet(ApiCallback<Void> callback) {
        if (!this.isHost()) {
            Log.e(TAG, "end meet failed for no meet in progress or is not host");
        } else {
            Log.i(TAG, "End meet begin");
            this.forceEndMeet(callback);
        }
    }

    /**
     * Ends the session for everyone. On success it marks an idle UC call ENDED, posts the end
     * event, calls back and then resets. On failure only the callback hears of it, and the session
     * and local state stay as they were.
     */
    private void forceEndMeet(final ApiCallback<Void> callback) {
        if (!isMeetInProgress()) {
            Log.w(TAG, "forceEndMeet: the meet is not in progress.");
        } else {
            Log.i(TAG, "forceEndMeet");
            MxSessionCoreImpl sessionProvider = getInst().getSessionProvider();
            sessionProvider.forceEndSession(new ApiCallback<Void>() {
                @Override
                public void onCompleted(Void response) {
                    Log.i(TAG, "End meet successfully!");
                    UCCallSession callSession = UCCallManager.getInstance().getCallSession();
                    // A UC call session that exists but is not in a call is notified as ENDED
                    // through CallStateNotifier.
                    if (callSession != null && !callSession.isInCall()) {
                        CallStateNotifier.notifyCallState(callSession.getCall(), CallState.ENDED, null);
                    }

                    MxMeetBusProvider.MeetSelfEvent evt = new MxMeetBusProvider.MeetSelfEvent(257);
                    MxMeetBusProvider.post(evt);
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                    // Reset runs last, after the callback, so the callback still sees the session
                    // fields.
                    resetMeetState();
                }

                @Override
                public void onFailed(SessionError error) {
                    Log.e(TAG, "End meet failed and error code is " + error.getErrorCode() + ", error message is " + error.getErrorMessage());
                    if (callback != null) {
                        callback.onFailed(error);
                    }

                }
            });

        }
    }

    public void leaveOrEndMeet(ApiCallback<Void> callback) {
        this.leaveOrEndMeet(false, callback);
    }

    /**
     * The host ends the meet for everyone. A non-host ends it when forced is true and leaves it
     * otherwise. With no meet, the callback still gets onCompleted, so callers can treat that as
     * done.
     */
    public void leaveOrEndMeet(boolean forced, ApiCallback<Void> callback) {
        Log.i(TAG, "leaveOrEndMeet: forceEnd={}", forced);
        if (isMeetInProgress()) {
            if (instance.isHost()) {
                this.endMeet(callback);
            } else if (forced) {
                forceEndMeet(callback);
            } else {
                leaveMeet(callback);
            }
        } else {
            if (callback != null) {
                callback.onCompleted(null);
            }

            Log.w(TAG, "leaveOrEndMeet failed for no meet in progress");
        }

    }

    /**
     * Only SplashActivity counts as white-listed.
     */
    public static boolean isWhiteListActivityToHideFloatView(Activity activity) {
        return SplashActivity.class.isInstance(activity);
    }

    /**
     * Three cases. If others have video and this device has neither joined nor started joining, a
     * join-video request is posted. If no one else has video and the local camera is off, a
     * leave-video request is posted, but only if joined. If the local camera is on, video is kept.
     */
    private void checkToJoinOrLeaveVideo() {
        Log.d(TAG, "checkToJoinOrLeaveVideo");
        if (this.isOtherVideoStarted()) {
            if (!this.isVideoSessionJoined() && !this.isVideoSessionJoining()) {
                MxMeetBusProvider.MeetRosterEvent evt = new MxMeetBusProvider.MeetRosterEvent(1030);
                evt.roster = null;
                MxMeetBusProvider.post(evt);
            }
        } else if (!this.isMyVideoStarted()) {
            Log.w(TAG, "checkToJoinOrLeaveVideo my video isn't started, leaveVideo");
            if (this.isVideoSessionJoined()) {
                MxMeetBusProvider.MeetRosterEvent evt = new MxMeetBusProvider.MeetRosterEvent(1031);
                evt.roster = null;
                MxMeetBusProvider.post(evt);
            }
        } else {
            Log.w(TAG, "checkToJoinOrLeaveVideo my video is started");
        }

    }

    /**
     * A viewer first quits file presenting and then joins screen share. The presenter is skipped,
     * because that is the side sharing.
     */
    public void checkToJoinScreenShare() {
        Log.d(TAG, "checkToJoinScreenShare");
        if (this.isPresenter()) {
            Log.w(TAG, "checkToJoinFileShare presenter can't join screenshare");
        } else {
            if (this.getFilePresentingProvider() != null) {
                Log.d(TAG, "checkToJoinFileShare need quit filepresenting firstly");
                this.quitFileShare(null);
            }

            this.joinScreenShare(new ApiCallback<Void>() {
                public void onCompleted(Void response) {
                    Log.i(TAG, "joinScreenShare completed");
                }

                public void onFailed(SessionError error) {
                    Log.e(TAG, "joinScreenShare Failed error=" + error.toString());
                }
            });
        }

    }

    /**
     * Mirrors checkToJoinScreenShare. A presenter gets onFailed(null), so callbacks must accept a
     * null error. A successful join also posts the content-shared event after the callback.
     */
    public void checkToJoinFileShare(final ApiCallback<Void> callback) {
        Log.d(TAG, "checkToJoinFileShare");
        if (this.isPresenter()) {
            Log.w(TAG, "checkToJoinFileShare presenter can't join fileSharing");
            if (callback != null) {
                callback.onFailed(null);
            }
        } else {
            if (this.getScreenShareProvider() != null) {
                Log.d(TAG, "checkToJoinFileShare need quit screenshare firstly");
                this.quitScreenShare(null);
            }

            this.joinFileShare(new ApiCallback<Void>() {
                public void onCompleted(Void response) {
                    Log.d(TAG, "joinScreenShare completed");
                    if (callback != null) {
                        callback.onCompleted(response);
                    }

                    postContentSharedEvent();
                }

                public void onFailed(SessionError error) {
                    Log.e(TAG, "joinScreenShare onFailed error=" + error);
                    if (callback != null) {
                        callback.onFailed(error);
                    }

                }
            });
        }

    }

    /**
     * Role queries answer false or null without a session, and never throw for that reason.
     */
    public boolean isHost() {
        return this.getSessionProvider() == null ? false : this.getSessionProvider().isHost();
    }

    public boolean isFlexible() {
        return this.getSessionProvider() == null ? false : this.getSessionProvider().isFlexible();
    }

    public boolean isPresenter() {
        return this.getSessionProvider() == null ? false : this.getSessionProvider().isPresenter();
    }

    public SessionRoster getPresenter() {
        return this.getSessionProvider() == null ? null : this.getSessionProvider().getPresenter();
    }

    public boolean isAttendee() {
        if (this.getSessionProvider() == null) {
            Log.e(TAG, "isAttendee failed for session provider is null!");
            return false;
        } else {
            return this.getSessionProvider().isAttendee();
        }
    }

    /**
     * Without a session the callback fails with 274, the code every no-session branch in this
     * class uses.
     */
    public void reclaimHost(ApiCallback<Void> callback) {
        if (this.getSessionProvider() == null) {
            Log.e(TAG, "reclaimHost failed for session provider is null!");
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(274));
            }
        } else {
            this.getSessionProvider().reclaimHost(callback);
        }

    }

    public void setHostTo(Participant host) {
        if (this.getSessionProvider() == null) {
            Log.e(TAG, "setHostTo failed for session provider is null!");
        } else {
            Log.i(TAG, "set host to " + host);
            this.getSessionProvider().setHostTo(host);
        }

    }

    /**
     * Reads the session's view of other participants' video. This device's own camera is tracked
     * separately in myVideoStarted.
     */
    public boolean isOtherVideoStarted() {
        return this.getSessionProvider() == null ? false : this.getSessionProvider().isOtherVideoStarted();
    }

    public boolean isMyVideoStarted() {
        return this.myVideoStarted;
    }

    /**
     * Null until video is joined, because the camera capture belongs to the video provider.
     */
    public CameraCapture.VideoCaptureSource getCaptureSource() {
        MxVideoProvider provider = this.getVideoProvider();
        return provider == null ? null : provider.getCameraCapture().getCaptureSource();
    }

    public MxSessionProvider.MxRecordingStatus getMxRecordingStatus() {
        return this.getSessionProvider() == null ? MxSessionProvider.MxRecordingStatus.STOPPED : this.getSessionProvider().getMxRecordingStatus();
    }

    /**
     * These overloads only fill a config and forward to the five-argument startMeet with the
     * speaker on. The emails list is passed along, but the final start path does not read it.
     */
    public void startMeet(String topic, List<String> emails, LiveMeetManager.OnMeetStartCallback callback) {
        MxSessionProvider.MxSessionConfig config = new MxSessionProvider.MxSessionConfig();
        config.topic = topic;
        this.startMeet(config, emails, callback, null);
    }

    public void startMeet(String topic, List<String> emails, boolean autoRecording, LiveMeetManager.OnMeetStartCallback callback) {
        MxSessionProvider.MxSessionConfig config = new MxSessionProvider.MxSessionConfig();
        config.topic = topic;
        config.autoRecordEnabled = autoRecording;
        this.startMeet(config, emails, callback, null);
    }

    /**
     * Starts the meet right away with the speaker on, without fetching the user caps first.
     * The email list is not used.
     */
    public void startMeetFromSDK(String topic, List<String> emails, boolean autoRecord, LiveMeetManager.OnMeetStartCallback callback) {
        MxSessionProvider.MxSessionConfig config = new MxSessionProvider.MxSessionConfig();
        config.topic = topic;
        config.autoRecordEnabled = autoRecord;
        startMeetWithConfig(config, true, callback, null);
    }

    public void startMeet(String topic, List<String> emails, String originalBinderId, LiveMeetManager.OnMeetStartCallback callback) {
        MxSessionProvider.MxSessionConfig config = new MxSessionProvider.MxSessionConfig();
        config.topic = topic;
        config.originalBinderId = originalBinderId;
        this.startMeet(config, emails, callback, null);
    }

    public void startMeet(MxSessionProvider.MxSessionConfig config, List<String> emails, LiveMeetManager.OnMeetStartCallback callback, LiveMeetManager.OnAudioAutoJoinCallback audioAutoJoinCallback) {
        startMeet(config, emails, true, callback, audioAutoJoinCallback);
    }

    /**
     * User capabilities are fetched first. The meet starts whether the fetch succeeds or fails, so
     * capability errors do not block it.
     */
    public void startMeet(final MxSessionProvider.MxSessionConfig config, List<String> emails, final boolean speakerOn, final LiveMeetManager.OnMeetStartCallback callback, final LiveMeetManager.OnAudioAutoJoinCallback audioAutoJoinCallback) {
        UserCapInteractorImpl.getInstance().fetchUserCap(new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                startMeetWithConfig(config, speakerOn, callback, audioAutoJoinCallback);
            }

            @Override
            public void onError(int errorCode, String message) {
                startMeetWithConfig(config, speakerOn, callback, audioAutoJoinCallback);
            }
        });
    }

    /**
     * Checks preconditions, then keeps auto-record only if the feature allows it. On join success
     * the order matters: Foreground listener, sessionCore, then the listeners, tags and chat,
     * which need sessionCore. The caller hears onMeetStarted before auto audio and video begin.
     */
    private void startMeetWithConfig(MxSessionProvider.MxSessionConfig config, boolean speakerOn, final LiveMeetManager.OnMeetStartCallback callback, final LiveMeetManager.OnAudioAutoJoinCallback audioAutoJoinCallback) {
        SessionError err = this.checkMeetPreconditions(null);
        if (err != null) {
            if (callback != null) {
                callback.onMeetStartFailed(err.getErrorCode(), err.getErrorMessage());
            }

        } else {
            // Example: a requested true with hasAutoRecording false gives false, and a requested
            // false stays false whatever the feature says.
            config.autoRecordEnabled = config.autoRecordEnabled && MXUIFeatureConfig.hasAutoRecording();
            Log.i(TAG, "startSession begin");

            try {
                MxSessionManager.getInstance().joinSessionWithAccountForApp(this.application, SDKConstant.BOARD_DOMAIN_URL,
                        SdkFactory.getBinderSdk(), config, sessionStateListener, new ApiCallback() {
                            @Override
                            public void onCompleted(Object o) {
                                MxSessionCoreImpl session = (MxSessionCoreImpl) o;
                                Log.i(TAG, "startSession successfully!");
                                foreground.addListener(LiveMeetManager.this);
                                sessionCore = session;
                                session.setMxSessionEventListener(sessionEventListener);
                                session.setOnRosterRoleChangedListener(rosterRoleListener);
                                // Only the host writes meet tags, built from the local tag
                                // configuration.
                                if (LiveMeetManager.this.isHost()) {
                                    // update Meet Tags
                                    updateMeetTags();
                                }
                                joinChat();
                                String meetId = session.getSessionId();
                                if (callback != null) {
                                    callback.onMeetStarted(meetId);
                                }

                                // Auto audio depends on meetFlags or the feature default, and is
                                // off when the user agent is the fixed string checked in
                                // audioNeedAutoJoin.
                                if (audioNeedAutoJoin()) {
                                    LiveMeetManager.postMeetLog("startSession auto join audio");
                                    joinAudio(false, speakerOn, audioAutoJoinCallback);
                                }

                                // Auto video uses the front camera id. The one-shot flag is then
                                // cleared, so the same flags object does not start video again.
                                if (videoNeedAutoStart()) {
                                    Log.i(TAG, "auto start video.");
                                    startVideo(MXCamerasUtil.getFrontCameraId(), null);
                                    resetAutoStartVideoFlag();
                                }

                            }

                            @Override
                            public void onFailed(SessionError error) {
                                // Limit errors are handed to UserCapUtil. Both auto flags are
                                // cleared so a later attempt does not inherit them.
                                UserCapUtil.checkMeetLimitationErrorCode(error.getErrorCode());
                                Log.e(TAG, "Start session failed and error code is " + error.getErrorCode() + ", error message is " + error.getErrorMessage());
                                if (callback != null) {
                                    callback.onMeetStartFailed(error.getErrorCode(), error.getErrorMessage());
                                }

                                resetAutoJoinAudioFlag();
                                resetAutoStartVideoFlag();
                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Loads the meet binder to read its auto-record setting, then starts the meet with the
     * binder's name and id. The interactor is cleaned up on both load outcomes. A null or non-meet
     * binder fails with code 0.
     */
    public void startScheduledMeet(final UserBinder binder, final LiveMeetManager.OnMeetStartCallback callback) {
        if (binder != null && binder.isMeet()) {
            final BinderInteractor emi = new BinderInteractorImpl();
            emi.init(new BinderInteractor.OnBinderCallback() {
                public void onBinderUpToDate() {
                }

                public void onBinderLoadSuccess(boolean local) {
                    Log.i(TAG, "startScheduledMeet(), auto record enabled? " + emi.isMeetAutoRecordingEnabled());
                    MxSessionProvider.MxSessionConfig config = new MxSessionProvider.MxSessionConfig();
                    config.topic = binder.getName();
                    config.meetBinderId = binder.getBinderId();
                    config.autoRecordEnabled = emi.isMeetAutoRecordingEnabled();
                    // The start still goes through the capability fetch in startMeet, and that
                    // fetch may finish after cleanup.
                    LiveMeetManager.this.startMeet(config, null, callback, null);
                    emi.cleanup();
                }

                public void onBinderLoadFailed(int errorCode, String errorMessage) {
                    Log.e(TAG, "startScheduledMeet(), meet binder load failed, error code is " + errorCode + ", error message is " + errorMessage);
                    emi.cleanup();
                    if (callback != null) {
                        callback.onMeetStartFailed(errorCode, errorMessage);
                    }

                }

                public void onBinderUpToDateFailed(int errorCode, String errorMessage) {
                }

                public void onBinderMembersCreated(List<BinderMember> members) {
                }

                public void onBinderMembersUpdated(List<BinderMember> members) {
                }

                public void onBinderMembersDeleted(List<BinderMember> members) {
                }

                public void onBinderThumbnailUpdated() {
                }

                public void onBinderUpdated() {
                }

                public void onBinderDeleted() {
                }

                public void onBinderLoadError(int errorCode, String errorMessage) {
                }

                @Override
                public void onBinderMemberTyping(BinderMember binderMember, long lastTypeAtTimestampInUtc) {
                }
            });
            emi.load(binder, null);
        } else {
            Log.w(TAG, "startScheduledMeet(), the parameter is invalid!");
            if (callback != null) {
                callback.onMeetStartFailed(0, "Meet Binder is invalid!");
            }

        }
    }

    /**
     * Joins unless the binder's meet is started and is the meet already in progress. In that case
     * the floating view just switches to full screen. A null binder only logs, and the callback is
     * not called.
     */
    public void joinScheduledMeet(UserBinder binder, LiveMeetManager.OnMeetJoinCallback callback) {
        if (binder == null) {
            Log.w(TAG, "joinScheduledMeet(), <meet> cannot be null!");
        } else if (!binder.isMeetStarted() || !StringUtils.equals(binder.getSessionKey(), this.getMeetId())) {
            this.joinMeet(binder.getSessionKey(), callback, null);
        } else {
            Log.i(TAG, "joinScheduledMeet(), the meet has already started, swith to fullscreen.");
            MeetFloatingViewMgr.getInstance().switchToFullScreen();
        }

    }

    public void joinMeet(String meetId, LiveMeetManager.OnMeetJoinCallback callback, LiveMeetManager.OnAudioAutoJoinCallback audioAutoJoinCallback) {
        this.joinMeet(meetId, true, callback, audioAutoJoinCallback);
    }

    /**
     * Fetches the meet owner's capabilities before joining. Unlike startMeet, a fetch failure
     * aborts the join and reports the fetch error.
     */
    public void joinMeet(final String meetId, final boolean speakerOn, final LiveMeetManager.OnMeetJoinCallback callback, final LiveMeetManager.OnAudioAutoJoinCallback audioAutoJoinCallback) {

        UserCapInteractorImpl.getInstance().fetchSessionOwnerCap(meetId, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                joinMeetWithAccount(meetId, speakerOn, callback, audioAutoJoinCallback);
            }

            @Override
            public void onError(int errorCode, String message) {
                if (callback != null) {
                    callback.onMeetJoinFailed(errorCode, message);
                }
            }
        });
    }

    /**
     * Account join. It repeats the start path's order of sessionCore, listeners and chat, and then
     * auto audio and video, but writes no tags.
     */
    private void joinMeetWithAccount(String meetId, boolean speakerOn, final OnMeetJoinCallback callback,
                                     final OnAudioAutoJoinCallback audioAutoJoinCallback) {
        // The precondition check comes after the capability fetch, so another meet that started
        // meanwhile is still caught.
        SessionError err = checkMeetPreconditions(null);
        if (err != null) {
            if (callback != null) {
                callback.onMeetJoinFailed(err.getErrorCode(), err.getErrorMessage());
            }
            return;
        }

        MxSessionProvider.MxSessionConfig config = new MxSessionProvider.MxSessionConfig();
        config.sessionId = meetId;
        try {
            Log.i(TAG, "joinMeetWithAccount begin!");
            MxSessionManager.getInstance().joinSessionWithAccountForApp(application,
                    SDKConstant.BOARD_DOMAIN_URL,
                    SdkFactory.getBinderSdk(),
                    config,
                    sessionStateListener,
                    new ApiCallback() {
                        @Override
                        public void onCompleted(Object o) {
                            MxSessionCoreImpl session = (MxSessionCoreImpl) o;
                            Log.i(TAG, "joinMeetWithAccount successfully!");
                            foreground.addListener(LiveMeetManager.this);

                            sessionCore = session;
                            session.setOnRosterRoleChangedListener(rosterRoleListener);
                            session.setMxSessionEventListener(sessionEventListener);
                            joinChat();
                            if (callback != null) {
                                callback.onMeetJoined(session.getSessionId());
                            }
                            if (audioNeedAutoJoin()) {
                                LiveMeetManager.postMeetLog("joinMeetWithAccount auto join audio");
                                joinAudio(false, speakerOn, audioAutoJoinCallback);
                            }

                            if (videoNeedAutoStart()) {
                                Log.i(TAG, "auto start video.");
                                startVideo(MXCamerasUtil.getFrontCameraId(), null);
                                resetAutoStartVideoFlag();
                            }
                            // Clear Notification after join meet.
                            NotificationManager nm = (NotificationManager) ApplicationDelegate.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
                            // The join notification is cancelled with the session id as its
                            // notification id. Integer.parseInt requires that id to be a decimal
                            // number within int range.
                            if (session != null && !TextUtils.isEmpty(session.getSessionId())) {
                                nm.cancel(Integer.parseInt(session.getSessionId()));
                            }

                        }

                        @Override
                        public void onFailed(SessionError error) {
                            Log.e(TAG, "JoinSessionWithAccountForApp failed and error code is " + error.getErrorCode() + ", error message is " + error.getErrorMessage());
                            if (callback != null) {
                                callback.onMeetJoinFailed(error.getErrorCode(), error.getErrorMessage());
                            }
                            resetAutoJoinAudioFlag();
                            resetAutoStartVideoFlag();
                            if (UserCapUtil.checkJoinMeetLimitationErrorCode(meetId, error.getErrorCode())) {
                            }

                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Anonymous join. Only the in-progress check (258) runs. Unlike account joins, no auto audio,
     * auto video or notification steps follow.
     */
    public void joinSessionAsAnonymousForApp(String meetId, String attendeeName, final LiveMeetManager.OnMeetJoinCallback callback) {
        if (isMeetInProgress()) {
            if (callback != null) {
                callback.onMeetJoinFailed(258, "Another meet is in progress");
            }
        } else {
            MxSessionProvider.MxSessionConfig config = new MxSessionProvider.MxSessionConfig();
            config.sessionId = meetId;
            config.username = attendeeName;
            Log.i(TAG, "joinSessionAsAnonymousForApp begin!");
            MxSessionManager.getInstance().joinSessionAsAnonymousForApp(this.application, SDKConstant.BOARD_DOMAIN_URL, SdkFactory.getBinderSdk(), config, this.sessionStateListener, new ApiCallback() {
                public void onCompleted(Object o) {
                    MxSession session = (MxSession) o;
                    Log.i(TAG, "joinSessionAsAnonymousForApp successfully!");
                    LiveMeetManager.this.foreground.addListener(LiveMeetManager.this);
                    // The cast assumes the manager returns an MxSessionCoreImpl, just as the
                    // account paths do.
                    LiveMeetManager.this.sessionCore = (MxSessionCoreImpl) session;
                    LiveMeetManager.this.sessionCore.setOnRosterRoleChangedListener(LiveMeetManager.this.rosterRoleListener);
                    LiveMeetManager.this.sessionCore.setMxSessionEventListener(LiveMeetManager.this.sessionEventListener);
                    LiveMeetManager.this.joinChat();
                    if (callback != null) {
                        callback.onMeetJoined(LiveMeetManager.this.sessionCore.getSessionId());
                    }

                }

                public void onFailed(SessionError error) {
                    Log.e(TAG, "joinSessionAsAnonymousForApp failed and error code is " + error.getErrorCode() + ", error message is " + error.getErrorMessage());
                    if (callback != null) {
                        callback.onMeetJoinFailed(error.getErrorCode(), error.getErrorMessage());
                    }
                    if (UserCapUtil.checkJoinMeetLimitationErrorCode(meetId, error.getErrorCode())) {
                    }

                }
            });
        }
    }

    /**
     * Must be called during a meet, because the session is used without a null check. Nothing
     * happens if the session has no live session interactor.
     */
    public void switchCallToMeet(Interactor.Callback<Void> callback) {
        LiveSessionInteractor interactor = this.getSessionProvider().getLiveSessionInteractor();
        if (interactor != null) {
            interactor.switchToMeet(callback);
        }

    }

    public void invite(InviteesVO invitees, String message, ApiCallback<Void> callback) {
        this.invite(invitees.getEmails(), invitees.getUserIds(), invitees.getUniqueIds(), invitees.getTeamIds(), invitees.getOrgIds(), message, callback);
    }

    /**
     * Records invitees for the onParticipantJoined filter before sending them. uniqueIds go under
     * key_no_org, and orgIds entries are merged in, replacing lists under the same key. Without a
     * session nothing is recorded or sent, and the callback is not called.
     */
    public void invite(List<String> emails, List<String> userIds, List<String> uniqueIds, List<String> teams, Map<String, List<String>> orgIds, String message, ApiCallback<Void> callback) {
        if (this.getSessionProvider() == null) {
            Log.w(TAG, "Invite to meet failed for session provider is null!");
        } else {

            if (uniqueIds != null && !uniqueIds.isEmpty()) {
                orgInvitees.put("key_no_org", uniqueIds);
            }

            if (orgIds != null && !orgIds.isEmpty()) {
                orgInvitees.putAll(orgIds);
            }

            this.getSessionProvider().inviteToMeet(emails, userIds, uniqueIds, teams, orgIds, message, callback);
        }
    }

    public void joinAudio(boolean muted, LiveMeetManager.OnAudioAutoJoinCallback audioAutoJoinCallback) {
        LiveMeetManager.postMeetLog("joinAudio isMuted=" + muted);
        this.joinAudio(muted, true, audioAutoJoinCallback);
    }

    /**
     * Does nothing if there is no session or VoIP is already joined. The auto-join callback is not
     * called in either case.
     */
    public void joinAudio(final boolean isMuted, final boolean speakerOn, final LiveMeetManager.OnAudioAutoJoinCallback audioAutoJoinCallback) {
        LiveMeetManager.postMeetLog("joinAudio isMuted=" + isMuted + " speakerOn=" + speakerOn);
        if (this.getSessionProvider() == null) {
            Log.e(TAG, "Not in session, joinAudio failed!");
        } else if (this.getVoipProvider() != null) {
            Log.e(TAG, "Already joined voip, join voip failed!");
        } else {
            Log.i(TAG, "joinAudio isMuted=" + isMuted + " speakerOn=" + speakerOn);
            LiveMeetManager.postMeetLog("joinAudio isMuted=" + isMuted + " speakerOn=" + speakerOn);

            try {
                this.getSessionProvider().joinAudioWithVoip(isMuted, new VoipProvider.OnVoipEventListener() {
                    // Stores each participant's quality by participant id, then posts the whole
                    // list as one event when it is not empty.
                    public void onVoipQualityUpdated(VoipProvider provider, List<VoipProvider.VoipQualityData> qualityOfParticipants) {
                        Iterator it = qualityOfParticipants.iterator();
                        while (it.hasNext()) {
                            VoipProvider.VoipQualityData q = (VoipProvider.VoipQualityData) it.next();
                            voipQualityMap.put(q.participant.getParticipantId(), q);
                        }

                        if (qualityOfParticipants != null && !qualityOfParticipants.isEmpty()) {
                            MxMeetBusProvider.AudioEvent evt = new MxMeetBusProvider.AudioEvent(1797);
                            evt.setTag(qualityOfParticipants);
                            MxMeetBusProvider.post(evt);
                        }

                    }

                    @Override
                    public void onActiveSpeakers(VoipProvider provider, List<Participant> speakers) {
                        boolean isInUCCall = false;
                        UCCallSession callSession = UCCallManager.getInstance().getCallSession();
                        if (callSession != null && callSession.isInCall()) {
                            isInUCCall = true;
                        }

                        boolean isInAudioCall = false;
                        AudioCallSession audioCallSession = AudioCallManager.getInstance().getCallSession();
                        if (audioCallSession != null && audioCallSession.isInCall()) {
                            isInAudioCall = true;
                        }

                        if (!isInUCCall && !isInAudioCall) {
                            showActiveSpeakers(speakers);
                        }
                    }

                    public void onVoipDisconnected(VoipProvider provider, SessionError error) {
                        Log.e(TAG, "onVoipDisconnected and error is " + error);
                        // Clearing voipProvider lets joinAudio be called again after a drop.
                        voipProvider = null;
                        MxMeetBusProvider.AudioEvent evt = new MxMeetBusProvider.AudioEvent(1795);
                        MxMeetBusProvider.post(evt);
                    }
                }, new ApiCallback<VoipProvider>() {
                    public void onCompleted(VoipProvider provider) {
                        // The one-shot flag is cleared first. Then the provider is stored, the
                        // joined event posted and audio routing started with the requested speaker
                        // state.
                        resetAutoJoinAudioFlag();
                        voipProvider = (MxVoipProvider) provider;
                        MxMeetBusProvider.AudioEvent evt = new MxMeetBusProvider.AudioEvent(1794);
                        MxMeetBusProvider.post(evt);
                        MXAudioManager.getInstance().start(speakerOn);
                        if (audioAutoJoinCallback != null) {
                            audioAutoJoinCallback.onAudioAutoJoined();
                        }

                    }

                    public void onFailed(SessionError error) {
                        Log.e(TAG, "joinAudioWithVoip failed and error=" + error);
                        resetAutoJoinAudioFlag();
                        if (audioAutoJoinCallback != null) {
                            audioAutoJoinCallback.onAudioAutoJoinFailed(error.getErrorCode(), error.getErrorMessage());
                        }

                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Audio routing is stopped even when VoIP was never joined. The left event is posted only when
     * a provider existed.
     */
    public void leaveAudio() {
        Log.i(TAG, "leaveAudio");
        MXAudioManager.getInstance().stop();
        VoipProvider provider = this.getVoipProvider();
        if (provider != null) {
            provider.quitVoip(null);
            this.voipProvider = null;
            MxMeetBusProvider.post(new MxMeetBusProvider.AudioEvent(1795));
        }

    }

    /**
     * Joins chat once per session. chatProvider is set only when the join succeeds, so the guard
     * does not hold during an ongoing join.
     */
    public void joinChat() {
        if (this.getSessionProvider() == null) {
            Log.e(TAG, "Session not joined and join chat failed!");
        } else if (this.chatProvider != null) {
            Log.e(TAG, "Already joined chat and join chat failed!");
        } else {
            try {
                this.getSessionProvider().joinChat(new ChatProvider.OnChatEventListener() {
                    // Counts messages whose sender is another participant before posting the
                    // batch. Messages with a null sender are not counted, and a null batch is
                    // still posted.
                    public void onReceiveMessages(ChatProvider provider, List<ChatMessage> messages) {
                        if (messages != null) {
                            Iterator it = messages.iterator();

                            while (it.hasNext()) {
                                ChatMessage msg = (ChatMessage) it.next();
                                Participant sender = msg.getSender();
                                if (sender != null && !sender.isMyself()) {
                                    unreadMessageCount.incrementAndGet();
                                }
                            }
                        }

                        MxMeetBusProvider.MeetChatEvent evt = new MxMeetBusProvider.MeetChatEvent(2058);
                        evt.param1 = messages;
                        MxMeetBusProvider.post(evt);
                    }
                }, new ApiCallback<ChatProvider>() {
                    public void onCompleted(ChatProvider provider) {
                        Log.i(TAG, "Join chat successfully!");
                        chatProvider = provider;
                    }

                    public void onFailed(SessionError error) {
                        Log.e(TAG, "Join chat failed and error code is " + error.getErrorCode() + ", error message is " + error.getErrorMessage());
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reuses videoScreenView, creating it on first use. Status goes from Joining to Joined on
     * success, and back to Unspecified on failure or when the call throws. If video is already
     * joined, the callback completes at once.
     */
    public void joinVideo(final ApiCallback<Void> callback) {
        if (this.getSessionProvider() == null) {
            Log.e(TAG, "Session not joined, join video failed!");
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(274));
            }

        } else if (!this.isVideoSessionJoined()) {
            if (this.videoScreenView == null) {
                this.videoScreenView = new MXMainScreenView(ApplicationDelegate.getContext());
            }

            try {
                this.videoStatus = LiveMeetManager.VideoStatus.VideoStatusJoining;
                this.getSessionProvider().joinVideo(this.videoScreenView, new ApiCallback<VideoProvider>() {
                    public void onCompleted(VideoProvider provider) {
                        videoStatus = LiveMeetManager.VideoStatus.VideoStatusJoined;
                        if (MXUICustomizer.getOnVideoStatusChangeListener() != null) {
                            MXUICustomizer.getOnVideoStatusChangeListener().onVideoJoined();
                        }

                        // The provider is stored after the customizer hears onVideoJoined, so
                        // isVideoSessionJoined is still false inside that listener.
                        videoProvider = (MxVideoProvider) provider;
                        MxMeetBusProvider.MeetRosterEvent evt = new MxMeetBusProvider.MeetRosterEvent(1033);
                        evt.param1 = true;
                        MxMeetBusProvider.post(evt);
                        if (callback != null) {
                            callback.onCompleted(null);
                        }
                    }

                    public void onFailed(SessionError error) {
                        videoStatus = LiveMeetManager.VideoStatus.VideoStatusUnspecified;
                        if (callback != null) {
                            callback.onFailed(error);
                        }

                    }
                });
            } catch (Exception e) {
                videoStatus = LiveMeetManager.VideoStatus.VideoStatusUnspecified;
                e.printStackTrace();
            }
        } else if (callback != null) {
            callback.onCompleted(null);
        }

    }

    /**
     * The screen view is detached and dropped first, even without a session or video provider.
     * quitVideo is not awaited: status goes straight to Left and the left event is posted.
     */
    public void leaveVideo() {
        if (this.videoScreenView != null) {
            this.videoScreenView.setOwnerView(null);
            this.videoScreenView = null;
        }

        if (this.getSessionProvider() == null) {
            Log.e(TAG, "leaveVideo,  mSessionProvider is null");
        } else if (this.getVideoProvider() == null) {
            Log.e(TAG, "leaveVideo failed for video provider is already null!");
        } else {
            this.videoStatus = LiveMeetManager.VideoStatus.VideoStatusLeaving;
            VideoProvider provider = this.getVideoProvider();
            if (provider != null) {
                provider.quitVideo(null);
            }

            this.videoProvider = null;
            videoStatus = LiveMeetManager.VideoStatus.VideoStatusLeft;
            if (MXUICustomizer.getOnVideoStatusChangeListener() != null) {
                MXUICustomizer.getOnVideoStatusChangeListener().onVideoLeft();
            }

            this.myVideoStarted = false;
            MxMeetBusProvider.MeetRosterEvent evt = new MxMeetBusProvider.MeetRosterEvent(1033);
            evt.param1 = false;
            MxMeetBusProvider.post(evt);
        }

    }

    private void setResumeVideoOnForeground(boolean resume) {
        this.resumeVideoOnForeground = resume;
    }

    private boolean shouldResumeVideo() {
        return this.resumeVideoOnForeground;
    }

    private void setResumeCaptureSource(CameraCapture.VideoCaptureSource source) {
        this.captureSource = source;
    }

    private CameraCapture.VideoCaptureSource getResumeCaptureSource() {
        return this.captureSource;
    }

    /**
     * Needs both a session and a video provider, and fails with 274 or 1296 otherwise.
     * myVideoStarted is set right after switchOnCamera is called, before its callback, and a
     * camera failure sets it back to false.
     */
    public void turnOnMyVideo(CameraCapture.VideoCaptureSource captureSource, final ApiCallback<Void> callback) {
        Log.i(TAG, "turnOnMyVideo begin");
        if (this.getSessionProvider() == null) {
            Log.e(TAG, "turnOnMyVideo,  mSessionProvider is null");
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(274));
            }

        } else if (this.getVideoProvider() == null) {
            Log.e(TAG, "Has not joined video yet!");
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(1296));
            }

        } else {
            VideoProvider provider = this.getVideoProvider();
            if (provider != null) {
                provider.getCameraCapture().switchOnCamera(captureSource, new ApiCallback<Void>() {
                    @Override
                    public void onCompleted(Void response) {
                        Log.i(TAG, "turnOnMyVideo successfully!");
                        MxMeetBusProvider.MeetRosterEvent evt = new MxMeetBusProvider.MeetRosterEvent(1032);
                        evt.param1 = true;
                        MxMeetBusProvider.post(evt);
                        if (callback != null) {
                            callback.onCompleted(null);
                        }

                    }

                    @Override
                    public void onFailed(SessionError error) {
                        Log.e(TAG, "turnOnMyVideo failed and error code is " + error.getErrorCode() + ", error message is " + error.getErrorMessage());
                        myVideoStarted = false;
                        if (callback != null) {
                            callback.onFailed(error);
                        }
                    }
                });
                this.myVideoStarted = true;
            }

        }
    }

    /**
     * Clears myVideoStarted on every path, error branches included. The off event is posted
     * without waiting for switchOffCamera to finish.
     */
    public void turnOffMyVideo(ApiCallback<Void> callback) {
        Log.i(TAG, "turnOffMyVideo begin");
        if (this.getSessionProvider() == null) {
            Log.e(TAG, "turnOffMyVideo, mSessionProvider is null");
            this.myVideoStarted = false;
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(274));
            }

        } else if (this.getVideoProvider() == null) {
            Log.e(TAG, "turnOffMyVideo, Has not joined video yet!");
            this.myVideoStarted = false;
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(1296));
            }

        } else {
            this.getVideoProvider().getCameraCapture().switchOffCamera(callback);
            this.myVideoStarted = false;
            MxMeetBusProvider.MeetRosterEvent evt = new MxMeetBusProvider.MeetRosterEvent(1032);
            evt.param1 = false;
            MxMeetBusProvider.post(evt);
            Log.i(TAG, "turnOffMyVideo successfully!");
        }
    }

    private MxSessionCoreImpl getSessionProvider() {
        return this.sessionCore;
    }

    public boolean isVideoSessionJoining() {
        return this.videoStatus == LiveMeetManager.VideoStatus.VideoStatusJoining;
    }

    /**
     * Joined means a video provider is held, whatever videoStatus says.
     */
    public boolean isVideoSessionJoined() {
        return this.videoProvider != null;
    }

    public MxScreenShareProvider getScreenShareProvider() {
        return this.screenShareProvider;
    }

    /**
     * True only when the telephony branding feature is on, at least one call-in number exists, and
     * the local user has not dialed in yet.
     */
    public boolean hasTelephony() {
        boolean bHasTl = false;
        if (this.getSessionProvider() == null) {
            Log.e(TAG, "Session not joined, hasTelephony failed!");
        } else {
            boolean bFeatureTelephony = Branding.getInstance().hasMeetTelephony();
            Log.i(TAG, "telephony feature is enabled? " + bFeatureTelephony);
            if (bFeatureTelephony) {
                if (this.getSessionProvider().getTelephonyCallinNumbers().size() <= 0) {
                    Log.w(TAG, "No telephone numbers!");
                } else {
                    Log.i(TAG, "telephony status:" + this.getSessionProvider().getMyself().getCallInStatus());
                    bHasTl = this.getSessionProvider().getMyself().getCallInStatus() == Participant.CallInStatus.None;
                }
            }
        }

        return bHasTl;
    }

    public VoipProvider getVoipProvider() {
        return this.voipProvider;
    }

    public ChatProvider getChatProvider() {
        return this.chatProvider;
    }

    public MxVideoProvider getVideoProvider() {
        return this.videoProvider;
    }

    /**
     * Returns a fresh empty list without a session, so callers can iterate either way.
     */
    public List<Participant> getAllParticipants() {
        return this.getSessionProvider() == null ? new ArrayList() : this.getSessionProvider().getParticipants();
    }

    /**
     * Counts only rosters whose invite state is JOINED. Every participant is cast to
     * SessionRoster.
     */
    public int getRosterCount() {
        int count = 0;
        List rosterList = this.getAllParticipants();
        Iterator it = rosterList.iterator();

        while (it.hasNext()) {
            Participant elem = (Participant) it.next();
            SessionRoster roster = (SessionRoster) elem;
            if (roster.getInvitedState() == SessionRoster.InviteState.JOINED) {
                ++count;
            }
        }

        return count;
    }

    public boolean isAudioStarted() {
        return this.getSessionProvider() == null ? false : this.getSessionProvider().isComponentStarted(MxSession.ComponentType.Audio);
    }

    public boolean isFileSharingStarted() {
        return this.getSessionProvider() == null ? false : this.getSessionProvider().isComponentStarted(MxSession.ComponentType.FilePresenting);
    }

    public boolean isScreenSharingStarted() {
        return this.getSessionProvider() == null ? false : this.getSessionProvider().isComponentStarted(MxSession.ComponentType.ScreenShare);
    }

    public boolean isSharingInProgress() {
        return this.isFileSharingStarted() || this.isScreenSharingStarted();
    }

    /**
     * Reads the local participant under sessionLock, and returns null without a session.
     */
    public SessionRoster getMyRoster() {
        SessionRoster myself = null;
        synchronized (sessionLock) {
            if (this.sessionCore == null) {
                Log.e(TAG, "getMyRoster failed for session provider is null!");
            } else {
                myself = (SessionRoster) this.sessionCore.getMyself();
            }
        }

        return myself;
    }

    public UserBinder getUserBinder() {
        if (this.getSessionProvider() == null) {
            Log.w(TAG, "getUserBinder failed for session provider is null!");
            return null;
        } else {
            return this.getSessionProvider().getUserBinder();
        }
    }

    public BinderObject getBinderObject() {
        if (this.getSessionProvider() == null) {
            Log.w(TAG, "getBinderObject failed for session provider is null!");
            return null;
        } else {
            return this.getSessionProvider().getBinderObject();
        }
    }

    /**
     * Returns an empty string, not null, when there is no session or no live session interactor.
     */
    public String getMeetBinderId() {
        String binderId = "";
        if (this.getSessionProvider() != null) {
            LiveSessionInteractor interactor = this.getSessionProvider().getLiveSessionInteractor();
            if (interactor != null) {
                binderId = interactor.getBinderId();
            }
        }

        return binderId;
    }

    public List<MxSession.PhoneNumberInfo> getTelephonyCallinNumbers() {
        return this.getSessionProvider() == null ? new ArrayList() : this.getSessionProvider().getTelephonyCallinNumbers();
    }

    public boolean hasFilesToSave() {
        if (this.getSessionProvider() == null) {
            Log.w(TAG, "hasFilesToSave return false for session provider is null!");
            return false;
        } else {
            return this.getSessionProvider().hasFilesToSave();
        }
    }

    public boolean isAudioConfReady() {
        if (this.getSessionProvider() == null) {
            Log.w(TAG, "isAudioConfReady return false for session provider is null!");
            return false;
        } else {
            return this.getSessionProvider().isAudioConfReady();
        }
    }

    public void muteAll() {
        if (this.getSessionProvider() == null) {
            Log.w(TAG, "muteAll failed for session provider is null!");
        } else {
            this.getSessionProvider().muteAllPeers(null);
        }

    }

    public void mutePeers(List<Participant> rosters, ApiCallback<Void> callback) {
        if (this.getSessionProvider() == null) {
            Log.w(TAG, "mutePeers failed for session provider is null!");
        } else {
            this.getSessionProvider().mutePeers(rosters, callback);
        }

    }

    public void unmutePeers(List<Participant> rosters, ApiCallback<Void> callback) {
        if (this.getSessionProvider() == null) {
            Log.w(TAG, "unmutePeers failed for session provider is null!");
        } else {
            this.getSessionProvider().unmutePeers(rosters, callback);
        }

    }

    /**
     * Reports None without a session, so UI state reads as not recording.
     */
    public MxSession.RecordingStatus getRecordingStatus() {
        if (this.getSessionProvider() == null) {
            Log.w(TAG, "Get recording status failed for session provider is null!");
            return MxSession.RecordingStatus.None;
        } else {
            return this.getSessionProvider().getRecordingStatus();
        }
    }

    public List<EntityBase> getAllPages() {
        if (this.getSessionProvider() == null) {
            Log.w(TAG, "getAllPages failed for session provider is null!");
            return null;
        } else {
            return this.getSessionProvider().getAllPages();
        }
    }

    public Bitmap getMonitorBitmap() {
        if (this.getSessionProvider() == null) {
            Log.w(TAG, "getMonitorBitmap failed for session provider is null!");
            return null;
        } else {
            return this.getSessionProvider().getMonitorBitmap();
        }
    }

    public void IsSameUser(SessionRoster user1, SessionRoster user2, final ApiCallback<Void> callback) {
        if (this.getSessionProvider() == null) {
            Log.w(TAG, "isSameUser call failed for session provider is null!");
        } else {
            this.getSessionProvider().IsSameUser(user1, user2, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }

                }

                @Override
                public void onError(int errorCode, String message) {
                    if (callback != null) {
                        callback.onFailed(SessionErrorImp.getError(errorCode, message));
                    }

                }
            });
        }
    }

    public void setPresenterTo(SessionRoster presenter) {
        if (this.getSessionProvider() == null) {
            Log.w(TAG, "setPresenterTo failed for session provider is null!");
        } else {
            Log.i(TAG, "set presenter to " + presenter);
            this.getSessionProvider().setPresenterTo(presenter);
        }
    }

    public void fetchMeetRecordingPublicViewUrl(OnRequestPublicViewUrlCallback callback) {
        if (this.getSessionProvider() == null) {
            Log.w(TAG, "fetchMeetRecordingPublicViewUrl failed for session provider is null!");
        } else {
            this.getSessionProvider().fetchMeetRecordingPublicViewUrl(callback);
        }
    }

    public BinderPage getSharingPage() {
        if (this.getSessionProvider() == null) {
            Log.w(TAG, "getSharingPage failed for session provider is null!");
            return null;
        } else {
            return this.getSessionProvider().getSharingPage();
        }
    }

    /**
     * Replaces any flags set earlier. resetMeetState drops them at the end of the meet.
     */
    public void setMeetFlags(MXUIFeatureCustomizeConfigure.MeetFlags flags) {
        Log.i(TAG, "setMeetFlags(), flags={}", flags);
        this.meetFlags = flags;
    }

    /**
     * An attendee never gets auto-start video while attendee video is turned off, whatever
     * autoStartVideo says. Audio follows autoJoinAudio unchanged.
     */
    public void setMeetFlags(boolean autoJoinAudio, boolean autoStartVideo) {
        MXUIFeatureCustomizeConfigure.MeetFlags meetflags = new MXUIFeatureCustomizeConfigure.MeetFlags();
        meetflags.autoJoinVOIP = autoJoinAudio;
        if (getInst().isAttendee() && !MXUIFeatureConfig.hasVideoForAttendee()) {
            meetflags.autoStartVideo = false;
        } else {
            meetflags.autoStartVideo = autoStartVideo;
        }
        getInst().setMeetFlags(meetflags);
    }

    /**
     * False when the business provider's user agent equals the fixed string compared here.
     * Otherwise per-meet flags take priority over the feature default.
     */
    public boolean audioNeedAutoJoin() {
        String userAgent = ApplicationDelegate.getInstance().getBizServerFactory().getProvider().getUserAgent();
        if ("Belrazo SDK".equals(userAgent)) {
            return false;
        }
        return this.meetFlags != null ? this.meetFlags.autoJoinVOIP : MXUIFeatureConfig.hasAutoJoinVOIP();
    }

    public boolean videoNeedAutoStart() {
        final String userAgent = ApplicationDelegate.getInstance().getBizServerFactory().getProvider().getUserAgent();
        if ("Belrazo SDK".equals(userAgent)) {
            return false;
        }
        return this.meetFlags != null ? this.meetFlags.autoStartVideo : MXUIFeatureConfig.hasAutoStartVideo();
    }

    /**
     * Touches only the flag inside meetFlags. With null flags the feature default stays in effect.
     */
    private void resetAutoJoinAudioFlag() {
        if (this.meetFlags != null) {
            Log.i(TAG, "reset 'audio on' flag.");
            this.meetFlags.autoJoinVOIP = false;
        }

    }

    private void resetAutoStartVideoFlag() {
        if (this.meetFlags != null) {
            Log.i(TAG, "reset 'video on' flag.");
            this.meetFlags.autoStartVideo = false;
        }

    }

    public boolean dsNeedAutoStart() {
        return MXUIFeatureConfig.hasAutoStartDS();
    }

    /**
     * cameraId indexes VideoCaptureSource.values(); for example 0 selects values()[0]. A cameraId
     * of -1 fails with code 2. If video is joined the camera turns on directly, otherwise video is
     * joined first. A null callback is replaced by one that only logs.
     */
    public void startVideo(final int cameraId, final ApiCallback<Void> callback) {
        if (cameraId == -1) {
            LiveMeetManager.postMeetLog("<cameraId> invalid!");
            if (callback != null) {
                callback.onFailed(new SessionError() {
                    public int getErrorCode() {
                        return 2;
                    }

                    public String getErrorMessage() {
                        return "<cameraId> invalid!";
                    }
                });
            }

        } else if (this.isVideoSessionJoined()) {
            this.turnOnMyVideo(CameraCapture.VideoCaptureSource.values()[cameraId], callback == null ? new ApiCallback<Void>() {
                public void onCompleted(Void response) {
                    Log.i(TAG, "turnOnMyVideo(), success");
                }

                public void onFailed(SessionError error) {
                    Log.e(TAG, "turnOnMyVideo(), code={}, message={}", new Object[]{error.getErrorCode(), error.getErrorMessage()});
                }
            } : callback);
        } else {
            // callback1 is the same callback, captured so the nested anonymous classes can use it.
            ApiCallback<Void> callback1 = callback;
            this.joinVideo(new ApiCallback<Void>() {
                public void onCompleted(Void response) {
                    LiveMeetManager.this.turnOnMyVideo(CameraCapture.VideoCaptureSource.values()[cameraId], callback1 != null ? callback1 : new ApiCallback<Void>() {
                        public void onCompleted(Void response) {
                            Log.i(TAG, "turnOnMyVideo(), success");
                        }

                        public void onFailed(SessionError error) {
                            Log.e(TAG, "turnOnMyVideo(), code={}, message={}", new Object[]{error.getErrorCode(), error.getErrorMessage()});
                        }
                    });
                }

                public void onFailed(SessionError error) {
                    Log.e(TAG, "joinVideo(), errorCode={}, errorMessage={}", new Object[]{error.getErrorCode(), error.getErrorMessage()});
                    if (callback1 != null) {
                        callback1.onFailed(error);
                    }

                }
            });
        }
    }

    /**
     * Participants with no quality update yet report Good.
     */
    public VoipProvider.VoipQuality getQualityByParticipantId(String rosterId) {
        VoipProvider.VoipQualityData qos = this.voipQualityMap.get(rosterId);
        return qos != null ? this.voipQualityMap.get(rosterId).quality : VoipProvider.VoipQuality.Good;
    }

    public MXMainScreenView getVideoScreenView() {
        return this.videoScreenView;
    }

    /**
     * Maps the requested status to start, resume, pause or stop, each without a callback. Any
     * other value does nothing.
     */
    public void setRecordingStatus(MxSessionProvider.MxRecordingStatus newStatus) {
        Log.i(TAG, "setRecordingStatus(), newStatus=" + newStatus);
        if (this.getSessionProvider() == null) {
            Log.w(TAG, "setRecordingStatus(), session provider cannot be null!");
        } else {
            if (newStatus == MxSessionProvider.MxRecordingStatus.STARTED) {
                this.getSessionProvider().startRecording(null);
            } else if (newStatus == MxSessionProvider.MxRecordingStatus.RESUMED) {
                this.getSessionProvider().resumeRecording(null);
            } else if (newStatus == MxSessionProvider.MxRecordingStatus.PAUSED) {
                this.getSessionProvider().pauseRecording(null);
            } else if (newStatus == MxSessionProvider.MxRecordingStatus.STOPPED) {
                this.getSessionProvider().stopRecording(null);
            }

        }
    }

    /**
     * Returns an empty string, not null, without a session, so comparisons in checkReceivedCall
     * and isMeetRunning find no match.
     */
    public String getMeetId() {
        return this.getSessionProvider() == null ? "" : this.getSessionProvider().getSessionId();
    }

    /**
     * Joins the domain URL and session id with a slash. Example: domain D and session 123 give
     * D/123. Returns null without a session.
     */
    public String getMeetUrl() {
        String url = null;
        MxSessionCoreImpl session = this.getSessionProvider();
        if (session == null) {
            Log.e(TAG, "getMeetUrl failed for session provider is null!");
        } else {
            url = String.format("%s/%s", ApplicationDelegate.getInstance().getDomainUrl(), this.getSessionProvider().getSessionId());
        }

        return url;
    }

    /**
     * Queries the user's binder by meet key. On success the callback receives a UserBinder holding
     * only the response id and the current user id, or null when the response had no data. An
     * empty key or a missing SDK returns without calling back.
     */
    public void retrieveMeetBinder(String sessionKey, final Interactor.Callback<UserBinder> callback) {
        if (StringUtils.isEmpty(sessionKey)) {
            Log.w(TAG, "retrieveMeetBinder(), <sessionKey> cannot be empty!");
            return;
        }
        final MxBinderSdk binderSdk = SdkFactory.getBinderSdk();
        if (binderSdk != null) {
            JsonRequest req = new JsonRequest("USER_QUERY_USERBOARD_BY_MEET_KEY");
            req.setRequestId(UUID.randomUUID().toString());
            req.setObjectId(binderSdk.getUserId());
            req.addDataItem("meet_key", sessionKey);
            Log.i(TAG, "retrieveMeetBinder(), req={}", req);
            binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
                public void onResponse(JsonResponse resp, String bindId) {
                    if (resp.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                        UserBinder binder = null;
                        JsonResponseData data = resp.getDatas();
                        if (data != null) {
                            binder = new UserBinder();
                            binder.setId(data.stringValueWithKey("id"));
                            binder.setObjectId(binderSdk.getUserId());
                        }

                        if (callback != null) {
                            callback.onCompleted(binder);
                        }
                    } else if (callback != null) {
                        callback.onError(resp.getErrorCode(), resp.getErrorDescription());
                    }

                }
            });
        } else {
            Log.e(LiveMeetManager.TAG, "Binder SDK is not ");
        }

    }

    /**
     * Shared cleanup for every path that ends a meet. It drops references to providers rather than
     * quitting them, stops the meet service, clears flags, caches, counters and invitees, removes
     * the Foreground listener and releases the wake lock.
     */
    private void resetMeetState() {
        if (this.videoScreenView != null) {
            this.videoScreenView.setOwnerView(null);
            this.videoScreenView = null;
        }

        this.resetAutoStartVideoFlag();
        this.resetAutoJoinAudioFlag();
        this.stopMeetService();
        this.myVideoStarted = false;
        this.meetUiActive = false;
        this.meetFlags = null;
        this.binderTags = null;
        MXUIMeetTagConfig.getInstance().cleanup();
        this.voipQualityMap.clear();
        this.videoStatus = LiveMeetManager.VideoStatus.VideoStatusUnspecified;
        this.expiredNotified = false;
        this.expiryWarningSent = false;
        this.chatProvider = null;
        this.voipProvider = null;
        MXAudioManager.getInstance().stop();
        this.videoProvider = null;
        this.screenShareProvider = null;
        this.filePresentingProvider = null;
        this.resumeVideoOnForeground = false;
        // The capture source goes back to Front for the next meet.
        this.captureSource = CameraCapture.VideoCaptureSource.Front;
        this.sessionCore = null;
        this.foreground.removeListener(this);
        this.toggleAutoScreenOff(false);
        this.resetUnreadMessageCount();
        this.orgInvitees.clear();
    }

    /**
     * Fails with 274 without a session, and with 514 when a screen share provider is already held.
     * This device becomes the presenter of the share.
     */
    public void startScreenShare(final ApiCallback<Void> callback) {
        final MxSessionCoreImpl session = this.getSessionProvider();
        if (session == null) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(274));
            }
        } else if (this.getScreenShareProvider() != null) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(514));
            }
        } else {
            try {
                Log.i(TAG, "start screen share begin.");
                session.startScreenShare(new ScreenShareProvider.OnScreenShareEventListener() {
                    public void onScreenShareDisconnected(ScreenShareProvider provider, SessionError error) {
                        Log.e(LiveMeetManager.TAG, "startScreenShare=>onScreenShareDisconnected and error is " + error);
                        handleScreenShareStopped();
                    }

                    public void onScreenShareStopped(ScreenShareProvider provider) {
                        Log.i(LiveMeetManager.TAG, "startScreenShare->onScreenShareStopped ");
                        handleScreenShareStopped();
                    }
                }, new ApiCallback<ScreenShareProvider>() {
                    public void onCompleted(ScreenShareProvider provider) {
                        Log.i(TAG, "startScreenShare successfully!");
                        if (callback != null) {
                            callback.onCompleted(null);
                        }

                        // Set after the callback so that handleScreenShareStopped can return the
                        // UI to full screen when this share ends.
                        LiveMeetManager.this.screenShareStartedHere = true;
                        LiveMeetManager.this.onScreenShareStarted(provider);
                    }

                    public void onFailed(SessionError error) {
                        Log.i(TAG, "startScreenShare failed error=" + error);
                        if (callback != null) {
                            callback.onFailed(error);
                        }

                        // If a share is already running from someone else and this user is not
                        // presenter, it is joined as a viewer instead.
                        if (isScreenSharingStarted() && !isPresenter()) {
                            joinScreenShare(null);
                        }

                    }
                });
                // Configures the provider right after the start call, if the session already
                // exposes one: the ignore list and the pause and resume toasts.
                if (session.getScreenShareProvider() != null) {
                    session.getScreenShareProvider().setIgnoreViews(ignoredViewNames);
                    session.getScreenShareProvider().setScreenShareEventListener(this.screenShareEventListener);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Keeps the first provider. A second start is logged and ignored, and no event is posted.
     */
    private void onScreenShareStarted(ScreenShareProvider provider) {
        if (this.screenShareProvider != null) {
            Log.w(TAG, "screenshareStarted but mScreenShareProvider is not null!");
        } else {
            this.screenShareProvider = (MxScreenShareProvider) provider;
            MxMeetBusProvider.MeetShareEvent event = new MxMeetBusProvider.MeetShareEvent(519);
            MxMeetBusProvider.post(event);
        }

    }

    /**
     * Acts only while a provider is held, so repeated stop or disconnect callbacks post the
     * stopped event once. Float mode switches to full screen only for a share that started here.
     */
    private void handleScreenShareStopped() {
        if (this.screenShareProvider != null) {
            this.screenShareProvider = null;
            MxMeetBusProvider.MeetShareEvent event = new MxMeetBusProvider.MeetShareEvent(520);
            MxMeetBusProvider.post(event);
            if (this.screenShareStartedHere && MeetFloatingViewMgr.getInstance().isFloatMode()) {
                this.getSessionProvider().postServerLog(TAG, "onScreenShareStopped need switch to FullScreen ");
                MeetFloatingViewMgr.getInstance().switchToFullScreen();
            }

            this.screenShareStartedHere = false;
        }

    }

    /**
     * Clears local state right after requesting the quit instead of waiting for it. An error code
     * of 260 is reported to the callback as success.
     */
    public void quitScreenShare(final ApiCallback<Void> callback) {
        if (this.getSessionProvider() == null) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(274));
            }
            Log.e(TAG, "Not in session, stop screen share failed!");
        } else if (this.getScreenShareProvider() == null) {
            if (callback != null) {
                callback.onCompleted(null);
            }
        } else {
            this.getScreenShareProvider().quitShare(new ApiCallback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                    Log.i(TAG, "Stop screen share successfully!");
                    if (callback != null) {
                        callback.onCompleted(null);

                    }
                }

                @Override
                public void onFailed(SessionError error) {
                    Log.e(TAG, "Stop screen share failed and error code is " + error.getErrorCode()
                            + ", error message is " + error.getErrorMessage());
                    if (error.getErrorCode() == 260) {
                        if (callback != null) {
                            callback.onCompleted(null);
                        }
                    } else if (callback != null) {
                        callback.onFailed(error);
                    }
                }
            });
            handleScreenShareStopped();
        }
    }

    /**
     * Unlike quitScreenShare, local state is cleared only after the server replies with success or
     * code 260. Other failures leave the provider held.
     */
    public void forceendScreenShare(final ApiCallback<Void> callback) {
        if (this.getSessionProvider() == null) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(274));
            }

            Log.e(TAG, "Not in session, force end screen share failed!");
        } else if (this.getScreenShareProvider() == null) {
            if (callback != null) {
                callback.onCompleted(null);
            }
        } else {
            this.getScreenShareProvider().forceEndShare(new ApiCallback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                    handleScreenShareStopped();
                    Log.i(TAG, "Force end screen share successfully!");
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                }

                @Override
                public void onFailed(SessionError error) {
                    Log.e(TAG, "Force end screen share failed and error code is " + error.getErrorCode() + ", error message is " + error.getErrorMessage());
                    if (error.getErrorCode() == 260) {
                        handleScreenShareStopped();
                        if (callback != null) {
                            callback.onCompleted(null);
                        }
                    } else if (callback != null) {
                        callback.onFailed(error);
                    }
                }
            });
        }
    }

    /**
     * Joins as a viewer. Already holding a provider counts as success, and the callback completes.
     */
    public void joinScreenShare(final ApiCallback<Void> callback) {
        if (this.getSessionProvider() == null) {
            Log.e(TAG, "Failed to join screen share for has not joined session yet!");
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(274));
            }
        } else if (this.getScreenShareProvider() != null) {
            Log.w(TAG, "Join screen share failed for we has joined screen share already!");
            if (callback != null) {
                callback.onCompleted(null);
            }
        } else {
            try {
                Log.i(TAG, "join screen share begin!");
                this.getSessionProvider().joinScreenShare(new ScreenShareProvider.OnScreenShareEventListener() {
                    public void onScreenShareDisconnected(ScreenShareProvider provider, SessionError error) {
                        Log.e(LiveMeetManager.TAG, "join screen share=>screen share disconnected and error is " + error);
                        handleScreenShareStopped();
                    }

                    public void onScreenShareStopped(ScreenShareProvider provider) {
                        Log.i(LiveMeetManager.TAG, "join screen share=>screen share stopped!");
                        handleScreenShareStopped();
                    }
                }, new ApiCallback<ScreenShareProvider>() {
                    public void onCompleted(ScreenShareProvider provider) {
                        Log.i(TAG, "Join screen share successfully!");
                        if (callback != null) {
                            callback.onCompleted(null);
                        }

                        onScreenShareStarted(provider);
                    }

                    public void onFailed(SessionError error) {
                        Log.e(TAG, "Join screen failed and error code is " + error.getErrorCode() + ", error message is " + error.getErrorMessage());
                        if (callback != null) {
                            callback.onFailed(error);
                        }

                    }
                });
                // Only the pause and resume listener is attached here. The ignore list applies
                // only to shares started on this device.
                if (this.getSessionProvider().getScreenShareProvider() != null) {
                    this.getSessionProvider().getScreenShareProvider().setScreenShareEventListener(this.screenShareEventListener);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Acts only when a share is started and this device holds its provider.
     */
    public void resumeScreenShare(boolean notifyServer) {
        if (this.isScreenSharingStarted() && this.getScreenShareProvider() != null) {
            this.getScreenShareProvider().resumeShare(notifyServer, null);
        }

    }

    /**
     * Does a linear search by exact name over the cached tags. The default comes back when there
     * is no session, no binder or no match.
     */
    public String getTagValue(String tagName, String defaultValue) {
        if (this.getSessionProvider() != null && this.getBinderObject() != null) {
            if (this.binderTags == null) {
                this.binderTags = this.getBinderObject().getTags();
            }

            if (this.binderTags != null) {
                Iterator it = this.binderTags.iterator();

                while (it.hasNext()) {
                    BinderTag t = (BinderTag) it.next();
                    if (t.getName().equals(tagName)) {
                        return t.getValue();
                    }
                }
            }
        }

        return defaultValue;
    }

    /**
     * Stores the boolean as the string true or false. Without a session, or with an empty name, it
     * only logs.
     */
    public void setTag(String name, boolean value) {
        if (this.getSessionProvider() == null) {
            Log.w(TAG, "setTag: no session provider!!");
        } else if (StringUtils.isEmpty(name)) {
            Log.w(TAG, "setTag: key must not be empty!");
        } else {
            BinderObject binder = this.getSessionProvider().getBinderObject();
            BinderInteractor interactor = new BinderInteractorImpl(binder);
            HashMap tags = new HashMap();
            tags.put(name, Boolean.toString(value));
            interactor.createTags(tags, new Interactor.Callback<Void>() {
                public void onCompleted(Void response) {
                    Log.i(TAG, "onCompleted: set tag successfully.");
                }

                public void onError(int errorCode, String message) {
                    Log.e(TAG, "set tag failed. errorCode={}, message={}", errorCode, message);
                }
            });
        }
    }

    /**
     * Builds tags from the local tag config, each added with value 1 when its flag matches. Some
     * rules test 1 and others test 0. Example: hasVideo 1 adds MEET_WITHOUT_VIDEO, and
     * participantPanelDisabled 0 adds MEET_WITHOUT_PARTICIPANT. Nothing is sent if no rule
     * matches, and the result is ignored.
     */
    protected void updateMeetTags() {
        if (this.getSessionProvider() != null) {
            BinderObject binder = this.getSessionProvider().getBinderObject();
            BinderInteractor interactor = new BinderInteractorImpl(binder);
            MXUIMeetTagConfig meetTagConfig = MXUIMeetTagConfig.getInstance();
            MXUIMeetTagConfig.MeetTagsFlags meetTagsFlags = meetTagConfig.getLocalMeetTagFlags();
            HashMap tags = new HashMap();
            if (meetTagsFlags.hasSharingFiles == 1) {
                tags.put("MEET_WITHOUT_SHARE_FILE", "1");
            }

            if (meetTagsFlags.hasSharing == 1) {
                tags.put("MEET_WITHOUT_SHARING", "1");
            }

            if (meetTagsFlags.enableAttendeeAnnotate == 1) {
                tags.put("MEET_ATTENDEE_WITHOUT_ANNOTATE", "1");
            }

            if (meetTagsFlags.hasInviteParticipants == 1) {
                tags.put("MEET_WITHOUT_INVITE", "1");
            }

            if (meetTagsFlags.hasVideo == 1) {
                tags.put("MEET_WITHOUT_VIDEO", "1");
            }

            if (meetTagsFlags.hasAudio == 1) {
                tags.put("MEET_WITHOUT_AUDIO", "1");
            }

            if (meetTagsFlags.hasInviteForAttendee == 1) {
                tags.put("MEET_ATTENDEE_WITHOUT_INVITE", "1");
            }

            if (meetTagsFlags.participantPanelDisabled == 0) {
                tags.put("MEET_WITHOUT_PARTICIPANT", "1");
            }

            if (meetTagsFlags.hasAutoJoinMeet == 0) {
                tags.put("MEET_AUTO_JOIN_AUDIO", "1");
            }

            if (meetTagsFlags.hasUnmuteForAttendee == 1) {
                tags.put("MEET_ATTENDEE_AUDIO_WITHOUT_UNMUTE", "1");
            }

            if (meetTagsFlags.attendeeJoinMeetMuted == 0) {
                tags.put("MEET_ATTENDEE_AUDIO_MUTEONENTRY", "1");
            }

            if (meetTagsFlags.hasVideoForAttendee == 1) {
                tags.put("MEET_ATTENDEE_WITHOUT_VIDEO", "1");
            }

            if (meetTagsFlags.unMuteAttendeeForHost == 0) {
                tags.put("MEET_HOST_ENABLE_UNMUTE_ALL", "1");
            }

            if (meetTagsFlags.unMuteAttendeeForPresenter == 0) {
                tags.put("MEET_PRESENTER_ENABLE_UNMUTE_ALL", "1");
            }

            // An empty map is never sent, so a config with no matching flags writes no tags.
            if (tags.size() > 0) {
                interactor.createTags(tags, new Interactor.Callback<Void>() {
                    public void onCompleted(Void response) {
                    }

                    public void onError(int errorCode, String message) {
                    }
                });
            }
        }

    }

    /**
     * Same conditions as resumeScreenShare, with an extra session check.
     */
    public void pauseScreenShare(boolean notifyServer) {
        if (this.getSessionProvider() != null) {
            if (this.isScreenSharingStarted() && this.getScreenShareProvider() != null) {
                this.getScreenShareProvider().pauseShare(notifyServer, null);
            }

        }
    }

    /**
     * Counts messages from others since the last reset; resetMeetState and callers zero it.
     */
    public int getUnreadMessageCount() {
        return this.unreadMessageCount.get();
    }

    public void resetUnreadMessageCount() {
        this.unreadMessageCount.set(0);
    }

    /**
     * The content-shared event is posted after a file-share join and after each successful share
     * action.
     */
    private void postContentSharedEvent() {
        MxMeetBusProvider.MeetShareEvent event = new MxMeetBusProvider.MeetShareEvent(517);
        MxMeetBusProvider.post(event);
    }

    /**
     * Every startShare method follows one pattern. It fails with 274 without a session, joins file
     * presenting if no provider is held, then calls the matching share method. Success posts the
     * content-shared event after the callback.
     */
    public void startShareExistedFiles(final ApiCallback<Void> callback) {
        Log.d(TAG, "startShareExistedFiles");
        if (this.getSessionProvider() == null) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(274));
            }

        } else {
            if (this.getFilePresentingProvider() == null) {
                this.joinFileShare(new ApiCallback<Void>() {
                    public void onCompleted(Void response) {
                        Log.i(TAG, "Start share existed files, join file share successfully!");
                        shareExistedFilesNow(callback);
                    }

                    public void onFailed(SessionError error) {
                        if (callback != null) {
                            callback.onFailed(error);
                        }

                        Log.e(TAG, "start share existed files failed, join file share failed and error code is " + error.getErrorCode() + ", error message is " + error.getErrorMessage());
                    }
                });
            } else {
                this.shareExistedFilesNow(callback);
            }

        }
    }

    /**
     * Expects filePresentingProvider to be set, which the caller does by joining first.
     */
    private void shareExistedFilesNow(final ApiCallback<Void> callback) {

        this.getFilePresentingProvider().shareExistedFile(new ApiCallback<Void>() {
            public void onCompleted(Void response) {
                if (callback != null) {
                    callback.onCompleted(null);
                }

                postContentSharedEvent();
            }

            public void onFailed(SessionError error) {
                if (callback != null) {
                    callback.onFailed(error);
                }

            }
        });

    }

    public void startShareWhiteBoard(final String fileName, final ApiCallback<Void> callback) {
        Log.d(TAG, "startShareWhiteBoard");
        if (this.getSessionProvider() == null) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(274));
            }

        } else {
            if (this.getFilePresentingProvider() == null) {
                this.joinFileShare(new ApiCallback<Void>() {
                    public void onCompleted(Void response) {
                        Log.i(TAG, "Start share WhiteBoard, join file share successfully!");
                        // The whiteboard size comes from AndroidUtils' width and height for the
                        // application, taken after the join completes.
                        int[] size = AndroidUtils.getWidthAndHeight(application);
                        shareWhiteBoard((long) size[0], (long) size[1], fileName, callback);
                    }

                    public void onFailed(SessionError error) {
                        if (callback != null) {
                            callback.onFailed(error);
                        }

                        Log.e(TAG, "start share WhiteBoard failded, join file share failed and error code is " + error.getErrorCode() + ", error message is " + error.getErrorMessage());
                    }
                });
            } else {
                int[] size = AndroidUtils.getWidthAndHeight(application);
                this.shareWhiteBoard((long) size[0], (long) size[1], fileName, callback);
            }

        }
    }

    private void shareWhiteBoard(long width, long height, String fileName, final ApiCallback<Void> callback) {

        this.getFilePresentingProvider().shareWhiteBoard(width, height, fileName, new ApiCallback<Void>() {
            public void onCompleted(Void response) {
                if (callback != null) {
                    callback.onCompleted(null);
                }

                postContentSharedEvent();
            }

            public void onFailed(SessionError error) {
                if (callback != null) {
                    callback.onFailed(error);
                }

            }
        });

    }

    /**
     * A true result from checkFileSize rejects the file with 772 before the session is even
     * checked.
     */
    public void startShareWithFile(final String filePath, final ApiCallback<Void> callback) {
        Log.d(TAG, "startShareWithFile");

        // check file size.
        if (UserCapUtil.checkFileSize(filePath)) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(772));
            }

        } else if (this.getSessionProvider() == null) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(274));
            }

        } else {
            if (this.getFilePresentingProvider() == null) {
                this.joinFileShare(new ApiCallback<Void>() {
                    public void onCompleted(Void response) {
                        Log.i(TAG, "Start share files, join file share successfully!");
                        shareFile(filePath, callback);
                    }

                    public void onFailed(SessionError error) {
                        if (callback != null) {
                            callback.onFailed(error);
                        }

                        Log.e(TAG, "start share files failded, join file share failed and error code is " + error.getErrorCode() + ", error message is " + error.getErrorMessage());
                    }
                });
            } else {
                this.shareFile(filePath, callback);
            }

        }
    }

    private void shareFile(String filePath, final ApiCallback<Void> callback) {

        this.getFilePresentingProvider().addFile(filePath, new ApiCallback<Void>() {
            public void onCompleted(Void response) {
                if (callback != null) {
                    callback.onCompleted(null);
                }

                postContentSharedEvent();
            }

            public void onFailed(SessionError error) {
                if (callback != null) {
                    callback.onFailed(error);
                }

            }
        });

    }

    /**
     * Same size check as startShareWithFile, applied to the original file path. The other
     * arguments pass straight through to the provider.
     */
    public void startShareVideoFile(final String originalFilePath, final String fileName, final long width, final long height, final String backgroundPath, final String thumbnailPath, final long duration, final ApiCallback<Void> callback) {
        Log.d(TAG, "startShareVideoFile");
        // check file size.
        if (UserCapUtil.checkFileSize(originalFilePath)) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(772));
            }

        } else if (this.getSessionProvider() == null) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(274));
            }

        } else {
            if (this.getFilePresentingProvider() == null) {
                this.joinFileShare(new ApiCallback<Void>() {
                    public void onCompleted(Void response) {
                        Log.i(TAG, "Start share video file, join file share successfully!");
                        shareVideoFile(originalFilePath, fileName, width, height, backgroundPath, thumbnailPath, duration, callback);
                    }

                    public void onFailed(SessionError error) {
                        if (callback != null) {
                            callback.onFailed(error);
                        }

                        Log.e(TAG, "start share video file failded, join file share failed and error code is " + error.getErrorCode() + ", error message is " + error.getErrorMessage());
                    }
                });
            } else {
                this.shareVideoFile(originalFilePath, fileName, width, height, backgroundPath, thumbnailPath, duration, callback);
            }

        }
    }

    private void shareVideoFile(String originalFilePath, String fileName, long width, long height, String backgroundPath, String thumbnailPath, long duration, final ApiCallback<Void> callback) {


        this.getFilePresentingProvider().shareVideoFile(originalFilePath, fileName, width, height, backgroundPath, thumbnailPath, duration, new ApiCallback<Void>() {
            public void onCompleted(Void response) {
                if (callback != null) {
                    callback.onCompleted(null);
                }

                postContentSharedEvent();
            }

            public void onFailed(SessionError error) {
                if (callback != null) {
                    callback.onFailed(error);
                }

            }
        });

    }

    /**
     * Passes the board id and file list unchanged. There is no size check on this path.
     */
    public void startShareBinderFiles(final String boardId, final List<BinderFile> fileList, final ApiCallback<Void> callback) {
        Log.d(TAG, "startShareBinderFiles");
        if (this.getSessionProvider() == null) {
            Log.e(TAG, "startShareBinderFiles sessionProvider is invalid");
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(274));
            }
        } else {
            if (this.getFilePresentingProvider() == null) {
                this.joinFileShare(new ApiCallback<Void>() {
                    public void onCompleted(Void response) {
                        Log.i(TAG, "Start share binder files, join file share successfully!");
                        shareBinderFiles(boardId, fileList, callback);
                    }

                    public void onFailed(SessionError error) {
                        if (callback != null) {
                            callback.onFailed(error);
                        }

                        Log.e(TAG, "start share binder files failded, join file share failed and error code is " + error.getErrorCode() + ", error message is " + error.getErrorMessage());
                    }
                });
            } else {
                this.shareBinderFiles(boardId, fileList, callback);
            }

        }
    }

    private void shareBinderFiles(String boardId, List<BinderFile> fileList, final ApiCallback<Void> callback) {

        this.getFilePresentingProvider().shareBinderFiles(boardId, fileList, new ApiCallback<Void>() {
            public void onCompleted(Void response) {
                if (callback != null) {
                    callback.onCompleted(null);
                }

                postContentSharedEvent();
            }

            public void onFailed(SessionError error) {
                if (callback != null) {
                    callback.onFailed(error);
                }

            }
        });

    }

    /**
     * Runs the same size check as file shares, here on webUrl, before the session check.
     */
    public void startShareWebNote(final String webUrl, final String fileName, final ApiCallback<Void> callback) {
        Log.d(TAG, "startShareWebNote");
        // check file size.
        if (UserCapUtil.checkFileSize(webUrl)) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(772));
            }

        } else if (this.getSessionProvider() == null) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(274));
            }

        } else {
            if (this.getFilePresentingProvider() == null) {
                this.joinFileShare(new ApiCallback<Void>() {
                    public void onCompleted(Void response) {
                        Log.i(TAG, "Start share web note, join file share successfully!");
                        shareWebNote(webUrl, fileName, callback);
                    }

                    public void onFailed(SessionError error) {
                        if (callback != null) {
                            callback.onFailed(error);
                        }

                        Log.e(TAG, "start share web note failded, join file share failed and error code is " + error.getErrorCode() + ", error message is " + error.getErrorMessage());
                    }
                });
            } else {
                this.shareWebNote(webUrl, fileName, callback);
            }

        }
    }

    private void shareWebNote(String webUrl, String fileName, final ApiCallback<Void> callback) {

        this.getFilePresentingProvider().shareWebNote(webUrl, fileName, new ApiCallback<Void>() {
            public void onCompleted(Void response) {
                if (callback != null) {
                    callback.onCompleted(null);
                }

                postContentSharedEvent();
            }

            public void onFailed(SessionError error) {
                if (callback != null) {
                    callback.onFailed(error);
                }

            }
        });

    }

    /**
     * Unlike startShareWebNote, no size check runs before sharing a URL file.
     */
    public void startShareUrlFile(final String webUrl, final String fileName, final ApiCallback<Void> callback) {
        Log.d(TAG, "startShareUrlFile");
        if (this.getSessionProvider() == null) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(274));
            }

        } else {
            if (this.getFilePresentingProvider() == null) {
                this.joinFileShare(new ApiCallback<Void>() {
                    public void onCompleted(Void response) {
                        Log.i(TAG, "Start share url files, join file share successfully!");
                        shareUrlFile(webUrl, fileName, callback);
                    }

                    public void onFailed(SessionError error) {
                        if (callback != null) {
                            callback.onFailed(error);
                        }

                        Log.e(TAG, "start share url files failded, join file share failed and error code is " + error.getErrorCode() + ", error message is " + error.getErrorMessage());
                    }
                });
            } else {
                this.shareUrlFile(webUrl, fileName, callback);
            }

        }
    }

    private void shareUrlFile(String webUrl, String fileName, final ApiCallback<Void> callback) {

        this.getFilePresentingProvider().shareUrlFile(webUrl, fileName, new ApiCallback<Void>() {
            public void onCompleted(Void response) {
                if (callback != null) {
                    callback.onCompleted(null);
                }

                postContentSharedEvent();
            }

            public void onFailed(SessionError error) {
                if (callback != null) {
                    callback.onFailed(error);
                }

            }
        });

    }

    /**
     * Passes extras unchanged to the provider together with the preview and size values.
     */
    public void startShareGeoLocation(final String sourcePath, final String showedFileName, final long width, final long height, final String previewPath, final Map<String, String> extras, final ApiCallback<Void> callback) {
        Log.d(TAG, "startShareGeoLocation");
        if (this.getSessionProvider() == null) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(274));
            }
        } else {
            if (this.getFilePresentingProvider() == null) {
                this.joinFileShare(new ApiCallback<Void>() {
                    public void onCompleted(Void response) {
                        Log.i(TAG, "Start share geo location, join file share successfully!");
                        shareGeoLocation(sourcePath, showedFileName, width, height, previewPath, extras, callback);
                    }

                    public void onFailed(SessionError error) {
                        if (callback != null) {
                            callback.onFailed(error);
                        }

                        Log.e(TAG, "start share geo location failded, join file share failed and error code is " + error.getErrorCode() + ", error message is " + error.getErrorMessage());
                    }
                });
            } else {
                this.shareGeoLocation(sourcePath, showedFileName, width, height, previewPath, extras, callback);
            }

        }
    }

    private void shareGeoLocation(String sourcePath, String showedFileName, long width, long height, String previewPath, Map<String, String> extras, final ApiCallback<Void> callback) {

        this.getFilePresentingProvider().shareGeoLocation(sourcePath, showedFileName, width, height, previewPath, extras, new ApiCallback<Void>() {
            public void onCompleted(Void response) {
                if (callback != null) {
                    callback.onCompleted(null);
                }

                postContentSharedEvent();
            }

            public void onFailed(SessionError error) {
                if (callback != null) {
                    callback.onFailed(error);
                }

            }
        });

    }

    /**
     * Shares the agent entry from the given binder through the same join-then-share flow.
     */
    public void startShareAgentFiles(final XeAgent agent, final Entry entry, final UserBinder binder, final ApiCallback<Void> callback) {
        Log.d(TAG, "startShareAgentFiles");

        if (this.getSessionProvider() == null) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(274));
            }
        } else {
            if (this.getFilePresentingProvider() == null) {
                this.joinFileShare(new ApiCallback<Void>() {
                    public void onCompleted(Void response) {
                        Log.i(TAG, "Start share agent files, join file share successfully!");
                        shareAgentFiles(agent, entry, binder, callback);
                    }

                    public void onFailed(SessionError error) {
                        if (callback != null) {
                            callback.onFailed(error);
                        }

                        Log.e(TAG, "start share agent files failded, join file share failed and error code is " + error.getErrorCode() + ", error message is " + error.getErrorMessage());
                    }
                });
            } else {
                this.shareAgentFiles(agent, entry, binder, callback);
            }

        }
    }

    private void shareAgentFiles(XeAgent agent, Entry entry, UserBinder binder, final ApiCallback<Void> callback) {

        this.getFilePresentingProvider().shareAgentFiles(agent, entry, binder, new ApiCallback<Void>() {
            public void onCompleted(Void response) {
                if (callback != null) {
                    callback.onCompleted(null);
                }

                postContentSharedEvent();
            }

            public void onFailed(SessionError error) {
                if (callback != null) {
                    callback.onFailed(error);
                }

            }
        });

    }

    /**
     * Drops filePresentingProvider right after asking to quit, without waiting. Code 260 is
     * reported to the callback as success.
     */
    public void quitFileShare(final ApiCallback<Void> callback) {
        if (this.getSessionProvider() == null) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(274));
            }

        } else if (this.getFilePresentingProvider() == null) {
            if (callback != null) {
                callback.onCompleted(null);
            }

        } else {
            this.getFilePresentingProvider().quitShare(new ApiCallback<Void>() {
                public void onCompleted(Void response) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }

                }

                public void onFailed(SessionError error) {
                    if (error.getErrorCode() == 260) {
                        if (callback != null) {
                            callback.onCompleted(null);
                        }
                    } else if (callback != null) {
                        callback.onFailed(error);
                    }
                }
            });
            this.filePresentingProvider = null;
        }

    }

    /**
     * Ends presenting for everyone. The provider is cleared only on success or code 260, so other
     * failures leave it held.
     */
    public void endFilePresenting(final ApiCallback<Void> callback) {
        if (this.getSessionProvider() == null) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(274));
            }
        } else if (this.getFilePresentingProvider() == null) {
            if (callback != null) {
                callback.onCompleted(null);
            }

        } else {
            this.getFilePresentingProvider().endShare(new ApiCallback<Void>() {
                public void onCompleted(Void response) {
                    filePresentingProvider = null;
                    if (callback != null) {
                        callback.onCompleted(null);
                    }

                }

                public void onFailed(SessionError error) {
                    if (error.getErrorCode() == 260) {
                        filePresentingProvider = null;
                        if (callback != null) {
                            callback.onCompleted(null);
                        }
                    } else if (callback != null) {
                        callback.onFailed(error);
                    }
                }
            });
        }
    }

    /**
     * Joins file presenting and attaches the UI and annotation listeners to the new provider.
     * Already holding a provider counts as success, and a server log line is posted for it.
     */
    public void joinFileShare(final ApiCallback<Void> callback) {
        Log.d(TAG, "joinFileShare start");
        if (this.getSessionProvider() == null) {
            Log.e(TAG, "Join file presenting failed for has not joined session yet!");
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(274));
            }
        } else if (this.getFilePresentingProvider() != null) {
            Log.w(TAG, "Join file presenting failed for has joined file presenting already!");
            this.getSessionProvider().postServerLog(TAG, "joinFileShare start, filePresentingProvider isn't null");
            if (callback != null) {
                callback.onCompleted(null);
            }
        } else {
            try {
                this.getSessionProvider().joinFilePresenting(new FilePresentingProvider.OnFilePresentingEventListener() {
                    // A stop from the other side clears the provider and posts the stopped event,
                    // so the next share has to join again.
                    public void onFilePresentingStopped(FilePresentingProvider provider) {
                        filePresentingProvider = null;
                        MxMeetBusProvider.MeetShareEvent event = new MxMeetBusProvider.MeetShareEvent(518);
                        MxMeetBusProvider.post(event);
                    }
                }, new ApiCallback<FilePresentingProvider>() {
                    public void onCompleted(FilePresentingProvider provider) {
                        Log.i(TAG, "Join file presenting successfully!");
                        filePresentingProvider = (MxFilePresentingProvider) provider;
                        ((MxFilePresentingProvider) provider).setOnIFilePresentingEventListener(filePresentingEventListener);
                        provider.getToolProvider().setOnToolsEventListener(annotationToolListener);
                        if (callback != null) {
                            callback.onCompleted(null);
                        }
                    }

                    public void onFailed(SessionError error) {
                        Log.e(TAG, "Join file presenting failed and error code is " + error.getErrorCode() + ", error message is " + error.getErrorMessage());
                        if (callback != null) {
                            callback.onFailed(error);
                        }

                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Static, and quiet when there is nothing to log to: it posts to the server only when an
     * instance and a session exist.
     */
    public static void postMeetLog(String message) {
        if (instance != null) {
            MxSessionCoreImpl session = instance.getSessionProvider();
            if (session != null) {
                session.postServerLog(TAG, message);
            }

        }
    }

    public MxFilePresentingProvider getFilePresentingProvider() {
        return this.filePresentingProvider;
    }

    /**
     * Each call builds a new PageProfileInteractor for the page. Lock requests the page editor and
     * unlock removes it, and both results are only logged.
     */
    public void lockWebEditor(BinderPage page, boolean lock) {
        if (page == null) {
            Log.w(TAG, "lockWebEditor(), <page> cannot be null!");
        } else {
            PageProfileInteractor interactor = new PageProfileInteractorImpl();
            interactor.init(page, null);
            if (lock) {
                interactor.requestPageEditor(new Interactor.Callback<Void>() {
                    public void onCompleted(Void response) {
                        Log.i(TAG, "requestPageEditor(), completed!");
                    }

                    public void onError(int errorCode, String message) {
                        Log.e(TAG, "requestPageEditor(), errorCode={}, message={}", errorCode, message);
                    }
                });
            } else {
                interactor.removePageEditor(new Interactor.Callback<Void>() {
                    public void onCompleted(Void response) {
                        Log.i(TAG, "removePageEditor(), completed!");
                    }

                    public void onError(int errorCode, String message) {
                        Log.e(TAG, "removePageEditor(), errorCode={}, message={}", errorCode, message);
                    }
                });
            }

        }
    }

    /**
     * Updates the page vector with the URL. A null page or empty URL only logs.
     */
    public void updateWebNote(BinderPage page, String url) {
        if (page != null && !StringUtils.isEmpty(url)) {
            PageProfileInteractor interactor = new PageProfileInteractorImpl();
            interactor.init(page, null);
            interactor.updateVector(url, true, new Interactor.Callback<Void>() {
                public void onCompleted(Void response) {
                    Log.i(TAG, "updateVector(), completed!");
                }

                public void onError(int errorCode, String message) {
                    Log.e(TAG, "updateVector(), errorCode={}, message={}", errorCode, message);
                }
            });
        } else {
            Log.w(TAG, "updateWebNote(), <page> or <path> cannot be null!");
        }

    }

    /**
     * Start and stop both go through startService with different actions. Stop uses the
     * application context and is also called from resetMeetState.
     */
    public void startMeetService(Context context) {
        Log.i(TAG, "startMeetService()");

        Intent intent = new Intent(context, MeetService.class);
        intent.setAction("belrazo.intent.action.START_MEET");
        context.startService(intent);

    }

    public void stopMeetService() {
        Log.i(TAG, "stopMeetService()");
        Intent intent = new Intent(ApplicationDelegate.getContext(), MeetService.class);
        intent.setAction("belrazo.intent.action.END_MEET");
        ApplicationDelegate.getContext().startService(intent);
    }

    /**
     * Compares session_key with the current meet id. An empty key or a missing instance gives
     * false.
     */
    public static boolean isMeetRunning(String session_key) {
        String meet_id;
        if (!TextUtils.isEmpty(session_key) && instance != null && instance.getMeetId() != null) {
            meet_id = instance.getMeetId();
            return TextUtils.equals(meet_id, session_key);
        } else {
            return false;
        }
    }

    /**
     * Notifies the VoIP status listener first. Turning on needs earpiece routing, or it returns
     * without a lock. Turning off releases and drops the lock and power manager. Turning on
     * creates a wake lock with level flag 32 and acquires it only when allowed by the meet
     * controller, if one exists.
     */
    public void toggleAutoScreenOff(boolean toggle) {
        if (MXUICustomizer.getOnVoipStatusChangeListener() != null) {
            if (toggle) {
                MXUICustomizer.getOnVoipStatusChangeListener().onVoipJoined();
            } else {
                MXUICustomizer.getOnVoipStatusChangeListener().onVoipLeft();
            }
        }

        if (toggle && !AndroidUtils.isAudioRouteToEarpiece(ApplicationDelegate.getContext())) {
            return;
        }

        if (!toggle && this.wakeLock != null) {
            try {
                if (this.wakeLock.isHeld()) {
                    // A failing release returns early, but finally still clears both fields first.
                    this.wakeLock.release();
                }
            } catch (Throwable throwable) {
                return;
            } finally {
                this.wakeLock = null;
                this.powerManager = null;
            }

        } else {
            if (this.powerManager == null) {
                this.powerManager = (PowerManager) ApplicationDelegate.getContext()
                        .getSystemService(Context.POWER_SERVICE);
            }

            if (this.wakeLock == null) {
                this.wakeLock = this.powerManager.newWakeLock(32, "MXMeet");
            }

            // With no controller registered for this meet id, toggle keeps its value.
            MeetSessionControllerImpl meetController =
                    (MeetSessionControllerImpl) ActionListenerManager.getInstance().getObject(this.getMeetId(),
                            "MeetSessionController");
            if (meetController != null) {
                toggle = toggle && meetController.getMeetSessionConfig().isProximityMonitoringEnabled();
            }

            if (toggle && !this.wakeLock.isHeld()) {
                this.wakeLock.acquire();
            }

        }
    }

    /**
     * Saves whether the user was muted and the session id, then leaves audio. It is skipped when
     * the user is not in VoIP.
     */
    public void saveAndLeaveVoip() {
        if (this.getSessionProvider() != null) {
            if (this.getSessionProvider().getSessionId() != null) {
                Participant myself = this.getSessionProvider().getMyself();
                if (myself != null) {
                    Log.i(TAG, "saveAndLeaveVoip: myself={}", myself);
                    if (myself.getVoipStatus() != Participant.VoipStatus.None) {
                        GlobalSettings.write("KEY_MEET_SAVED_MUTE_STATUS", myself.getVoipStatus() == Participant.VoipStatus.Mute);
                        GlobalSettings.write("KEY_MEET_SAVED_SESSION_ID", this.getSessionProvider().getSessionId());
                        this.leaveAudio();
                    }

                }
            }
        }
    }

    /**
     * Reads and deletes the saved values on every call, so they are used at most once. VoIP is
     * rejoined with the saved mute state only in the same session and only when not already in
     * VoIP. Audio mode is set to 0 first.
     */
    public void restoreVoip() {
        boolean mute = GlobalSettings.read("KEY_MEET_SAVED_MUTE_STATUS", false);
        String session = GlobalSettings.read("KEY_MEET_SAVED_SESSION_ID", "");
        GlobalSettings.delete("KEY_MEET_SAVED_MUTE_STATUS");
        GlobalSettings.delete("KEY_MEET_SAVED_SESSION_ID");
        if (this.getSessionProvider() != null) {
            Log.i(TAG, "restoreVoip: sessionId={}", session);
            if (session != null && session.equals(this.getSessionProvider().getSessionId())) {
                Participant myself = this.getSessionProvider().getMyself();
                if (myself != null) {
                    Log.i(TAG, "restoreVoip: myself={}", myself);
                    if (myself.getVoipStatus() == Participant.VoipStatus.None) {
                        this.audioManager.setMode(0);
                        postMeetLog("Restore Voip Status");
                        this.joinAudio(mute, null);
                    }

                }
            }
        }
    }

    /**
     * Restores the flags saved by disableVoiceInMeeting, or turns both on if nothing was saved. It
     * then clears the saved marker and posts the enable event.
     */
    public void enableVoiceInMeeting() {
        Log.i(TAG, "enableVoiceInMeeting: mMeetOptionSaved={}, mVoipEnabled={}, mTelephonyEnabled={}", this.meetOptionSaved, this.savedVoipEnabled, this.savedTelephonyEnabled);
        if (this.meetOptionSaved) {
            MXUIFeatureCustomizeConfigure.getInstance().getMeetFlags().voiceIPEnabled = this.savedVoipEnabled;
            MXUIFeatureCustomizeConfigure.getInstance().getMeetFlags().telephonyEnabled = this.savedTelephonyEnabled;
        } else {
            MXUIFeatureCustomizeConfigure.getInstance().getMeetFlags().voiceIPEnabled = true;
            MXUIFeatureCustomizeConfigure.getInstance().getMeetFlags().telephonyEnabled = true;
        }

        this.meetOptionSaved = false;
        MxMeetBusProvider.post(new MxMeetBusProvider.AudioEvent(1798));
    }

    /**
     * Saves the current values before disabling them. A second call before enable saves the
     * already false values.
     */
    public void disableVoiceInMeeting() {
        this.meetOptionSaved = true;
        this.savedVoipEnabled = MXUIFeatureCustomizeConfigure.getInstance().getMeetFlags().voiceIPEnabled;
        this.savedTelephonyEnabled = MXUIFeatureCustomizeConfigure.getInstance().getMeetFlags().telephonyEnabled;
        Log.i(TAG, "enableVoiceInMeeting: mVoipEnabled={}, mTelephonyEnabled={}", this.savedVoipEnabled, this.savedTelephonyEnabled);
        MXUIFeatureCustomizeConfigure.getInstance().getMeetFlags().voiceIPEnabled = false;
        MXUIFeatureCustomizeConfigure.getInstance().getMeetFlags().telephonyEnabled = false;
        MxMeetBusProvider.post(new MxMeetBusProvider.AudioEvent(1799));
    }

    public boolean isMeetUIActive() {
        return this.meetUiActive;
    }

    public void setMeetUIActive(boolean meetUIActive) {
        this.meetUiActive = meetUIActive;
    }

    /**
     * Collects at most two remote speaker first names and adds an ellipsis when a third remote
     * speaker exists. It then appends the singular or plural suffix. Example: speakers [me, A, B,
     * C] give "A, B..." plus the plural string, and [me] alone shows nothing.
     */
    private void showActiveSpeakers(List<Participant> speakers) {
        if (speakers != null && speakers.size() != 0) {
            StringBuffer active_speakers = new StringBuffer();
            List<String> activeSpeakerNames = new ArrayList<String>(2);
            boolean isMoreThanTwoSpeakers = false;
            Iterator it = speakers.iterator();

            while (it.hasNext()) {
                Participant p = (Participant) it.next();
                if (p != null && !p.isMyself()) {
                    if (activeSpeakerNames.size() == 2) {
                        isMoreThanTwoSpeakers = true;
                        break;
                    }

                    activeSpeakerNames.add(UserNameUtil.getFirstName((SessionRoster) p));
                }
            }

            if (activeSpeakerNames.size() != 0) {
                active_speakers.append(StringUtils.join(activeSpeakerNames, ", "));
                if (isMoreThanTwoSpeakers) {
                    active_speakers.append("...");
                }

                if (activeSpeakerNames.size() == 1) {
                    active_speakers.append(ApplicationDelegate.getString(R.string._is_speaking));
                } else {
                    active_speakers.append(ApplicationDelegate.getString(R.string._are_speaking));
                }

                if (!StringUtils.isEmpty(active_speakers)) {
                    UIDevice.showShortToast(ApplicationDelegate.getContext(), active_speakers.toString(), false);
                }

            }
        }
    }

    /**
     * Toasts only for remote rosters whose audio state changed while the meet UI is active. It
     * shows muted, unmuted, or left audio when the roster is in neither channel.
     */
    private void showAudioStateChange(SessionRoster sessionRoster) {
        if (this.isMeetUIActive() && sessionRoster != null && !sessionRoster.isMyself() && sessionRoster.isAudioStateChanged()) {
            if (sessionRoster.isInVoipChannel() || sessionRoster.isInTelephonyChannel()) {
                if (sessionRoster.isVoipMuted() || sessionRoster.isTelephonyMuted()) {
                    UIDevice.showShortToast(ApplicationDelegate.getContext(), ApplicationDelegate.getString(R.string._is_muted, UserNameUtil.getFirstName(sessionRoster)), false);
                } else {
                    UIDevice.showShortToast(ApplicationDelegate.getContext(), ApplicationDelegate.getString(R.string._is_unmuted, UserNameUtil.getFirstName(sessionRoster)), false);
                }
            } else {
                UIDevice.showShortToast(ApplicationDelegate.getContext(), ApplicationDelegate.getString(R.string._left_audio_session, UserNameUtil.getFirstName(sessionRoster)), false);
            }

        }
    }

    /**
     * Shows a join toast only for online, non-team remote rosters in JOINED state.
     */
    private void showMeetJoinedToast(SessionRoster myself) {
        if (myself != null && this.isMeetUIActive() && myself.getInvitedState() == SessionRoster.InviteState.JOINED) {
            String name = UserNameUtil.getFirstName(myself);
            if (!myself.isMyself() && myself.isRosterOnline() && !myself.isTeamRoster()) {
                UIDevice.showShortToast(ApplicationDelegate.getContext(), ApplicationDelegate.getString(R.string._joined_Meet, new Object[]{name}), false);
            }
        }
    }

    /**
     * The leave toast has the same rules minus the online check.
     */
    private void showMeetLeftToast(SessionRoster myself) {
        if (myself != null && this.isMeetUIActive() && myself.getInvitedState() == SessionRoster.InviteState.JOINED) {
            String name = UserNameUtil.getFirstName(myself);
            if (!myself.isMyself() && !myself.isTeamRoster()) {
                UIDevice.showShortToast(ApplicationDelegate.getContext(), ApplicationDelegate.getString(R.string._left_Meet, new Object[]{name}), false);
            }
        }
    }

    /**
     * Back in the foreground, video is rejoined if someone else has video or the local camera was
     * on. The camera is then reopened with the saved source and the resume flag cleared. Failures
     * are only logged.
     */
    public void onBecameForeground() {
        if (this.isOtherVideoStarted() || this.shouldResumeVideo()) {
            if (!this.isVideoSessionJoined()) {
                this.joinVideo(new ApiCallback<Void>() {
                    public void onCompleted(Void response) {

                        if (shouldResumeVideo() && getResumeCaptureSource() != null) {
                            turnOnMyVideo(getResumeCaptureSource(), new ApiCallback<Void>() {
                                public void onCompleted(Void response) {
                                }

                                public void onFailed(SessionError error) {
                                    Log.e(TAG, "Reopen camera failed after switching from background");
                                }
                            });
                            setResumeVideoOnForeground(false);
                        }
                    }

                    public void onFailed(SessionError error) {
                        Log.e(TAG, "joinVideo() after switching back from background, errorCode={}, errorMessage={}", new Object[]{error.getErrorCode(), error.getErrorMessage()});
                    }
                });
            }
        }
    }

    /**
     * Video is always left when the app goes to the background. If the local camera was on, its
     * source is remembered first so it can resume.
     */
    public void onBecameBackground() {
        if (this.isVideoSessionJoined()) {
            if (this.isMyVideoStarted()) {
                this.setResumeCaptureSource(this.getCaptureSource());
                this.setResumeVideoOnForeground(true);
            }

            this.leaveVideo();
        }
    }

    /**
     * Bus subscriber registered in the constructor. Only ActionEvent id 167 is handled, and any
     * other id is ignored.
     */
    @Subscribe
    public void onSubscribeEvent(ActionEvent event) {
        int id = event.getId();
        switch (id) {
            // proxy configuration changed
            case 167:
                handleProxyChange();
                break;
        }
    }

    /**
     * Applies the same state changes as leaveVideo but neither quits the provider nor drops the
     * screen view. It is for callers that learn the video is already gone.
     */
    public void notifyVideoDisconnected(SessionError error) {
        Log.e(TAG, "VideoDisconnected and error is " + error);
        videoProvider = null;
        videoStatus = VideoStatus.VideoStatusLeft;
        if (MXUICustomizer.getOnVideoStatusChangeListener() != null) {
            MXUICustomizer.getOnVideoStatusChangeListener().onVideoLeft();
        }

        myVideoStarted = false;
        MxMeetBusProvider.MeetRosterEvent evt = new MxMeetBusProvider.MeetRosterEvent(1033);
        evt.param1 = false;
        MxMeetBusProvider.post(evt);
    }

    /**
     * Rebuilds sharing and video over the new proxy. It quits and rejoins screen share, then
     * leaves video and rechecks whether to rejoin it. It is skipped without a session.
     */
    private void handleProxyChange() {
        Log.i(TAG, "resetSessionWithNewProxy");
        if (sessionCore != null) {
            quitScreenShare(null);
            checkToJoinScreenShare();
            leaveVideo();
            checkToJoinOrLeaveVideo();
        }
    }

    /**
     * Result of an automatic or explicit audio join requested through joinAudio.
     */
    public interface OnAudioAutoJoinCallback {
        void onAudioAutoJoined();

        void onAudioAutoJoinFailed(int errorCode, String message);
    }

    /**
     * Result of startMeet and startScheduledMeet. On success it carries the session id.
     */
    public interface OnMeetStartCallback {
        void onMeetStarted(String meetId);

        void onMeetStartFailed(int errorCode, String message);
    }

    /**
     * Result of the join paths. On success it carries the session id.
     */
    public interface OnMeetJoinCallback {
        void onMeetJoined(String meetId);

        void onMeetJoinFailed(int errorCode, String message);
    }

    public static enum MeetTransitionState {
        SWITCHING,
        WAITING,
        WAITING_CONFIRMED,
        SWITCH_FAILED,
        SWITCH_SUCCESS,
        DECLINED_BY_PARTNER,
        ACCEPTED_BY_PARTNER,
        NO_RESPONSE
    }

    /**
     * Values stored in videoStatus by the join, leave and disconnect paths.
     */
    private static enum VideoStatus {
        VideoStatusUnspecified,
        VideoStatusJoining,
        VideoStatusJoined,
        VideoStatusLeaving,
        VideoStatusLeft
    }
}
