/*
 * Holds a Long endpoint value and converts null, any Number including BigInteger, or text into it.
 */
package com.alritro.meap.core.dmo.endpoint;

import com.alritro.meap.core.dmo.DMT;
import com.alritro.meap.core.dmo.EndpointEnum;
import com.alritro.meap.core.dmo.IEndpoint;

import java.math.BigInteger;

/**
 * 长整型数据节点，报文后缀 ".l"
 */
@DMT(suffix = "l")
public class LongEndpoint extends AbstractEndpoint<Long> {
	private static final long serialVersionUID = 1L;

	public LongEndpoint() {
	}

	public LongEndpoint(Long value) {
		this.value = value;
	}

	public static LongEndpoint get(Long value) {
		return new LongEndpoint(value);
	}

	@Override
	public EndpointEnum getEndpointEnum() {
		return EndpointEnum.LONG;
	}

	@Override
	public IEndpoint setByTarget(Object target) {
		if (target == null) {
			value = null;
		} else if (target instanceof Number) {
			// A BigInteger beyond the long range keeps only its low 64 bits, and fractional
			// numbers are truncated toward zero.
			value = ((Number) target).longValue();
		} else {
			// Text is trimmed and then parsed, so "12 " gives 12, while a decimal such as "1.5"
			// throws NumberFormatException.
			value = Long.valueOf(String.valueOf(target).trim());
		}
		return this;
	}

	@Override
	public Class<?>[] getSupportClass() {
		return new Class<?>[] { long.class, Long.class, BigInteger.class };
	}
}
