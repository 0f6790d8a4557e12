/*
 * Declares Retrofit calls for group management: dismiss a group, get its admin, leave, move the
 * admin role and remove a member. Every method POSTs a RequestMsg to the shared service.jws path,
 * and each result comes wrapped in ResponseMsg with its own payload type.
 */
package com.alritro.nest.restnetwork.apiservice;

import com.alritro.nest.restnetwork.model.DismissGroupResponse;
import com.alritro.nest.restnetwork.model.GetGroupAdminResponse;
import com.alritro.nest.restnetwork.model.LeaveGroupResponse;
import com.alritro.nest.restnetwork.model.MoveGroupAdminResponse;
import com.alritro.nest.restnetwork.model.RemoveGroupMemberResponse;
import com.alritro.restnetwork.RequestMsg;
import com.alritro.restnetwork.ResponseMsg;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface GroupManagementApi {
    /**
     * Nothing is sent until execute or enqueue is called on the returned Call.
     */
    @POST("service.jws")
    Call<ResponseMsg<DismissGroupResponse>> dismiss(@Body RequestMsg request);

    @POST("service.jws")
    Call<ResponseMsg<GetGroupAdminResponse>> getAdmin(@Body RequestMsg request);

    @POST("service.jws")
    Call<ResponseMsg<LeaveGroupResponse>> leave(@Body RequestMsg request);

    @POST("service.jws")
    Call<ResponseMsg<MoveGroupAdminResponse>> moveAdmin(@Body RequestMsg request);

    @POST("service.jws")
    Call<ResponseMsg<RemoveGroupMemberResponse>> remove(@Body RequestMsg request);
}
