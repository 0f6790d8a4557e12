/*
 * Collects the parameters of one HTTP call: ordered query pairs plus an optional gateway request.
 * getParamString turns the pairs into a URL-encoded query string. getEntity prefers the gateway
 * request as the body and falls back to sending the pairs as a form only when no request is set.
 */
package com.alritro.meap.core.net.http;

import android.content.Context;

import com.alritro.meap.core.exception.NSMeap3DESException;
import com.alritro.meap.core.exception.NSMeapHttpRequsetNullException;
import com.alritro.meap.core.exception.NSMeapRSAException;
import com.alritro.meap.core.net.http.request.NSMeapHttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;

/**
 * 请求参数：查询串键值对，以及作为报文发送的网关请求
 */
public class NSMeapRequestParams {

	/**
	 * Insertion order is kept, so the query lists pairs as they were put. A repeated key replaces
	 * the value but keeps its first position.
	 */
	private final Map<String, String> urlParams = new LinkedHashMap<String, String>();
	private NSMeapHttpRequest request;

	public NSMeapRequestParams() {
	}

	public void put(String key, String value) {
		// A null key or null value is dropped without error.
		if (key != null && value != null) {
			urlParams.put(key, value);
		}
	}

	/**
	 * 设置作为报文发送的网关请求
	 */
	public void put(NSMeapHttpRequest request) {
		this.request = request;
	}

	/**
	 * URL 编码的查询串 k=v&...
	 */
	public String getParamString() {
		StringBuilder sb = new StringBuilder();
		try {
			for (Map.Entry<String, String> entry : urlParams.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				// Each key and value is encoded on its own, so '&' or '=' inside a value cannot
				// split a pair. For example, q with value "a b&c" gives q=a+b%26c.
				sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is a charset every Java platform must support, so this branch does not occur
			// in practice.
			throw new IllegalStateException(e);
		}
		return sb.toString();
	}

	/**
	 * 报文实体：NOM 方式为整个请求，URL 方式只有请求体；按格式输出 json 或 xml（UTF-8），
	 * 要求压缩时 gzip。未设置请求时为查询串表单。加密传输需要的密钥平台未提供，要求加密时抛出异常
	 */
	public HttpEntity getEntity(Context context) throws NSMeapHttpRequsetNullException, NSMeap3DESException,
			NSMeapRSAException, IOException {
		byte[] data;
		String contentType;
		if (request == null) {
			if (urlParams.isEmpty()) {
				// With no request and no pairs there is no body, and null is returned.
				return null;
			}
			data = getParamString().getBytes("UTF-8");
			contentType = "application/x-www-form-urlencoded";
		} else {
			if (request.getHead() == null || request.getBody() == null) {
				throw new NSMeapHttpRequsetNullException("request head or body is null");
			}
			// A desede or rsa cipher type is rejected with its matching exception before any bytes
			// are built.
			if ("desede".equals(request.getCipherType())) {
				throw new NSMeap3DESException("no desede key configured for cipher transport");
			} else if ("rsa".equals(request.getCipherType())) {
				throw new NSMeapRSAException("no rsa key configured for cipher transport");
			}
			boolean xml = request.getFormat() == NSMeapHttpRequest.Format.xml;
			// URL-type requests send only the body's data bean. Every other type sends the whole
			// request's data bean.
			if (request.getType() == NSMeapHttpRequest.Type.URL) {
				data = (xml ? request.getBody().getDataBean().toXml() : request.getBody().getDataBean().toJson())
						.getBytes("UTF-8");
			} else {
				data = (xml ? request.getDataBean().toXml() : request.getDataBean().toJson()).getBytes("UTF-8");
			}
			contentType = "application/dataBean";
			if (request.isZip()) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				GZIPOutputStream gzip = new GZIPOutputStream(out);
				gzip.write(data);
				// The GZIP stream must be closed before toByteArray so its trailer is written.
				// Reading earlier would give truncated gzip data.
				gzip.close();
				data = out.toByteArray();
			}
		}
		ByteArrayEntity entity = new ByteArrayEntity(data);
		entity.setContentType(contentType + "; charset=UTF-8");
		return entity;
	}
}
