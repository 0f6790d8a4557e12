package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.UserCallLog;
import com.belrazo.binder.model.entity.UserObject;

import java.util.List;

/**
 * The call logs of a user: subscribe to them or fetch them once, create one for a call, change its
 * status, delete them; the subscription's changes reach the callback given to init.
 */
public interface UserCallLogsInteractor {

    void init(UserObject user, OnUserCallLogCallback callback);

    void subscribeCallLogs(Interactor.Callback<List<UserCallLog>> callback);

    void retrieveCallLogs(Interactor.Callback<List<UserCallLog>> callback);

    void createCallLog(CallLogParam param, Interactor.Callback<UserCallLog> callback);

    void updateCallLog(UserCallLog log, int newStatus, Interactor.Callback<Void> callback);

    void updateCallLog(UserCallLog log, int newStatus, String meetId, String meetBinderId,
                       Interactor.Callback<Void> callback);

    void deleteCallLog(UserCallLog log, Interactor.Callback<Void> callback);

    void clearLogs();

    void cleanup();

    interface OnUserCallLogCallback {
        void onUserCallLogsCreated(List<UserCallLog> logs);

        void onUserCallLogsUpdated(List<UserCallLog> logs);

        void onUserCallLogsDeleted(List<UserCallLog> logs);
    }

    /**
     * A new call log: call type (10 incoming, 20 outgoing), status (a CallState value), this
     * client's type, the meet it turned into, and the peer (user id, client type, SIP address).
     */
    class CallLogParam {
        public int callType;
        public int callStatus;
        public int clientType;
        public String meetBinderId;
        public String meetId;
        public String peerUserId;
        public int peerClientType;
        public String peerSipAddress;
    }
}
