/*
 * Adapts a Retrofit callback for ResponseMsg into two outcomes: onSuccess with the parsed body
 * entry, or onFail with a code and a message. The constructor builds the Callback once, and
 * getCallback returns it for registering with a call. The Class argument is kept so that the first
 * body entry can be converted to T at runtime, where the generic type alone is not available.
 */
package com.alritro.restnetwork;

import android.util.Log;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * description：响应结果回调 此抽象类的子类需要在指定泛型时给出响应类型<br>
 * 在需要泛型类型时，必须传一个Class变量
 */
public abstract class NetCallback<T extends BaseResponse> {

    private static final String LOG_TAG = NetCallback.class.getSimpleName();
    private Callback<ResponseMsg<T>> mCallback;

    /**
     * 响应回调
     *
     * @param tClass T类型值 一定的class对象
     */
    protected NetCallback(final Class<T> tClass) {
        mCallback = new Callback<ResponseMsg<T>>() {
            @Override
            public void onResponse(Call<ResponseMsg<T>> call, Response<ResponseMsg<T>> response) {
                // Checks run in this order: missing response, missing body, then a non-zero server
                // code. Local failures use the negative codes from ResponseCode.
                if (response == null) {
                    Log.e(LOG_TAG, "response empty");
                    onFail(ResponseCode.RESPONSE_EMPTY, null);
                    return;
                }
                ResponseMsg<T> result = response.body();
                if (result == null) {
                    Log.e(LOG_TAG, "response empty body");
                    onFail(ResponseCode.RESPONSE_EMPTY_BODY, null);
                    return;
                }
                if (!result.isSuccess()) {
                    Log.e(LOG_TAG, "response failed: code = " + result.getCode() + ", message = " + result.getMessage());
                    onFail(Integer.valueOf(result.getCode()), result.getMessage());
                    return;
                }
                // data is null when the body list is missing or empty, and onSuccess still
                // receives it.
                T data = result.getData(tClass);
                onSuccess(data);
            }

            @Override
            public void onFailure(Call<ResponseMsg<T>> call, Throwable t) {
                Log.e("netlog", "网络请求失败:" + t.getLocalizedMessage());
                // A cancelled call is logged but reported to neither onSuccess nor onFail.
                if (call.isCanceled()) {
                    // 主动取消网络请求时调用,不在业务中处理
                } else {
                    onFail(ResponseCode.GENERAL_FAILURE, t.getLocalizedMessage());
                }
            }
        };
    }

    /**
     * 自定义状态码表示网络请求成功，而且无业务逻辑错误
     *
     * @param data 服务器返回的业务逻辑数据
     */
    public abstract void onSuccess(T data);

    /**
     * 自定义状态码表示网络请求成功，但是业务逻辑错误 或 因为网络请求失败
     *
     * @param code 自定义状态码
     * @param msg  返回的错误信息message字段,或者是网络请求失败原因描述
     */
    public abstract void onFail(int code, String msg);

    public Callback<ResponseMsg<T>> getCallback() {
        return mCallback;
    }
}
