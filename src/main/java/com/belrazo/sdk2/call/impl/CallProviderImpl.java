package com.belrazo.sdk2.call.impl;

import com.belrazo.binder.model.entity.UserCallLog;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.model.interactor.UserCallLogsInteractor;
import com.belrazo.binder.model.interactor.UserCallLogsInteractorImpl;
import com.belrazo.binder.ui.util.SipUri;
import com.belrazo.sdk.call.model.CallState;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk2.call.CallProvider;
import com.belrazo.sdk2.meet.model.Call;
import com.belrazo.sdk2.meet.model.CallConverter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The process's call provider: it hands the calls that arrive to its listener. While it has a
 * listener it follows the user's call logs (a call's record, kept by the call server); it places
 * phone calls through the user's SIP account, and tells each call's session of its log's changes.
 */
public class CallProviderImpl implements CallProvider, UserCallLogsInteractor.OnUserCallLogCallback {
    private static final CallProviderImpl INSTANCE = new CallProviderImpl();
    private OnCallsListener listener;
    private UserCallLogsInteractor callLogs;
    private final Map<String, UCCallSessionImpl> sessions = new HashMap<>();

    public static CallProviderImpl getInstance() {
        return INSTANCE;
    }

    @Override
    public void setOnCallsListener(OnCallsListener listener) {
        this.listener = listener;
        if (callLogs != null) {
            callLogs.cleanup();
            callLogs = null;
        }
        if (listener != null) {
            callLogs = new UserCallLogsInteractorImpl();
            callLogs.init(MyProfileInteractorImpl.getInstance().getCurrentUser(), this);
            callLogs.subscribeCallLogs(null);
        }
    }

    UserCallLogsInteractor getCallLogs() {
        return callLogs;
    }

    /**
     * Places a phone call to the number (of the peer, when known) from the user's SIP account: its
     * outgoing call log is written, and the call server rings the number's owner.
     */
    public void startCall(final User peer, String number, final ApiCallback<UCCallSessionImpl> callback) {
        SipUri.ParsedSipContactInfos account = SipUri.parseSipContact(MyProfileInteractorImpl.getInstance().getSIPConfiguration());
        if (callLogs == null || account == null) {
            callback.onError(-3002, "No SIP account");
            return;
        }
        UserCallLogsInteractor.CallLogParam param = new UserCallLogsInteractor.CallLogParam();
        param.callType = 20;
        param.callStatus = CallState.INITIALIZED.getValue();
        param.clientType = 10;
        param.peerUserId = peer == null ? null : ((UserImpl) peer).getUserObject().getUserId();
        param.peerSipAddress = account.host == null ? "sip:" + number : "sip:" + number + "@" + account.host;
        callLogs.createCallLog(param, new Interactor.Callback<UserCallLog>() {
            @Override
            public void onCompleted(UserCallLog log) {
                callback.onCompleted(sessionOf(new Call(log), peer));
            }

            @Override
            public void onError(int errorCode, String message) {
                callback.onError(errorCode, message);
            }
        });
    }

    /**
     * Follows a call placed before (its outgoing log still ringing).
     */
    public void joinCall(Call call, ApiCallback<UCCallSessionImpl> callback) {
        callback.onCompleted(sessionOf(call, null));
    }

    private UCCallSessionImpl sessionOf(Call call, User peer) {
        UCCallSessionImpl session = new UCCallSessionImpl(call, peer);
        sessions.put(CallConverter.toCallLog(call).getId(), session);
        return session;
    }

    public void onCallReceived(Call call) {
        if (listener != null) {
            listener.onCallsReceived(Collections.singletonList(call));
        }
    }

    public void onCallsUpdated(List<Call> calls) {
        if (listener != null) {
            listener.onCallsUpdated(calls);
        }
    }

    @Override
    public void onUserCallLogsCreated(List<UserCallLog> logs) {
        for (UserCallLog log : logs) {
            Call call = new Call(log);
            if (call.isIncoming() && call.getState() == CallState.RINGING) {
                onCallReceived(call);
            }
        }
    }

    @Override
    public void onUserCallLogsUpdated(List<UserCallLog> logs) {
        List<Call> calls = new ArrayList<>();
        for (UserCallLog log : logs) {
            UCCallSessionImpl session = sessions.get(log.getId());
            if (session != null) {
                session.onCallUpdated();
                if (!session.isActive()) {
                    sessions.remove(log.getId());
                }
                calls.add(session.getCall());
            } else {
                calls.add(new Call(log));
            }
        }
        onCallsUpdated(calls);
    }

    @Override
    public void onUserCallLogsDeleted(List<UserCallLog> logs) {
        for (UserCallLog log : logs) {
            sessions.remove(log.getId());
        }
    }

    /**
     * Declines a ringing incoming call: its call log is written declined, which the call server
     * tells the caller's end.
     */
    public void rejectCall(Call call, final ApiCallback<Void> callback) {
        if (callLogs == null) {
            callback.onError(-3002, "No SIP account");
            return;
        }
        callLogs.updateCallLog(CallConverter.toCallLog(call), CallState.DECLINED.getValue(), new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                callback.onCompleted(null);
            }

            @Override
            public void onError(int errorCode, String message) {
                callback.onError(errorCode, message);
            }
        });
    }
}
