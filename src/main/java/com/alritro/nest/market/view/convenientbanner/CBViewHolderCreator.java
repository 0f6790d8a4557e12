package com.alritro.nest.market.view.convenientbanner;

/**
 * 轮播页视图持有者的创建接口
 */
public interface CBViewHolderCreator<Holder> {
    Holder createHolder();
}
