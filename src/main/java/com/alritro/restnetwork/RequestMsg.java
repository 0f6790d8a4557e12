/*
 * Builds the request envelope, a two-entry req list: entry 0 holds the header list h and entry 1
 * holds the body list b. The constructor fills in a header whose user field is null. setData
 * replaces that header when it is given one, and it sets the body.
 */
package com.alritro.restnetwork;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * description：请求实体 规定格式<br>
 * 管理平台服务请求必须符合上述根结构约束
 */
public final class RequestMsg<T> {

    private List<Req> req = new ArrayList<>(2);

    public RequestMsg() {
        Req headers = new Req();
        headers.h = new ArrayList<>(1);
        // 这里暂时写成null 在 setData 时会给赋值
        headers.h.add(new ReqH(null));
        req.add(0, headers);
        Req bodies = new Req();
        req.add(1, bodies);
    }

    /**
     * 需要操作的实体类对象
     *
     * @param h            数据报头 为null时保留默认报头
     * @param requestEntry 请求实体
     */
    public void setData(ReqH h, T requestEntry) {
        if (h != null) {
            req.get(0).h.set(0, h);
        }
        // List直接作为body 其他实体包装成单元素列表
        if (requestEntry instanceof List) {
            req.get(1).b = (List) requestEntry;
        } else {
            // A single entity becomes a one-element list, so b is a list in every case; a null
            // entry gives a list holding one null.
            List<T> t = new ArrayList<>(1);
            t.add(requestEntry);
            req.get(1).b = t;
        }
    }

    /**
     * 数据报头格式
     */
    public static class ReqH {
        @SerializedName("u.s")
        private String us;

        public ReqH(String us) {
            this.us = us;
        }
    }

    /**
     * 包含报头及操作数据等相关内容
     */
    private class Req {
        private List<ReqH> h;
        private List b;
    }

}
