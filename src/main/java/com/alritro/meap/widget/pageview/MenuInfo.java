/*
 * One menu entry: its id, name, drawable icon name and layout slot index.
 */
package com.alritro.meap.widget.pageview;

public class MenuInfo {
	
	/**
	 * 菜单ID
	 */
	public Integer page_id;
	
	/**
	 * 菜单名称
	 */
	public String menuName;
	/**
	 * 菜单图标名称
	 */
	public String menuIconName;
	/**
	 * 布局空间ID
	 */
	public Integer layout_id;

}
