/*
 * Contract for call setup: calling a user, joining or rejecting a meet, and cancelling. Results
 * come back through ApiCallback.
 */
package com.belrazo.binder.ui.call;

import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.sdk2.meet.CallSession;

public interface CallModel {

    void startCall(User callee, ApiCallback<CallSession> callMeetCallback);

    void joinCall(Meet meet, ApiCallback<CallSession> callMeetCallback);

    void rejectCall(Meet meet, ApiCallback<Void> callMeetCallback);

    void cancelCall(int inSessionCount);

}
