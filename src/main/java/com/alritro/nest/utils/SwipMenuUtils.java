/*
 * Adds one button to a swipe menu per call: a delete item with an icon, or an open-notification or
 * close-do-not-disturb item with white text at size 16. Each item's width comes from
 * DensityUtil.dip2px for 90. Each item is appended to the menu, so the order of calls sets the
 * order of the buttons.
 */
package com.alritro.nest.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.alritro.meap.core.util.device.DensityUtil;
import com.alritro.rmad.R;

/**
 * @Description: 右滑菜单工具</br>
 */
public class SwipMenuUtils {

	/**
	 * 功能说明:删除按钮
	 * @param context
	 * @param menu
	 */
    public static void addDeleteMenu(Context context, SwipeMenu menu) {
        // create "delete"
        SwipeMenuItem deleteItem = new SwipeMenuItem(context);
        deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
        // The same width call is used by all three buttons, so they line up at equal width.
        deleteItem.setWidth(DensityUtil.dip2px(context, 90));
        deleteItem.setIcon(R.drawable.ic_delete);
        
        menu.addMenuItem(deleteItem);
    }

	/**
	 * 功能说明:打开通知栏按钮
	 * @param context
	 * @param menu
	 */
    public static void addOpenMenu(Context context, SwipeMenu menu){
        SwipeMenuItem openItem = new SwipeMenuItem(context);
        openItem.setBackground(new ColorDrawable(Color.rgb(0xC9, 0xC9, 0xCE)));
        openItem.setWidth(DensityUtil.dip2px(context, 90));
        openItem.setTitle(context.getString(R.string.open_notification));
        // The title size and color match those in addCloseMenu, so these two buttons differ only
        // in their text.
        openItem.setTitleSize(16);
        openItem.setTitleColor(Color.WHITE);
        menu.addMenuItem(openItem);
    }
    
    /**
     * 功能说明:关闭免打扰按钮
     * @param context
     * @param menu
     */
    public static void addCloseMenu(Context context, SwipeMenu menu){
    	SwipeMenuItem openItem = new SwipeMenuItem(context);
    	openItem.setBackground(new ColorDrawable(Color.rgb(0xC9, 0xC9, 0xCE)));
    	openItem.setWidth(DensityUtil.dip2px(context, 90));
    	// The title is a fixed literal rather than a string resource, unlike the one in
    	// addOpenMenu.
    	openItem.setTitle("关闭免打扰");
    	openItem.setTitleSize(16);
    	openItem.setTitleColor(Color.WHITE);
    	menu.addMenuItem(openItem);
    }
}
