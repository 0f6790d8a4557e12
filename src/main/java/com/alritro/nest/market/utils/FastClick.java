/*
 * Returns true for a call within 500 ms of the last accepted call; only accepted calls reset the
 * shared timer.
 */
package com.alritro.nest.market.utils;

/**
 * 为了防止按钮重复点击造成重复事件
 */
public class FastClick {
    private static long lastClick = 0;
    public static boolean isFast(){
        if ((System.currentTimeMillis()-lastClick)<= 500){
            return true;
        }else{
            lastClick = System.currentTimeMillis();
            return false;
        }
    }
}
