/*
 * Base presenter for a call screen. It holds the attached view, the call session and the start
 * parameter, and turns user actions into asynchronous requests on the session. Most share and
 * start actions follow one pattern: check the input, show progress on the view, send the request
 * with a callback, then on success hide progress and switch the view to the meet or floating
 * screen, or on error hide progress and pass the error code to showSwitchFailed. Every callback
 * checks mView for null again because onViewDestroy can clear it before the session replies. This
 * class never assigns mCallSession, so subclasses must set it; when it is null, the request is not
 * sent.
 */
package com.belrazo.binder.ui.call;

import android.telephony.PhoneNumberUtils;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BizGroupMember;
import com.belrazo.binder.model.entity.Entry;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.model.entity.XeAgent;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.task.ImageProcessor;
import com.belrazo.binder.ui.util.UserCapUtil;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.meetsdk.CameraCapture;
import com.belrazo.sdk.call.model.CallState;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk.meet.impl.MeetParticipantImpl;
import com.belrazo.sdk.meet.model.MeetParticipant;
import com.belrazo.sdk2.meet.CallSession;
import com.belrazo.sdk2.meet.MeetCallSession;
import com.belrazo.sdk2.meet.MeetSession;
import com.belrazo.sdk2.user.lookup.UserLookup;
import com.belrazo.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public abstract class AbsCallPresenter<K extends CallSession, T extends CallView, V>
        implements CallPresenter<T, V> {

    private static final String LOG_TAG = AbsCallPresenter.class.getSimpleName();
    /**
     * Set by onViewCreate and cleared by onViewDestroy, so any code that runs later, including
     * async callbacks, must check it for null.
     */
    protected T mView = null;
    /**
     * Subclasses must assign this. Several actions cast it to MeetCallSession, so those actions
     * need a meet-capable session.
     */
    protected K mCallSession = null;
    /**
     * Stored as given by initialize. This class does not read it.
     */
    protected V mCallParam = null;

    @Override
    public void initialize(V param) {
        mCallParam = param;
    }

    @Override
    public void onViewCreate(T view) {
        this.mView = view;
    }

    @Override
    public void onViewDestroy() {
        this.mView = null;
    }

    /**
     * Subclass hook that endCall runs in place of ending the session when no session exists yet.
     */
    abstract protected void cancelCall();

    /**
     * Searches the server for contacts matching a phone number, then looks up the user of the
     * first result whose extension, phone or work phone matches. An empty or null number returns
     * before any request is made. Errors from either stage are only logged.
     */
    protected void searchOnline(final String number) {
        if (StringUtils.isEmpty(number)) {
            return;
        }
        Log.i(LOG_TAG, "searchOnline(), search from server.");
        ContactsSearchApi.getInstance().searchOnline(number, new Interactor.Callback() {
            @Override
            public void onCompleted(Object response) {
                Log.i(LOG_TAG, "searchOnline(), completed.");
                // Unchecked cast: a response of any other type would throw ClassCastException
                // inside the callback.
                List<BizGroupMember> results = (List<BizGroupMember>) response;
                if (results != null) {
                    for (BizGroupMember m : results) {
                        // PhoneNumberUtils.compare treats numbers as equal despite formatting
                        // differences, so "555-0100" and "5550100" match.
                        if (PhoneNumberUtils.compare(m.getExtPhoneNum(), number) ||
                                PhoneNumberUtils.compare(m.getPhoneNum(), number) ||
                                PhoneNumberUtils.compare(m.getWorkPhoneNum(), number)) {
                            UserLookup.getInstance().findUser(m.getUserId(), new ApiCallback<User>() {
                                @Override
                                public void onCompleted(User result) {
                                    onUserLoaded(result);
                                }

                                public void onUserLoaded(User user) {
                                }

                                @Override
                                public void onError(int errorCode, String errorMsg) {
                                    Log.e(LOG_TAG, "searchOnline: errorCode={}, errorMsg={}",
                                            errorCode, errorMsg);
                                }
                            });
                            // Stops at the first matching member, so at most one user lookup is
                            // started per search.
                            break;
                        }
                    }
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(LOG_TAG, "searchOnline(), errorCode={}, message={}",
                        errorCode, message);
            }
        });
    }

    public abstract boolean isCallConnected();

    /**
     * Shows progress first, then asks the session to start screen sharing. On success the view
     * goes to the floating screen rather than the meet screen.
     */
    @Override
    public void startScreenShare() {
        if (mView != null) {
            mView.showProgress();
        }
        if (mCallSession != null) {
            mCallSession.startScreenShare(new ApiCallback<MeetSession>() {
                @Override
                public void onCompleted(MeetSession result) {
                    onScreenShareStarted(result);
                }

                public void onScreenShareStarted(MeetSession result) {
                    Log.i(LOG_TAG, "onCompleted");
                    if (mView != null) {
                        mView.hideProgress();
                        mView.switchToFloating();
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.e(LOG_TAG, "onError: errorCode={}, errorMsg={}",
                            errorCode, errorMsg);
                    if (mView != null) {
                        mView.hideProgress();
                        mView.showSwitchFailed(errorCode);
                    }

                }
            });
        }
    }

    @Override
    public void endCall() {
        Log.i(LOG_TAG, "endCall: begin");
        if (mCallSession != null) {
            mCallSession.endCall(new ApiCallback<String>() {
                @Override
                public void onCompleted(String result) {
                    onEndCallCompleted(result);
                }

                public void onEndCallCompleted(String result) {
                    Log.i(LOG_TAG, "onCompleted: result={}", result);
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.e(LOG_TAG, "onError: errorCode={}, errorMsg={}",
                            errorCode, errorMsg);
                }
            });
        } else {
            Log.w(LOG_TAG, "endCall: call session not existing!");
            if (mView != null) {
                mView.onCallStateChanged(CallState.CANCELED);
            }
            cancelCall();
        }
        Log.i(LOG_TAG, "endCall: end");
    }

    @Override
    public void sendDtmfCode(String code) {
        // Always throws, so subclasses whose calls support DTMF must override this.
        throw new UnsupportedOperationException("DTMF only support UC call");
    }

    @Override
    public void mute(boolean mute) {
        if (mCallSession != null) {
            mCallSession.mute(mute, new ApiCallback<Void>() {
                @Override
                public void onCompleted(Void result) {
                    onMuteCompleted(result);
                }

                public void onMuteCompleted(Void result) {
                    if (mView != null) {
                        mView.onMuteSuccess();
                    }
                }

                @Override
                public void onError(int code, String message) {
                    if (mView != null) {
                        mView.onMuteFailed(code, message);
                    }
                }
            });
        }
    }

    @Override
    public void startMyVideo() {
        Log.i(LOG_TAG, "startMyVideo");
        if (mView != null) {
            mView.showProgress();
        }
        if (mCallSession != null) {
            // Always starts the front camera.
            mCallSession.startVideo(CameraCapture.VideoCaptureSource.Front, new ApiCallback<MeetSession>() {
                @Override
                public void onCompleted(MeetSession result) {
                    onMyVideoStarted(result);
                }

                public void onMyVideoStarted(MeetSession result) {
                    Log.i(LOG_TAG, "onCompleted");
                    if (mView != null) {
                        mView.hideProgress();
                        mView.switchToMeet(true);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.e(LOG_TAG, "onError: errorCode={}, errorMsg={}",
                            errorCode, errorMsg);
                    if (mView != null) {
                        mView.hideProgress();
                        mView.showSwitchFailed(errorCode);
                    }
                }
            });
        }
    }

    @Override
    public void startWhiteBoard(String fileName) {
        if (mView != null) {
            mView.showProgress();
        }
        if (mCallSession != null) {
            mCallSession.startWhiteBoard(new ApiCallback<MeetSession>() {
                @Override
                public void onCompleted(MeetSession result) {
                    onWhiteBoardStarted(result);
                }

                public void onWhiteBoardStarted(MeetSession result) {
                    Log.i(LOG_TAG, "onCompleted");
                    if (mView != null) {
                        mView.hideProgress();
                        mView.switchToMeet(true);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.e(LOG_TAG, "onError: errorCode={}, errorMsg={}",
                            errorCode, errorMsg);
                    if (mView != null) {
                        mView.hideProgress();
                        mView.showSwitchFailed(errorCode);
                    }
                }
            });
        }

    }

    /**
     * An empty path shows an error and returns before progress is shown or the session is touched.
     */
    @Override
    public void startShareWebNote(String path, String fileName) {
        if (StringUtils.isEmpty(path)) {
            if (mView != null) {
                mView.showError("The file Path is empty!");
            }
            return;
        }
        if (mView != null) {
            mView.showProgress();
        }
        if (mCallSession != null) {
            ((MeetCallSession) mCallSession).shareWebNote(path, fileName, new ApiCallback<MeetSession>() {
                @Override
                public void onCompleted(MeetSession result) {
                    onWebNoteShared(result);
                }

                public void onWebNoteShared(MeetSession result) {
                    Log.i(LOG_TAG, "onCompleted");
                    if (mView != null) {
                        mView.hideProgress();
                        mView.switchToMeet(true);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.e(LOG_TAG, "onError: errorCode={}, errorMsg={}",
                            errorCode, errorMsg);
                    if (mView != null) {
                        mView.hideProgress();
                        mView.showSwitchFailed(errorCode);
                    }
                }
            });
        }
    }

    @Override
    public void startShareUrlFile(final String url, String fileName) {
        // Same empty check as for paths. An empty url never reaches the session.
        if (StringUtils.isEmpty(url)) {
            if (mView != null) {
                mView.showError("The file Path is empty!");
            }
            return;
        }
        if (mView != null) {
            mView.showProgress();
        }
        if (mCallSession != null) {
            ((MeetCallSession) mCallSession).shareUrlFile(url, fileName, new ApiCallback<MeetSession>() {
                @Override
                public void onCompleted(MeetSession s) {
                    onUrlFileShared(s);
                }

                public void onUrlFileShared(MeetSession s) {
                    if (mView != null) {
                        mView.hideProgress();
                        mView.switchToMeet(true);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    if (mView != null) {
                        mView.hideProgress();
                        mView.showSwitchFailed(errorCode);
                    }
                }
            });
        }
    }

    @Override
    public void startShareFile(String path) {
        if (StringUtils.isEmpty(path)) {
            if (mView != null) {
                mView.showError("The file Path is empty!");
            }
            return;
        }
        if (mView != null) {
            mView.showProgress();
        }
        if (mCallSession != null) {
            mCallSession.shareFile(path, new ApiCallback<MeetSession>() {
                @Override
                public void onCompleted(MeetSession s) {
                    onFileShared(s);
                }

                public void onFileShared(MeetSession s) {
                    if (mView != null) {
                        mView.hideProgress();
                        mView.switchToMeet(true);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    if (mView != null) {
                        mView.hideProgress();
                        mView.showSwitchFailed(errorCode);
                    }
                }
            });
        }
    }

    @Override
    public void startShareVideoFile(ImageProcessor.VideoInfo info) {
        // A null info or an empty path shows an error.
        if (info == null || StringUtils.isEmpty(info.path)) {
            if (mView != null) {
                mView.showError("The file Path is empty!");
            }
            return;
        }
        File f = new File(info.path);
        // A path that does not exist on disk returns silently, with no error and no progress
        // shown.
        if (!f.exists()) {
            return;
        }
        if (mView != null) {
            mView.showProgress();
        }
        if (mCallSession != null) {
            ((MeetCallSession) mCallSession).shareVideoFile(f.getAbsolutePath(),
                    null,
                    info.width,
                    info.height,
                    info.backgroupPath,
                    info.thumbnailPath,
                    info.length,
                    new ApiCallback<MeetSession>() {
                        @Override
                        public void onCompleted(MeetSession s) {
                            onVideoFileShared(s);
                        }

                        public void onVideoFileShared(MeetSession s) {
                            if (mView != null) {
                                mView.hideProgress();
                                mView.switchToMeet(true);
                            }
                        }

                        @Override
                        public void onError(int errorCode, String errorMsg) {
                            if (mView != null) {
                                mView.hideProgress();
                                mView.showSwitchFailed(errorCode);
                            }
                        }
                    });
        }
    }

    @Override
    public void startShareGeoLocation(ImageProcessor.BitmapInfo info, String fileName) {
        // Only a null info is rejected; an empty info.path is passed on to the session unchanged.
        if (info == null) {
            if (mView != null) {
                mView.showError("The file Path is empty!");
            }
            return;
        }
        if (mView != null) {
            mView.showProgress();
        }
        if (mCallSession != null) {
            ((MeetCallSession) mCallSession).shareGeoLocation(info.path,
                    fileName,
                    info.outWidth,
                    info.outHeight,
                    info.thumbnailPath,
                    info.tags,
                    new ApiCallback<MeetSession>() {
                        @Override
                        public void onCompleted(MeetSession result) {
                            onGeoLocationShared(result);
                        }

                        public void onGeoLocationShared(MeetSession result) {
                            if (mView != null) {
                                mView.hideProgress();
                                mView.switchToMeet(true);
                            }
                        }

                        @Override
                        public void onError(int errorCode, String errorMsg) {
                            if (mView != null) {
                                mView.hideProgress();
                                mView.showSwitchFailed(errorCode);
                            }
                        }
                    });
        }

    }

    @Override
    public void startShareBinderFiles(String binderId, List<BinderFile> selectedFiles) {
        // A null or empty selection shows an error and returns.
        if (selectedFiles == null || selectedFiles.size() == 0) {
            if (mView != null) {
                mView.showError("The file Path is empty!");
            }
            return;
        }
        if (mView != null) {
            mView.showProgress();
        }
        if (mCallSession != null) {
            ((MeetCallSession) mCallSession).shareBinderFiles(binderId, selectedFiles, new ApiCallback<MeetSession>() {
                @Override
                public void onCompleted(MeetSession result) {
                    onBinderFilesShared(result);
                }

                public void onBinderFilesShared(MeetSession result) {
                    if (mView != null) {
                        mView.hideProgress();
                        mView.switchToMeet(true);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    if (mView != null) {
                        mView.hideProgress();
                        mView.showSwitchFailed(errorCode);
                    }
                }
            });
        }
    }

    @Override
    public void startShareAgentFiles(XeAgent agent, Entry entry, UserBinder userBinder) {
        // Agent and entry are required. userBinder is passed on as given, even if null.
        if (agent == null || entry == null) {
            if (mView != null) {
                mView.showError("Share Agent Files Failed!");
            }
            return;
        }
        if (mView != null) {
            mView.showProgress();
        }
        if (mCallSession != null) {
            ((MeetCallSession) mCallSession).shareAgentFiles(agent, entry, userBinder, new ApiCallback<MeetSession>() {
                @Override
                public void onCompleted(MeetSession result) {
                    onAgentFilesShared(result);
                }

                public void onAgentFilesShared(MeetSession result) {
                    if (mView != null) {
                        mView.hideProgress();
                        mView.switchToMeet(true);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    if (mView != null) {
                        mView.hideProgress();
                        mView.showSwitchFailed(errorCode);
                    }
                }
            });
        }
    }

    protected void onInvite(ActionEvent evt) {
        // Raw cast: the event source is assumed to be a List of ContactInfo, and any other type
        // would throw ClassCastException.
        List<ContactInfo> inviteeList = (List) evt.getSource();

        if (mView != null) {
            mView.onSelectInvitees(inviteeList);
        }
    }

    @Override
    public void inviteToMeet(List<ContactInfo> inviteeList) {
        if (inviteeList == null || inviteeList.isEmpty()) {
            Log.w(LOG_TAG, "inviteToMeet: no invitees!!");
            return;
        }

        // Built before the session check, so the invitee lists are ready even though they are used
        // only once the session and limit checks pass.
        InviteesVO inviteesVO = buildInvitees(inviteeList);

        if (mCallSession != null) {
            int userCount = 0;

            if (inviteeList != null) {
                for (ContactInfo c : inviteeList) {
                    if (!c.isMyself()) {
                        userCount++;
                    }
                }
            }
            // A null meet session means the meet has ended, so nothing is invited.
            MeetSession meetSession = ((MeetCallSession) mCallSession).getMeetSession();
            if (meetSession == null) {
                Log.i(LOG_TAG, "inviteToMeet: meet ended");
                return;
            }
            List<MeetParticipant> participants = meetSession.getParticipants();
            if (participants != null) {
                for (MeetParticipant p : participants) {
                    // Assumes every participant is a MeetParticipantImpl. Participants without a
                    // roster are not counted.
                    SessionRoster roster = ((MeetParticipantImpl) p).getSessionRoster();
                    if (roster != null && !roster.isHost()
                            && roster.getInvitedState() == SessionRoster.InviteState.JOINED) {
                        userCount++;
                    }
                }
            }

            Log.i(LOG_TAG, "inviteToMeet: userCount={}", userCount);
            // A true result means the count is over the limit, so the invite is dropped with only
            // a log line.
            if (UserCapUtil.checkSessionUsersLimitation(true, userCount)) {
                Log.w(LOG_TAG, "inviteToMeet: exceed max limitation!");
                return;
            }

            ((MeetCallSession) mCallSession).invite(inviteesVO.getEmails(), inviteesVO.getUserIds(),
                    inviteesVO.getTeamIds(), new ApiCallback<MeetSession>() {
                        @Override
                        public void onCompleted(MeetSession result) {
                            onInviteCompleted(result);
                        }

                        public void onInviteCompleted(MeetSession session) {
                            Log.i(LOG_TAG, "onCompleted");
                            if (mView != null) {
                                // Only success updates the view; failures are logged and the view
                                // is not told.
                                mView.switchToMeet(true);
                            }
                        }

                        @Override
                        public void onError(int errorCode, String errorMsg) {
                            Log.e(LOG_TAG, "onError: errorCode={}, errorMsg={}",
                                    errorCode, errorMsg);
                        }
                    });
        }
    }

    /**
     * Sorts contacts into three id lists. A contact with an email goes only to emails. Otherwise
     * its user object decides whether it adds a user id or a team id, and a contact with neither
     * is dropped. Duplicates are kept. A null list returns an InviteesVO whose lists were never
     * set.
     */
    private InviteesVO buildInvitees(List<ContactInfo> inviteeList) {
        InviteesVO inviteesVO = new InviteesVO();
        if (inviteeList != null) {
            List<String> emails = new ArrayList<>();
            List<String> userIds = new ArrayList<>();
            List<String> teamIds = new ArrayList<>();
            inviteesVO.setEmails(emails);
            inviteesVO.setUserIds(userIds);
            inviteesVO.setTeamIds(teamIds);

            for (ContactInfo contactInfo : inviteeList) {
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

}
