/*
 * Retrofit interface that POSTs a RequestMsg body to the relative path service.jws and expects a
 * response wrapping a GetGroupAdminResponse.
 */
package com.alritro.nest.home.netcaller;

import com.alritro.nest.restnetwork.model.GetGroupAdminResponse;
import com.alritro.restnetwork.RequestMsg;
import com.alritro.restnetwork.ResponseMsg;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface MainApi {
    @POST("service.jws")
    Call<ResponseMsg<GetGroupAdminResponse>> getUserInfo(@Body RequestMsg requestMsg);
}
