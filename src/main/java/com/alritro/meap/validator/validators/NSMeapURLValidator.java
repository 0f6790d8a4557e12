/*
 * Checks that a String field parses as a java.net.URL. Empty values and non-String values pass
 * without checking.
 */
package com.alritro.meap.validator.validators;

import com.alritro.meap.core.exception.NSMeapValidationException;
import com.alritro.meap.validator.NSMeapValidationMessage;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * 网址校验
 *
 *
 */
public class NSMeapURLValidator extends NSMeapFieldValidatorSupport {

    /*
     * https开头的网址按http网址校验
     */
    @Override
    public NSMeapValidationMessage validate(Object object) throws NSMeapValidationException {
        String fieldName = this.getFieldName();
        Object value = this.getFieldValue(fieldName, object);

        if (value == null || value.toString().length() == 0) {
            return addFieldError(true);
        }

        // The class must be exactly String for the check to run.
        if (!value.getClass().equals(String.class)) {
            return addFieldError(true);
        }
        String cardNo = (String) value;

        if (verifyUrl(cardNo)) {
            return addFieldError(true);
        }
        return addFieldError(false);
    }

    private boolean verifyUrl(String url) {
        if (url == null) {
            return false;
        }

        String uri;
        if (url.startsWith("https://")) {
            uri = "http://" + url.substring(8);
        }
        else {
            uri = url;
        }

        try {
            new URL(uri);
            return true;
        }
        catch (MalformedURLException e) {
            return false;
        }
    }
}
