/*
 * Holds an Integer endpoint value and converts null, any Number, or text into it.
 */
package com.alritro.meap.core.dmo.endpoint;

import com.alritro.meap.core.dmo.DMT;
import com.alritro.meap.core.dmo.EndpointEnum;
import com.alritro.meap.core.dmo.IEndpoint;

/**
 * 整型数据节点，报文后缀 ".i"
 */
@DMT(suffix = "i")
public class IntegerEndpoint extends AbstractEndpoint<Integer> {
	private static final long serialVersionUID = 1L;

	public IntegerEndpoint() {
	}

	public IntegerEndpoint(Integer value) {
		this.value = value;
	}

	public static IntegerEndpoint get(Integer value) {
		return new IntegerEndpoint(value);
	}

	@Override
	public EndpointEnum getEndpointEnum() {
		return EndpointEnum.INTEGER;
	}

	@Override
	public IEndpoint setByTarget(Object target) {
		if (target == null) {
			value = null;
		} else if (target instanceof Number) {
			// intValue narrows without an error: a Long of 4294967297 becomes 1, and 3.9 becomes
			// 3.
			value = ((Number) target).intValue();
		} else {
			// Other objects are parsed from their trimmed text, so " 42 " gives 42, while "4.2" or
			// blank text throws NumberFormatException.
			value = Integer.valueOf(String.valueOf(target).trim());
		}
		return this;
	}

	@Override
	public Class<?>[] getSupportClass() {
		return new Class<?>[] { int.class, Integer.class, short.class, Short.class };
	}
}
