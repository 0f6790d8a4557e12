/*
 * Declares what the meet screen can ask of the running meet: leaving it, its own audio and the
 * speaker, the meet's and the user's state, sharing of files, boards, links, places and the
 * screen, recording, the camera, chat and snaps. It is an MvpPresenter bound to LiveMeetView, with
 * Void as its second type argument. Most commands return nothing, so their outcome reaches the
 * screen through LiveMeetView's callbacks such as onScreenShareStarted or onSnapFailed. The two
 * forceEnd calls take an ApiCallback instead.
 */
package com.belrazo.binder.ui.meet;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Entry;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.XeAgent;
import com.belrazo.binder.ui.base.MvpPresenter;
import com.belrazo.binder.ui.task.ImageProcessor;
import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.internal.MxSessionProvider;

import java.util.List;

/**
 * What the meet screen asks of the running meet (LiveMeetPresenterImpl).
 */
public interface LiveMeetPresenter extends MvpPresenter<LiveMeetView, Void> {

    void leaveMeet();

    void muteMyself();

    void unmuteMyself();

    void muteAll();

    void turnonSpeaker(boolean on);

    SessionRoster getMyself();

    void joinAudioConf(boolean isMuted);

    boolean isAudioStarted();

    boolean isInAudio();

    boolean isSessionInfoReady();

    boolean isFileShareStarted();

    boolean isScreenShareStarted();

    boolean isHost();

    boolean isPresenter();

    UserBinder getUserBinder();

    void startShareExistFiles();

    void startWhiteBoard(String name);

    void startShareFile(String filePath);

    void startShareVideoFile(ImageProcessor.VideoInfo videoInfo);

    void startShareAgentFiles(XeAgent agent, Entry entry, UserBinder userBinder);

    void startShareBinderFiles(String binderId, List<BinderFile> fileList);

    void startShareWebNote(String webUrl, String title);

    void startShareUrlFile(String webUrl, String title);

    void startShareGeoLocation(ImageProcessor.BitmapInfo bitmapInfo, String fileName);

    void startScreenSharing();

    void pauseScreenShare(boolean notifyDSServer);

    void resumeScreenShare(boolean notifyDSServer);

    /**
     * One call ends either kind of sharing; the flag says which kind is being stopped.
     */
    void stopSharing(boolean isScreenShare);

    void forceEndScreenSharing(ApiCallback<Void> apiCallback);

    void forceEndFilePresenting(ApiCallback<Void> apiCallback);

    MxSessionProvider.MxRecordingStatus getRecordingStatus();

    void startRecording();

    void pauseRecording();

    void stopRecording();

    void turnOnCamera(int cameraId);

    void turnoffCamera();

    void checkVideoStatus();

    void markChatMessagesAsRead();

    boolean hasFileToSave();

    /**
     * Takes a picture of the entity now shown; LiveMeetView's onSnapSuccess and onSnapFailed are
     * the callbacks for its outcome.
     */
    void startSnap(EntityBase current);
}
