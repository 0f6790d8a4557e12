/*
 * Maps one row of the "StatisticsBean" table through xUtils annotations, where each annotated
 * field names its column and id is the @Id key. StatisticsBaseDao.updateDb reads these fields to
 * add or drop table columns, and StatisticsDao stores, lists, deletes and counts instances.
 */
package com.alritro.nest.statistics.bean;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

@Table(name = "StatisticsBean")
public class StatisticsBean {

	/**
	 * The eight-argument constructor leaves id unset, so a new bean holds 0 until setId or the
	 * database assigns one.
	 */
	@Id(column = "id")
	private int id;

	@Column(column = "Username")
	private String userName;

	@Column(column = "Apptoken")
	private String appToken;

	@Column(column = "Time")
	private String time;

	@Column(column = "Loglevel")
	private String logLevel;

	/**
	 * updateDb adds a missing column only for String, int, long or boolean fields, so this Integer
	 * field gets no column from it.
	 */
	@Column(column = "OperationType")
	private Integer operationType;

	/**
	 * The column name is kept exactly as spelled here; changing it gives updateDb a different
	 * column name to reconcile.
	 */
	@Column(column = "OperationDetial")
	private String operationDetial;

	@Column(column = "OperationResult")
	private String operationResult;

	@Column(column = "Remarks")
	private String remarks;

	public StatisticsBean() {

	}

	/**
	 * Parameters map one-to-one onto fields in the order shown; id keeps its default of 0.
	 */
	public StatisticsBean(String username, String apptoken, String time,
			String logglevel, Integer operationType, String operationDetial,
			String operationResult, String remarks) {
		this.userName = username;
		this.appToken = apptoken;
		this.time = time;
		this.logLevel = logglevel;
		this.operationType = operationType;
		this.operationDetial = operationDetial;
		this.operationResult = operationResult;
		this.remarks = remarks;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getAppToken() {
		return appToken;
	}

	public void setAppToken(String appToken) {
		this.appToken = appToken;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getLogLevel() {
		return logLevel;
	}

	public void setLogLevel(String logLevel) {
		this.logLevel = logLevel;
	}

	public Integer getOperationType() {
		return operationType;
	}

	public void setOperationType(Integer operationType) {
		this.operationType = operationType;
	}

	public String getOperationDetial() {
		return operationDetial;
	}

	public void setOperationDetial(String operationDetial) {
		this.operationDetial = operationDetial;
	}

	public String getOperationResult() {
		return operationResult;
	}

	public void setOperationResult(String operationResult) {
		this.operationResult = operationResult;
	}

	public String getRemarks() {
		return remarks;
	}

	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}

	@Override
	public String toString() {
		// String fields are wrapped in single quotes even when null, so an unset userName prints
		// as userName='null'.
		return "StatisticsBean{" + "id=" + id + ", userName='" + userName
				+ '\'' + ", appToken='" + appToken + '\'' + ", time='" + time
				+ '\'' + ", logLevel='" + logLevel + '\'' + ", operationType="
				+ operationType + ", operationDetial='" + operationDetial
				+ '\'' + ", operationResult='" + operationResult + '\''
				+ ", remarks='" + remarks + '\'' + '}';
	}
}
