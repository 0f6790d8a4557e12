package com.alritro.meap.core.mvc.controller;

/**
 *  MEAP 使用的动画效果
 */
public enum NSMeapNavigationDirection {

    /**
     * 前进入页面
     */
    Forward,
    /**
     * 后退入页面
     */
    Backward;
}
