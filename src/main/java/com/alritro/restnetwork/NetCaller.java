/*
 * Builds a Retrofit proxy for a service interface. It runs on a new OkHttpClient that carries the
 * given interceptors, and Gson converts bodies.
 */
package com.alritro.restnetwork;

import java.util.List;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * description：网络请求调用者基类 按服务接口生成 Retrofit 调用实例<br>
 * 请求与响应均为 Gson 序列化的 RequestMsg / ResponseMsg
 */
public abstract class NetCaller {

    protected static <T> T getNetCaller(String baseUrl, Class<T> tClass, List<Interceptor> interceptors) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Interceptors run in list order. An empty list gives a plain client, and a null list
        // throws NullPointerException.
        for (Interceptor interceptor : interceptors) {
            builder.addInterceptor(interceptor);
        }
        // Retrofit rejects a baseUrl whose path does not end in "/". Each call builds a new client
        // and Retrofit.
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(builder.build())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(tClass);
    }
}
