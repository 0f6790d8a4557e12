/*
 * Fetches popup messages, banner data and a per-user message count from the server, each as one
 * asynchronous call. Each method gets a proxy for the same API interface from the base class and
 * wraps a request body in a request message, together with a header naming the remote service and
 * method. It then enqueues the call so the callback receives the result, and returns the Call so
 * the caller can cancel it.
 */
package com.alritro.nest.restnetwork.netcaller;

import com.alritro.nest.restnetwork.apiservice.AppMessageApi;
import com.alritro.nest.restnetwork.model.BannerDataGetRequest;
import com.alritro.nest.restnetwork.model.BannerDataGetResponse;
import com.alritro.nest.restnetwork.model.PopupMessageGetRequest;
import com.alritro.nest.restnetwork.model.PopupMessageGetResponse;
import com.alritro.nest.restnetwork.model.UnitMessageCountReqH;
import com.alritro.nest.restnetwork.model.UnitMessageCountRequest;
import com.alritro.nest.restnetwork.model.UnitMessageCountResponse;
import com.alritro.restnetwork.NetCallback;
import com.alritro.restnetwork.ResponseMsg;

import retrofit2.Call;

public class AppMessageCaller extends BaseNetCaller {

    /**
     * Used as the header string of the popup request; its query fragment names a remote interface
     * and the method to run on it.
     */
    private static final String US_POPUP_MESSAGE = "?i=com.alritro.meap.api.mobile.settings.service.IPopupMsgSettingsApi&m=getMessages";

    private static final String US_BANNER_DATA = "?i=com.alritro.meap.api.mobile.settings.service.IBannerSettingsApi&m=getBanners";

    /**
     * The ssoTicket goes into the request body here, while the base interceptor separately appends
     * the current ticket to the URL as a query parameter.
     */
    public static Call<ResponseMsg<PopupMessageGetResponse>> getPopupMessage(String ssoTicket, NetCallback<PopupMessageGetResponse> netCallback) {
        Call<ResponseMsg<PopupMessageGetResponse>> call = getCaller(AppMessageApi.class)
                .getPopupMessages(getRequestMsg(US_POPUP_MESSAGE, new PopupMessageGetRequest(ssoTicket)));
        return enqueueCallback(call, netCallback);
    }

    public static Call<ResponseMsg<BannerDataGetResponse>> getBannerData(String ssoTicket, NetCallback<BannerDataGetResponse> netCallback) {
        Call<ResponseMsg<BannerDataGetResponse>> call = getCaller(AppMessageApi.class)
                .getBannerData(getRequestMsg(US_BANNER_DATA, new BannerDataGetRequest(ssoTicket)));
        return enqueueCallback(call, netCallback);
    }


    /**
     * Unlike the other two, the header is built as a UnitMessageCountReqH from a separate service
     * name and method name instead of one query string, and the body carries a username rather
     * than a ticket.
     */
    public static Call<ResponseMsg<UnitMessageCountResponse>> getUnitMessageCount(String username, NetCallback<UnitMessageCountResponse> netCallback) {
        Call<ResponseMsg<UnitMessageCountResponse>> call = getCaller(AppMessageApi.class)
                .getUnitMessageCount(getRequestMsg(new UnitMessageCountReqH("com.alritro.meap.poc.IUnifMessageService", "findMessageCount"),
                new UnitMessageCountRequest(username)));
        return enqueueCallback(call, netCallback);
    }
}
