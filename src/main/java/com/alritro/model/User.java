/*
 * Carries one user or contact. xUtils annotations map the profile fields to table USER, with
 * userNID as the userId key. Fields marked Transient, such as department, job, selection flags and
 * star state, exist only in memory for display and selection. The string flags labels,
 * activeStatus and reserve are read through isExecutive, isActive and isLeader. getFullDeptJobName
 * joins department and job for display, and the class is Serializable so a whole user can be
 * serialized.
 */
package com.alritro.model;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;

import java.io.Serializable;

/**
 * 用户数据模型
 * 
 */
@Table(name = "USER")
public class User implements Serializable {
	
	/**
	 * Transient keeps the constant out of the table mapping.
	 */
	@Transient
	private static final long serialVersionUID = 1L;
	
	/**
	 * Field userNID is stored in column userId, so queries on this table must use the column name
	 * userId.
	 */
	@Id(column = "userId")
	private String userNID;
	
	/** 姓名 */
	@Column(column = "realName")
	private String name;
	/** 昵称 */
	@Column(column = "nickName")
	private String otherName;
	/** 英文名 */
	@Column(column = "userName")
	private String englishName;
	/** 小头像 */
	@Column(column = "minUserHead")
	private String minHeadURL;
	/** 大头像 */
	@Column(column = "maxUserHead")
	private String maxHeadURL;
	/** 个性签名 */
	@Column(column = "personSign")
	private String personSign;
	/** 详细标签 */
	private String labels;
	/** 手机号 */
	@Column(column = "userMobile")
	private String mobilePhone;
	/** 座机 */
	@Column(column = "userPhone")
	private String landlinePhone;
	/** 邮箱 */
	@Column(column = "userEmail")
	private String email;
	/** 性别 */
	@Column(column = "userSex")
	private String sex;
	/**
	 * Transient fields are skipped by the table mapping, so their values are not restored when a
	 * user is loaded back from USER.
	 */
	@Transient
	private String job;
	@Transient
	private String deptName;
	private int position;
	@Transient
	private String deptNID;
	private String refNID;
	
	@Transient
	private int isBuddy;
	@Transient
	private String remark;
	
	//保留字段
	@Transient
	private String reserve;
	@Transient
	private String filePath;
	
	private String activeStatus ;

	/** 是否为星标同事(本地 staruser.db), 不入库 */
	@Transient
	private boolean starred;

	@Transient
	private String userBirthTime;

	/**
	 * Leaves every field at its default; imageType still starts at 1 from its initializer.
	 */
	public User() {
	}

	/** 只有名称的条目(如组织结构中的部门行) */
	public User(String name) {
		// Only name is set and every other field keeps its default, which suits entries that show
		// a name alone.
		this.name = name;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	// 以下三个字段为辅助控制字段
	@Transient
	private int imageType = 1; // 当前显示的头像类型，1为小头像(默认)
	@Transient
	private boolean isChecked; // 是否选中，默认false
	@Transient
	private boolean isNoEnable; // 是否能被选中，默认false
	@Transient
	private boolean manager; // 部门负责人，随部门列表设置

	public int getImageType() {
		return imageType;
	}

	public void setImageType(int imageType) {
		this.imageType = imageType;
	}

	public boolean isChecked() {
		return isChecked;
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}

	public boolean isNoEnable() {
		return isNoEnable;
	}

	public void setNoEnable(boolean isNoEnable) {
		this.isNoEnable = isNoEnable;
	}

	public String getUserNID() {
		return userNID;
	}

	public void setUserNID(String userNID) {
		this.userNID = userNID;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getOtherName() {
		return otherName;
	}

	public void setOtherName(String otherName) {
		this.otherName = otherName;
	}

	public String getEnglishName() {
		return englishName;
	}

	public void setEnglishName(String englishName) {
		this.englishName = englishName;
	}

	public String getJob() {
		return job;
	}

	public void setJob(String job) {
		this.job = job;
	}

	public String getMinHeadURL() {
		return minHeadURL;
	}

	public void setMinHeadURL(String minHeadURL) {
		this.minHeadURL = minHeadURL;
	}

	public String getMaxHeadURL() {
		return maxHeadURL;
	}

	public void setMaxHeadURL(String maxHeadURL) {
		this.maxHeadURL = maxHeadURL;
	}

	public String getPersonSign() {
		return personSign;
	}

	public void setPersonSign(String personSign) {
		this.personSign = personSign;
	}

	public String getLabels() {
		return labels;
	}

	public void setLabels(String labels) {
		this.labels = labels;
	}

	public String getMobilePhone() {
		return mobilePhone;
	}

	public void setMobilePhone(String mobilePhone) {
		this.mobilePhone = mobilePhone;
	}

	public String getLandlinePhone() {
		return landlinePhone;
	}

	public void setLandlinePhone(String landLinePhone) {
		this.landlinePhone = landLinePhone;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public String getDeptName() {
		return deptName;
	}

	public void setDeptName(String deptName) {
		this.deptName = deptName;
	}

	public int getIsBuddy() {
		return isBuddy;
	}

	public void setIsBuddy(int isBuddy) {
		this.isBuddy = isBuddy;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getDeptNID() {
		return deptNID;
	}

	public void setDeptNID(String deptID) {
		this.deptNID = deptID;
	}

	public String getRefNID() {
		return refNID;
	}

	public void setRefNID(String refNID) {
		this.refNID = refNID;
	}

	public String getReserve() {
		return reserve;
	}

	public void setReserve(String reserve) {
		this.reserve = reserve;
	}
	
	public String getActiveStatus() {
		return activeStatus;
	}

	public void setActiveStatus(String activeStatus) {
		this.activeStatus = activeStatus;
	}

	/**
	 * Writes the same flag as setChecked; setIsNoEnable below likewise matches setNoEnable.
	 */
	public void setIsChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}

	public void setIsNoEnable(boolean isNoEnable) {
		this.isNoEnable = isNoEnable;
	}

	/** labels 保存服务端的 isExecutives, "1" 为高管 */
	public boolean isExecutive() {
		// A null labels value reads as false, like any text other than exactly "1".
		return "1".equals(labels);
	}

	/** activeStatus 为 "1" 表示已激活 */
	public boolean isActive() {
		// Same rule as isExecutive: only the exact string "1" is true, and null is false.
		return "1".equals(activeStatus);
	}

	/** reserve 为 "1" 表示部门领导 */
	public boolean isLeader() {
		return "1".equals(reserve);
	}

	public boolean isManager() {
		return manager;
	}

	public void setManager(boolean manager) {
		this.manager = manager;
	}

	public boolean isStarred() {
		return starred;
	}

	public void setStarred(boolean starred) {
		this.starred = starred;
	}

	/** 部门与职位, 如 "研发部 工程师" */
	public String getFullDeptJobName() {
		// Joins the two with one space and drops a null side: deptName "Sales" with job "Lead"
		// gives "Sales Lead", a null deptName gives job alone, and when both are null the result
		// is null.
		if (deptName == null) {
			return job;
		}
		return job == null ? deptName : deptName + " " + job;
	}

	public String getUserBirthTime() {
		return userBirthTime;
	}

	@Override
	public String toString() {
		// Leaves out starred, manager and userBirthTime, so those values do not show in logs.
		return "User [userNID=" + userNID + ", name=" + name + ", otherName="
				+ otherName + ", englishName=" + englishName + ", minHeadURL="
				+ minHeadURL + ", maxHeadURL=" + maxHeadURL + ", personSign="
				+ personSign + ", labels=" + labels + ", mobilePhone="
				+ mobilePhone + ", landlinePhone=" + landlinePhone + ", email="
				+ email + ", job=" + job + ", deptName=" + deptName
				+ ", position=" + position + ", deptNID=" + deptNID
				+ ", refNID=" + refNID + ", isBuddy=" + isBuddy + ", remark="
				+ remark + ", reserve=" + reserve + ", filePath=" + filePath
				+ ", imageType=" + imageType + ", isChecked=" + isChecked
				+ ", isNoEnable=" + isNoEnable + ", activeStatus="
				+ activeStatus + "]";
	}
	
	
}
