/*
 * Holds one check result. valid starts true, so a message counts as passing until setValid(false)
 * is called.
 */
package com.alritro.meap.validator;

/**
 * 一条校验结果：字段、校验类型、是否通过与提示信息
 */
public class NSMeapValidationMessage {

	private String field;
	private String type;
	private boolean valid = true;
	private String message;

	public String getField() {
		return field;
	}

	public void setField(String field) {
		this.field = field;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public boolean isValid() {
		return valid;
	}

	public void setValid(boolean valid) {
		this.valid = valid;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	@Override
	public String toString() {
		// Gives only the message text, which may be null.
		return message;
	}
}
