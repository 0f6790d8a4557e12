/*
 * Checks that a document's end date is not earlier than now and, when a birthday is set, not more
 * than 100 years after it. The failed rule's text is put into the message before the error is
 * built.
 */
package com.alritro.meap.validator.validators;

import com.alritro.meap.core.common.utils.DateUtil;
import com.alritro.meap.core.exception.NSMeapValidationException;
import com.alritro.meap.validator.NSMeapValidationMessage;

import java.sql.Timestamp;
import java.util.Date;

/**
 * 证件有效期不能早于当前日期，且不能晚于出生日期100年
 *
 *
 */
public class NSMeapIDEndDateValidator extends NSMeapFieldValidatorSupport {

    private Date birthday;

    @Override
    public NSMeapValidationMessage validate(Object object) throws NSMeapValidationException {
        String fieldName = this.getFieldName();
        Object value = this.getFieldValue(fieldName, object);

        if (value == null) {
            return addFieldError(true);
        }
        Date comparable = null;
        // A string that DateUtil cannot parse is only printed. It leaves comparable null and
        // passes below.
        if (value instanceof String) {
            try {
                comparable = DateUtil.parseDate(value.toString());
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        else if (value instanceof Date || value instanceof java.sql.Date
                || value instanceof Timestamp) {
            comparable = (Date) value;
        }
        else {
            // Values that are neither strings nor dates pass unchecked.
            return addFieldError(true);
        }
        if (comparable == null) {
            return addFieldError(true);
        }
        // now carries the current time of day, so the end date is compared against this exact
        // instant.
        Date now = new Date(System.currentTimeMillis());
        if (comparable.compareTo(now) < 0) {
            this.setMessage("证件有效期不能早于当前日期");
            return addFieldError(false);
        }
        // DateUtil.getAge measures from birthday to the end date. A span above 100 fails; exactly
        // 100 passes. Without a birthday this rule is skipped.
        if (birthday != null && DateUtil.getAge(birthday, comparable) > 100) {
            this.setMessage("证件有效期不能晚于出生日期100年");
            return addFieldError(false);
        }

        return addFieldError(true);
    }

    public Date getBirthday() {
        return birthday;
    }

    public void setBirthday(Date birthday) {
        this.birthday = birthday;
    }
}
