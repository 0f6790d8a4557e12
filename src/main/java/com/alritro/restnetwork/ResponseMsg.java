/*
 * Wraps a server response shaped as res[0].h[0] for the status header and res[1].b for the data
 * entries. isSuccess compares the parsed header code with ResponseCode.SUCCESS. getData converts
 * the first data entry to the requested type, and getMessage reads the error message from that
 * same entry. All of them expect the res entries they index to be present.
 */
package com.alritro.restnetwork;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * description：服务器响应结果 规定格式<br>
 * 管理平台通用服务响应必须符合上述根结构约束
 */
public final class ResponseMsg<T extends BaseResponse> {

    private List<Res> res;
    private String message;

    /**
     * 获取服务器返回的自定义状态码
     *
     * @return 自定义状态码
     */
    String getCode() {
        H headers = res.get(0).h.get(0);
        return headers.code;
    }

    /**
     * 获取服务器返回的自定义状态信息
     *
     * @return 自定义状态信息
     */
    String getMessage() {
        if ((res.get(1).b != null && !res.get(1).b.isEmpty())) {
            if (!TextUtils.isEmpty(message)) {
                return message;
            } else {
                // The entry is turned back into JSON and parsed as BaseResponse to reach its error
                // list. An empty result is not cached, so the next call parses again.
                message = GsonUtils.fromString(GsonUtils.getString(res.get(1).b.get(0)),
                        BaseResponse.class).getMessage();
                return message;
            }
        }
        return null;
    }

    /**
     * 服务器响应是否成功
     *
     * @return true 成功 false 非成功
     */
    boolean isSuccess() {
        H headers = res.get(0).h.get(0);
        return Integer.valueOf(headers.code) == ResponseCode.SUCCESS;
    }

    /**
     * 获取服务器返回的具体数据
     *
     * @param tClass T类型值 一定的class对象
     * @return T类型值 数据为空时 返回null
     */
    T getData(Class<T> tClass) {
        if (res.get(1).b != null && !res.get(1).b.isEmpty()) {
            Object entry = res.get(1).b.get(0);
            return GsonUtils.fromString(GsonUtils.getString(entry), tClass);
        }
        return null;
    }

    /**
     * 服务器响应的自定义状态码及相关信息
     */
    private class H {
        /**
         * 状态码
         */
        @SerializedName("code.i")
        private String code;

    }

    /**
     * 响应结构 包含报头h及数据b
     */
    private class Res {
        private List<H> h;
        private List<T> b;

    }
}
