/*
 * Static JSON helpers that share one Gson instance, created by whichever of the three methods runs
 * first and reused afterwards for both parsing and serializing.
 */
package com.alritro.restnetwork;

import com.google.gson.Gson;

import java.lang.reflect.Type;

final class GsonUtils {

    private static Gson mGson;

    static <T> T fromString(String json, Class<T> tClass) {
        if (mGson == null) {
            mGson = new Gson();
        }
        return mGson.fromJson(json, tClass);
    }

    static <T> T fromString(String json, Type type) {
        if (mGson == null) {
            mGson = new Gson();
        }
        return mGson.fromJson(json, type);
    }

    static String getString(Object object) {
        if (mGson == null) {
            mGson = new Gson();
        }
        return mGson.toJson(object);
    }

}
