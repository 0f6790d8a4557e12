/*
 * Models one analytics upload and turns it into a DataBean tree. The outer getDataBean makes a
 * root "b" node with a deviceId endpoint. Under it, Body adds a container named by the housing
 * argument, holding only the one matching record (launchs, operations, events or errors), and only
 * if that record is set. Each record class copies its fields into string endpoints. initData or
 * setBody must run before getDataBean, since body starts out null.
 */
package com.alritro.meap.core.sas.model;

import android.content.Context;

import com.alritro.meap.core.dmo.DataBean;
import com.alritro.meap.core.dmo.endpoint.StringEndpoint;

import java.util.List;
import java.util.Map;

public class UserActionLog {

	private Body body;

	/**
	 * Each call replaces any earlier body with an empty Body, dropping records already set on it.
	 */
	public void initData(Context ctx) {
		body = new Body();
	}

	public Body getBody() {
		return body;
	}

	public void setBody(Body body) {
		this.body = body;
	}

	/**
	 * Launch record; every field is a string, written as is by getDataBean.
	 */
	public static class Launch {
		private String appVersion;
		private String sessionId;
		private String longitude;
		private String latitude; // 纬度
		private String appAccess; // 接出来源
		private String deviceVersion; // 设备型号，手机型号，也称机型
		private String createTime;
		private String appKey;

		/**
		 * Builds a "launch" node with eight endpoints in fixed order; each getter's value goes
		 * straight to StringEndpoint.get, nulls included.
		 */
		public DataBean getDataBean() {
			DataBean launch = new DataBean("launch");
			launch.putEndpoint("appVersion",
					StringEndpoint.get(this.getAppVersion()));
			launch.putEndpoint("sessionId",
					StringEndpoint.get(this.getSessionId()));
			launch.putEndpoint("longitude",
					StringEndpoint.get(this.getLongitude()));
			launch.putEndpoint("latitude", StringEndpoint.get(this.getLatitude()));
			launch.putEndpoint("appAccess",
					StringEndpoint.get(this.getAppAccess()));
			launch.putEndpoint("deviceVersion",
					StringEndpoint.get(this.getDeviceVersion()));
			launch.putEndpoint("createTime",
					StringEndpoint.get(this.getCreateTime()));
			launch.putEndpoint("appKey", StringEndpoint.get(this.getAppKey()));

			return launch;
		}

		public String getAppVersion() {
			return appVersion;
		}

		public void setAppVersion(String appVersion) {
			this.appVersion = appVersion;
		}

		public String getSessionId() {
			return sessionId;
		}

		public void setSessionId(String sessionId) {
			this.sessionId = sessionId;
		}

		public String getLongitude() {
			return longitude;
		}

		public void setLongitude(String longitude) {
			this.longitude = longitude;
		}

		public String getLatitude() {
			return latitude;
		}

		public void setLatitude(String latitude) {
			this.latitude = latitude;
		}

		public String getAppAccess() {
			return appAccess;
		}

		public void setAppAccess(String appAccess) {
			this.appAccess = appAccess;
		}

		public String getDeviceVersion() {
			return deviceVersion;
		}

		public void setDeviceVersion(String deviceVersion) {
			this.deviceVersion = deviceVersion;
		}

		public String getCreateTime() {
			return createTime;
		}

		public void setCreateTime(String createTime) {
			this.createTime = createTime;
		}

		public String getAppKey() {
			return appKey;
		}

		public void setAppKey(String appKey) {
			this.appKey = appKey;
		}
	}

	public static class Operation {
		private String sessionId;
		private long onlineTime; // 在线时长
		private String createTime;
		private String appKey;
		private List<Map<String, Integer>> onlineInfo; // 浏览过的页面信息

		/**
		 * onlineTime and createTime pass through String.valueOf, so a null createTime becomes the
		 * text "null". The onlineInfo list field itself is not written to the node.
		 */
		public DataBean getDataBean() {
			DataBean operation = new DataBean("operation");
			operation.putEndpoint("sessionId",
					StringEndpoint.get(this.getSessionId()));
			operation.putEndpoint("onlineTime",
					StringEndpoint.get(String.valueOf(this.getOnlineTime())));
			operation.putEndpoint("createTime",
					StringEndpoint.get(String.valueOf(this.getCreateTime())));
			operation.putEndpoint("appKey",
					StringEndpoint.get(this.getAppKey()));
			// 此处只是占位的一个空的节点
			DataBean onlineInfo = new DataBean("onlineInfo");
			operation.addChildElementBean(onlineInfo);

			return operation;
		}

		public String getSessionId() {
			return sessionId;
		}

		public void setSessionId(String sessionId) {
			this.sessionId = sessionId;
		}

		public long getOnlineTime() {
			return onlineTime;
		}

		public void setOnlineTime(long onlineTime) {
			this.onlineTime = onlineTime;
		}

		public String getCreateTime() {
			return createTime;
		}

		public void setCreateTime(String createTime) {
			this.createTime = createTime;
		}

		public String getAppKey() {
			return appKey;
		}

		public void setAppKey(String appKey) {
			this.appKey = appKey;
		}

		public List<Map<String, Integer>> getOnlineInfo() {
			return onlineInfo;
		}

		public void setOnlineInfo(List<Map<String, Integer>> onlineInfo) {
			this.onlineInfo = onlineInfo;
		}
	}

	/**
	 * A non-static inner class, like Event and Error, so each Body is tied to an enclosing
	 * UserActionLog instance.
	 */
	public class Body {
		private Launch launch;
		private Operation operation;
		private Event event;
		private Error error;

		/**
		 * Example: with both launch and event set, getDataBean("events") yields an "events" node
		 * holding only the event child. An unknown name, or an unset record, gives an empty
		 * container. A null housing throws NullPointerException as soon as any record is set,
		 * because of the equals calls.
		 */
		public DataBean getDataBean(String housing) {
			DataBean body = new DataBean(housing);

			if (launch != null && housing.equals("launchs")) {
				body.addChildElementBean(this.getLaunch().getDataBean());
			}

			if (operation != null && housing.equals("operations")) {
				body.addChildElementBean(this.getOperation().getDataBean());
			}

			if (event != null && housing.equals("events")) {
				body.addChildElementBean(this.getEvent().getDataBean());
			}

			if (error != null && housing.equals("errors")) {
				body.addChildElementBean(this.getError().getDataBean());
			}

			return body;
		}

		public Launch getLaunch() {
			return launch;
		}

		public void setLaunch(Launch launch) {
			this.launch = launch;
		}

		public Operation getOperation() {
			return operation;
		}

		public void setOperation(Operation operation) {
			this.operation = operation;
		}

		public Event getEvent() {
			return event;
		}

		public void setEvent(Event event) {
			this.event = event;
		}

		public Error getError() {
			return error;
		}

		public void setError(Error error) {
			this.error = error;
		}
	}

	/**
	 * The housing container from Body is added through the object that the chained putEndpoint
	 * call returns.
	 */
	public DataBean getDataBean(String housing, String deviceId) {
		DataBean doc = new DataBean("b");
		DataBean body = this.getBody().getDataBean(housing);
		doc.putEndpoint("deviceId", StringEndpoint.get(deviceId))
				.addChildElementBean(body);

		return doc;
	}

	public class Event {
		private long t;
		private String sid;
		private String name;
		private int un;

		/**
		 * Writes the four fields as endpoints named after them; the long and int values are turned
		 * into text with String.valueOf.
		 */
		public DataBean getDataBean() {
			DataBean event = new DataBean("event");
			event.putEndpoint("t", StringEndpoint.get(String.valueOf(this
					.getT())));
			event.putEndpoint("sid", StringEndpoint.get(this.getSid()));
			event.putEndpoint("name", StringEndpoint.get(this.getName()));
			event.putEndpoint("un",
					StringEndpoint.get(String.valueOf(this.getUn())));

			return event;
		}

		public long getT() {
			return t;
		}

		public void setT(long t) {
			this.t = t;
		}

		public String getSid() {
			return sid;
		}

		public void setSid(String sid) {
			this.sid = sid;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public int getUn() {
			return un;
		}

		public void setUn(int un) {
			this.un = un;
		}
	}

	/**
	 * Inside UserActionLog this name hides java.lang.Error, so Body's error field and accessors
	 * refer to this class.
	 */
	public class Error {
		private long t;
		private String cn;

		/**
		 * Builds an "error" node with "t" and "cn" endpoints; t goes through String.valueOf, cn is
		 * passed as is.
		 */
		public DataBean getDataBean() {
			DataBean error = new DataBean("error");
			error.putEndpoint("t", StringEndpoint.get(String.valueOf(this
					.getT())));
			error.putEndpoint("cn", StringEndpoint.get(this.getCn()));

			return error;
		}

		public long getT() {
			return t;
		}

		public void setT(long t) {
			this.t = t;
		}

		public String getCn() {
			return cn;
		}

		public void setCn(String cn) {
			this.cn = cn;
		}
	}
}
