package com.alritro.meap.core.dmo.endpoint;

import com.alritro.meap.core.dmo.DMT;
import com.alritro.meap.core.dmo.EndpointEnum;
import com.alritro.meap.core.dmo.IEndpoint;

/**
 * 布尔类型数据节点，报文后缀 ".b"，报文中以 1/0 表示
 */
@DMT(suffix = "b")
public class BooleanEndpoint extends AbstractEndpoint<Boolean> {
	private static final long serialVersionUID = 1L;

	public BooleanEndpoint() {
	}

	public BooleanEndpoint(Boolean value) {
		this.value = value;
	}

	public static BooleanEndpoint get(Boolean value) {
		return new BooleanEndpoint(value);
	}

	@Override
	public EndpointEnum getEndpointEnum() {
		return EndpointEnum.BOOLEAN;
	}

	@Override
	public IEndpoint setByTarget(Object target) {
		if (target == null) {
			value = null;
		} else if (target instanceof Boolean) {
			value = (Boolean) target;
		} else {
			String s = String.valueOf(target).trim();
			value = "1".equals(s) || "true".equalsIgnoreCase(s);
		}
		return this;
	}

	@Override
	public String toJsonValue() {
		return value == null ? "null" : (value ? "1" : "0");
	}

	@Override
	public String toXmlValue() {
		return value == null ? "" : (value ? "1" : "0");
	}

	@Override
	public Class<?>[] getSupportClass() {
		return new Class<?>[] { boolean.class, Boolean.class };
	}
}
