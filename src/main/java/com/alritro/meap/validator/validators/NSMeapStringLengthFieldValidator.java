package com.alritro.meap.validator.validators;

import com.alritro.meap.core.exception.NSMeapValidationException;
import com.alritro.meap.validator.NSMeapValidationMessage;

/**
 * 字符串长度校验器，可校验字符串长度在指定范围
 *
 *
 */
public class NSMeapStringLengthFieldValidator extends NSMeapFieldValidatorSupport {
    /**
     * min and max are inclusive. The default of -1 disables that side.
     */
    private boolean doTrim = true;
    private int max = -1;
    private int min = -1;

    public void setMax(int max) {
        this.max = max;
    }

    public int getMax() {
        return max;
    }

    public void setMin(int min) {
        this.min = min;
    }

    public int getMin() {
        return min;
    }

    /**
     * Trim the value if it is a String. This needs to be tracked, since doTrim
     * means that a trimmed version of the value should be checked, whereas not
     * trimming it means that the raw value will be checked.
     */
    public void setTrim(boolean trim) {
        doTrim = trim;
    }

    public boolean getTrim() {
        return doTrim;
    }

    @Override
    public NSMeapValidationMessage validate(Object object) throws NSMeapValidationException {
        String fieldName = this.getFieldName();
        // The field value must be a String; any other type throws ClassCastException.
        String val = (String) this.getFieldValue(fieldName, object);
        // Empty text passes, so pair this with a required validator to reject it.
        if (val == null || val.length() <= 0) {
            return addFieldError(true);
        }
        // Length is measured after trimming. For example, " ab " with min 3 fails with trimming on
        // (length 2) but passes with it off (length 4).
        if (doTrim) {
            val = val.trim();
            if (val.length() <= 0) {
                return addFieldError(true);
            }
        }
        if ((min > -1) && (val.length() < min)) {
            return addFieldError(false);
        }
        if ((max > -1) && (val.length() > max)) {
            return addFieldError(false);
        }
        return addFieldError(true);
    }

}
