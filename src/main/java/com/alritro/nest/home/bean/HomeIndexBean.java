/*
 * Serializable record that the xUtils database annotations map to table RMADHomeIndexModel. There
 * is one row per appkey, which is the primary key, holding that app's position on the home screen.
 */
package com.alritro.nest.home.bean;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;

import java.io.Serializable;

/**
 * 首页应用排序记录：应用 appKey 与其在首页的位置
 */
@Table(name = "RMADHomeIndexModel")
public class HomeIndexBean implements Serializable {

    @Transient
    private static final long serialVersionUID = 1L;

    /** 应用KEY */
    @Id
    private String appkey;

    /** 首页位置，从 1 开始 */
    private int appIndex;

    public String getAppkey() {
        return appkey;
    }

    public void setAppkey(String appkey) {
        this.appkey = appkey;
    }

    public int getAppIndex() {
        return appIndex;
    }

    public void setAppIndex(int appIndex) {
        this.appIndex = appIndex;
    }
}
