/*
 * Builds a linear rotation about the view's centre from 0 to 10000 degrees over 20000 ms. It
 * repeats without end, since a count of -1 is Animation.INFINITE. That gives a constant 500
 * degrees per second.
 */
package com.alritro.nest.utils;

import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

/**
 * 工具 <code>AnimateUtil</code>
 */
public class AnimateUtil {

    /**
     * 获取Animation动画对象
     * 
     * @return Animation对象
     */
    public static Animation getAnimation() {
        LinearInterpolator lin = new LinearInterpolator();
        Animation am = new RotateAnimation(0, 10000, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        am.setDuration(20000);
        am.setRepeatCount(-1);
        am.setInterpolator(lin);
        return am;
    }

}
