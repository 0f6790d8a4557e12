/*
 * Requires the field to be a String that is non-empty, after trimming by default.
 */
package com.alritro.meap.validator.validators;

import com.alritro.meap.core.exception.NSMeapValidationException;
import com.alritro.meap.validator.NSMeapValidationMessage;

public class NSMeapRequiredStringValidator extends NSMeapFieldValidatorSupport {
    private boolean doTrim = true;

    public void setTrim(boolean trim) {
        doTrim = trim;
    }

    public boolean getTrim() {
        return doTrim;
    }

    public NSMeapValidationMessage validate(Object object) throws NSMeapValidationException {
        String fieldName = this.getFieldName();
        Object value = this.getFieldValue(fieldName, object);
        // Any non-String value fails. An Integer 5 is reported as a missing string.
        if (!(value instanceof String)) {
            // Value is not String, cannot be used with requiredstring-validator
            return addFieldError(false);
        }

        String s = (String) value;

        // With trimming on, "   " becomes "" and fails. With it off, the same value passes.
        if (doTrim) {
            s = s.trim();
        }
        if (s.length() == 0) {
            return addFieldError(false);
        }

        return addFieldError(true);
    }
}
