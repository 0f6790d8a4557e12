/*
 * Connects a meeting screen's view to the state held by the LiveMeetManager singleton. Requests
 * from the view (leave, mute, share, record, camera, snapshot, invite) go to the manager, and the
 * results of its ApiCallback calls come back as progress, error and state updates on the view.
 * Meeting, roster, audio, share, chat, annotation, participant and action events arrive through
 * two event buses; initialize registers with both and cleanup unregisters from both. The view is
 * attached in onViewCreate and cleared in onViewDestroy, so callbacks and handlers check it for
 * null before using it, and work that finishes with no view attached gives no UI feedback. Copies
 * of meeting content into a binder use interactor instances created for each operation.
 */
package com.belrazo.binder.ui.meet;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Pair;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Entry;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.model.entity.XeAgent;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractor;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractorImpl;
import com.belrazo.binder.model.interactor.FileImportInteractor;
import com.belrazo.binder.model.interactor.FileImportInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.sdk.MXUICustomizer;
import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.common.Foreground;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.hardware.MXAudioManager;
import com.belrazo.binder.ui.task.ImageProcessor;
import com.belrazo.binder.ui.util.ImageUtil;
import com.belrazo.binder.ui.util.UserCapUtil;
import com.belrazo.binder.ui.vo.BinderFileVO;
import com.belrazo.binder.ui.vo.BinderFolderVO;
import com.belrazo.binder.ui.vo.BinderPageVO;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.isdk.util.TextUtils;
import com.belrazo.meetsdk.AnnotationToolProvider;
import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.MxSession;
import com.belrazo.meetsdk.Participant;
import com.belrazo.meetsdk.SessionError;
import com.belrazo.meetsdk.internal.MxSessionProvider;
import com.belrazo.util.Log;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.parceler.Parcels;

public class LiveMeetPresenterImpl implements LiveMeetPresenter {
    /**
     * Simple class name, used as the log tag by most log calls below.
     */
    private final static String logTag = LiveMeetPresenterImpl.class.getSimpleName();

    /**
     * Foreground tracker for the app, set in initialize. Only the roster handler reads it, so that
     * video is joined automatically only while the app is not in the background.
     */
    private Foreground foreground;
    /**
     * Attached view. It is null before onViewCreate and after onViewDestroy. Callbacks can finish
     * after the view is gone, so they read this field again and check it rather than keep the view
     * they started with.
     */
    private LiveMeetView liveMeetView;
    /**
     * Created in initialize, and bound to the meeting's binder object only when one exists.
     * copyScreenSnapshot builds its own local interactor rather than using this one.
     */
    private FileImportInteractor fileImportInteractor;

    public LiveMeetPresenterImpl() {
    }

    @Override
    public void initialize(Void data) {
        // From this point the @Subscribe methods below receive events from both buses. cleanup
        // removes both registrations, so the two calls must stay paired.
        MxMeetBusProvider.register(this);
        BusProvider.getInstance().register(this);

        // The cast needs the context from ApplicationDelegate to be the Application instance. The
        // tracker it returns is read only by the auto-join branch of the roster handler.
        foreground = Foreground.init((Application) ApplicationDelegate.getContext());

        fileImportInteractor = new FileImportInteractorImpl();
        // With no binder object, the interactor is created but never initialized, and the problem
        // is only logged.
        if (LiveMeetManager.getInst().getBinderObject() != null) {
            fileImportInteractor.init(LiveMeetManager.getInst().getBinderObject());
        } else {
            Log.e("LiveMeetPresenterImpl", "binderObject is null!");
        }
    }

    @Override
    public void cleanup() {
        MxMeetBusProvider.unregister(this);
        BusProvider.getInstance().unregister(this);
    }

    @Override
    public void onViewCreate(LiveMeetView liveMeetView) {
        this.liveMeetView = liveMeetView;
        Log.i(logTag, "onViewCreate()");

        if (LiveMeetManager.getInst().isMeetInProgress()) {
            // update views with current app model state

            String meetId = LiveMeetManager.getInst().getMeetId();
            this.liveMeetView.setMeetId(meetId);

            MxSession.RecordingStatus recordingState = LiveMeetManager.getInst().getRecordingStatus();
            this.liveMeetView.setRecordingState(recordingState);

            this.liveMeetView.setLeaveButton(LiveMeetManager.getInst().isHost());

            Participant myself = LiveMeetManager.getInst().getMyRoster();
            // The manager's own roster is cast to SessionRoster, so the manager must return that
            // subtype here.
            this.liveMeetView.setMyAudioStatus((SessionRoster) myself);

            try {
                // setChatBadge can throw ChatWindowAlreadyShownException. Here it is only printed,
                // while the chat event handler resets the unread count in the same case.
                this.liveMeetView.setChatBadge(LiveMeetManager.getInst().getUnreadMessageCount());
            } catch (LiveMeetView.ChatWindowAlreadyShownException e) {
                e.printStackTrace();
            }
            this.liveMeetView.setMeetLink(LiveMeetManager.getInst().getMeetUrl());

            // Reduces to isFlexible() || isPresenter(). A non-flexible meeting where we are not
            // the presenter gives (true && false) || false = false. A flexible meeting gives true
            // whatever our role.
            this.liveMeetView.setSharingButton((!LiveMeetManager.getInst().isFlexible() && LiveMeetManager.getInst().isPresenter()) || LiveMeetManager.getInst().isFlexible());
            // Cleared first. Only the branches below that confirm our own active share set it back
            // to selected.
            this.liveMeetView.setSharingButtonSelected(false);

            // Screen sharing is checked before file sharing, so if the manager reports both, only
            // the screen share is shown.
            if (LiveMeetManager.getInst().isScreenSharingStarted()) {
                // if is already in screen sharing, show the selected state.
                if (!LiveMeetManager.getInst().isPresenter()) {
                    // we are not the presenter, so we should join the desktop share session
                    if (LiveMeetManager.getInst().getScreenShareProvider() != null) {
                        this.liveMeetView.onScreenShareStarted();
                    } else {
                        LiveMeetManager.getInst().joinScreenShare(new ApiCallback<Void>() {

                            @Override
                            public void onCompleted(Void response) {

                            }

                            @Override
                            public void onFailed(SessionError error) {

                            }
                        });
                    }

                } else {
                    this.liveMeetView.setSharingButtonSelected(true);
                }

            } else if (LiveMeetManager.getInst().isFileSharingStarted()) {
                // if is already in file sharing, show the selected state.
                Log.d(logTag, "onViewCreate fileSharing is started, join it");
                // The file share is joined whether or not we are the presenter. The view is
                // updated only in the completion callback, and the selected button is restored
                // only for the presenter. A failed join leaves the view as it was.
                LiveMeetManager.getInst().joinFileShare(new ApiCallback<Void>() {
                    @Override
                    public void onCompleted(Void response) {
                        // The view may have been destroyed while the join was pending, so the
                        // field is read again through the outer instance.
                        if (null != LiveMeetPresenterImpl.this.liveMeetView) {
                            LiveMeetPresenterImpl.this.liveMeetView.onFileShareStarted();
                            if (LiveMeetManager.getInst().isPresenter()) {
                                LiveMeetPresenterImpl.this.liveMeetView.setSharingButtonSelected(true);
                            }
                        }
                    }

                    @Override
                    public void onFailed(SessionError error) {

                    }
                });
            }

        } else {
            // Covers a screen that is created after the meeting has already ended.
            this.liveMeetView.onMeetLeft();
        }
    }

    @Override
    public void onViewDestroy() {
        Log.i(logTag, "onViewDestroy()");

        this.liveMeetView = null;
    }

    @Override
    public void leaveMeet() {
        // The guard returns before progress is shown, so no hideProgress is owed on this path.
        if (!LiveMeetManager.getInst().isMeetInProgress()) {
            Log.w(logTag, "leaveMeet(), no meet in progress!");
            return;
        }

        if (null != liveMeetView) liveMeetView.showProgress();

        // Read before the request, so the end listener gets the id that was current when leaving
        // was asked for. onMeetEnded is skipped when this id is null.
        final String meetId = LiveMeetManager.getInst().getMeetId();

        // Both callbacks hide the progress shown above. Success only notifies the external end
        // listener, and failure notifies it and then the view.
        LiveMeetManager.getInst().leaveOrEndMeet(new ApiCallback<Void>() {
            @Override
            public void onCompleted(Void response) {
                if (liveMeetView != null) liveMeetView.hideProgress();

                if (MXUICustomizer.getOnEndMeetListener() != null) {
                    if (meetId != null) {
                        MXUICustomizer.getOnEndMeetListener().onMeetEnded(meetId);
                    }
                }
            }

            @Override
            public void onFailed(SessionError error) {
                if (null != liveMeetView) liveMeetView.hideProgress();
                // The external listener hears of the failure whether or not a view is attached,
                // and it hears before the view does.
                if (MXUICustomizer.getOnEndMeetListener() != null) {
                    MXUICustomizer.getOnEndMeetListener().onMeetEndFailed(error.getErrorCode(), error.getErrorMessage());
                }

                if (null != liveMeetView)
                    liveMeetView.onMeetLeftFailed(error.getErrorCode(), error.getErrorMessage());
            }
        });
    }

    @Override
    public void muteMyself() {
        Log.i(logTag, "muteMyself()");
        // If the manager has no VoIP provider, the request is dropped with no feedback. null is
        // passed as the callback, so the outcome is not observed here. unmuteMyself below follows
        // the same pattern.
        if (LiveMeetManager.getInst().getVoipProvider() != null) {
            LiveMeetManager.getInst().getVoipProvider().muteSelf(null);
        }
    }

    @Override
    public void unmuteMyself() {
        Log.i(logTag, "unmuteMyself()");

        if (LiveMeetManager.getInst().getVoipProvider() != null) {
            LiveMeetManager.getInst().getVoipProvider().unmuteSelf(null);
        }
    }

    @Override
    public void muteAll() {
        Log.i(logTag, "muteAll()");

        // Forwarded as is. Whether the caller is allowed to mute everyone is not checked here.
        LiveMeetManager.getInst().muteAll();
    }

    @Override
    public void turnonSpeaker(boolean on) {
        // Goes straight to the audio manager singleton rather than through LiveMeetManager. The
        // audio event handler below sets the speaker button from isSpeakerphoneOn.
        Log.i(logTag, "turnonSpeaker on = {}", on);
        MXAudioManager.getInstance().turnOnSpeaker(on);
    }

    @Override
    public SessionRoster getMyself() {
        return LiveMeetManager.getInst().getMyRoster();
    }

    @Override
    public void joinAudioConf(boolean isMuted) {
        // A null callback is passed, so a failed join is not reported to the view from here.
        LiveMeetManager.getInst().joinAudio(isMuted, null);
    }

    @Override
    public boolean isAudioStarted() {
        return LiveMeetManager.getInst().isAudioStarted();
    }

    @Override
    public boolean isFileShareStarted() {
        return LiveMeetManager.getInst().isFileSharingStarted();
    }

    @Override
    public boolean isScreenShareStarted() {
        return LiveMeetManager.getInst().isScreenSharingStarted();
    }

    @Override
    public void startShareExistFiles() {
        if (null != liveMeetView) liveMeetView.showProgress();

        LiveMeetManager.getInst().startShareExistedFiles(new ApiCallback<Void>() {
            @Override
            public void onCompleted(Void response) {
                if (null != liveMeetView) {
                    liveMeetView.hideProgress();
                    liveMeetView.switchToPanel(1);
                }
            }

            @Override
            public void onFailed(SessionError error) {
                if (null != liveMeetView) liveMeetView.hideProgress();
            }
        });
    }

    @Override
    public void startWhiteBoard(String name) {
        if (null != liveMeetView) liveMeetView.showProgress();
        LiveMeetManager.getInst().startShareWhiteBoard(name, new ApiCallback<Void>() {
            @Override
            public void onCompleted(Void response) {
                if (null != liveMeetView) liveMeetView.hideProgress();
            }

            @Override
            public void onFailed(SessionError error) {
                if (null != liveMeetView) liveMeetView.hideProgress();
            }
        });
    }

    @Override
    public void startShareFile(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            if (null != liveMeetView) liveMeetView.showError("The file Path is empty!");
            return;
        }
        if (null != liveMeetView) liveMeetView.showProgress();
        LiveMeetManager.getInst().startShareWithFile(filePath, new ApiCallback<Void>() {
            @Override
            public void onCompleted(Void response) {
                if (null != liveMeetView) liveMeetView.hideProgress();
            }

            @Override
            public void onFailed(SessionError error) {
                Log.e(logTag, "onFailed: error={}", error);
                if (null != liveMeetView) {
                    liveMeetView.hideProgress();

                    // 775: the file could not be converted
                    if (error.getErrorCode() == 775) {
                        liveMeetView.showFileConvertFailed();
                    }
                }
            }
        });
    }

    @Override
    public void startShareVideoFile(ImageProcessor.VideoInfo videoInfo) {
        // A null info or an empty path gets an error. A path to a file that does not exist returns
        // quietly with no message to the view.
        if (videoInfo == null || android.text.TextUtils.isEmpty(videoInfo.path)) {
            if (null != liveMeetView) liveMeetView.showError("The file Path is empty!");
            return;
        }
        File f = new File(videoInfo.path);
        if (!f.exists()) {
            return;
        }

        if (null != liveMeetView) liveMeetView.showProgress();
        // The absolute path of the checked file is sent. Width, height, background, thumbnail and
        // length come straight from the processed video info.
        LiveMeetManager.getInst().startShareVideoFile(f.getAbsolutePath(), null,
                videoInfo.width, videoInfo.height,
                videoInfo.backgroupPath, videoInfo.thumbnailPath, videoInfo.length,
                new ApiCallback<Void>() {
                    @Override
                    public void onCompleted(Void response) {
                        if (null != liveMeetView) liveMeetView.hideProgress();
                    }

                    @Override
                    public void onFailed(SessionError error) {
                        if (null != liveMeetView) liveMeetView.hideProgress();
                    }
                });
    }

    @Override
    public void startScreenSharing() {
        if (null != liveMeetView) liveMeetView.switchToFloating();

        LiveMeetManager.getInst().startScreenShare(new ApiCallback<Void>() {
            @Override
            public void onCompleted(Void response) {
                Log.i(logTag, "onCompleted");
            }

            @Override
            public void onFailed(SessionError error) {
                Log.e(logTag, "onFailed: error={}", error);
            }
        });
    }

    @Override
    public void pauseScreenShare(boolean notifyDSServer) {
        LiveMeetManager.getInst().pauseScreenShare(notifyDSServer);
    }

    @Override
    public void resumeScreenShare(boolean notifyDSServer) {
        LiveMeetManager.getInst().resumeScreenShare(notifyDSServer);
    }

    @Override
    public void stopSharing(boolean isScreenShare) {
        if (!LiveMeetManager.getInst().isMeetInProgress()) {
            Log.w(logTag, "stopSharing(), meet not in progress!");
            return;
        }

        if (null != liveMeetView) liveMeetView.showProgress();

        if (isScreenShare) { // screen sharing
            LiveMeetManager.getInst().quitScreenShare(new ApiCallback<Void>() {
                @Override
                public void onCompleted(Void response) {
                    if (null != liveMeetView) {
                        liveMeetView.hideProgress();
                        liveMeetView.onScreenShareEnded();
                    }
                }

                @Override
                public void onFailed(SessionError error) {
                    Log.e(logTag, "stopFileShare(), code={}, message={}", error.getErrorCode(), error.getErrorMessage());
                    if (null != liveMeetView) {
                        liveMeetView.hideProgress();
                    }
                }
            });
        } else {
            LiveMeetManager.getInst().quitFileShare(new ApiCallback<Void>() {
                @Override
                public void onCompleted(Void response) {
                    if (null != liveMeetView) {
                        liveMeetView.hideProgress();
                        liveMeetView.onFileShareEnded();
                    }
                }

                @Override
                public void onFailed(SessionError error) {
                    Log.e("LiveMeetPresenterImpl", "onFailed error=" + error);
                    if (null != liveMeetView) liveMeetView.hideProgress();
                }
            });
        }
    }

    @Override
    public void forceEndScreenSharing(final ApiCallback<Void> apiCallback) {
        if (null != liveMeetView) liveMeetView.showProgress();

        LiveMeetManager.getInst().forceendScreenShare(new ApiCallback<Void>() {
            @Override
            public void onCompleted(Void response) {
                if (null != liveMeetView) {
                    liveMeetView.hideProgress();
                    liveMeetView.onScreenShareEnded();
                }

                if (null != apiCallback) {
                    apiCallback.onCompleted(null);
                }
            }

            @Override
            public void onFailed(SessionError error) {
                if (null != liveMeetView) liveMeetView.hideProgress();

                if (null != apiCallback) {
                    apiCallback.onFailed(error);
                }
            }
        });
    }

    @Override
    public void forceEndFilePresenting(final ApiCallback<Void> apiCallback) {
        if (null != liveMeetView) liveMeetView.showProgress();

        LiveMeetManager.getInst().endFilePresenting(new ApiCallback<Void>() {
            @Override
            public void onCompleted(Void response) {
                if (null != liveMeetView) {
                    liveMeetView.hideProgress();
                    liveMeetView.onFileShareEnded();
                }

                if (null != apiCallback) {
                    apiCallback.onCompleted(null);
                }
            }

            @Override
            public void onFailed(SessionError error) {
                Log.e("LiveMeetPresenterImpl", "onFailed error=" + error);
                if (null != liveMeetView) liveMeetView.hideProgress();
                if (null != apiCallback) {
                    apiCallback.onFailed(error);
                }
            }
        });
    }

    @Override
    public boolean isHost() {
        return LiveMeetManager.getInst().isHost();
    }

    @Override
    public boolean isPresenter() {
        return LiveMeetManager.getInst().isPresenter();
    }

    @Override
    public MxSessionProvider.MxRecordingStatus getRecordingStatus() {
        return LiveMeetManager.getInst().getMxRecordingStatus();
    }

    @Override
    public void startRecording() {
        MxSessionProvider.MxRecordingStatus currentState = getRecordingStatus();
        if (currentState == MxSessionProvider.MxRecordingStatus.PAUSED) {
            LiveMeetManager.getInst().setRecordingStatus(MxSessionProvider.MxRecordingStatus.RESUMED);
        } else if (currentState != MxSessionProvider.MxRecordingStatus.STARTED) {
            LiveMeetManager.getInst().setRecordingStatus(MxSessionProvider.MxRecordingStatus.STARTED);
        }
    }

    @Override
    public void pauseRecording() {
        LiveMeetManager.getInst().setRecordingStatus(MxSessionProvider.MxRecordingStatus.PAUSED);
    }

    @Override
    public void stopRecording() {
        LiveMeetManager.getInst().setRecordingStatus(MxSessionProvider.MxRecordingStatus.STOPPED);
    }

    private void onVideoSessionJoined() {
    }

    private void onVideoSessionLeft() {
    }

    @Override
    public void turnOnCamera(int cameraId) {
        LiveMeetManager.getInst().startVideo(cameraId, null);
    }

    @Override
    public void turnoffCamera() {
        if (LiveMeetManager.getInst().isOtherVideoStarted()) {
            LiveMeetManager.getInst().turnOffMyVideo(new ApiCallback<Void>() {
                @Override
                public void onCompleted(Void response) {

                }

                @Override
                public void onFailed(SessionError error) {
                    Log.e(logTag, "turnoffCamera failed and errorCode={} errorMsg={}", error.getErrorCode(), error.getErrorMessage());
                }
            });
        } else {
            LiveMeetManager.getInst().leaveVideo();
        }
    }

    @Override
    public void checkVideoStatus() {
        if (LiveMeetManager.getInst().isOtherVideoStarted()) {
            if (!LiveMeetManager.getInst().isVideoSessionJoined()) {// we may not be in video now
                LiveMeetManager.getInst().joinVideo(new ApiCallback<Void>() {
                    @Override
                    public void onCompleted(Void response) {

                    }

                    @Override
                    public void onFailed(SessionError error) {
                        Log.e(logTag, "Join video in onResume failed, errorCode={}, errorMessage={}", error.getErrorCode(), error.getErrorMessage());
                    }
                });
            }
        } else {
            // leave video if my video is not started
            if (!LiveMeetManager.getInst().isMyVideoStarted()) {
                if (LiveMeetManager.getInst().isVideoSessionJoined()) {
                    LiveMeetManager.getInst().leaveVideo();
                }
            }
        }
    }

    @Override
    public void markChatMessagesAsRead() {
        // The count is reset before the badge is set to 0, so it is already cleared even if the
        // view throws.
        LiveMeetManager.getInst().resetUnreadMessageCount();
        try {
            if (null != liveMeetView) liveMeetView.setChatBadge(0);
        } catch (LiveMeetView.ChatWindowAlreadyShownException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean hasFileToSave() {
        return LiveMeetManager.getInst().hasFilesToSave();
    }

    @Subscribe
    public void onSubscribeEvent(MxMeetBusProvider.MeetSelfEvent evt) {

        int eventId = evt.getId();

        switch (eventId) {
            case 257:

                if (MXUICustomizer.getOnEndMeetListener() != null) {
                    String meetId = null;
                    if (LiveMeetManager.getInst().isMeetInProgress()) {
                        meetId = LiveMeetManager.getInst().getMeetId();
                    }

                    if (meetId != null) {
                        MXUICustomizer.getOnEndMeetListener().onMeetEnded(meetId);
                    }

                }

                if (null != liveMeetView) {
                    liveMeetView.onMeetEnded();
                }
                break;

            default:
                break;
        }
    }

    @Subscribe
    public void onSubscribeEvent(MxMeetBusProvider.MeetRosterEvent evt) {
        int eventId = evt.getId();

        switch (eventId) {
            case 1026:
                SessionRoster me = evt.roster;
                // Only our own roster updates the leave button and the audio status. Rosters of
                // other participants fall through to break with no effect.
                if (me.isMyself() && null != liveMeetView) {
                    liveMeetView.setLeaveButton(me.isHost());
                    liveMeetView.setMyAudioStatus(me);
                }
                break;

            case 1028:
                if (null != liveMeetView) {
                    if (LiveMeetManager.getInst().isMeetInProgress()) {
                        liveMeetView.onPresenterChanged(LiveMeetManager.getInst().getPresenter());
                    }
                }
                break;

            case 1032:
                if (null != liveMeetView) {
                    // Only Boolean.TRUE in param1 leads to onCameraOpened. Any other value, null
                    // included, leads to onCameraClosed.
                    if (evt.param1 == Boolean.TRUE) {
                        liveMeetView.onCameraOpened();
                    } else {
                        liveMeetView.onCameraClosed();
                    }
                }
                break;

            case 1034:
                if (null != liveMeetView) {
                    if (LiveMeetManager.getInst().isMeetInProgress()) {
                        liveMeetView.onHostChanged(LiveMeetManager.getInst().isHost());
                    }
                }
                break;

            case 1030:
                // If in background, do not auto join video.
                if (!foreground.isBackground()) {
                    LiveMeetManager.getInst().joinVideo(new ApiCallback<Void>() {
                        @Override
                        public void onCompleted(Void response) {

                        }

                        @Override
                        public void onFailed(SessionError error) {
                            Log.e(logTag, "joinVideo(), errorCode={}, message={}", error.getErrorCode(), error.getErrorMessage());
                            if (null != liveMeetView)
                                liveMeetView.onVideoSessionJoinFailed(error.getErrorCode(), error.getErrorMessage());
                        }
                    });
                }
                break;

            case 1031:
                // Leaves video with no callback and whether or not a view is attached.
                LiveMeetManager.getInst().leaveVideo();
                break;

            case 1033:
                if (null != liveMeetView) {
                    // param1 is read as in the camera case: Boolean.TRUE means joined and anything
                    // else means left. The private hooks run only when a view is attached.
                    if (evt.param1 == Boolean.TRUE) {
                        liveMeetView.onVideoSessionJoinSuccess();
                        onVideoSessionJoined();
                    } else {
                        liveMeetView.onVideoSessionLeaveSuccess();
                        onVideoSessionLeft();
                    }
                }
                break;

            case 1035:
                if (null != liveMeetView) {
                    // After notifying the view, this case has no break and runs into default,
                    // which only breaks.
                    liveMeetView.onReclaimHostSuccess();
                }

            default:
                break;
        }
    }

    @Subscribe
    public void onAudioEvent(MxMeetBusProvider.AudioEvent event) {
        // Each id maps to a single view call. The first case reads the speakerphone state from the
        // audio manager rather than from the event.
        int eventId = event.getId();

        switch (eventId) {
            case 1793:
                if (null != liveMeetView)
                    liveMeetView.setSpeakerButtonChecked(MXAudioManager.getInstance().isSpeakerphoneOn());
                break;
            case 1794:
                if (null != liveMeetView)
                    liveMeetView.toggleAutoScreenOff(true);
                break;
            case 1795:
                if (null != liveMeetView)
                    liveMeetView.toggleAutoScreenOff(false);
                break;
            case 1798:
                if (null != liveMeetView)
                    liveMeetView.enableVoice(true);
                break;
            case 1799:
                if (null != liveMeetView)
                    liveMeetView.enableVoice(false);
                break;
            default:
                break;
        }
    }

    @Subscribe
    public void onSubscribeEvent(MxMeetBusProvider.MeetRecordEvent evt) {
        // The tag must be an MxSession.RecordingStatus; the cast throws for any other type.
        int eventId = evt.getId();

        switch (eventId) {
            case 1281:
                if (null != liveMeetView) {
                    liveMeetView.setRecordingState((MxSession.RecordingStatus) evt.getTag());
                }
                break;

            default:
                break;
        }
    }

    @Subscribe
    public void onSubscribeEvent(MxMeetBusProvider.MeetShareEvent evt) {
        int eventId = evt.getId();
        switch (eventId) {
            case 519:
                if (null != liveMeetView) {
                    // A non-presenter in a running meeting is shown the shared screen. A presenter
                    // only gets the selected button. A non-presenter with no meeting in progress
                    // gets nothing.
                    if (LiveMeetManager.getInst().isMeetInProgress() && !LiveMeetManager.getInst().isPresenter()) {
                        liveMeetView.onScreenShareStarted();
                    } else if (LiveMeetManager.getInst().isPresenter()) {
                        // the presenter's own share: his button shows it selected, as onViewCreate does
                        liveMeetView.setSharingButtonSelected(true);
                    }
                }
                break;
            case 520:
                if (null != liveMeetView) {
                    liveMeetView.onScreenShareEnded();
                }
                break;
            case 517:
                if (null != liveMeetView) {
                    liveMeetView.onFileShareStarted();
                }
                break;
            case 518:
                if (null != liveMeetView) {
                    liveMeetView.onFileShareEnded();
                }
                break;

            case 514: {

                if (null != liveMeetView) {
                    liveMeetView.onSharingPageSwitched();
                }
                break;
            }
            case 521:
                if (null != liveMeetView) {
                    liveMeetView.onPickImage();
                }
                break;
            case 522:
                if (null != liveMeetView) {
                    liveMeetView.onEditSignature();
                }
                break;
            case 523:
                if (null != liveMeetView) {
                    // param2, param3 and param4 are cast to RectF, ShapeDrawStyle and Boolean in
                    // that order. A null param4 reaches the view as null.
                    liveMeetView.onShowAnnotContextMenu((RectF) evt.param2, (ShapeDrawStyle) evt.param3, (Boolean) evt.param4);
                }
                break;
            case 524:
                if (null != liveMeetView) {
                    liveMeetView.onHideAnnotSelectContextMenu();
                }
                break;
            case 525:
                if (null != liveMeetView) {
                    liveMeetView.onCreateBubble(evt.param2);
                }
                break;
            case 526:
                if (null != liveMeetView) {
                    liveMeetView.onEditBubble(evt.param2);
                }
                break;
            case 527:
                if (null != liveMeetView) {
                    liveMeetView.onShowBubblePlayIndicator((Boolean) evt.param2, (RectF) evt.param3);
                }
                break;
            default:
                break;
        }
    }

    @Subscribe
    public void onSubscribeEvent(ActionEvent event) {
        int eventId = event.getId();
        switch (eventId) {
            case 118:
                copySnapPage(event);
                break;
            case 137:
                // Unchecked cast of the event source. A null list skips the invite and tells the
                // view nothing.
                List<ContactInfo<?>> inviteeList = (List<ContactInfo<?>>) event.getSource();
                if (inviteeList != null) {
                    // Counts attendees already present: participants that are SessionRoster
                    // instances, not host, and in invite state JOINED. For example, 3 invitees
                    // with a host, 2 joined attendees and 1 still invited gives 3 + 2 = 5 for the
                    // limit check.
                    int joinedAttendee = 0;
                    List<Participant> participantList = LiveMeetManager.getInst().getAllParticipants();
                    for (Participant participant : participantList) {
                        if (participant instanceof SessionRoster) {
                            if (!((SessionRoster) participant).isHost() && ((SessionRoster) participant).getInvitedState() == SessionRoster.InviteState.JOINED) {
                                joinedAttendee = joinedAttendee + 1;
                            }
                        }
                    }

                    // The invite is sent only when the check returns false. When it returns true,
                    // nothing more happens here.
                    if (!UserCapUtil.checkSessionUsersLimitation(this.isHost(), inviteeList.size() + joinedAttendee)) {
                        InviteesVO vo = this.toInviteesVO(inviteeList);
                        // The meeting URL is put into the localized invitation text through the
                        // format string.
                        String message = ApplicationDelegate.getString(R.string.Please_join_my_Meet_, LiveMeetManager.getInst().getMeetUrl());
                        LiveMeetManager.getInst().invite(vo, message, new ApiCallback<Void>() {

                            @Override
                            public void onCompleted(Void response) {
                                if (null != liveMeetView) liveMeetView.onInviteDone();
                            }

                            @Override
                            public void onFailed(SessionError error) {
                                int errCode = error.getErrorCode();
                                // The error code goes to UserCapUtil before the view hears of the
                                // failure, and that happens whether or not a view is attached.
                                UserCapUtil.checkMeetLimitationErrorCode(errCode);
                                if (null != liveMeetView)
                                    liveMeetView.onInviteFailed(error.getErrorCode(), error.getErrorMessage());
                            }
                        });
                    }
                }
                break;
            case 124:
                copySnapFile(event);
                break;
            case 142:
                copyScreenSnapshot(event);
                break;
            default:
                break;
        }
    }

    @Subscribe
    public void onSubscribeEvent(MxMeetBusProvider.MeetChatEvent evt) {
        int eventId = evt.getId();

        switch (eventId) {
            // For 2058, if the view throws ChatWindowAlreadyShownException, the unread count is
            // reset instead of shown, so it does not keep growing while the view refuses the
            // badge.
            case 2058:
                try {
                    if (null != liveMeetView) {
                        liveMeetView.setChatBadge(LiveMeetManager.getInst().getUnreadMessageCount());
                    }
                } catch (LiveMeetView.ChatWindowAlreadyShownException e) {
                    LiveMeetManager.getInst().resetUnreadMessageCount();
                }
                break;
        }
    }

    @Subscribe
    public void onSubscribeEvent(MxMeetBusProvider.MeetAnnotationEvent event) {
        int eventId = event.getId();

        // Only 2306 changes the view, using the provider's current undo and redo availability. A
        // null provider or a missing view is ignored.
        if (eventId == 2305) {
            AnnotationToolProvider provider = (AnnotationToolProvider) event.param1;
        } else if (eventId == 2306) {
            AnnotationToolProvider provider = (AnnotationToolProvider) event.param1;
            if (null != liveMeetView && null != provider) {
                liveMeetView.onUndoRedoChanged(provider.canUndo(), provider.canRedo());
            }
        }
    }

    @Subscribe
    public void onSubscribeEvent(MxMeetBusProvider.ParticipantEvent event) {
        // For this id only, the view is asked to show the voice option dialog with false.
        if (event.getId() == 4097) {
            if (null != liveMeetView) liveMeetView.showVoiceOptionDialog(false);
        }
    }

    /**
     * A non-empty email is used on its own. Otherwise the contact's user object adds a user id if
     * it is a UserObject and a team id if it is a UserTeam. A contact with no email and neither
     * type is dropped. For example, an email contact and a UserObject contact with an empty email
     * give 1 email, 1 user id and 0 team ids. For a null list the three lists are never set.
     */
    private InviteesVO toInviteesVO(List<ContactInfo<?>> inviteeList) {
        InviteesVO inviteesVO = new InviteesVO();
        if (inviteeList != null) {
            List<String> emails = new ArrayList<>();
            List<String> userIds = new ArrayList<>();
            List<String> teamIds = new ArrayList<>();
            inviteesVO.setEmails(emails);
            inviteesVO.setUserIds(userIds);
            inviteesVO.setTeamIds(teamIds);
            for (ContactInfo<?> contactInfo : inviteeList) {
                if (!StringUtils.isEmpty(contactInfo.getEmail())) {
                    emails.add(contactInfo.getEmail());
                } else {
                    Object user = contactInfo.getUserObject();
                    if (user instanceof UserObject) {
                        userIds.add(((UserObject) user).getUserId());
                    }
                    if (user instanceof UserTeam) {
                        teamIds.add(((UserTeam) user).getTeamId());
                    }

                }
            }
        }

        return inviteesVO;
    }

    @Subscribe
    public void onSubscribeActionEvent(ActionEvent event) {
        int eventId = event.getId();

        switch (eventId) {
            case 139:

                BinderFolderVO binderFolderVO = (BinderFolderVO) Parcels.unwrap(event.getArguments().getParcelable("BinderFolderVO"));
                BinderFolder binderFolder = null;

                if (binderFolderVO != null)
                    binderFolder = binderFolderVO.toBinderFolder();
                UserBinder binder = (UserBinder) event.getSource();
                if (binder != null) {
                    copyMeetPages(binder, binderFolder);
                }

                break;

            default:
                break;
        }
    }

    @Override
    public void startShareAgentFiles(XeAgent agent, Entry entry, UserBinder userBinder) {
        if (agent == null || entry == null) {
            if (null != liveMeetView) liveMeetView.showError("Share Agent Files Failed!");
            return;
        }

        if (null != liveMeetView) liveMeetView.showProgress();
        LiveMeetManager.getInst().startShareAgentFiles(agent, entry, userBinder, new ApiCallback<Void>() {
            @Override
            public void onCompleted(Void response) {
                if (null != liveMeetView) liveMeetView.hideProgress();
            }

            @Override
            public void onFailed(SessionError error) {
                if (null != liveMeetView) liveMeetView.hideProgress();
            }
        });
    }

    /**
     * Does nothing unless a meeting is in progress and both the page list and the binder object
     * are available. Entities are split by type, and entities that are neither pages nor files are
     * not copied.
     */
    private void copyMeetPages(final UserBinder binder, final BinderFolder folder) {
        List<EntityBase> entitys = null;
        BinderObject binderObject = null;
        if (LiveMeetManager.getInst().isMeetInProgress()) {
            entitys = LiveMeetManager.getInst().getAllPages();
            binderObject = LiveMeetManager.getInst().getBinderObject();
        }


        if (entitys != null && binderObject != null) {
            List<BinderPage> pages = new ArrayList<>();
            final List<BinderFile> files = new ArrayList<>();
            for (EntityBase entity : entitys) {
                if (entity instanceof BinderPage) {
                    pages.add((BinderPage) entity);
                } else if (entity instanceof BinderFile) {
                    files.add((BinderFile) entity);
                }
            }

            // A new interactor whose source is the meeting's binder object; both extra init
            // arguments are null.
            final BinderFileFolderInteractor interactor = new BinderFileFolderInteractorImpl();
            interactor.init(binderObject, null, null);

            // After the pages and files are copied the meet is left, so saving pages also takes the user out
            // of the session. On error the user stays in the meet and the failure is only logged.
            interactor.copyPages(pages, binder, folder, true, false, new Interactor.Callback() {

                @Override
                public void onCompleted(Object data) {
                    // Files are copied only after the pages succeed, and with no files it goes
                    // straight to leaving. With 4 pages and 0 files the order is copyPages then
                    // leaveMeet. With 4 pages and 2 files it is copyPages, copyFiles, then
                    // leaveMeet.
                    if (files.isEmpty()) {
                        leaveMeet();
                        return;
                    }
                    interactor.copyFiles(files, binder, folder, new Interactor.Callback() {
                        @Override
                        public void onCompleted(Object data) {
                            leaveMeet();
                        }

                        @Override
                        public void onError(int errCode, String errMsg) {
                            Log.e(logTag, "copyFiles errorCode = {}, message = {}", errCode, errMsg);
                        }
                    });
                }

                @Override
                public void onError(int errCode, String errMsg) {
                    Log.e(logTag, "copyPages errorCode = {}, message = {}", errCode, errMsg);
                }
            });
        }
    }

    @Override
    public void startShareBinderFiles(String binderId, List<BinderFile> fileList) {
        // A null or empty list gets an error and no progress indicator. binderId is not checked
        // here.
        if (fileList == null || fileList.size() == 0) {
            if (null != liveMeetView) liveMeetView.showError("The file Path is empty!");
            return;
        }

        if (null != liveMeetView) liveMeetView.showProgress();
        LiveMeetManager.getInst().startShareBinderFiles(binderId, fileList, new ApiCallback<Void>() {
            @Override
            public void onCompleted(Void response) {
                if (null != liveMeetView) liveMeetView.hideProgress();
            }

            @Override
            public void onFailed(SessionError error) {
                if (null != liveMeetView) liveMeetView.hideProgress();
            }
        });
    }

    @Override
    public void startShareWebNote(String webUrl, String title) {
        // Only the URL is required; the title may be empty. startShareUrlFile below checks the
        // same way.
        if (android.text.TextUtils.isEmpty(webUrl)) {
            if (null != liveMeetView) liveMeetView.showError("The file Path is empty!");
            return;
        }
        if (null != liveMeetView) liveMeetView.showProgress();
        LiveMeetManager.getInst().startShareWebNote(webUrl, title, new ApiCallback<Void>() {
            @Override
            public void onCompleted(Void response) {
                if (null != liveMeetView) liveMeetView.hideProgress();
            }

            @Override
            public void onFailed(SessionError error) {
                if (null != liveMeetView) liveMeetView.hideProgress();
            }
        });
    }

    @Override
    public void startShareUrlFile(String webUrl, String title) {
        if (android.text.TextUtils.isEmpty(webUrl)) {
            if (null != liveMeetView) liveMeetView.showError("The file Path is empty!");
            return;
        }
        if (null != liveMeetView) liveMeetView.showProgress();
        LiveMeetManager.getInst().startShareUrlFile(webUrl, title, new ApiCallback<Void>() {
            @Override
            public void onCompleted(Void response) {
                if (null != liveMeetView) liveMeetView.hideProgress();
            }

            @Override
            public void onFailed(SessionError error) {
                if (null != liveMeetView) liveMeetView.hideProgress();
            }
        });
    }

    @Override
    public void startShareGeoLocation(ImageProcessor.BitmapInfo bitmapInfo, String fileName) {
        if (bitmapInfo == null) {
            if (null != liveMeetView) liveMeetView.showError("The file Path is empty!");
            return;
        }
        if (null != liveMeetView) liveMeetView.showProgress();
        LiveMeetManager.getInst().startShareGeoLocation(bitmapInfo.path, fileName,
                bitmapInfo.outWidth, bitmapInfo.outHeight, bitmapInfo.thumbnailPath, bitmapInfo.tags,
                new ApiCallback<Void>() {
                    @Override
                    public void onCompleted(Void response) {
                        if (null != liveMeetView) liveMeetView.hideProgress();
                    }

                    @Override
                    public void onFailed(SessionError error) {
                        if (null != liveMeetView) liveMeetView.hideProgress();
                    }
                });
    }

    @Override
    public void startSnap(EntityBase current) {
        if (!LiveMeetManager.getInst().isMeetInProgress() || current == null) {
            return;
        }

        boolean isMonitorPage = false;
        if (current instanceof BinderPage) {
            // page type 80 is a screen share page
            if (((BinderPage) current).getType() == 80) {
                isMonitorPage = true;
            } else {
                isMonitorPage = false;
            }
        }

        if (isMonitorPage) {
            Bitmap bmp = LiveMeetManager.getInst().getMonitorBitmap();
            // A null or recycled bitmap is skipped, since a recycled bitmap can no longer be
            // compressed. In that case the view gets no callback.
            if (bmp != null && !bmp.isRecycled()) {
                // Saved at JPEG quality 100 in the app temp folder. The thumbnail is made from
                // that saved file, and the view receives both paths.
                String path = ImageUtil.saveAsJPEG(bmp, ApplicationDelegate.getTempFolder(), 100);
                String thumbnail_path = ImageUtil.createThumbnailImage(ApplicationDelegate.getTempFolder(), path);
                if (null != liveMeetView) liveMeetView.copyCurrentScreenTo(path, thumbnail_path);
            }
        } else {
            if (null != liveMeetView) liveMeetView.copyCurrentPageTo(current);
        }
    }

    /**
     * Handles action 118. The arguments must be present and action_module must equal 1;
     * Bundle.getInt returns 0 for a missing key, so a missing key skips the copy. Builds a minimal
     * BinderPage holding only the item id and object id of the source page.
     */
    private void copySnapPage(ActionEvent event) {
        Bundle bundle = event.getArguments();
        if (bundle == null) {
            return;
        }
        int moduleType = bundle.getInt("action_module");
        if (moduleType == 1) {
            BinderObject binderObject = LiveMeetManager.getInst().getBinderObject();
            if (binderObject == null) {
                return;
            }
            Parcelable parcelable = bundle.getParcelable("entity");
            Object object = Parcels.unwrap(parcelable);
            if (object instanceof BinderPageVO) {
                BinderPage page = new BinderPage();
                page.setId(((BinderPageVO) object).getItemId());
                page.setObjectId(((BinderPageVO) object).getObjectId());

                BinderFolderVO binderFolderVO = (BinderFolderVO) Parcels.unwrap(event.getArguments().getParcelable("BinderFolderVO"));
                BinderFolder targetFolder = null;
                if (binderFolderVO != null) {
                    targetFolder = binderFolderVO.toBinderFolder();
                }

                // A fixed-size list with the single page.
                List<BinderPage> pages = Arrays.asList(page);
                if (null != liveMeetView) liveMeetView.showProgress();
                UserBinder targetBinder = (UserBinder) event.getSource();

                BinderFileFolderInteractor interactor = new BinderFileFolderInteractorImpl();
                interactor.init(binderObject, null, null);
                // Uses the same two flags as copyMeetPages, so copying one page behaves like
                // saving the whole meeting, but here the meeting is not left.
                interactor.copyPages(pages, targetBinder, targetFolder, true, false, new Interactor.Callback() {
                    @Override
                    public void onCompleted(Object data) {
                        // onSnapSuccess runs before hideProgress. Both are skipped if the view
                        // detached in the meantime.
                        if (null != liveMeetView) {
                            liveMeetView.onSnapSuccess();
                            liveMeetView.hideProgress();
                        }
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        if (null != liveMeetView) {
                            liveMeetView.onSnapFailed(errorCode, message);
                            liveMeetView.hideProgress();
                        }
                    }
                });
            }
        }
    }

    /**
     * Same flow as copySnapPage for a single BinderFileVO. The copy goes through copyFiles, which
     * takes no flags.
     */
    private void copySnapFile(ActionEvent event) {
        Bundle bundle = event.getArguments();
        if (bundle == null) {
            return;
        }
        int moduleType = bundle.getInt("action_module");
        if (moduleType == 1) {
            BinderObject binderObject = LiveMeetManager.getInst().getBinderObject();
            if (binderObject == null) {
                return;
            }
            Parcelable parcelable = bundle.getParcelable("entity");
            Object object = Parcels.unwrap(parcelable);
            if (object instanceof BinderFileVO) {
                BinderFile file = new BinderFile();
                file.setId(((BinderFileVO) object).getItemId());
                file.setObjectId(((BinderFileVO) object).getObjectId());

                BinderFolderVO binderFolderVO = (BinderFolderVO) Parcels.unwrap(event.getArguments().getParcelable("BinderFolderVO"));
                BinderFolder targetFolder = null;
                if (binderFolderVO != null) {
                    targetFolder = binderFolderVO.toBinderFolder();
                }

                List<BinderFile> files = Arrays.asList(file);
                if (null != liveMeetView) liveMeetView.showProgress();
                UserBinder targetBinder = (UserBinder) event.getSource();

                BinderFileFolderInteractor interactor = new BinderFileFolderInteractorImpl();
                interactor.init(binderObject, null, null);
                interactor.copyFiles(files, targetBinder, targetFolder, new Interactor.Callback() {
                    @Override
                    public void onCompleted(Object data) {
                        if (null != liveMeetView) {
                            liveMeetView.onSnapSuccess();
                            liveMeetView.hideProgress();
                        }
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        if (null != liveMeetView) {
                            liveMeetView.onSnapFailed(errorCode, message);
                            liveMeetView.hideProgress();
                        }
                    }
                });
            }
        }
    }

    private void copyScreenSnapshot(ActionEvent event) {
        // Saves a screen image already written to disk, whose paths come in the arguments, as a
        // new image file in the binder given as event source. The BinderObject built here carries
        // only that binder's id as its object id, not the meeting's binder object.
        Bundle bundle = event.getArguments();
        if (bundle == null) {
            return;
        }

        int moduleType = bundle.getInt("action_module");
        if (moduleType == 1) {
            UserBinder id = (UserBinder) event.getSource();
            BinderObject object = new BinderObject();
            object.setObjectId(id.getBinderId());
            String screenBmpPath = event.getArguments().getString("screen_bmp_path");
            String screenBmpThumbPath = event.getArguments().getString("screen_bmp_thumb_path");

            BinderFolderVO binderFolderVO = (BinderFolderVO) Parcels.unwrap(event.getArguments().getParcelable("BinderFolderVO"));
            BinderFolder targetFolder = null;
            if (binderFolderVO != null) {
                targetFolder = binderFolderVO.toBinderFolder();
            }

            if (null != liveMeetView) liveMeetView.showProgress();

            // Width and height are read from the saved image. size.first and size.second are
            // unboxed to int, so both must be non-null.
            Pair<Integer, Integer> size = ImageUtil.getImageSize(screenBmpPath);
            // A local interactor that hides the field. It is bound to the target binder object
            // built above.
            FileImportInteractor fileImportInteractor = new FileImportInteractorImpl();
            fileImportInteractor.init(object);
            fileImportInteractor.createImageFile(targetFolder, screenBmpPath, null, size.first, size.second, screenBmpThumbPath, screenBmpPath, new Interactor.Callback() {
                @Override
                public void onCompleted(Object data) {
                    if (null != liveMeetView) {
                        liveMeetView.onSnapSuccess();
                        liveMeetView.hideProgress();
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(logTag, "onError(), errorCode={}, message={}", errorCode, message);
                    if (null != liveMeetView) {
                        liveMeetView.onSnapFailed(errorCode, message);
                        liveMeetView.hideProgress();
                    }
                }
            });
        }
    }

    @Override
    public UserBinder getUserBinder() {
        return LiveMeetManager.getInst().getUserBinder();
    }

    @Override
    public boolean isInAudio() {
        Participant currentRoster = LiveMeetManager.getInst().getMyRoster();
        // Counts as in audio when either the VoIP status or the call-in status is not None, and
        // false when there is no roster. For example, VoIP None with a call-in status other than
        // None gives true.
        if (currentRoster != null && (currentRoster.getVoipStatus() != Participant.VoipStatus.None || currentRoster.getCallInStatus() != Participant.CallInStatus.None)) {
            return true;
        }
        return false;
    }

    @Override
    public boolean isSessionInfoReady() {
        // Ready here means the manager reports the audio conference as ready.
        return LiveMeetManager.getInst().isAudioConfReady();
    }
}
