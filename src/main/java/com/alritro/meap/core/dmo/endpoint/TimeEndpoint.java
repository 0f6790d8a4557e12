/*
 * Holds a Date endpoint value and converts it to and from text in the form yyyy-MM-dd HH:mm:ss,
 * using the device's default time zone. setByTarget accepts a Date, a Number read as epoch
 * milliseconds, or text in that form. Each rendering goes through format: quoted text for JSON,
 * bare text for XML and toString.
 */
package com.alritro.meap.core.dmo.endpoint;

import com.alritro.meap.core.dmo.DMT;
import com.alritro.meap.core.dmo.EndpointEnum;
import com.alritro.meap.core.dmo.IEndpoint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间类型数据节点，报文后缀 ".t"，格式 yyyy-MM-dd HH:mm:ss
 */
@DMT(suffix = "t")
public class TimeEndpoint extends AbstractEndpoint<Date> {
	private static final long serialVersionUID = 1L;

	public static final String PATTERN = "yyyy-MM-dd HH:mm:ss";

	public TimeEndpoint() {
	}

	public TimeEndpoint(Date value) {
		this.value = value;
	}

	public static TimeEndpoint get(Date value) {
		return new TimeEndpoint(value);
	}

	@Override
	public EndpointEnum getEndpointEnum() {
		return EndpointEnum.TIME;
	}

	@Override
	public IEndpoint setByTarget(Object target) {
		if (target == null) {
			value = null;
		} else if (target instanceof Date) {
			// Copies the instant, so later changes to the caller's Date do not alter this value,
			// and a java.sql.Date is stored as a plain Date.
			value = new Date(((Date) target).getTime());
		} else if (target instanceof Number) {
			// A Number is read as milliseconds since the epoch, so 0 is the epoch instant itself.
			value = new Date(((Number) target).longValue());
		} else {
			try {
				// A new formatter is built on each call. Its parsing is lenient by default, so
				// out-of-range fields roll over instead of failing. Text that does not match the
				// pattern is rethrown as an unchecked IllegalArgumentException.
				value = new SimpleDateFormat(PATTERN, Locale.US).parse(String.valueOf(target).trim());
			} catch (ParseException e) {
				throw new IllegalArgumentException(e);
			}
		}
		return this;
	}

	private String format() {
		// Each caller checks value for null first, because formatting a null Date would throw.
		return new SimpleDateFormat(PATTERN, Locale.US).format(value);
	}

	@Override
	public String toJsonValue() {
		return value == null ? "null" : quoteJson(format());
	}

	@Override
	public String toXmlValue() {
		return value == null ? "" : format();
	}

	@Override
	public String toString() {
		return value == null ? null : format();
	}

	@Override
	public Class<?>[] getSupportClass() {
		return new Class<?>[] { java.sql.Date.class, Date.class };
	}
}
