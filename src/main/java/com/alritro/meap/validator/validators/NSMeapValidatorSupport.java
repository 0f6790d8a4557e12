/*
 * Holds the settings that every validator shares: message text, message prefix and rule type. It
 * also reads field values from the map being validated.
 */
package com.alritro.meap.validator.validators;

import com.alritro.meap.core.exception.NSMeapValidationException;
import com.alritro.meap.validator.NSMeapValidator;

import java.util.Map;

public abstract class NSMeapValidatorSupport implements NSMeapValidator {
    private String messagePrefix;
    private String validatorType;
    private String message;

    /**
     * Empty defaults keep the prefix-plus-message concatenation free of "null". validatorType
     * stays null unless it is set.
     */
    public NSMeapValidatorSupport() {
        this.messagePrefix="";
        this.message = "";
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public String getMessagePrefix() {
        return messagePrefix;
    }

    public void setMessagePrefix(String messagePrefix) {
        this.messagePrefix = messagePrefix;
    }

    public void setValidatorType(String ruleType) {
        this.validatorType = ruleType;
    }

    public String getValidatorType() {
        return validatorType;
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    protected Object getFieldValue(String name, Object object) throws NSMeapValidationException {
        // The object must be a Map, or this cast throws ClassCastException. A missing key or a
        // null value throws NSMeapValidationException, so callers only ever receive a non-null
        // value.
        Map m = (Map) object;
        Object value = m.get(name);

        if (value == null) {
            throw new NSMeapValidationException("no such field: " + name);
        }

        return value;
    }
}
