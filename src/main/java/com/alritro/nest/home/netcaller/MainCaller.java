/*
 * Sends the user-info query. getUserInfo wraps any bean into a request message addressed by the
 * service query string and posts it through the MainApi proxy. It then hands the call and callback
 * to the base class's enqueueCallback and returns whatever that gives back.
 */
package com.alritro.nest.home.netcaller;

import android.util.Log;

import com.alritro.nest.restnetwork.model.GetGroupAdminResponse;
import com.alritro.nest.restnetwork.netcaller.BaseNetCaller;
import com.alritro.restnetwork.NetCallback;
import com.alritro.restnetwork.ResponseMsg;

import retrofit2.Call;

public class MainCaller extends BaseNetCaller {
    /**
     * Joined with a method name, the query becomes
     * "?i=com.alritro.meap.poc.IUserIntergralService&m=queryUserInfo".
     */
    private static final String US_BASE="?i=com.alritro.meap.poc.IUserIntergralService&m=";
    private static final String US_QUERY_USERINFO="queryUserInfo";
    /**
     * The bean type is unrestricted, because getRequestMsg from the base class decides how the
     * bean is packed into the request.
     */
    public static<T> Call<ResponseMsg<GetGroupAdminResponse>> getUserInfo(T bean,NetCallback<GetGroupAdminResponse> callback){
        Log.e("dbg","获取用户信息");
        Call<ResponseMsg<GetGroupAdminResponse>> call=getCaller().getUserInfo(getRequestMsg(US_BASE+US_QUERY_USERINFO,bean));
        return enqueueCallback(call,callback);
    }
    /**
     * Resolves the Retrofit proxy for MainApi through the base class's generic getCaller.
     */
    private static  MainApi getCaller(){
        return getCaller(MainApi.class);
    }
}
