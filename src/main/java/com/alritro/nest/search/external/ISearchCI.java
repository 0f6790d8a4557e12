package com.alritro.nest.search.external;

import android.content.Context;
import android.os.Handler;

/**
 * Document search entry point; results arrive as Handler messages, not as a return value.
 */
public interface ISearchCI {

    /**
     * 搜索相关文档信息
     *
     * @param context 上下文信息
     * @param handler 系统Handler通知机制
     * @param start   起始页
     * @param name    搜索名称
     */
    void searchDocument(Context context, Handler handler, int start, String name);

}
