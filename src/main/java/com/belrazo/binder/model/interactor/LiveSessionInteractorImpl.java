/*
 * Drives one live meet over the core. Start or join sends a request on behalf of the user, and its
 * answer both records the meet binder id and starts a subscription to that binder's rosters. Every
 * later request targets that binder id through request, and most getters read a property of the
 * binder straight from the SDK rather than caching it. handleRosters is the single place where
 * pushed changes become roster, component and session events; it compares current properties with
 * those remembered from the previous push, so each change is reported once. init must come first,
 * since every method uses the sdk field.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.meetsdk.MxSession;
import com.belrazo.meetsdk.Participant;
import com.belrazo.meetsdk.internal.MxSessionProvider;
import com.belrazo.meetsdk.screenshare.MxScreenShareProvider;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

/**
 * A live meet is a meet binder of the core: the interactor starts or joins it (its answer names
 * the binder), reads its state from the binder's properties, keeps its rosters from the list
 * "rosters", and sends the meet's requests about that binder.
 */
public class LiveSessionInteractorImpl implements LiveSessionInteractor {
    private static final String TAG = LiveSessionInteractorImpl.class.getSimpleName();

    private MxBinderSdk sdk;
    private OnLiveSessionEventListener sessionListener;
    private OnSessionRosterEventsListener rosterListener;
    private OnComponentStartedListener componentListener;
    private final List<OnFilePageEventListener> filePageListeners = new ArrayList<>();
    /**
     * Roster id to participant, in arrival order; filled and emptied only by handleRosters, and
     * cleared by cleanup.
     */
    private final Map<String, SessionRoster> rosters = new LinkedHashMap<>();
    /**
     * Empty until a start or join answer sets it through sessionKeyReader; requests and property
     * reads made before then carry the empty id.
     */
    private String binderId = "";
    private String rosterSubscribeId;
    /**
     * Host and presenter roster ids seen at the previous roster push; null before the first push,
     * so the first push never reports a change.
     */
    private String hostRoster;
    private String presenterRoster;
    /**
     * Latches: once set they are never cleared, so expiry and end are each reported at most once
     * per instance.
     */
    private boolean ended;
    private boolean expired;
    /**
     * Share flags from the previous push, used to report only a false-to-true change.
     */
    private boolean pageShareStarted;
    private boolean screenShareStarted;
    /**
     * Starts at 0, so the first push reporting a nonzero state fires onSessionRecordStateChanged.
     */
    private int recordingState;

    @Override
    public void init(MxBinderSdk sdk, OnLiveSessionEventListener sessionListener, OnSessionRosterEventsListener rosterListener) {
        this.sdk = sdk;
        this.sessionListener = sessionListener;
        this.rosterListener = rosterListener;
    }

    @Override
    public void setOnComponentStatusListener(OnComponentStartedListener listener) {
        componentListener = listener;
    }

    /**
     * Only the roster subscription, the roster cache and the file-page listeners are reset;
     * binderId, the remembered roles and the flags keep their values.
     */
    @Override
    public void cleanup() {
        if (rosterSubscribeId != null) {
            sdk.unregisterSubscribeListener(rosterSubscribeId);
            rosterSubscribeId = null;
        }
        rosters.clear();
        filePageListeners.clear();
    }

    /**
     * Every meet request goes to the meet binder under a fresh random request id.
     */
    private JsonRequest request(String type) {
        JsonRequest req = new JsonRequest(type);
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binderId);
        return req;
    }

    private <T> void send(JsonRequest req, Interactor.Callback<T> cb, Responses.Reader<T> reader) {
        Log.i(TAG, "send(), req={}", req);
        sdk.sendRequest(req, Responses.of(cb, reader));
    }

    /**
     * For requests whose answer carries nothing the caller needs, so no reader is given.
     */
    private void send(JsonRequest req, Interactor.Callback<Void> cb) {
        Log.i(TAG, "send(), req={}", req);
        sdk.sendRequest(req, Responses.of(cb));
    }

    /**
     * Ignores the answer data and yields true, so a Boolean callback sees true on every successful
     * answer.
     */
    private final Responses.Reader<Boolean> done = new Responses.Reader<Boolean>() {
        @Override
        public Boolean read(JsonResponseData data) {
            return true;
        }
    };

    /**
     * The answer to a start or join names the meet binder; from then on the rosters are followed.
     */
    private Interactor.Callback<String> joined(final Interactor.Callback<String> cb) {
        return new Interactor.Callback<String>() {
            @Override
            public void onCompleted(String sessionKey) {
                // Rosters are followed only on success, and before the caller hears of it.
                subscribeRosters();
                if (componentListener != null) {
                    // Chat is reported as started on every successful start or join.
                    componentListener.onComponentStarted(MxSession.ComponentType.Chat);
                }
                if (cb != null) {
                    cb.onCompleted(sessionKey);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                if (cb != null) {
                    cb.onError(errorCode, message);
                }
            }
        };
    }

    /**
     * Runs before the joined callback gets the key, so binderId is already the meet binder when
     * subscribeRosters builds its request: an answer with board_id "b1" and session_key "k1" sets
     * binderId to "b1" and completes with "k1".
     */
    private final Responses.Reader<String> sessionKeyReader = new Responses.Reader<String>() {
        @Override
        public String read(JsonResponseData data) {
            binderId = data.stringValueWithKey("board_id");
            return data.stringValueWithKey("session_key");
        }
    };

    @Override
    public void startMeet(MxSessionProvider.MxSessionConfig config, Interactor.Callback<String> cb) {
        JsonRequest req = new JsonRequest("START_MEET");
        req.setRequestId(UUID.randomUUID().toString());
        // Start and join are addressed to the current user's id rather than to binderId.
        req.setObjectId(sdk.getUserId());
        if (config.topic != null) {
            req.addDataItem("topic", config.topic);
        }
        if (config.originalBinderId != null) {
            req.addDataItem("original_board_id", config.originalBinderId);
        }
        if (config.meetBinderId != null) {
            req.addDataItem("board_id", config.meetBinderId);
        }
        // auto_recording is always sent; the topic and the two binder ids only when set in config.
        req.addDataItem("auto_recording", config.autoRecordEnabled);
        send(req, joined(cb), sessionKeyReader);
    }

    @Override
    public void joinMeet(String sessionKey, String username, Interactor.Callback<String> cb) {
        JsonRequest req = new JsonRequest("JOIN_MEET");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(sdk.getUserId());
        // The key names the meet to join; a null username leaves the name item out.
        req.addDataItem("session_key", sessionKey);
        if (username != null) {
            req.addDataItem("name", username);
        }
        send(req, joined(cb), sessionKeyReader);
    }

    @Override
    public void switchToMeet(Interactor.Callback<Void> cb) {
        send(request("SWITCH_TO_MEET"), cb);
    }

    @Override
    public void leaveMeet(Interactor.Callback<Boolean> cb) {
        send(request("LEAVE_MEET"), cb, done);
    }

    @Override
    public void endMeet(Interactor.Callback<Boolean> cb) {
        send(request("END_MEET"), cb, done);
    }

    private void subscribeRosters() {
        // A fresh id on each call; the listener is registered under it before the long request
        // carrying the same id is sent.
        rosterSubscribeId = UUID.randomUUID().toString();
        sdk.registerSubscribeListener(rosterSubscribeId, new MxBinderSdk.OnSubscribeListener() {
            @Override
            public void onExecute(JsonResponse response, String requestId) {
                // The initial list and later pushes are handled alike, so every roster in the
                // first answer is reported as entering.
                handleRosters(response);
            }

            @Override
            public void onResponse(JsonResponse response, String requestId) {
                handleRosters(response);
            }
        });
        JsonRequest req = request("RETRIEVE_LIST");
        req.setRequestId(rosterSubscribeId);
        req.setSubscribe(true);
        req.addDataItem("property", "rosters");
        sdk.sendLongRequest(req);
    }

    /**
     * The rosters' changes; after them, a page or screen share's start to the component listener,
     * and a change of host or presenter or of the recording's state, the meet's length so far (ms),
     * its reaching the plan's limit (the meet binder marked expired) and its end (marked ended) to
     * the session's listener.
     */
    private void handleRosters(JsonResponse response) {
        if (response.getCodeType() != JsonResponse.ResponseCodeType.SUCCESS) {
            return;
        }
        // Host and presenter are read once per push, before the roster loop, and compared below
        // with the values from the previous push.
        String host = sdk.getPropertyStringValue(binderId, "", "host_roster");
        String presenter = sdk.getPropertyStringValue(binderId, "", "presenter_roster");
        for (JsonResponseData d : response.getDatas().datasWithKey("rosters")) {
            String id = d.stringValueWithKey("id");
            String operation = d.stringValueWithKey("operation");
            // A DELETE for an unknown id is ignored.
            if ("DELETE".equals(operation)) {
                SessionRoster roster = rosters.remove(id);
                if (roster != null && rosterListener != null) {
                    rosterListener.onRosterLeft(roster);
                }
            } else if (rosters.containsKey(id)) {
                if (rosterListener != null) {
                    rosterListener.onRosterUpdate(rosters.get(id));
                }
            } else {
                // The roster is created bound to the current meet binder and cached before the
                // listener sees it.
                SessionRoster roster = new SessionRoster(sdk, binderId, id);
                rosters.put(id, roster);
                if (rosterListener != null) {
                    rosterListener.onRosterEnter(roster);
                }
            }
        }
        // a page shared by the presenter starts the file presenting component (the others join it)
        boolean pageShare = sdk.getPropertyBoolValue(binderId, "", "is_page_share_started");
        if (pageShare && !pageShareStarted && componentListener != null) {
            componentListener.onComponentStarted(MxSession.ComponentType.FilePresenting);
        }
        pageShareStarted = pageShare;
        // Same property as isScreenShareStarted. Both stored share flags are updated even when no
        // component listener is set, so setting one later does not replay an ongoing share.
        boolean screenShare = flag("is_desktop_share_started");
        if (screenShare && !screenShareStarted && componentListener != null) {
            componentListener.onComponentStarted(MxSession.ComponentType.ScreenShare);
        }
        screenShareStarted = screenShare;
        // Without a session listener the rest is skipped, including the updates of recordingState,
        // hostRoster and presenterRoster.
        if (sessionListener == null) {
            return;
        }
        // Example: stored 0 and property 2 stores 2 and reports 2; a repeat push with 2 reports
        // nothing.
        if (getRecordingState() != recordingState) {
            recordingState = getRecordingState();
            sessionListener.onSessionRecordStateChanged(recordingState);
        }
        // StringUtils.equals handles a null on either side: previous "r1" and current "r2" or null
        // both fire onHostChanged.
        if (hostRoster != null && !StringUtils.equals(hostRoster, host)) {
            sessionListener.onHostChanged();
        }
        if (presenterRoster != null && !StringUtils.equals(presenterRoster, presenter)) {
            sessionListener.onPresenterChanged();
        }
        hostRoster = host;
        presenterRoster = presenter;
        // Reported on every successful push, whether or not anything else changed.
        sessionListener.onSessionTimeElapsed(sdk.getPropertyLongValue(binderId, "", "meet_elapsed_time"));
        if (flag("is_meet_expired") && !expired) {
            expired = true;
            sessionListener.onSessionExpired();
        }
        // Both latch checks run after the time report, so a final push reports the elapsed time
        // before expiry or end.
        if (sdk.getPropertyBoolValue(binderId, "", "is_meet_ended") && !ended) {
            ended = true;
            sessionListener.onSessionEnded();
        }
    }

    @Override
    public String getBinderId() {
        return binderId;
    }

    /**
     * Returns a new BinderObject on each call, holding only the binder id.
     */
    @Override
    public BinderObject getBinderObject() {
        BinderObject binder = new BinderObject();
        binder.setObjectId(binderId);
        return binder;
    }

    @Override
    public UserBinder getUserBinder() {
        return getBinderObject().getUserBinder();
    }

    @Override
    public String getSessionKey() {
        return sdk.getPropertyStringValue(binderId, "", "session_key");
    }

    @Override
    public String getSessionTopic() {
        return sdk.getPropertyStringValue(binderId, "", "name");
    }

    /**
     * Reads a roster id from the binder: null or empty gives null, a cached id its cached roster,
     * and any other id a new SessionRoster that is not added to the cache.
     */
    private SessionRoster rosterOf(String key) {
        String id = sdk.getPropertyStringValue(binderId, "", key);
        return StringUtils.isEmpty(id) ? null : rosters.containsKey(id) ? rosters.get(id) : new SessionRoster(sdk, binderId, id);
    }

    @Override
    public SessionRoster getMyRoster() {
        return rosterOf("my_roster");
    }

    @Override
    public SessionRoster getPresenter() {
        return rosterOf("presenter_roster");
    }

    @Override
    public List<Participant> getParticipants() {
        // A copy in arrival order; changing it does not touch the cache.
        return new ArrayList<Participant>(rosters.values());
    }

    @Override
    public Participant getParticipantBySSRC(long ssrc) {
        // Reads each cached roster's ssrc property and returns the first match in arrival order.
        for (SessionRoster roster : rosters.values()) {
            if (sdk.getPropertyLongValue(binderId, roster.getId(), "ssrc") == ssrc) {
                return roster;
            }
        }
        return null;
    }

    @Override
    public Participant getParticipantByRosterId(String rosterId) {
        for (SessionRoster roster : rosters.values()) {
            // Matches on getParticipantId, the same value setRole sends as roster_id.
            if (StringUtils.equals(roster.getParticipantId(), rosterId)) {
                return roster;
            }
        }
        return null;
    }

    /**
     * Shared reader for the meet binder's boolean properties.
     */
    private boolean flag(String key) {
        return sdk.getPropertyBoolValue(binderId, "", key);
    }

    @Override
    public boolean isHost() {
        // False when the own roster id is missing.
        SessionRoster me = getMyRoster();
        return me != null && me.isHost();
    }

    @Override
    public boolean isPresenter() {
        SessionRoster me = getMyRoster();
        return me != null && me.isPresenter();
    }

    @Override
    public boolean isFlexible() {
        return flag("is_flexible");
    }

    @Override
    public boolean isAudioConfReady() {
        return flag("is_audio_conf_ready");
    }

    @Override
    public boolean isVideoConfReady() {
        return flag("is_video_conf_ready");
    }

    @Override
    public boolean isScreenShareConfReady() {
        return flag("is_desktop_share_conf_ready");
    }

    @Override
    public boolean isAudioStarted() {
        return flag("is_audio_started");
    }

    @Override
    public boolean isVideoStarted() {
        return flag("is_video_started");
    }

    @Override
    public boolean isOtherVideoStarted() {
        return flag("is_other_video_started");
    }

    @Override
    public boolean isScreenShareStarted() {
        return flag("is_desktop_share_started");
    }

    @Override
    public boolean isFileShareStarted() {
        return flag("is_page_share_started");
    }

    @Override
    public boolean isChatStarted() {
        return flag("is_chat_started");
    }

    @Override
    public int getRecordingState() {
        return sdk.getPropertyIntValue(binderId, "", "recording_state");
    }

    @Override
    public void fetchRecordingUrl(Interactor.Callback<String> cb) {
        send(request("GET_MEET_RECORDING_URL"), cb, new Responses.Reader<String>() {
            @Override
            public String read(JsonResponseData data) {
                return data.stringValueWithKey("url");
            }
        });
    }

    /**
     * Adapts the String callback to OnRequestPublicViewUrlCallback; only the URL is filled in, and
     * the other two arguments are always null.
     */
    @Override
    public void fetchMeetRecordingPublicViewUrl(final OnRequestPublicViewUrlCallback callback) {
        send(request("GET_MEET_RECORDING_PUBLIC_URL"), new Interactor.Callback<String>() {
            @Override
            public void onCompleted(String url) {
                if (callback != null) {
                    callback.onRequestPublicViewUrlSuccess(url, null, null);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                if (callback != null) {
                    callback.onRequestPublicViewUrlFailed(errorCode, message);
                }
            }
        }, new Responses.Reader<String>() {
            @Override
            public String read(JsonResponseData data) {
                return data.stringValueWithKey("url");
            }
        });
    }

    @Override
    public void postServerLog(String module, String message) {
        // Writes to the local log only; no request is sent.
        Log.i(TAG, "{}: {}", module, message);
    }

    /**
     * participant must be non-null, since its participant id is read before sending.
     */
    private void setRole(String type, Participant participant, Interactor.Callback<Boolean> cb) {
        JsonRequest req = request(type);
        req.addDataItem("roster_id", participant.getParticipantId());
        send(req, cb, done);
    }

    @Override
    public void setHostTo(Participant participant, Interactor.Callback<Boolean> cb) {
        setRole("SET_HOST", participant, cb);
    }

    @Override
    public void setPresenterTo(Participant participant, Interactor.Callback<Boolean> cb) {
        setRole("SET_PRESENTER", participant, cb);
    }

    @Override
    public void setPresenterToSelf(boolean self, Interactor.Callback<Boolean> cb) {
        // Example: self true with my_roster set sends SET_PRESENTER with the own roster id; self
        // false, or self true before the own roster id is known, sends CLEAR_PRESENTER.
        SessionRoster me = getMyRoster();
        if (self && me != null) {
            setPresenterTo(me, cb);
        } else {
            send(request("CLEAR_PRESENTER"), cb, done);
        }
    }

    @Override
    public void reclaimHost(Interactor.Callback<Boolean> cb) {
        send(request("RECLAIM_HOST"), cb, done);
    }

    /**
     * Completes when both rosters are the same user, and fails with 404 otherwise.
     */
    @Override
    public void sameUser(SessionRoster roster1, SessionRoster roster2, Interactor.Callback<Void> cb) {
        // A null roster, or two rosters whose user ids differ, fails; cb must be non-null and is
        // called before this method returns.
        if (roster1 != null && roster2 != null && StringUtils.equals(roster1.getUserId(), roster2.getUserId())) {
            cb.onCompleted(null);
        } else {
            cb.onError(404, "Not the same user");
        }
    }

    @Override
    public void inviteToMeet(List<String> emails, List<String> userIds, List<String> uniqueIds, List<String> teamIds,
                             Map<String, List<String>> orgIds, String message, Interactor.Callback<Void> cb) {
        // Each recipient group is sent only when its list or map is non-null, and any number of
        // them may be given at once.
        JsonRequest req = request("BOARD_INVITE");
        if (emails != null) {
            req.addDataItem("emails", emails);
        }
        if (userIds != null) {
            req.addDataItem("user_ids", userIds);
        }
        if (uniqueIds != null) {
            req.addDataItem("unique_ids", uniqueIds);
        }
        if (teamIds != null) {
            req.addDataItem("team_ids", teamIds);
        }
        if (orgIds != null) {
            req.addDataItem("org_unique_ids", orgIds);
        }
        if (message != null) {
            req.addDataItem("message", message);
        }
        send(req, cb);
    }

    /**
     * A null or empty id gives null; otherwise a new page object bound to the meet binder, which
     * is not cached.
     */
    private BinderPage page(String id) {
        if (StringUtils.isEmpty(id)) {
            return null;
        }
        BinderPage page = new BinderPage();
        page.setObjectId(binderId);
        page.setId(id);
        return page;
    }

    @Override
    public BinderPage getSharingPage() {
        return page(sdk.getPropertyStringValue(binderId, "", "sharing_page"));
    }

    @Override
    public BinderPage getPageById(String pageId) {
        return page(pageId);
    }

    @Override
    public List<EntityBase> getAllPages() {
        List<EntityBase> pages = new ArrayList<>();
        // Each entry passes through page, so an empty id in the array adds a null element.
        for (String id : sdk.getPropertyStringArrayValue(binderId, "", "pages")) {
            pages.add(page(id));
        }
        return pages;
    }

    @Override
    public List<BinderFile> getAllFiles() {
        List<BinderFile> files = new ArrayList<>();
        // Each id in the binder's files array becomes a new BinderFile bound to the meet binder.
        for (String id : sdk.getPropertyStringArrayValue(binderId, "", "files")) {
            BinderFile file = new BinderFile();
            file.setObjectId(binderId);
            file.setId(id);
            files.add(file);
        }
        return files;
    }

    @Override
    public void switchToPage(String pageId, Interactor.Callback<Void> cb) {
        JsonRequest req = request("SWITCH_PAGE");
        // The page is named in the data here, whereas deletePage names it as the request's item
        // id.
        req.addDataItem("page_id", pageId);
        send(req, cb);
    }

    @Override
    public void deleteAllFiles(Interactor.Callback<Void> cb) {
        send(request("DELETE_ALL_FILES"), cb);
    }

    @Override
    public void stopPageSharing(Interactor.Callback<Void> cb) {
        send(request("STOP_PAGE_SHARING"), cb);
    }

    @Override
    public void stopScreenSharing(Interactor.Callback<Void> cb) {
        send(request("STOP_DESKTOP_SHARING"), cb);
    }

    @Override
    public void setDesktopShareStatus(MxScreenShareProvider.ScreenShareStatus status, Interactor.Callback<Void> cb) {
        JsonRequest req = request("SET_DESKTOP_SHARE_STATUS");
        // The enum constant's name is sent as the status text.
        req.addDataItem("status", status.name());
        send(req, cb);
    }

    @Override
    public void addOnFilePageEventListener(OnFilePageEventListener listener) {
        // contains uses equals, so a listener equal to one already added is not added again.
        if (!filePageListeners.contains(listener)) {
            filePageListeners.add(listener);
        }
    }

    @Override
    public void removeOnFilePageEventListener(OnFilePageEventListener listener) {
        filePageListeners.remove(listener);
    }

    @Override
    public void deletePage(BinderPage page, Interactor.Callback<Void> cb) {
        JsonRequest req = request("BOARD_DELETE_PAEG");
        // page must be non-null; its id goes into the request's item id.
        req.setItemId(page.getId());
        send(req, cb);
    }
}
