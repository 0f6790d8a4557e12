/*
 * Holds one field-validator entry parsed from a rule file; the factory reads it to build and
 * configure a validator.
 */
package com.alritro.meap.validator;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 规则文件中的一条校验：类型、字段、参数、提示，及决定是否执行的表达式
 */
public class NSMeapValidatorConfig {

	private String type;
	private String fieldName;
	/**
	 * Starts empty rather than null, so a rule without a message element still passes a string to
	 * setMessage.
	 */
	private String message = "";
	private String expression;
	private boolean valid = true;
	/**
	 * Insertion order is kept, so the factory applies params in file order; a repeated name keeps
	 * its first position and takes the last value.
	 */
	private final Map<String, String> params = new LinkedHashMap<String, String>();

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getExpression() {
		return expression;
	}

	public void setExpression(String expression) {
		this.expression = expression;
	}

	public boolean isValid() {
		return valid;
	}

	public void setValid(boolean valid) {
		this.valid = valid;
	}

	public Map<String, String> getParams() {
		return params;
	}
}
