/*
 * Declares Retrofit calls for a unit message count, popup messages and banner data. Each method
 * POSTs a RequestMsg body to the same service.jws path, so only the body and the expected
 * ResponseMsg payload type tell them apart.
 */
package com.alritro.nest.restnetwork.apiservice;

import com.alritro.nest.restnetwork.model.BannerDataGetResponse;
import com.alritro.nest.restnetwork.model.PopupMessageGetResponse;
import com.alritro.nest.restnetwork.model.UnitMessageCountResponse;
import com.alritro.restnetwork.RequestMsg;
import com.alritro.restnetwork.ResponseMsg;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface AppMessageApi {
    @POST("service.jws")
    Call<ResponseMsg<UnitMessageCountResponse>> getUnitMessageCount(@Body RequestMsg request);

    @POST("service.jws")
    Call<ResponseMsg<PopupMessageGetResponse>> getPopupMessages(@Body RequestMsg request);

    @POST("service.jws")
    Call<ResponseMsg<BannerDataGetResponse>> getBannerData(@Body RequestMsg request);
}
