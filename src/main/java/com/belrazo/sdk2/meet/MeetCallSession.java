/*
 * Adds to a call session the operations that need a running meet. In CallSessionImpl, each one
 * passes its arguments to the live meet manager and answers the callback with the current meet
 * session, or with the meet SDK's error code and message.
 */
package com.belrazo.sdk2.meet;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.Entry;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.XeAgent;
import com.belrazo.sdk.common.ApiCallback;

import java.util.List;
import java.util.Map;

/**
 * A call run as a meet: its meet session, what can be shared into it, and invitations to it.
 */
public interface MeetCallSession extends CallSession {

    /**
     * In CallSessionImpl this becomes null once the call reaches a final state.
     */
    MeetSession getMeetSession();

    void shareWebNote(String path, String fileName, ApiCallback<MeetSession> callback);

    void shareUrlFile(String url, String fileName, ApiCallback<MeetSession> callback);

    void shareVideoFile(String path, String fileName, long width, long height, String backgroundPath,
                        String thumbnailPath, long length, ApiCallback<MeetSession> callback);

    void shareGeoLocation(String path, String fileName, long width, long height, String thumbnailPath,
                          Map<String, String> tags, ApiCallback<MeetSession> callback);

    void shareBinderFiles(String binderId, List<BinderFile> files, ApiCallback<MeetSession> callback);

    void shareAgentFiles(XeAgent agent, Entry entry, UserBinder userBinder, ApiCallback<MeetSession> callback);

    /**
     * CallSessionImpl passes only these three invitee lists and leaves the manager's other invitee
     * arguments null.
     */
    void invite(List<String> emails, List<String> userIds, List<String> teamIds, ApiCallback<MeetSession> callback);
}
