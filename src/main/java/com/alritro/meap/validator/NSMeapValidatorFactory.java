/*
 * Turns an XML rule file in assets into NSMeapValidatorConfig entries, and those into configured
 * validator instances. retrieveValidatorConfig walks the file with a pull parser and yields one
 * config per field-validator element. getValidator looks up the class registered for the config's
 * type and instantiates it. It then copies in the message and field name, and applies params
 * through matching setters, with each value converted to the setter's parameter type.
 */
package com.alritro.meap.validator;

import android.content.Context;
import android.util.Xml;

import com.alritro.meap.core.common.utils.Tools;
import com.alritro.meap.validator.validators.NSMeapDateRangeFieldValidator;
import com.alritro.meap.validator.validators.NSMeapFloatRangeFieldValidator;
import com.alritro.meap.validator.validators.NSMeapIDCardNOValidator;
import com.alritro.meap.validator.validators.NSMeapIDEndDateValidator;
import com.alritro.meap.validator.validators.NSMeapNumberValidator;
import com.alritro.meap.validator.validators.NSMeapRegexFieldValidator;
import com.alritro.meap.validator.validators.NSMeapRequiredFieldValidator;
import com.alritro.meap.validator.validators.NSMeapRequiredStringValidator;
import com.alritro.meap.validator.validators.NSMeapStringLengthFieldValidator;
import com.alritro.meap.validator.validators.NSMeapURLValidator;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 读取 assets 中的校验规则文件并创建校验器。规则文件：
 * &lt;validators&gt;&lt;field name="字段"&gt;&lt;field-validator type="类型" expression="可选的执行条件"&gt;
 * &lt;param name="参数"&gt;值&lt;/param&gt;&lt;message&gt;提示&lt;/message&gt;&lt;/field-validator&gt;&lt;/field&gt;&lt;/validators&gt;
 */
public class NSMeapValidatorFactory {

	/**
	 * Maps rule type names, matched case-sensitively, to validator classes; each class needs a
	 * public no-argument constructor for newInstance.
	 */
	private static final Map<String, Class<? extends NSMeapValidator>> TYPES = new HashMap<String, Class<? extends NSMeapValidator>>();

	static {
		TYPES.put("required", NSMeapRequiredFieldValidator.class);
		TYPES.put("requiredstring", NSMeapRequiredStringValidator.class);
		TYPES.put("stringlength", NSMeapStringLengthFieldValidator.class);
		TYPES.put("regex", NSMeapRegexFieldValidator.class);
		TYPES.put("number", NSMeapNumberValidator.class);
		TYPES.put("float", NSMeapFloatRangeFieldValidator.class);
		TYPES.put("date", NSMeapDateRangeFieldValidator.class);
		TYPES.put("idcard", NSMeapIDCardNOValidator.class);
		TYPES.put("idenddate", NSMeapIDEndDateValidator.class);
		TYPES.put("url", NSMeapURLValidator.class);
	}

	private static NSMeapValidatorFactory instance;

	/**
	 * Creates one shared factory on the first call; synchronized so concurrent first calls still
	 * get the same instance.
	 */
	public static synchronized NSMeapValidatorFactory getInstance(Context context) {
		if (instance == null) {
			instance = new NSMeapValidatorFactory();
		}
		return instance;
	}

	public List<NSMeapValidatorConfig> retrieveValidatorConfig(String validatorConfigXml, Context context)
			throws Exception {
		List<NSMeapValidatorConfig> list = new ArrayList<NSMeapValidatorConfig>();
		InputStream in = context.getAssets().open(validatorConfigXml);
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, "UTF-8");
			// Parse state: field holds the name of the latest field element and is copied into
			// every field-validator inside it, config is the entry being built, and param is the
			// name of the open param element.
			String field = null;
			NSMeapValidatorConfig config = null;
			String param = null;
			int event = parser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				if (event == XmlPullParser.START_TAG) {
					String tag = parser.getName();
					if ("field".equals(tag)) {
						field = parser.getAttributeValue(null, "name");
					} else if ("field-validator".equals(tag)) {
						config = new NSMeapValidatorConfig();
						config.setFieldName(field);
						config.setType(parser.getAttributeValue(null, "type"));
						config.setExpression(parser.getAttributeValue(null, "expression"));
					} else if ("param".equals(tag)) {
						param = parser.getAttributeValue(null, "name");
					} else if ("message".equals(tag) && config != null) {
						// nextText consumes up to the message end tag, so that end tag never
						// reaches the END_TAG branch.
						config.setMessage(parser.nextText().trim());
					}
				} else if (event == XmlPullParser.TEXT && param != null && config != null) {
					config.getParams().put(param, parser.getText().trim());
				} else if (event == XmlPullParser.END_TAG) {
					if ("param".equals(parser.getName())) {
						// Clearing param stops whitespace between elements from being stored as
						// values.
						param = null;
					} else if ("field-validator".equals(parser.getName()) && config != null) {
						// An entry is added only when its field-validator closes, so list order
						// follows the file.
						list.add(config);
						config = null;
					}
				}
				event = parser.next();
			}
		} finally {
			in.close();
		}
		return list;
	}

	/**
	 * 按类型创建校验器，参数经同名 setter 设置；未知类型返回null
	 */
	public NSMeapValidator getValidator(NSMeapValidatorConfig config, Object object) throws Exception {
		// An unknown or null type returns null, so callers must skip null validators.
		Class<? extends NSMeapValidator> clazz = TYPES.get(config.getType());
		if (clazz == null) {
			return null;
		}
		NSMeapValidator validator = clazz.newInstance();
		validator.setValidatorType(config.getType());
		validator.setMessage(config.getMessage());
		if (validator instanceof NSMeapFieldValidator) {
			((NSMeapFieldValidator) validator).setFieldName(config.getFieldName());
		}
		for (Map.Entry<String, String> entry : config.getParams().entrySet()) {
			// Capitalizes the first letter: param "maxLength" calls setMaxLength; an empty param
			// name makes charAt throw.
			String setter = "set" + Character.toUpperCase(entry.getKey().charAt(0)) + entry.getKey().substring(1);
			for (Method method : clazz.getMethods()) {
				// The first public one-argument method with that name wins; a param with no
				// matching setter is ignored without error.
				if (method.getName().equals(setter) && method.getParameterTypes().length == 1) {
					method.invoke(validator, convert(entry.getValue(), method.getParameterTypes()[0]));
					break;
				}
			}
		}
		return validator;
	}

	/**
	 * Converts the text when the setter takes int, float, boolean or Date; any other type receives
	 * the string as is. Boolean.parseBoolean yields true only for "true", ignoring case.
	 */
	private static Object convert(String value, Class<?> type) {
		if (type == int.class || type == Integer.class) {
			return Tools.toInteger(value);
		} else if (type == float.class || type == Float.class) {
			return Tools.toFloat(value);
		} else if (type == boolean.class || type == Boolean.class) {
			return Boolean.parseBoolean(value);
		} else if (type == java.util.Date.class) {
			return Tools.toDate(value);
		}
		return value;
	}
}
