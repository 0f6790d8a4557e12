/*
 * Plain serializable holder for one list entry, which may be a server file, a folder, a sharing
 * user with their own file list, or a local file waiting to upload. id and name start as empty
 * strings, fileType as "" and fileBeanList as an empty list; other references start null, and
 * numbers and flags start at 0 or false. DocumentRequest.data puts single instances and lists of
 * them into a Bundle with putSerializable, so every field type has to stay Serializable.
 */
package com.alritro.nest.document.bean;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 文档实体：文件、文件夹或共享用户项（IFilerApiService 返回的数据，或本地待上传的文件）
 */
public class FileBean implements Serializable {

    /**
     * Kept fixed so that a stored FileBean can still be read back after fields are added or
     * removed.
     */
    private static final long serialVersionUID = 1L;

    /** ID（文件或文件夹） */
    private String id = "";

    /** 名称 */
    private String name = "";

    /** 文件夹类型 */
    private String type;

    /** 文件类型（"1" 个人、"2" 共享、"3" 公共），未给出时为空串 */
    private String fileType = "";

    /** 上级文件夹ID */
    private String parentId;

    /** 描述 */
    private String description;

    /** 图标资源ID，0 表示未指定 */
    private int icon;

    /** 是否文件夹 */
    private boolean isFolder;

    /** 大小（字节） */
    private long size;

    /** 文件中心的文件标识 */
    private String fileToken;

    /** 预览用的 PDF 文件标识 */
    private String pdfToken;

    /** 用于显示的时间文字 */
    private String time;

    /** 创建时间 */
    private Date time2;

    /** 是否处于编辑（多选）状态 */
    private boolean isEdit;

    /** 编辑状态下是否选中 */
    private boolean isSelected;

    /** 本次列表刷新中新出现的文件, 以底色标出 */
    private boolean isNew;

    /** 文件夹内的文件数 */
    private String childrenCount;

    /** 是否为共享用户项 */
    private boolean isUser;

    /** 共享用户ID */
    private String userId;

    /** 共享用户名 */
    private String userName;

    /** 共享用户头像地址 */
    private String minUserHead;

    /** 重名检查结果：0 可用，-1 已存在 */
    private int result;

    /** 本地文件（上传时使用） */
    private File file;

    /** 共享用户项下的文件列表 */
    private List<FileBean> fileBeanList = new ArrayList<FileBean>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * FileUploadAdapter draws a generic icon when this returns 0.
     */
    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    /**
     * DocumentRequest sorts selections by this flag: ids of true entries go into filerIds, the
     * rest into relationIds, and it is sent as "1" or "0" when asking for shared users.
     */
    public boolean isFolder() {
        return isFolder;
    }

    public void setIsFolder(boolean isFolder) {
        this.isFolder = isFolder;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    /**
     * checkFilerRelationByNames sends "" in place of a null token.
     */
    public String getFileToken() {
        return fileToken;
    }

    public void setFileToken(String fileToken) {
        this.fileToken = fileToken;
    }

    public String getPdfToken() {
        return pdfToken;
    }

    public void setPdfToken(String pdfToken) {
        this.pdfToken = pdfToken;
    }

    /**
     * May be null; FileShareConversationAdapter substitutes an empty string before adding the
     * sharer's name.
     */
    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public Date getTime2() {
        return time2;
    }

    public void setTime2(Date time2) {
        this.time2 = time2;
    }

    /**
     * While true, rows in FileUploadAdapter show the checkbox and hide a folder's arrow.
     */
    public boolean isEdit() {
        return isEdit;
    }

    public void setIsEdit(boolean isEdit) {
        this.isEdit = isEdit;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    /**
     * User entries never get the sharer-name prefix in FileShareConversationAdapter.
     */
    public boolean isUser() {
        return isUser;
    }

    public void setIsUser(boolean isUser) {
        this.isUser = isUser;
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

    public String getMinUserHead() {
        return minUserHead;
    }

    public void setMinUserHead(String minUserHead) {
        this.minUserHead = minUserHead;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    /**
     * Returns the stored list itself, so changes the caller makes show in this bean;
     * setFileBeanList can replace it with null.
     */
    public List<FileBean> getFileBeanList() {
        return fileBeanList;
    }

    public void setFileBeanList(List<FileBean> fileBeanList) {
        this.fileBeanList = fileBeanList;
    }

    public boolean isNew() {
        return isNew;
    }

    public void setNew(boolean isNew) {
        this.isNew = isNew;
    }

    public String getChildrenCount() {
        return childrenCount;
    }

    public void setChildrenCount(String childrenCount) {
        this.childrenCount = childrenCount;
    }
}
