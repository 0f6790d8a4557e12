package com.belrazo.sdk2.call;

import com.belrazo.sdk2.meet.model.Call;

import java.util.List;

/**
 * The phone calls of the user: a listener is told of calls received and calls updated.
 */
public interface CallProvider {

    void setOnCallsListener(OnCallsListener listener);

    interface OnCallsListener {
        void onCallsReceived(List<Call> calls);

        void onCallsUpdated(List<Call> calls);
    }
}
