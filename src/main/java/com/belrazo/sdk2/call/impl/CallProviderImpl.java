package com.belrazo.sdk2.call.impl;

import com.belrazo.sdk2.call.CallProvider;
import com.belrazo.sdk2.meet.model.Call;

import java.util.Collections;
import java.util.List;

/**
 * The process's call provider: it hands the calls that arrive to its listener.
 */
public class CallProviderImpl implements CallProvider {
    private static final CallProviderImpl INSTANCE = new CallProviderImpl();
    private OnCallsListener listener;

    public static CallProviderImpl getInstance() {
        return INSTANCE;
    }

    @Override
    public void setOnCallsListener(OnCallsListener listener) {
        this.listener = listener;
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
}
