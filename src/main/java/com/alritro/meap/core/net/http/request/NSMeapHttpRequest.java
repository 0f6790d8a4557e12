/*
 * Models one gateway request as two DataBean trees, a head and a body, plus transport settings
 * kept beside them: URL, send type, format, signing, zip, HTTPS, cache flags, cipher type and
 * certificate lists. Callers fill the head through RequestHead's chained setters and the body
 * through putParameter. getDataBean joins both under a new "req" root for the whole-message form.
 * getHeaderURL turns the head's endpoints into query parameters for the URL form. Serialization to
 * JSON always goes through getDataBean, so toJson, toFUllString and toString all give the full
 * request with head and body.
 */
package com.alritro.meap.core.net.http.request;

import com.alritro.meap.core.dmo.DataBean;
import com.alritro.meap.core.dmo.IEndpoint;
import com.alritro.meap.core.dmo.URL;
import com.alritro.meap.core.dmo.endpoint.StringEndpoint;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 网关请求：头（接口、方法、设备号）与体（参数）组成的数据树。
 * 报文 {"req":[{"h":[{"interface.s":..,"method.s":..,"deviceId.s":..}]},{"b":[{参数}]}]}；
 * URL 方式时头以查询串随地址发送，报文只含体
 */
public class NSMeapHttpRequest implements Serializable {
	private static final long serialVersionUID = 1L;

	/** 请求根元素名 */
	public static final String REQUEST_ROOT_ELEMENT_NAME = "req";
	/** 请求头元素名 */
	public static final String REQUEST_HEAD_ELEMENT_NAME = "h";
	/** 请求体元素名 */
	public static final String REQUEST_BODY_ELEMENT_NAME = "b";

	public static final String HEAD_INTERFACE = "interface";
	public static final String HEAD_METHOD = "method";
	public static final String HEAD_DEVICE_ID = "deviceId";
	public static final String HEAD_REG = "reg";

	/**
	 * 发送方式：URL 头在地址中；NOM 整个请求在报文中
	 */
	public enum Type {
		URL, NOM
	}

	/**
	 * 注册终端类型
	 */
	public enum Reg {
		mobile
	}

	/**
	 * 报文格式
	 */
	public enum Format {
		json, xml
	}

	private String url;
	/**
	 * Defaults to NOM, so a new request carries its head inside the message until
	 * setType(Type.URL) is called.
	 */
	private Type type = Type.NOM;
	private Format format = Format.json;
	private boolean sign;
	private boolean zip;
	private boolean https;
	private boolean force;
	private boolean responseOffLine;
	private String cipherType;
	/**
	 * keyFile and keyPwd are parallel lists, as are trustFile and trustPwd: the file at index i
	 * pairs with the password at the same index. Only addKeyFile and addTrustFile add to both
	 * lists together, so editing one list through its getter breaks the pairing.
	 */
	private final List<String> keyFile = new ArrayList<String>();
	private final List<String> keyPwd = new ArrayList<String>();
	private final List<String> trustFile = new ArrayList<String>();
	private final List<String> trustPwd = new ArrayList<String>();
	/**
	 * Both parts start as empty trees, so getDataBean and getHeaderURL work even before any header
	 * or parameter is set.
	 */
	private RequestHead head = new RequestHead();
	private RequestBody body = new RequestBody();

	public NSMeapHttpRequest() {
	}

	public static NSMeapHttpRequest get() {
		return new NSMeapHttpRequest();
	}

	public RequestHead getHead() {
		return head;
	}

	public void setHead(RequestHead head) {
		this.head = head;
	}

	/**
	 * 设置调用方法与设备号
	 */
	public void setHead(String method, String deviceId) {
		// Changes the existing head in place; any interface or reg value already set stays as it
		// was.
		head.setMethod(method).setDeviceId(deviceId);
	}

	public RequestBody getBody() {
		return body;
	}

	public void setBody(RequestBody body) {
		this.body = body;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public Type getType() {
		return type;
	}

	public void setType(Type type) {
		this.type = type;
	}

	public Format getFormat() {
		return format;
	}

	public void setFormat(Format format) {
		this.format = format;
	}

	public boolean isSign() {
		return sign;
	}

	public void setSign(boolean sign) {
		this.sign = sign;
	}

	public boolean isZip() {
		return zip;
	}

	public void setZip(boolean zip) {
		this.zip = zip;
	}

	public boolean isHttps() {
		return https;
	}

	public void setHttps(boolean https) {
		this.https = https;
	}

	/**
	 * 为真时不使用本地缓存的响应
	 */
	public boolean isForce() {
		return force;
	}

	public void setForce(boolean force) {
		this.force = force;
	}

	/**
	 * 为真时离线状态下可使用过期的缓存响应
	 */
	public boolean isResponseOffLine() {
		return responseOffLine;
	}

	public void setResponseOffLine(boolean responseOffLine) {
		this.responseOffLine = responseOffLine;
	}

	public String getCipherType() {
		return cipherType;
	}

	public void setCipherType(String cipherType) {
		this.cipherType = cipherType;
	}

	/** 客户端证书（assets 中的 BKS 文件）及其密码 */
	public List<String> getKeyFile() {
		return keyFile;
	}

	public List<String> getKeyPwd() {
		return keyPwd;
	}

	public void addKeyFile(String file, String pwd) {
		keyFile.add(file);
		keyPwd.add(pwd);
	}

	/** 受信任证书（assets 中的 BKS 文件）及其密码 */
	public List<String> getTrustFile() {
		return trustFile;
	}

	public List<String> getTrustPwd() {
		return trustPwd;
	}

	public void addTrustFile(String file, String pwd) {
		trustFile.add(file);
		trustPwd.add(pwd);
	}

	/**
	 * 整个请求的数据树：根 "req"，含头 "h" 与体 "b"
	 */
	public DataBean getDataBean() {
		// Each call makes a new root but attaches the current head and body beans, so later
		// changes to them show in the next call, not in a root already returned.
		DataBean root = new DataBean(REQUEST_ROOT_ELEMENT_NAME);
		root.addChildElementBean(head.getDataBean());
		root.addChildElementBean(body.getDataBean());
		return root;
	}

	/**
	 * 头的各节点组成的查询串 URL，如 "?interface=..&method=.."
	 */
	public URL getHeaderURL() {
		// LinkedHashMap keeps the order returned by getEndpointKeys, so parameters appear in the
		// query string in head order. Endpoints that are null, or whose value is null, are left
		// out rather than sent as empty.
		Map<String, String> params = new LinkedHashMap<String, String>();
		DataBean headBean = head.getDataBean();
		for (String key : headBean.getEndpointKeys()) {
			IEndpoint endpoint = headBean.getEndpoint(key);
			if (endpoint != null && endpoint.getValue() != null) {
				params.put(key, endpoint.toString());
			}
		}
		// Only the parameter map is given; every other constructor argument is null or zero.
		return new URL(null, null, 0, null, params);
	}

	public String toJson() {
		return getDataBean().toJson();
	}

	public String toFUllString() {
		return toJson();
	}

	@Override
	public String toString() {
		return toJson();
	}

	/**
	 * 请求头
	 */
	public static class RequestHead implements Serializable {
		private static final long serialVersionUID = 1L;
		/**
		 * Starts as an empty element named "h"; each setter below writes one endpoint into it
		 * under a fixed key.
		 */
		private DataBean dataBean = new DataBean(REQUEST_HEAD_ELEMENT_NAME);

		public RequestHead setInteface(String inteface) {
			return setInteface(StringEndpoint.get(inteface));
		}

		public RequestHead setInteface(StringEndpoint inteface) {
			// Writes through replaceEndpoint under the HEAD_INTERFACE key; the String overload
			// wraps the value with StringEndpoint.get first.
			dataBean.replaceEndpoint(HEAD_INTERFACE, inteface);
			return this;
		}

		public RequestHead setMethod(String method) {
			return setMethod(StringEndpoint.get(method));
		}

		public RequestHead setMethod(StringEndpoint method) {
			dataBean.replaceEndpoint(HEAD_METHOD, method);
			return this;
		}

		public RequestHead setDeviceId(String deviceId) {
			return setDeviceId(StringEndpoint.get(deviceId));
		}

		public RequestHead setDeviceId(StringEndpoint deviceId) {
			dataBean.replaceEndpoint(HEAD_DEVICE_ID, deviceId);
			return this;
		}

		/**
		 * 终端类型
		 */
		public RequestHead setReg(Reg reg) {
			// Stores the enum constant's name, e.g. "mobile" for Reg.mobile; a null reg throws
			// NullPointerException from reg.name().
			dataBean.replaceEndpoint(HEAD_REG, StringEndpoint.get(reg.name()));
			return this;
		}

		public DataBean getDataBean() {
			return dataBean;
		}

		public void setDataBean(DataBean dataBean) {
			this.dataBean = dataBean;
		}

		/**
		 * 正常（报文内）方式下的头数据树
		 */
		public DataBean getDataBeanNomal() {
			// Returns the same bean as getDataBean.
			return dataBean;
		}
	}

	/**
	 * 请求体
	 */
	public static class RequestBody implements Serializable {
		private static final long serialVersionUID = 1L;
		private DataBean dataBean = new DataBean(REQUEST_BODY_ELEMENT_NAME);

		/**
		 * 设置参数：数据节点原样保存，DataBean 作为同名子元素，其他值按类型转为数据节点；null 值不发送
		 */
		public RequestBody putParameter(String name, Object value) {
			// A DataBean value is renamed to the parameter name before it is attached, so the
			// caller's bean is changed. DataBean values go through addChildElementBean, while
			// other non-null values are turned into an endpoint by DataBean.getEndpoint and go
			// through replaceEndpoint. A null value makes no change, so the parameter is not sent.
			if (value instanceof DataBean) {
				DataBean child = (DataBean) value;
				child.setElementName(name);
				dataBean.addChildElementBean(child);
			} else if (value != null) {
				dataBean.replaceEndpoint(name, DataBean.getEndpoint(value));
			}
			return this;
		}

		public DataBean getDataBean() {
			return dataBean;
		}

		public void setDataBean(DataBean dataBean) {
			this.dataBean = dataBean;
		}
	}
}
