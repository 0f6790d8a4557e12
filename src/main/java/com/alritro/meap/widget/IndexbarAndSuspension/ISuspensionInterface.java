/*
 * Lets a list item say whether it shows a sticky header and which group tag it has.
 */
package com.alritro.meap.widget.IndexbarAndSuspension;

public interface ISuspensionInterface {

    boolean isShowSuspension();
    //获取排序的Tag，用于判断 是否拥有共同头部
    String getSuspensionTag();
}
