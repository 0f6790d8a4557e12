/*
 * Fails a field whose value's text is empty.
 */
package com.alritro.meap.validator.validators;

import com.alritro.meap.core.exception.NSMeapValidationException;
import com.alritro.meap.validator.NSMeapValidationMessage;

public class NSMeapRequiredFieldValidator extends NSMeapFieldValidatorSupport {

    @Override
    public NSMeapValidationMessage validate(Object object) throws NSMeapValidationException {
        String fieldName = this.getFieldName();
        Object value = this.getFieldValue(fieldName, object);
        // getFieldValue throws for a null or absent entry, so this returns an error message only
        // for a non-null value whose toString is "".
        if (value == null || value.toString().equals("")) {
            return addFieldError(false);
        }
        return addFieldError(true);
    }
}
