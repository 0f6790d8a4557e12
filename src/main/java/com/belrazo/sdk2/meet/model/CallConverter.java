package com.belrazo.sdk2.meet.model;

import com.belrazo.binder.model.entity.UserCallLog;

/**
 * Between the SDK's calls and the call logs they wrap.
 */
public class CallConverter {

    public static UserCallLog toCallLog(Call call) {
        return call == null ? null : call.getCallLog();
    }
}
