package com.alritro.meap.core.dmo.endpoint;

import com.alritro.meap.core.dmo.DMT;
import com.alritro.meap.core.dmo.EndpointEnum;
import com.alritro.meap.core.dmo.IEndpoint;

import java.math.BigDecimal;

/**
 * 小数类型数据节点，报文后缀 ".g"
 */
@DMT(suffix = "g")
public class DecimalEndpoint extends AbstractEndpoint<BigDecimal> {
	private static final long serialVersionUID = 1L;

	public DecimalEndpoint() {
	}

	public DecimalEndpoint(BigDecimal value) {
		this.value = value;
	}

	public static DecimalEndpoint get(BigDecimal value) {
		return new DecimalEndpoint(value);
	}

	@Override
	public EndpointEnum getEndpointEnum() {
		return EndpointEnum.DECIMAL;
	}

	@Override
	public IEndpoint setByTarget(Object target) {
		if (target == null) {
			value = null;
		} else if (target instanceof BigDecimal) {
			value = (BigDecimal) target;
		} else {
			value = new BigDecimal(String.valueOf(target).trim());
		}
		return this;
	}

	@Override
	public String toJsonValue() {
		return value == null ? "null" : value.toPlainString();
	}

	@Override
	public String toXmlValue() {
		return value == null ? "" : value.toPlainString();
	}

	@Override
	public Class<?>[] getSupportClass() {
		return new Class<?>[] { double.class, Double.class, float.class, Float.class, BigDecimal.class };
	}
}
