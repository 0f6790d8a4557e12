/*
 * Date range check that accepts a date string, or any java.util.Date including the sql subclasses.
 * The value is compared against optional inclusive min and max dates, overriding the generic range
 * logic so that strings can be parsed first.
 */
package com.alritro.meap.validator.validators;

import com.alritro.meap.core.common.utils.DateUtil;
import com.alritro.meap.core.exception.NSMeapValidationException;
import com.alritro.meap.validator.NSMeapValidationMessage;

import java.sql.Timestamp;
import java.util.Date;

public class NSMeapDateRangeFieldValidator extends AbstractRangeValidator {
    private Date max = null;
    private Date min = null;

    public void setMax(Date max) {
        this.max = max;
    }

    public Date getMax() {
        return this.max;
    }

    public void setMin(Date min) {
        this.min = min;
    }

    public Date getMin() {
        return this.min;
    }

    protected Comparable getMaxComparatorValue() {

        return this.max;
    }

    protected Comparable getMinComparatorValue() {
        return this.min;
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    public NSMeapValidationMessage validate(Object object) throws NSMeapValidationException {
        String fieldName = this.getFieldName();
        Object value = this.getFieldValue(fieldName, object);

        if (value == null) {
            return addFieldError(true);
        }
        Date comparable = null;
        // Strings go through DateUtil.parseDate. A parse failure is only printed and leaves
        // comparable null, so the value passes.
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
            // java.sql.Date and Timestamp both extend java.util.Date, so this cast holds for all
            // three.
            comparable = (Date) value;
        }
        else {
            // Values that are neither strings nor dates are not checked at all and pass.
            return addFieldError(true);
        }
        if (comparable != null) {
            // Bounds are inclusive. With min 2020-01-01, a value of 2019-12-31 gives compareTo < 0
            // and fails, while 2020-01-01 itself passes.
            if ((this.getMinComparatorValue() != null)
                    && (comparable.compareTo((Date) this.getMinComparatorValue()) < 0)) {
                return addFieldError(false);
            }

            if ((this.getMaxComparatorValue() != null)
                    && (comparable.compareTo((Date) this.getMaxComparatorValue()) > 0)) {
                return addFieldError(false);
            }
        }
        else {
            // Reached only when string parsing failed. An unparseable date passes instead of
            // failing.
            return addFieldError(true);
        }

        return addFieldError(true);
    }
}
