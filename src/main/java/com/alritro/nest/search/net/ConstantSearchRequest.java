/*
 * Constants for search requests: the paging offset and page size, and message codes for search
 * results.
 */
package com.alritro.nest.search.net;

public class ConstantSearchRequest {

    /** 从第一条数据开始查询 */
    public static final int START = 0;
    /** 查询10条数据 */
    public static final int SIZE = 10;
    public static final int MSG_SEARCH_SUCCESS = 100;
    public static final int MSG_SEARCH_FAILURE = 101;

}
