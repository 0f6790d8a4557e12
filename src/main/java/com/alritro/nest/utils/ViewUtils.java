/*
 * Reports whether any view in the list with an id different from the given view's id is currently
 * pressed, stopping at the first such view.
 */
package com.alritro.nest.utils;

import android.view.View;

import java.util.List;

/**
 * 功能说明：view 撞模块
 */
public class ViewUtils
{
    /**
     * 功能说明: 判断是否有button冲突
     * @param viewList
     * @param view
     * @return
     */
    public static boolean isClickConfliced(List<View> viewList , View view){
        boolean resault = false;
        for(View tempView : viewList){
            if(tempView.getId() != view.getId() && tempView.isPressed()){
                resault = true;
                break;
            }

        }
        return resault;
    }
}
