/*
 * App category record that is both Serializable and mapped by the xUtils database annotations to
 * the table RMADAppTypeModel with categoryId as primary key; its fields are public and also have
 * getters and setters.
 */
package com.alritro.nest.market.bean;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;

import java.io.Serializable;

/**
 * 应用分类实体（findAppCategoryList 的 List.AppCategory 项，缓存在 LocalApp.db）
 */
@Table(name = "RMADAppTypeModel")
public class AppTypeBean implements Serializable {
    @Transient
    private static final long serialVersionUID = 1L;

    /** 分类ID，数据库主键 */
    @Id
    public String categoryId = "";

    /** 分类名称 */
    public String categoryName = "";

    /** 分类下应用的展示方式 */
    public String showMode;

    /** 分类排序（服务端字段 order） */
    public int typeOrder;

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getShowMode() {
        return showMode;
    }

    public void setShowMode(String showMode) {
        this.showMode = showMode;
    }

    public int getTypeOrder() {
        return typeOrder;
    }

    public void setTypeOrder(int typeOrder) {
        this.typeOrder = typeOrder;
    }
}
