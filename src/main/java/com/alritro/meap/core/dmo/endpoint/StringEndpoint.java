/*
 * Holds a String endpoint value built from any object and renders it as a quoted JSON string or as
 * JSON null.
 */
package com.alritro.meap.core.dmo.endpoint;

import com.alritro.meap.core.dmo.DMT;
import com.alritro.meap.core.dmo.EndpointEnum;
import com.alritro.meap.core.dmo.IEndpoint;

/**
 * 字符串类型数据节点，报文后缀 ".s"
 */
@DMT(suffix = "s")
public class StringEndpoint extends AbstractEndpoint<String> {
	private static final long serialVersionUID = 1L;

	public StringEndpoint() {
	}

	public StringEndpoint(String value) {
		this.value = value;
	}

	public static StringEndpoint get(String value) {
		return new StringEndpoint(value);
	}

	@Override
	public EndpointEnum getEndpointEnum() {
		return EndpointEnum.STRING;
	}

	@Override
	public IEndpoint setByTarget(Object target) {
		if (target == null) {
			value = null;
		} else if (target instanceof Enum) {
			// Enums store their declared name rather than toString, so Enum.valueOf can map the
			// text back to the constant.
			value = ((Enum<?>) target).name();
		} else {
			// Bytes, chars and everything else go through String.valueOf, so a byte 65 is stored
			// as "65", not "A".
			value = String.valueOf(target);
		}
		return this;
	}

	@Override
	public String toJsonValue() {
		return value == null ? "null" : quoteJson(value);
	}

	@Override
	public Class<?>[] getSupportClass() {
		return new Class<?>[] { byte.class, Byte.class, char.class, Character.class, Enum.class, String.class };
	}
}
