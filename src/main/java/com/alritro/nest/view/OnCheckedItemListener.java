package com.alritro.nest.view;

import java.util.List;

/**
 * 选择
 * 用于选择的监听
 */

public interface OnCheckedItemListener<T> {
    
    /**
     * 点击
     * @param position
     * @param item item
     */
    void onCheckedItemClick(int position, T item);
    
    
    /**
     * 获取已经选择的
     */
    List<T> onGetCheckedItems();
    
    
}
