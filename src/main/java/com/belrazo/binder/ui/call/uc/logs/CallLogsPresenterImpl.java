/*
 * Keeps a map of completed call logs keyed by call id and feeds it to a CallLogsView. The view
 * shows a list, an empty state, a retry prompt or a missing-configuration screen. After initialize
 * creates the interactor, retry rereads SIP registration and refreshView picks what to show. Only
 * when SIP is configured and registered does loadCallLogs clear the map and fetch logs: it
 * subscribes on the first load and does a one-off retrieve after that. The interactor's create,
 * update and delete callbacks then patch the same map and tell the view which items changed, with
 * every map access synchronized on the map itself.
 */
package com.belrazo.binder.ui.call.uc.logs;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.UserCallLog;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.model.interactor.UserCallLogsInteractor;
import com.belrazo.binder.model.interactor.UserCallLogsInteractorImpl;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk2.core.contact.ContactManager;
import com.belrazo.sdk2.meet.model.Call;
import com.belrazo.sdk2.meet.model.CallConverter;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class CallLogsPresenterImpl implements UserCallLogsInteractor.OnUserCallLogCallback, CallLogsPresenter {

    private final static String logTag = CallLogsPresenterImpl.class.getSimpleName();

    /**
     * True once subscribeCallLogs has been issued and has not failed; loadCallLogs uses it to
     * choose between subscribing and retrieving, and both cleanup and the subscription's error
     * path reset it.
     */
    private boolean subscribed;
    /**
     * Cached SIP registration state, read at initialize and retry; it picks between the blank and
     * no-call-logs empty states and gates whether refreshView loads logs.
     */
    private boolean sipRegistered;
    private CallLogsView view;
    /**
     * Calls by call id, so repeated log events reuse the same Call object; the map also serves as
     * the lock for all access to it.
     */
    private Map<String, Call> calls = new HashMap<>();
    private UserCallLogsInteractor interactor;

    @Override
    public void initialize(Void param) {
        UserObject self = MyProfileInteractorImpl.getInstance().getCurrentUser();
        // Without a current user no interactor is created, so loadCallLogs only logs a warning and
        // removeCallLog and removeAllCallLogs act only locally.
        if (self != null) {
            interactor = new UserCallLogsInteractorImpl();
            interactor.init(self, this);
        }
        sipRegistered = MyProfileInteractorImpl.getInstance().isSipRegistered();
        // Registration here is balanced by the unregister in cleanup.
        BusProvider.getInstance().register(this);
    }

    @Override
    public void onUserCallLogsCreated(List<UserCallLog> logs) {
        synchronized (calls) {
            if (view != null && logs != null) {
                // This local list shadows the field: this.calls is the cache, while calls is the
                // batch reported to the view.
                List<Call> calls = new ArrayList<>();
                for (UserCallLog ul : logs) {
                    // A log with a peer user id and an empty SIP address is skipped here, as is
                    // any call not yet completed.
                    if (ul.isCallCompleted() && !isPeerUserLog(ul)) {
                        // An id already cached returns the existing Call, so an item already on
                        // screen keeps its identity.
                        Call call = this.calls.get(ul.getCallId());
                        if (call == null) {
                            call = new Call(ul);
                            this.calls.put(ul.getCallId(), call);
                        }

                        calls.add(call);
                    }
                }
                // The view is notified even when every log was filtered out and the batch is
                // empty.
                view.notifyItemsAdded(calls);
            }
        }
    }

    @Override
    public void onUserCallLogsUpdated(List<UserCallLog> logs) {
        synchronized (calls) {
            if (view != null && logs != null) {
                List<Call> calls = new ArrayList<>();
                for (UserCallLog ul : logs) {
                    if (ul.isCallCompleted() && !isPeerUserLog(ul)) {
                        Call call = this.calls.get(ul.getCallId());
                        // A log whose id is not yet cached is added to the map here, but it is
                        // still reported to the view as updated, not added.
                        if (call == null) {
                            call = new Call(ul);
                            this.calls.put(ul.getCallId(), call);
                        }

                        calls.add(call);
                    }
                }
                view.notifyItemsUpdated(calls);
            }
        }
    }

    @Override
    public void onUserCallLogsDeleted(List<UserCallLog> logs) {
        synchronized (calls) {
            if (view != null && logs != null) {
                List<Call> calls = new ArrayList<>();
                for (UserCallLog ul : logs) {
                    // Ids that were never cached, for example filtered-out logs, yield null and
                    // are not reported.
                    Call call = this.calls.remove(ul.getCallId());
                    if (call != null) {
                        calls.add(call);
                    }
                }
                view.notifyItemsRemoved(calls);
                // Removing the last cached call switches the view to the empty state.
                if (this.calls.isEmpty()) {
                    showEmptyState();
                }
            }
        }
    }

    private void loadCallLogs() {
        Log.i(logTag, "loadCallLogs: mIsSubscribed={}", subscribed);
        if (interactor == null) {
            Log.w(logTag, "loadCallLogs: no interactor");
            return;
        }
        synchronized (calls) {
            // The map is cleared before every load so that the response rebuilds it from scratch.
            calls.clear();
        }
        // The first load subscribes; later loads only retrieve, because the subscription is
        // already active.
        if (!subscribed) {
            subscribed = true;
            interactor.subscribeCallLogs(new Interactor.Callback<List<UserCallLog>>() {
                @Override
                public void onCompleted(List<UserCallLog> response) {
                    handleCallLogsResponse(response);
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.e(logTag, "subscribeCallLogs: errorCode={}, message={}", errorCode, errorMsg);
                    // Reset so that the next loadCallLogs subscribes again instead of retrieving.
                    subscribed = false;
                    if (view != null) {
                        view.showRetry();
                    }
                }
            });
        } else {
            // Errors from a one-off retrieve are only logged and do not show the retry prompt.
            interactor.retrieveCallLogs(new Interactor.Callback<List<UserCallLog>>() {
                @Override
                public void onCompleted(List<UserCallLog> response) {
                    handleCallLogsResponse(response);
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.e(logTag, "retrieveCallLogs: errorCode={}, message={}", errorCode, errorMsg);
                }
            });
        }
    }

    private void handleCallLogsResponse(List<UserCallLog> response) {
        Log.i(logTag, "handleCallLogsResponse");
        // A null or empty response goes straight to the empty state without touching the map.
        if (response == null || response.isEmpty()) {
            showEmptyState();

        } else {
            synchronized (calls) {
                for (UserCallLog ul : response) {
                    if (ul.isCallCompleted() && !isPeerUserLog(ul)) {
                        Call call = calls.get(ul.getCallId());
                        if (call == null) {
                            call = new Call(ul);
                            calls.put(ul.getCallId(), call);
                        }
                    }
                }

                // The map can still be empty when every log was filtered out, for example when no
                // call in the response was completed.
                if (calls.isEmpty()) {
                    showEmptyState();
                } else if (view != null) {
                    // The view receives a copy of the values in HashMap iteration order, not the
                    // live map.
                    view.showCallLogs(new ArrayList<Call>(calls.values()));
                }
            }
        }
    }

    private void showEmptyState() {
        // When SIP is registered the empty state is a blank view; otherwise it is the no-call-logs
        // screen.
        if (sipRegistered) {
            if (view != null) {
                view.showBlank();
            }

        } else {
            if (view != null) {
                view.showNoCallLogs();
            }
        }
    }

    @Override
    public void cleanup() {
        // Undoes initialize; until initialize runs again, loadCallLogs only logs a warning.
        BusProvider.getInstance().unregister(this);
        if (interactor != null) {
            interactor.cleanup();
            interactor = null;
        }
        subscribed = false;
    }

    @Override
    public void onViewCreate(CallLogsView view) {
        this.view = view;
    }

    @Override
    public void onViewDestroy() {
        this.view = null;
    }

    @Override
    public void removeCallLog(Call call) {
        if (interactor != null) {
            interactor.deleteCallLog(CallConverter.toCallLog(call), null);
        }
        synchronized (calls) {
            Set<String> ids = calls.keySet();
            Iterator<String> iterator = ids.iterator();
            while (iterator.hasNext()) {
                Call removed = calls.get(iterator.next());
                if (removed != null && removed.isSameCall(call)) {
                    if (interactor != null) {
                        interactor.deleteCallLog(CallConverter.toCallLog(removed), null);
                    }
                }
            }
        }
    }

    @Override
    public void removeAllCallLogs() {
        // The cache is cleared and the empty state is shown at once, without waiting for delete
        // callbacks from the interactor.
        synchronized (calls) {
            calls.clear();
        }

        if (interactor != null) {
            interactor.clearLogs();
        }

        showEmptyState();
    }

    @Override
    public void makeCall(Call call) {
        if (call == null) {
            Log.w(logTag, "makeCall: no call object");
            return;
        }
        String peerUserId = call.getPeerUserId();
        String number = call.getPeerSipUserName();
        Log.i(logTag, "makeCall: peerUserId={}", peerUserId);
        Log.i(logTag, "makeCall: number={}", number);
        User contact;
        // A non-empty peer user id takes precedence for the contact lookup; the number is used
        // only when the id is empty.
        if (!StringUtils.isEmpty(peerUserId)) {
            contact = ContactManager.getInstance().findContactByUserId(peerUserId);
        } else {
            contact = ContactManager.getInstance().findContactByNumber(number);
        }
        Log.i(logTag, "makeCall: contact={}", contact);
        // A peer id with no number opens an in-app audio call, while any non-empty number opens a
        // PBX call even if a peer id exists. For example, id "u1" with number "" gives the audio
        // call, and id "u1" with number "100" gives the PBX call.
        if (!StringUtils.isEmpty(peerUserId) && TextUtils.isEmpty(number)) {
            view.navigateToAudioCall(contact);
        } else if (!StringUtils.isEmpty(number)) {
            view.navigateToPBXCall(number);
        } else {
            Log.w(logTag, "makeCall: call failed!");
        }
    }

    @Override
    public void retry() {
        Log.i(logTag, "retry: mIsPBXConnected={}", sipRegistered);
        // Registration is reread because it may have changed since initialize or the last retry.
        sipRegistered = MyProfileInteractorImpl.getInstance().isSipRegistered();
        refreshView();
    }

    private void refreshView() {
        if (view != null) {
            // Checks run in this order: missing configuration first, then missing registration,
            // and only then are logs loaded.
            if (!MyProfileInteractorImpl.getInstance().isSIPConfigured()) {
                Log.w(logTag, "refreshView: no sip configuration!");
                view.showNoUCConfiguration();

            } else if (!sipRegistered) {
                Log.w(logTag, "refreshView: failed to connect PBX!");
                view.showRetry();

            } else {
                Log.i(logTag, "refreshView: show call logs");
                loadCallLogs();
            }
        }
    }

    // Logs of calls to an in-app user without a SIP address are not shown.
    private boolean isPeerUserLog(UserCallLog log) {
        return !StringUtils.isEmpty(log.getPeerUserId()) && StringUtils.isEmpty(log.getPeerSipAddress());
    }
}
