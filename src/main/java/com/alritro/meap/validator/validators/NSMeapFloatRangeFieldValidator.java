/*
 * Range validator with Float bounds. The field value should itself be a Float, because a raw
 * compareTo between another Number type and a Float bound throws ClassCastException.
 */
package com.alritro.meap.validator.validators;

public class NSMeapFloatRangeFieldValidator extends AbstractRangeValidator {
    Float max = null;
    Float min = null;

    public void setMax(Float max) {
        this.max = max;
    }

    public Float getMax() {
        return this.max;
    }

    public Comparable getMaxComparatorValue() {
        return this.max;
    }

    public void setMin(Float min) {
        this.min = min;
    }

    public Float getMin() {
        return this.min;
    }

    public Comparable getMinComparatorValue() {
        return this.min;
    }
}
