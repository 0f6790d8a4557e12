/*
 * Declares four steps over a list of pinyin-capable items: converting them, filling their index
 * tags, sorting them, and collecting the index entries into the caller's indexDatas list.
 */
package com.alritro.meap.widget.IndexbarAndSuspension;

import java.util.List;

public interface IIndexBarDataHelper {
    /**
     * 转换数据
     */
    void convert(List<? extends BaseIndexPinyinBean> sourceDatas);
    /**
     * 添加indexTag
     */
    void fillInexTag(List<? extends BaseIndexPinyinBean> sourceDatas);
    /**
     * 排序
     */
    void sortSourceDatas(List<? extends BaseIndexPinyinBean> sourceDatas);
    /**
     * 获取索引集合，同时对重复项进行处理
     */
    void getSortedIndexDatas(List<? extends BaseIndexPinyinBean> sourceDatas, List<String> indexDatas);
}
