/*
 * Checks an identity card number string of 15 or 18 characters for its format. When set, it also
 * checks that the number matches the configured sex and birthday. verifyCardNo chooses the failure
 * text by calling setMessage before returning false. That text stays on the instance and is what
 * addFieldError reports.
 */
package com.alritro.meap.validator.validators;

import com.alritro.meap.core.common.utils.StringUtil;
import com.alritro.meap.core.common.utils.DateUtil;
import com.alritro.meap.core.exception.NSMeapValidationException;
import com.alritro.meap.validator.NSMeapValidationMessage;

import java.util.Date;

/**
 * 身份证号校验,判断是否与输入的生日、性别相匹配
 *
 *
 */
public class NSMeapIDCardNOValidator extends NSMeapFieldValidatorSupport {

    /**
     * Optional. When null, the birth date embedded in the number is not compared.
     */
    private Date birthday;

    /**
     * "1" requires an odd sex digit and "2" an even one. Any other value skips the sex check.
     */
    private String sex;

    public Date getBirthday() {
        return birthday;
    }

    public void setBirthday(Date birthday) {
        this.birthday = birthday;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    @Override
    public NSMeapValidationMessage validate(Object object) throws NSMeapValidationException {
        String fieldName = this.getFieldName();
        Object value = this.getFieldValue(fieldName, object);
        // An empty value passes; only non-empty strings are checked.
        if (value == null || value.toString().length() == 0) {
            return addFieldError(true);
        }
        // The class must be exactly String. Any other type passes without checking.
        if (!value.getClass().equals(String.class)) {
            return addFieldError(true);
        }
        String cardNo = (String) value;
        if (verifyCardNo(cardNo)) {
            return addFieldError(true);
        }
        return addFieldError(false);
    }

    private boolean verifyCardNo(String cardNo) {
        boolean flag = false;
        // Any other length fails with the length message set in the outer else branch.
        if (cardNo.length() == 15 || cardNo.length() == 18) {
            if (cardNo.length() == 15) {
                for (int i = 0; i < cardNo.length(); i++) {
                    if (!StringUtil.isNumeric(String.valueOf(cardNo.charAt(i)))) {
                        this.setMessage("身份证号码格式错误，请重新确认!");
                        return flag;
                    }
                }
            }
            else if (cardNo.length() == 18) {
                // The last of the 18 characters is excluded from the numeric check, so it may be a
                // non-digit. The sex and birthday checks never read it.
                for (int i = 0; i < cardNo.length() - 1; i++) {
                    if (!StringUtil.isNumeric(String.valueOf(cardNo.charAt(i)))) {
                        this.setMessage("身份证号码格式错误，请重新确认!");
                        return flag;
                    }
                }
            }
            // The sex digit is index 14 (the last digit) of a 15-digit number and index 16 of an
            // 18-digit number. For sex "1", a 3 there gives 3 % 2 == 1 and passes, while a 4
            // fails.
            if ("1".equals(sex)) {
                if (cardNo.length() == 15) {
                    int s = Integer.parseInt(String.valueOf(cardNo.charAt(14)));
                    if (s % 2 == 0) {
                        this.setMessage("性别与身份证显示的性别不一致，请重新确认");
                        return flag;
                    }
                }
                else if (cardNo.length() == 18) {
                    int s = Integer.parseInt(String.valueOf(cardNo.charAt(16)));
                    if (s % 2 == 0) {
                        this.setMessage("性别与身份证显示的性别不一致，请重新确认");
                        return flag;
                    }
                }
            }
            if ("2".equals(sex)) {
                if (cardNo.length() == 15) {
                    int s = Integer.parseInt(String.valueOf(cardNo.charAt(14)));
                    if (s % 2 == 1) {
                        this.setMessage("性别与身份证显示的性别不一致，请重新确认");
                        return flag;
                    }
                }
                else if (cardNo.length() == 18) {
                    int s = Integer.parseInt(String.valueOf(cardNo.charAt(16)));
                    if (s % 2 == 1) {
                        this.setMessage("性别与身份证显示的性别不一致，请重新确认");
                        return flag;
                    }
                }
            }
            if (birthday != null) {
                String cardBirhday = null;
                if (cardNo.length() == 15) {
                    // A 15-digit number stores a two-digit year. For example, characters 6 to 11
                    // reading "491231" become "19491231".
                    cardBirhday = "19" + cardNo.substring(6, 12);
                }
                else if (cardNo.length() == 18) {
                    cardBirhday = cardNo.substring(6, 14);
                }
                // Both sides are yyyyMMdd strings, so the time of day in birthday does not matter.
                String birthdayStr = DateUtil.formatDate(birthday, "yyyyMMdd");
                if (!cardBirhday.equals(birthdayStr)) {
                    this.setMessage("出生日期与身份证显示的出生日期不一致，请重新确认");
                    return flag;
                }
            }
            // Reached only after every applicable check has passed.
            flag = true;

        }
        else {
            this.setMessage("身份证号码输入位数有误，请重新确认!");
        }
        return flag;
    }

}
