/*
 * Adds a target field name to a validator; the factory sets it from the rule's field.
 */
package com.alritro.meap.validator;

/**
 * 针对对象某个字段的校验器
 */
public interface NSMeapFieldValidator extends NSMeapValidator {

	void setFieldName(String fieldName);

	String getFieldName();
}
