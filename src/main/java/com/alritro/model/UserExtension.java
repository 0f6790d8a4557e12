/*
 * Holds one extension attribute of one user, mapped by the xUtils db annotations to the
 * userExtension table. Each field has a matching getter and setter with no checks, so null strings
 * pass through unchanged.
 */
package com.alritro.model;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

/**
 * 用户扩展属性模型
 */
@Table(name = "userExtension")
public class UserExtension {

    public static final String COMPANY="FDepName";

    @Id(column="userExtensionId")
    private int _id;
    private String extensionAgencyId;//单位id
    private String userId;//用户id
    private String userName;//用户名
    private String extensionNameCh;//中文扩展属性
    private String extensionNameEn;//英文扩展属性
    /**
     * Kept as a plain string, and nothing in this class checks that extensionUserValue fits this
     * type.
     */
    private String extensionValueType;//属性值类型
    private String extensionUserValue;//用户属性值

    public int getId() {
        return _id;
    }

    public void setId(int _id) {
        this._id = _id;
    }

    public String getExtensionAgencyId() {
        return extensionAgencyId;
    }

    public void setExtensionAgencyId(String extensionAgencyId) {
        this.extensionAgencyId = extensionAgencyId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getExtensionNameCh() {
        return extensionNameCh;
    }

    public void setExtensionNameCh(String extensionNameCh) {
        this.extensionNameCh = extensionNameCh;
    }

    public String getExtensionNameEn() {
        return extensionNameEn;
    }

    public void setExtensionNameEn(String extensionNameEn) {
        this.extensionNameEn = extensionNameEn;
    }

    public String getExtensionValueType() {
        return extensionValueType;
    }

    public void setExtensionValueType(String extensionValueType) {
        this.extensionValueType = extensionValueType;
    }

    public String getExtensionUserValue() {
        return extensionUserValue;
    }

    public void setExtensionUserValue(String extensionUserValue) {
        this.extensionUserValue = extensionUserValue;
    }
}
