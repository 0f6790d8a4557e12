/*
 * Extends indexed items with getTarget text, an isNeedToPinyin flag and a settable pinyin value.
 */
package com.alritro.meap.widget.IndexbarAndSuspension;

public interface BaseIndexPinyinBean extends BaseIndexBean {

    String getTarget();
    boolean isNeedToPinyin();
    String getBaseIndexPinyin();
    void setBaseIndexPinyin(String pinyin);
}
