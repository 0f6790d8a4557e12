package com.belrazo.sdk.call.repo;

import com.belrazo.sdk.call.model.Call;
import com.belrazo.sdk.call.model.CallSession;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.BaseRepo;
import com.belrazo.sdk.common.model.User;

/**
 * startCall takes a User for a direct call and startPBXCall takes a phone number. Both report a
 * Call. answer() is the only method here that reports a CallSession. reject only uses its callback
 * to report failure.
 */
public interface CallRepo extends BaseRepo<Call> {
    /**
     * Start a direct video call with the given user {@code peerUser}
     *
     * @param peerUser The direct call peer user
     * @param callback The callback to report the result. The {@link ApiCallback#onCompleted(Object)} method will pass out the Call Object.
     */
    void startCall(User peerUser, ApiCallback<Call> callback);

    /**
     * Start a PBX phone call with the given phone number
     *
     * @param phoneNumber The phone number.
     * @param callback    The callback to report the result. The {@link ApiCallback#onCompleted(Object)} method will pass out the Call Object.
     */
    void startPBXCall(String phoneNumber, ApiCallback<Call> callback);

    /**
     * Reject a direct call
     *
     * @param call     The Call object which need to be rejected.
     * @param callback The callback to report the failure.
     */
    void reject(Call call, ApiCallback<Void> callback);


    /**
     * Answer the direct call.
     *
     * @param call     The Call object which need to be answer.
     * @param callback The callback to report the result.
     *                 The {@link ApiCallback#onCompleted(Object)} method will pass out the CallSession Object.
     */
    void answer(Call call, ApiCallback<CallSession> callback);
}
