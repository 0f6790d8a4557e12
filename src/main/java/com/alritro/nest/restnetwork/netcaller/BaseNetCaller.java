/*
 * Shared plumbing for the API callers: it derives one base URL when the class loads, builds
 * request messages from a header and a body, and creates API proxies with an interceptor that adds
 * app and session parameters to every URL. Subclasses chain getRequestMsg, getCaller and
 * enqueueCallback in that order.
 */
package com.alritro.nest.restnetwork.netcaller;

import com.alritro.meap.core.NSMeapSdk;
import com.alritro.meap.core.common.utils.AppUtil;
import com.alritro.nest.NSIMService;
import com.alritro.nest.RmadApplication;
import com.alritro.restnetwork.BaseResponse;
import com.alritro.restnetwork.NetCallback;
import com.alritro.restnetwork.NetCaller;
import com.alritro.restnetwork.RequestMsg;
import com.alritro.restnetwork.ResponseMsg;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Call;

public abstract class BaseNetCaller extends NetCaller {

  private static final String HTTPS_HOST = AppUtil.getHttpsMeapServerHost(
      RmadApplication.getAppContext());
  private static final String BASE_URL = HTTPS_HOST.substring(0,
      HTTPS_HOST.lastIndexOf('/') + 1);

  public static <T> RequestMsg<T> getRequestMsg(String us, T concreteRequest) {
    return getRequestMsg(new RequestMsg.ReqH(us), concreteRequest);
  }

  /**
   * The string overload above funnels into this one, so both header forms produce the same message
   * shape.
   */
  public static <T> RequestMsg<T> getRequestMsg(RequestMsg.ReqH reqH, T concreteRequest) {
    RequestMsg<T> requestMsg = new RequestMsg<>();
    requestMsg.setData(reqH, concreteRequest);
    return requestMsg;
  }

  public static <T> T getCaller(Class<T> tClass) {
    return getNetCaller(BASE_URL, tClass, addInterceptors());
  }

  public static <T extends BaseResponse> Call<ResponseMsg<T>> enqueueCallback(
      Call<ResponseMsg<T>> call, NetCallback<T> netCallback) {
    // Retrofit's enqueue runs the request off the calling thread and reports to the callback;
    // returning the same Call lets the caller cancel it later.
    call.enqueue(netCallback.getCallback());
    return call;
  }

  private static List<Interceptor> addInterceptors() {
    //拦截器公共用户校验入参
    Interceptor interceptor = new Interceptor() {
      @Override
      public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // Values are read on each request, so a ticket refreshed after the proxy was built is
        // still the one sent.
        HttpUrl httpUrl = request.url().newBuilder()
            .addQueryParameter("appToken", NSMeapSdk.getAppToken().getValue())
            .addQueryParameter("ssoTicket",
                NSIMService.getInstance(RmadApplication.getAppContext()).getSSoTicket())
            .addQueryParameter("app", "AppNestPlus")
            .addQueryParameter("app.key", "com.alritro.rmad")
            .build();
        request = request.newBuilder().url(httpUrl).build();
        return chain.proceed(request);
      }
    };
    return Collections.singletonList(interceptor);
  }
}
