/*
 * Adds a settable index tag, used as the sort key, to the sticky-header item contract.
 */
package com.alritro.meap.widget.IndexbarAndSuspension;

public interface BaseIndexBean extends ISuspensionInterface{

    //获取索引的Tag，用于排序比较大小
    String getBaseIndexTag();
    //设置索引的Tag值
    void setBaseIndexTag(String tag);
}
