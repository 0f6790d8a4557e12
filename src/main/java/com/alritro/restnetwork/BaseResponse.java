/*
 * Base type for response entries. It reads the server's error list and exposes the first error's
 * case, message and details, and it lets subclasses parse JSON through the Gson instance shared in
 * GsonUtils.
 */
package com.alritro.restnetwork;

import com.google.gson.annotations.SerializedName;

import java.lang.reflect.Type;
import java.util.List;

/**
 * description：服务器响应实体 规定基本格式<br>
 * 管理平台通用服务响应字段包括其对错误情况的描述
 */
public class BaseResponse {

    private List<Error> error;

    /**
     * 获取服务器返回的自定义状态码 服务器返回错误时解析
     *
     * @return 自定义状态码
     */
    String getCase() {
        // Only the first error is read. A null or empty list yields an empty string, but a field
        // missing from that error still yields null.
        return (error != null && !error.isEmpty()) ? error.get(0)._case : "";
    }

    /**
     * 获取服务器返回的自定义状态信息 服务器返回错误时解析
     *
     * @return 自定义状态信息
     */
    String getMessage() {
        return (error != null && !error.isEmpty()) ? error.get(0).message : "";
    }

    /**
     * 获取服务器返回的错误详情 服务器返回错误时解析
     *
     * @return 错误详情
     */
    String getDetails() {
        return (error != null && !error.isEmpty()) ? error.get(0).details : "";
    }

    protected <T> T deserializeData(String json, Class<T> clazz) {
        return GsonUtils.fromString(json, clazz);
    }

    protected <T> T deserializeData(String json, Type type) {
        return GsonUtils.fromString(json, type);
    }

    /**
     * 服务器响应错误时的实体
     */
    private class Error {
        @SerializedName("case.s")
        private String _case;
        @SerializedName("message.s")
        private String message;
        @SerializedName("details.s")
        private String details;
    }
}
