/*
 * Callback that receives a SwipeMenu to populate with menu items.
 */
package com.alritro.nest.view.listview;

/**
 * listView 创建菜单项
 */
public interface SwipeMenuCreator {

    void create(SwipeMenu menu);
}
