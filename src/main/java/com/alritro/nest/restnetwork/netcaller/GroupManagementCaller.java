/*
 * Sends five group operations to one remote group service: reading the admin, leaving, dismissing,
 * moving the admin and removing a member. Each method appends its method name to a shared query
 * prefix to form the header, wraps the caller's request object as the body, sends it through the
 * GroupManagementApi proxy and enqueues it. The Call is returned so the caller can cancel it.
 */
package com.alritro.nest.restnetwork.netcaller;

import com.alritro.nest.restnetwork.apiservice.GroupManagementApi;
import com.alritro.nest.restnetwork.model.DismissGroupResponse;
import com.alritro.nest.restnetwork.model.GetGroupAdminResponse;
import com.alritro.nest.restnetwork.model.LeaveGroupResponse;
import com.alritro.nest.restnetwork.model.MoveGroupAdminResponse;
import com.alritro.nest.restnetwork.model.RemoveGroupMemberResponse;
import com.alritro.restnetwork.NetCallback;
import com.alritro.restnetwork.ResponseMsg;

import retrofit2.Call;

public class GroupManagementCaller extends BaseNetCaller {

    /**
     * Ends with "m=" so that a suffix completes it; for example, US_BASE + US_LEAVE_GROUP selects
     * the method "leave" on the group service.
     */
    private static final String US_BASE = "?i=com.alritro.meap.api.im.service.IGroupServiceApi&m=";

    private static final String US_GET_GROUP_ADMIN = "getAdmin";
    private static final String US_LEAVE_GROUP = "leave";
    private static final String US_DISMISS_GROUP = "dismiss";
    private static final String US_MOVE_GROUP_ADMIN = "moveAdmin";
    private static final String US_REMOVE_GROUP_MEMBER = "remove";


    /**
     * The request type is unconstrained, so any object is accepted as the body; its shape must
     * match what the server expects for this method, because nothing here checks it.
     */
    public static <T> Call<ResponseMsg<GetGroupAdminResponse>> getAdmin(T request,
                                                            NetCallback<GetGroupAdminResponse> netCallback) {
        Call<ResponseMsg<GetGroupAdminResponse>> call = getCaller()
                .getAdmin(getRequestMsg(US_BASE + US_GET_GROUP_ADMIN, request));
        return enqueueCallback(call, netCallback);
    }

    public static <T> Call<ResponseMsg<LeaveGroupResponse>> leave(T request,
                                                            NetCallback<LeaveGroupResponse> netCallback) {
        Call<ResponseMsg<LeaveGroupResponse>> call = getCaller()
                .leave(getRequestMsg(US_BASE + US_LEAVE_GROUP, request));
        return enqueueCallback(call, netCallback);
    }

    /**
     * Same pattern as the other operations; only the method suffix and the response type differ.
     */
    public static <T> Call<ResponseMsg<DismissGroupResponse>> dismiss(T request,
                                                                      NetCallback<DismissGroupResponse> netCallback) {
        Call<ResponseMsg<DismissGroupResponse>> call = getCaller()
                .dismiss(getRequestMsg(US_BASE + US_DISMISS_GROUP, request));
        return enqueueCallback(call, netCallback);
    }

    public static <T> Call<ResponseMsg<MoveGroupAdminResponse>> moveAdmin(T request,
                                                            NetCallback<MoveGroupAdminResponse> netCallback) {
        Call<ResponseMsg<MoveGroupAdminResponse>> call = getCaller()
                .moveAdmin(getRequestMsg(US_BASE + US_MOVE_GROUP_ADMIN, request));
        return enqueueCallback(call, netCallback);
    }

    public static <T> Call<ResponseMsg<RemoveGroupMemberResponse>> remove(T request,
                                                                          NetCallback<RemoveGroupMemberResponse> netCallback) {
        Call<ResponseMsg<RemoveGroupMemberResponse>> call = getCaller()
                .remove(getRequestMsg(US_BASE + US_REMOVE_GROUP_MEMBER, request));
        return enqueueCallback(call, netCallback);
    }

    /**
     * Overloads the inherited getCaller(Class) with no arguments, so every call to getCaller() in
     * this class resolves here and targets GroupManagementApi.
     */
    private static GroupManagementApi getCaller() {
        return getCaller(GroupManagementApi.class);
    }

}
