/*
 * Checks that a field's text form is numeric, as decided by StringUtil.isNumeric.
 */
package com.alritro.meap.validator.validators;

import com.alritro.meap.core.common.utils.StringUtil;
import com.alritro.meap.core.exception.NSMeapValidationException;
import com.alritro.meap.validator.NSMeapValidationMessage;

/**
 * 数字校验器，可校验输入是否为纯数字
 *
 *
 */
public class NSMeapNumberValidator extends NSMeapFieldValidatorSupport {

    @Override
    public NSMeapValidationMessage validate(Object object) throws NSMeapValidationException {
        String fieldName = this.getFieldName();
        Object value = this.getFieldValue(fieldName, object);
        if (value == null) {
            return addFieldError(true);
        }
        String str = value.toString();
        // The value is converted with toString first, so an Integer 42 is tested as "42".
        if (StringUtil.isNumeric(str)) {
            return addFieldError(true);
        }
        return addFieldError(false);
    }
}
