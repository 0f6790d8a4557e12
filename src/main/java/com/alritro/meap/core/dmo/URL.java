package com.alritro.meap.core.dmo;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 不可变的 URL 描述：protocol://host:port/path?k=v&...，参数按插入顺序保存；
 * 只有参数的 URL 输出为 "?k=v&..."
 */
public final class URL implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String protocol;
	private final String host;
	private final int port;
	private final String path;
	private final Map<String, String> parameters;

	public URL(String protocol, String host, int port, String path, Map<String, String> parameters) {
		this.protocol = protocol;
		this.host = host;
		this.port = port;
		this.path = path;
		this.parameters = Collections.unmodifiableMap(
				parameters == null ? new LinkedHashMap<String, String>() : new LinkedHashMap<String, String>(parameters));
	}

	/**
	 * 解析 URL 字符串；不含 "://" 与 "?" 但含 "=" 的串整体作为参数串
	 */
	public static URL valueOf(String url) {
		if (url == null) {
			throw new IllegalArgumentException("url == null");
		}
		url = url.trim();
		String query = null;
		int q = url.indexOf('?');
		if (q >= 0) {
			query = url.substring(q + 1);
			url = url.substring(0, q);
		} else if (url.indexOf("://") < 0 && url.indexOf('=') >= 0) {
			query = url;
			url = "";
		}
		Map<String, String> params = new LinkedHashMap<String, String>();
		if (query != null) {
			for (String pair : query.split("&")) {
				if (pair.length() == 0) {
					continue;
				}
				int eq = pair.indexOf('=');
				if (eq < 0) {
					params.put(decode(pair), "");
				} else {
					params.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
				}
			}
		}
		String protocol = null;
		int p = url.indexOf("://");
		if (p >= 0) {
			protocol = url.substring(0, p);
			url = url.substring(p + 3);
		}
		String path = null;
		int s = url.indexOf('/');
		if (s >= 0) {
			path = url.substring(s + 1);
			url = url.substring(0, s);
		}
		String host = url.length() == 0 ? null : url;
		int port = 0;
		if (host != null) {
			int c = host.lastIndexOf(':');
			if (c >= 0 && c < host.length() - 1) {
				try {
					port = Integer.parseInt(host.substring(c + 1));
					host = host.substring(0, c);
				} catch (NumberFormatException e) {
					port = 0;
				}
			}
		}
		return new URL(protocol, host, port, path, params);
	}

	public String getProtocol() {
		return protocol;
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}

	public String getPath() {
		return path;
	}

	public Map<String, String> getParameters() {
		return parameters;
	}

	public String getParameter(String key) {
		return parameters.get(key);
	}

	/**
	 * 参数值；无此参数或为空时返回 defaultValue
	 */
	public String getParameter(String key, String defaultValue) {
		String value = parameters.get(key);
		return value == null || value.length() == 0 ? defaultValue : value;
	}

	/**
	 * 以逗号分隔的多值参数；无此参数或为空时返回 defaultValue
	 */
	public String[] getParameter(String key, String[] defaultValue) {
		String value = parameters.get(key);
		if (value == null || value.length() == 0) {
			return defaultValue;
		}
		return value.split("\\s*,\\s*");
	}

	/**
	 * 返回增加（或替换）一个参数后的新 URL；空值不加
	 */
	public URL addParameter(String key, String value) {
		if (key == null || key.length() == 0 || value == null || value.length() == 0) {
			return this;
		}
		Map<String, String> map = new LinkedHashMap<String, String>(parameters);
		map.put(key, value);
		return new URL(protocol, host, port, path, map);
	}

	public Map<String, String> toMap() {
		return new LinkedHashMap<String, String>(parameters);
	}

	public String toFullString() {
		StringBuilder sb = new StringBuilder();
		if (protocol != null && protocol.length() > 0) {
			sb.append(protocol).append("://");
		}
		if (host != null) {
			sb.append(host);
			if (port > 0) {
				sb.append(':').append(port);
			}
		}
		if (path != null) {
			sb.append('/').append(path);
		}
		boolean first = true;
		for (Map.Entry<String, String> entry : parameters.entrySet()) {
			sb.append(first ? '?' : '&').append(encode(entry.getKey())).append('=').append(encode(entry.getValue()));
			first = false;
		}
		return sb.toString();
	}

	@Override
	public String toString() {
		return toFullString();
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	private static String encode(String s) {
		try {
			return URLEncoder.encode(s == null ? "" : s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
