package com.alritro.meap.core.common.reflect;

import bsh.EvalError;
import bsh.Interpreter;

import com.alritro.meap.core.common.utils.BeanUtils;
import com.alritro.meap.core.common.utils.NumberUtils;
import com.alritro.meap.core.util.NSMeapLogger;

import java.math.BigDecimal;

/**
 * <pre>
 * BeanShell 解释器封装
 * </pre>
 */
public class InterpreterWrapper extends Interpreter {
	/**
	 * 返回结果
	 */
	public static final String PROP_REUSULT = "result";

	/**
	 * <pre>
	 * 获取字符串
	 * </pre>
	 * 
	 * @param name
	 *            变量名
	 * @return 字符串
	 * @throws EvalError 执行错误
	 */
	public String getString(String name) throws EvalError {
		// An unset or null variable becomes "".
		Object obj = get(name);
		return String.valueOf((obj == null ? "" : obj.toString()));
	}

	/**
	 * <pre>
	 * 获取boolean
	 * </pre>
	 * 
	 * @param name
	 *            变量名
	 * @return boolean
	 * @throws EvalError 执行错误
	 */
	public boolean getBoolean(String name) throws EvalError {
		Object obj = get(name);
		// Only text equal to "true", ignoring case, gives true; an unset variable gives false.
		return Boolean.valueOf((obj == null ? "false" : obj.toString()));
	}

	/**
	 * <pre>
	 * 获取Integer
	 * </pre>
	 * 
	 * @param name
	 *            变量名
	 * @return Integer
	 * @throws EvalError 执行错误
	 */
	public int getInt(String name) throws EvalError {
		Object obj = get(name);
		// An unset variable gives 0; decimal text such as "2.0" throws NumberFormatException.
		return Integer.parseInt(obj == null ? "0" : obj.toString());
	}

	/**
	 * <pre>
	 * 获得大数
	 * </pre>
	 * 
	 * @param name
	 *            变量名
	 * @return 大数
	 * @throws EvalError 执行错误
	 */
	public BigDecimal getBigDecimal(String name) throws EvalError {
		Object obj = get(name);
		// An unset variable gives 0; text that is not a decimal number throws
		// NumberFormatException.
		return new BigDecimal(obj == null ? "0" : obj.toString());
	}

	/**
	 * <pre>
	 * 获得double值
	 * </pre>
	 * 
	 * @param name
	 *            变量名
	 * @return double
	 * @throws EvalError 执行错误
	 */
	public Double getDouble(String name) throws EvalError {
		Object obj = get(name);
		// An unset variable gives 0; the parsed value is then rounded by NumberUtils.round.
		double dor = Double.parseDouble(obj == null ? "0" : obj.toString());
		return NumberUtils.round(dor);
	}

	/**
	 * <pre>
	 * 执行
	 * </pre>
	 * 
	 * @param script
	 *            脚本
	 * @param parameters
	 *            是否将脚本结果赋给 result 变量
	 * @return 执行结果
	 * @throws EvalError 执行错误
	 */
	public Object eval(String script, boolean parameters) throws EvalError {

		String exp = script;
		// With parameters true, "1+2" becomes "result=(1+2)"; a trailing semicolon in script would
		// end up inside the parentheses and fail to parse.
		if (parameters)
			exp = PROP_REUSULT + "=(" + script + ")";

		NSMeapLogger.d("eval" + exp);
		return super.eval(exp);
	}

	/**
	 * <pre>
	 * 反射调用接口
	 * </pre>
	 * 
	 * @param methodName
	 *            属性名
	 * @param myScope
	 *            目标对象
	 * @return 字符串
	 * @throws EvalError 执行错误
	 */
	public String evalGet(String methodName, Object myScope) throws EvalError {

		String result = null;
		NSMeapLogger.d("evalGet methodName is" + methodName);
		try {
			// Dotted paths are followed through BeanUtils; a null property value returns null, not
			// "".
			Object reuslt = BeanUtils.getPropertyValue(myScope, methodName);
			if (null != reuslt) {
				NSMeapLogger.d("evalGet result is:" + reuslt);
				result = reuslt.toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Every failure, a missing public getter included, is turned into an EvalError that
			// keeps only the message.
			throw new EvalError(e.getMessage(), null, null);
		}
		return result;
	}

	/**
	 * <pre>
	 * 给节点赋值
	 * </pre>
	 * 
	 * @param methodName
	 *            属性名
	 * @param content
	 *            内容
	 * @param myScope
	 *            目标对象
	 * @throws EvalError 执行错误
	 */
	public void evalSet(String methodName, String content, Object myScope)
			throws EvalError {

		NSMeapLogger.d("evalSet methodName is:" + methodName);
		NSMeapLogger.d("evalSet value is:" + content);
		
		try {
			// content passes through BeanUtils.convert to the setter's parameter type; if no
			// public setter is found, nothing is set.
			BeanUtils.setPropertyValue(myScope, methodName, content);
		} catch (Exception e) {
			e.printStackTrace();
			throw new EvalError(e.getMessage(), null, null);
		}
	}

	/**
	 * <pre>
	 * 拼凑get方法
	 * </pre>
	 * 
	 * @param methodName
	 *            方法名
	 * @param needI
	 *            方法名是否需要首字母大写
	 * @return 方法名
	 */
	private String formatGetMethod(String methodName, boolean needI) {

		StringBuilder sb = new StringBuilder();
		if (needI) {
			sb.append("obj.get");
			sb.append(methodName.substring(0, 1).toUpperCase());
			sb.append(methodName.substring(1));
		} else {
			sb.append("obj.");
			sb.append(methodName);
		}
		sb.append("()");
		return sb.toString();
	}

	/**
	 * <pre>
	 * 拼凑set方法
	 * </pre>
	 * 
	 * @param methodName
	 *            方法名
	 * @param value
	 *            调用参数
	 * @param is
	 *            方法名是否需要首字母大写
	 * @return set方法名
	 */
	private String formatSetMethod(String methodName, String value, boolean is) {

		StringBuilder sb = new StringBuilder();
		if (is) {
			sb.append("obj.set");
			sb.append(methodName.substring(0, 1).toUpperCase());
			sb.append(methodName.substring(1));
		} else {
			sb.append("obj.");
			sb.append(methodName);
		}
		sb.append("(\"");
		sb.append(value);
		sb.append("\")");
		return sb.toString();
	}
}
