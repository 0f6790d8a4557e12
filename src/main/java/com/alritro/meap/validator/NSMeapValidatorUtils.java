/*
 * Runs every validation rule configured in an XML document against one object and collects the
 * failures. The factory turns the XML into a list of rule configs. A rule that has a condition
 * expression is switched on or off by evaluating that expression, after its ${name} placeholders
 * are filled in from the object. Each active rule gets a validator from the factory. Only the
 * messages of rules that fail are kept, and they are wrapped in the result.
 */
package com.alritro.meap.validator;

import android.content.Context;

import com.alritro.meap.core.common.reflect.ExpressionTools;
import com.alritro.meap.core.common.utils.BeanUtils;
import com.alritro.meap.core.exception.NSMeapValidationException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 数据校验工具类
 *
 *
 */
public class NSMeapValidatorUtils {

    /**
     * @param validatorConfigXml
     * @param object
     * @param context
     * @return NSMeapValidationMessageWrapper 校验错误信息列表
     * @throws NSMeapValidationException
     */
    public static NSMeapValidationMessageWrapper validate(String validatorConfigXml,
                                                          Object object, Context context)
            throws NSMeapValidationException {
        // Every exception thrown inside this block is rethrown as NSMeapValidationException. One
        // rule that throws, for example on a missing field, therefore aborts the whole run, and no
        // partial list is returned.
        try {
            // 获取 校验器 配置配置对象
            // 获取 校验检测实例
            List<NSMeapValidatorConfig> validatorConfigList = NSMeapValidatorFactory.getInstance(
                    context).retrieveValidatorConfig(validatorConfigXml, context);
            // With no configs, or an empty list, the method falls through and returns null rather
            // than an empty wrapper. Callers must check for null.
            if (validatorConfigList != null && !validatorConfigList.isEmpty()) {
                NSMeapValidationMessageWrapper validationMessageWrapper = new NSMeapValidationMessageWrapper();
                List<NSMeapValidationMessage> validationMessageList = new ArrayList<NSMeapValidationMessage>();
                for (NSMeapValidatorConfig validatorConfig : validatorConfigList) {
                    // The outcome is written into the config object itself through setValid. A
                    // config with no expression, or an empty one, keeps whatever isValid already
                    // held.
                    if (validatorConfig.getExpression() != null
                            && !validatorConfig.getExpression().equals("")) {
                        // Placeholders are replaced with literal values first. The resulting text
                        // is then evaluated with the target object bound to the name "obj".
                        String expressionValue = ExpressionTools.executeExpression(
                                replaceVariable(validatorConfig.getExpression(), object), "obj",
                                object);
                        // Only the exact string "true" enables the rule. A null result, "TRUE" or
                        // any other text disables it.
                        if (expressionValue != null && expressionValue.equals("true")) {
                            validatorConfig.setValid(true);
                        } else {
                            validatorConfig.setValid(false);
                        }
                    }
                    if (validatorConfig.isValid()) {
                        NSMeapValidationMessage validationMessage = null;
                        // A validator returns null when the value passes. Only non-null messages
                        // are failures worth keeping.
                        NSMeapValidator nsMeapValidator = NSMeapValidatorFactory.getInstance(context)
                                .getValidator(validatorConfig, object);
                        if (nsMeapValidator != null) {
                            validationMessage = nsMeapValidator.validate(object);
                        }
                        if (validationMessage != null) {
                            validationMessageList.add(validationMessage);
                        }
                    }

                }
                validationMessageWrapper.setMsgList(validationMessageList);
                return validationMessageWrapper;
            }
        }
        catch (Exception e) {
            throw new NSMeapValidationException(e.getMessage(),e);
        }
        return null;
    }

    /**
     * Replaces each ${name} token in the expression with the text of that property of the object.
     * For example, "${age} > 18" with age 20 becomes "20 > 18".
     */
    private static String replaceVariable(String express, Object object) {
        Pattern p = Pattern
                .compile("[$][{](.*?)[}]");
        Matcher m = p.matcher(express);
        // The matcher scans the original expression, because reassigning express does not rebind
        // it. String.replace swaps every copy of a token, so a token that appears again later is
        // already gone from the working string.
        while (m.find()) {
            String $Text = m.group(0);
            // group(0) is the whole token, such as "${age}". Cutting two characters from the front
            // and one from the end leaves "age".
            String fieldName = $Text.substring(2, $Text.length() - 1);
            Object value = null;
            try {
                value = BeanUtils.getPropertyValue(object, fieldName);
            }
            catch (NoSuchFieldException e) {
                e.printStackTrace();
                // If the bean lookup finds no such field and the object is a Map, the name is read
                // as a map key instead.
                if (object instanceof Map) {
                    @SuppressWarnings("rawtypes")
                    Map valueMap = (Map) object;
                    value = valueMap.get(fieldName);
                }
            }
            // A missing or null value becomes an empty string. "${x} == 1" therefore becomes " ==
            // 1".
            if (value == null) {
                value = "";
            }
            express = express.replace($Text, value.toString());
        }
        return express;
    }
}
