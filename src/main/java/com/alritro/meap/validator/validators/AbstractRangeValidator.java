/*
 * Bounds check for a field value that implements Comparable, against an optional minimum and
 * maximum that subclasses supply. Both bounds are inclusive, and a null bound is skipped.
 */
package com.alritro.meap.validator.validators;

import com.alritro.meap.core.exception.NSMeapValidationException;
import com.alritro.meap.validator.NSMeapValidationMessage;

public abstract class AbstractRangeValidator extends NSMeapFieldValidatorSupport {
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public NSMeapValidationMessage validate(Object object) throws NSMeapValidationException {
        String fieldName = this.getFieldName();
        Object value = this.getFieldValue(fieldName, object);

        if (value == null) {
            return addFieldError(true);
        }

        // The raw cast throws ClassCastException if the value is not Comparable. compareTo can
        // also throw when the value and the bound have different types, such as an Integer value
        // against a Float bound.
        Comparable comparable = (Comparable) value;

        // Only a value strictly below min fails. With min 1.5 and max 10, a value of 10 passes and
        // 10.5 fails the max test.
        if ((this.getMinComparatorValue() != null)
                && (comparable.compareTo(this.getMinComparatorValue()) < 0)) {
            return addFieldError(false);
        }

        if ((this.getMaxComparatorValue() != null)
                && (comparable.compareTo(this.getMaxComparatorValue()) > 0)) {
            return addFieldError(false);
        }

        return addFieldError(true);
    }

    protected abstract Comparable getMaxComparatorValue();

    protected abstract Comparable getMinComparatorValue();
}
