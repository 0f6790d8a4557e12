/*
 * Base for validators that check a single named field. It holds the field name and builds the
 * failure message that validate returns.
 */
package com.alritro.meap.validator.validators;

import com.alritro.meap.validator.NSMeapFieldValidator;
import com.alritro.meap.validator.NSMeapValidationMessage;

public abstract class NSMeapFieldValidatorSupport extends NSMeapValidatorSupport implements NSMeapFieldValidator {
    private String fieldName;

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getFieldName() {
        return this.fieldName;
    }

    /**
     * 生命此field无效
     *
     * @param flag
     * @return
     */
    public NSMeapValidationMessage addFieldError(boolean flag) {

        NSMeapValidationMessage nsMeapValidationMessage = null;
        // A true flag means the value passed and yields null. Callers treat null as "no error".
        if (!flag) {
            nsMeapValidationMessage = new NSMeapValidationMessage();
            // The prefix and message default to empty strings in the base class, so this
            // concatenation never produces the text "null".
            nsMeapValidationMessage.setMessage(this.getMessagePrefix() + this.getMessage());
            nsMeapValidationMessage.setType(this.getValidatorType());
            nsMeapValidationMessage.setValid(false);
            nsMeapValidationMessage.setField(this.getFieldName());
        }
        return nsMeapValidationMessage;
    }
}
