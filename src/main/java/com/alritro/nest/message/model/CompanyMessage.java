/*
 * Carries one cloud message as a plain bean that xUtils stores in table RMADCMSMessageModel, one
 * column per field, with messageId as the primary key. CompanyMessageDao saves, loads, counts and
 * deletes these objects, selecting on messageId, cmsTypeId, isRead, cmsTitle and cmsSummary and
 * ordering on cmsCreateTime. The boolean flags record read, delivered and handling state, and
 * whether the read and handling states have been reported to the server. Implementing Serializable
 * lets an instance be put into an Intent or Bundle.
 */
package com.alritro.nest.message.model;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;

/**
 * 云消息实体
 */
@Table(name = "RMADCMSMessageModel")
public class CompanyMessage implements Serializable {

    /**
     *云消息Code
     */
    private String code;

    /**
     * 消息Code
     */
    @Id(column = "messageId")
    private String messageId;

    /**
     * app链接参数
     */
    private String paramUrl;

    /**
     * app标识
     */
    private String appFlag;

    /**
     * 消息附件id
     */
    private String cmsFileToken;

    /**
     * 消息封面图片id
     */
    private String cmsPreImgFileToken;

    /**
     * 消息简介
     */
    private String cmsSummary="";

    /**
     * 消息标题
     */
    private String cmsTitle;

    /**
     * 消息类型名称
     */
    private String cmsType;

    /**
     * 消息类型 id
     */
    private String cmsTypeId;

    private String cmsId;


    /**
     * 消息创建时间
     */
    private String cmsCreateTime;

    /**
     * 消息是否已读
     */
    private boolean isRead;

    /**
     * 消息是否已读发送回服务端
     */
    private boolean isReadStatusSend;

    /**
     * 消息是否发送到了手机端
     */
    private boolean isSend;

    /**
     * 消息是否是办理消息
     */
    private boolean isExecute;

    /**
     * 消息是否已执行发送回服务端
     */
    private boolean isExecuteStatusSend;

    private String ext1;

    private String ext2;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getParamUrl() {
        return paramUrl;
    }

    public void setParamUrl(String paramUrl) {
        this.paramUrl = paramUrl;
    }

    public String getAppFlag() {
        return appFlag;
    }

    public void setAppFlag(String appFlag) {
        this.appFlag = appFlag;
    }

    public String getCmsFileToken() {
        return cmsFileToken;
    }

    public void setCmsFileToken(String cmsFileToken) {
        this.cmsFileToken = cmsFileToken;
    }

    public String getCmsPreImgFileToken() {
        return cmsPreImgFileToken;
    }

    public void setCmsPreImgFileToken(String cmsPreImgFileToken) {
        this.cmsPreImgFileToken = cmsPreImgFileToken;
    }

    /**
     * A new instance returns an empty string here rather than null until setCmsSummary stores
     * another value.
     */
    public String getCmsSummary() {
        return cmsSummary;
    }

    public void setCmsSummary(String cmsSummary) {
        this.cmsSummary = cmsSummary;
    }

    public String getCmsTitle() {
        return cmsTitle;
    }

    public void setCmsTitle(String cmsTitle) {
        this.cmsTitle = cmsTitle;
    }

    public String getCmsType() {
        return cmsType;
    }

    public void setCmsType(String cmsType) {
        this.cmsType = cmsType;
    }

    public String getCmsTypeId() {
        return cmsTypeId;
    }

    public void setCmsTypeId(String cmsTypeId) {
        this.cmsTypeId = cmsTypeId;
    }

    public String getCmsId() {
        return cmsId;
    }

    public void setCmsId(String cmsId) {
        this.cmsId = cmsId;
    }

    /**
     * Kept as text, so CompanyMessageDao's descending orderBy on cmsCreateTime compares strings;
     * list order therefore depends on the format of this value.
     */
    public String getCmsCreateTime() {
        return cmsCreateTime;
    }

    public void setCmsCreateTime(String cmsCreateTime) {
        this.cmsCreateTime = cmsCreateTime;
    }

    /**
     * CompanyMessageDao finds unread rows with isRead = 0, so this flag is stored in an integer
     * column.
     */
    public boolean isRead() {
        return isRead;
    }

    /**
     * updateRead in CompanyMessageDao writes only this column, so set the flag here before calling
     * it to mark a stored message read or unread.
     */
    public void setIsRead(boolean isRead) {
        this.isRead = isRead;
    }

    public boolean isReadStatusSend() {
        return isReadStatusSend;
    }

    public void setIsReadStatusSend(boolean isReadStatusSend) {
        this.isReadStatusSend = isReadStatusSend;
    }

    public boolean isSend() {
        return isSend;
    }

    public void setIsSend(boolean isSend) {
        this.isSend = isSend;
    }

    public boolean isExecute() {
        return isExecute;
    }

    public void setIsExecute(boolean isExecute) {
        this.isExecute = isExecute;
    }

    public boolean isExecuteStatusSend() {
        return isExecuteStatusSend;
    }

    public void setIsExecuteStatusSend(boolean isExecuteStatusSend) {
        this.isExecuteStatusSend = isExecuteStatusSend;
    }

    public String getExt1() {
        return ext1;
    }

    public void setExt1(String ext1) {
        this.ext1 = ext1;
    }

    public String getExt2() {
        return ext2;
    }

    public void setExt2(String ext2) {
        this.ext2 = ext2;
    }
}
