/*
 * Matches a String field against a configurable regular expression. Case sensitivity and trimming
 * are both on by default. The pattern must match the whole value, not just part of it.
 */
package com.alritro.meap.validator.validators;

import com.alritro.meap.core.exception.NSMeapValidationException;
import com.alritro.meap.validator.NSMeapValidationMessage;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NSMeapRegexFieldValidator extends NSMeapFieldValidatorSupport {
    private String regex;
    private boolean caseSensitive = true;
    private boolean doTrim = true;

    public NSMeapValidationMessage validate(Object object) throws NSMeapValidationException {
        String fieldName = this.getFieldName();
        Object value = this.getFieldValue(fieldName, object);

        if ((value == null) || (regex == null)) {
            return addFieldError(true);
        }

        // Non-String values pass without matching.
        if (!(value instanceof String)) {
            return addFieldError(true);
        }

        // This trimmed copy only decides the blank test. A value that is blank after trimming
        // passes whatever doTrim is set to.
        String trim = ((String) value).trim();

        if (trim.length() == 0) {
            return addFieldError(true);
        }
        // The pattern is compiled again on each call, so a new regex set through setRegex takes
        // effect on the next validate.
        Pattern pattern;
        if (isCaseSensitive()) {
            pattern = Pattern.compile(regex);
        }
        else {
            pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
        }

        if (doTrim) {
            value = ((String) value).trim();
        }

        // matches() needs the whole string to fit. With regex "[a-z]+" and case sensitivity off, "
        // ABC " passes when trimmed and fails untrimmed, because of the spaces.
        Matcher matcher = pattern.matcher((String) value);

        if (!matcher.matches()) {
            return addFieldError(false);
        }

        return addFieldError(true);
    }

    public String getRegex() {
        return regex;
    }

    public void setRegex(String regex) {
        this.regex = regex;
    }

    public boolean isCaseSensitive() {
        return caseSensitive;
    }

    public void setCaseSensitive(boolean caseSensitive) {
        this.caseSensitive = caseSensitive;
    }

    /**
     * Trim the value if it is a String. This needs to be tracked, since doTrim
     * means that a trimmed version of the value should be `regexed', whereas
     * not trimming it means that the raw value will be `regexed'.
     */
    public boolean setTrim() {
        return this.doTrim;
    }

    /**
     * Sets doTrim. When it is false, the raw value with its surrounding spaces is matched.
     */
    public void getTrim(boolean trim) {
        this.doTrim = trim;
    }
}
