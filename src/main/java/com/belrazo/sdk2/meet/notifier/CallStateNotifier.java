package com.belrazo.sdk2.meet.notifier;

import com.belrazo.sdk.call.model.CallState;
import com.belrazo.sdk2.call.impl.CallProviderImpl;
import com.belrazo.sdk2.meet.model.Call;

import java.util.Collections;

/**
 * Tells the call provider's listener that a call's state changed.
 */
public class CallStateNotifier {

    public static void notifyCallState(Call call, CallState state, Object extra) {
        if (call != null) {
            CallProviderImpl.getInstance().onCallsUpdated(Collections.singletonList(call));
        }
    }
}
