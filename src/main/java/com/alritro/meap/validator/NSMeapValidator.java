/*
 * Contract for a validator that the factory builds and configures through the three setters before
 * validate is called.
 */
package com.alritro.meap.validator;

import com.alritro.meap.core.exception.NSMeapValidationException;

/**
 * 校验器：校验对象，不通过时返回校验信息，通过时返回null
 */
public interface NSMeapValidator {

	NSMeapValidationMessage validate(Object object) throws NSMeapValidationException;

	void setMessage(String message);

	void setMessagePrefix(String messagePrefix);

	void setValidatorType(String type);
}
