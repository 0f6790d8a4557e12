/*
 * Reads and writes JavaBean properties by reflection, including dotted paths such as address.city
 * that walk through nested beans. A property name maps to a public getX or isX getter and to a
 * setX setter whose single parameter type equals the getter's return type, so a property with no
 * getter cannot be written. setPropertyValue finds the setter, turns the value into its parameter
 * type with convert and invokes it, creating missing intermediate beans on the way.
 * getPropertyValue follows the same path with getters and returns null at the first null link.
 */
package com.alritro.meap.core.common.utils;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.Date;

/**
 * Bean 工具类
 */
public class BeanUtils {

  /**
   * 给对象中的指定属性值填充值，其值填充规则基于反向传递而来
   *
   * @param bean      任意类型在对象实例
   * @param attribute 属性名(如：get[AsBoolean]Attribute)
   * @param value     要设置的属性值
   */
  public static void setPropertyValue(Object bean, String attribute,
                                      Object value) throws Exception {
    // 查找是否含有"."
    int dot = attribute.indexOf(".");
    // 不存在
    // 直接设置
    if (dot == -1) {
      // 根据指定的属性名称,返回Method对象
      Method writeMethod = getPropertyWriteMethod(bean.getClass(), attribute);
      // A property with no matching public setter is skipped silently, unlike reads, which throw
      // NoSuchFieldException. When convert cannot handle the parameter type, invoke receives null
      // as the argument.
      if (writeMethod != null && Modifier.isPublic(writeMethod.getModifiers())) { // 判断函数是否是public类的
        Object[] parameters = {convert(writeMethod.getParameterTypes()[0], value)};
        writeMethod.invoke(bean, parameters);// 反射调用set函数设置值
      }
    } else {// 存在递归形式
      // 字符串第一个 “.”字符串
      String parentName = attribute.substring(0, dot);
      // 获取属性值
      Object parentBean = getPropertyValue(bean, parentName);
      // 如果为null递归生成这对象(bean)
      if (parentBean == null) {
        // 通过指定属性名,获得对应的get方法
        Method readMethod = getPropertyReadMethod(bean.getClass(), parentName);
        if (readMethod != null) {
          Class objClass = readMethod.getReturnType(); // 返回的类型
          // The intermediate bean is created from the getter's declared return type, so that type
          // needs an accessible no-argument constructor; with an interface or abstract type
          // newInstance throws, and the exception reaches the caller.
          parentBean = objClass.newInstance();// 生成该对象
          // The new bean is stored through the parent's own setter before descending, so the value
          // set below is reachable from the original bean.
          setPropertyValue(bean, parentName, parentBean);// 将未赋予值的类导入
        }
      }
      // Recurse on the rest of the path: for "address.city", dot is 7, parentName is "address" and
      // the remainder is "city". Deeper paths lose one segment per call.
      setPropertyValue(parentBean, attribute.substring(dot + 1, attribute.length()), value);
    }
  }

  /**
   * 获取对象中属性值
   *
   * @param bean      属性实例对象
   * @param attribute 属性名(如：get[AsBoolean]Attribute)
   * @return 返回对应属性名的JavaBean值
   * @throws NoSuchFieldException 找不到对应在对象
   */
  public static Object getPropertyValue(Object bean, String attribute) throws NoSuchFieldException {
    // A null bean gives null before the attribute is looked at, and this is how a null link
    // partway through a dotted path ends the walk.
    Object result = null;
    // 先进行非空判断
    if (null != bean) {
      // 查找是否含有"."
      int dot = attribute.indexOf(".");
      try {
        if (dot != -1) { // 包含"."
          // 截取出来"."之前字符传,如果存在多重的则是第一重关系
          String parentName = attribute.substring(0, dot);
          // 递归获取父属性对象
          Object parentBean = getPropertyValue(bean, parentName);
          // With a null parent the remaining segments are never read, so "address.city" on a bean
          // whose address is null gives null, not an exception.
          if (null != parentBean) { // 不为null的情况
            // 递归操作,截取第一重后的子属性
            result = getPropertyValue(parentBean, attribute.substring(dot + 1, attribute.length()));
          }
        } else {// 不包含"." 递归结束
          // 通过指定属性名,获得对应的get方法
          Method readMethod = getPropertyReadMethod(bean.getClass(), attribute);
          //判断是否公共方法
          if (null != readMethod && Modifier.isPublic(readMethod.getModifiers())) {
            // 反射获取值
            result = readMethod.invoke(bean, (Object[]) null);
          } else {
            // A missing or non-public getter on the last segment becomes NoSuchFieldException,
            // which the first catch rethrows to the caller.
            throw new NoSuchFieldException();
          }
        }
      } catch (NoSuchFieldException nosuchfieldexception) {
        throw nosuchfieldexception;
      } catch (Exception e) {
        // Any other failure, such as an exception thrown inside the getter, is printed and
        // swallowed, so callers see null just as for a getter that returned null.
        e.printStackTrace();
      }
    }
    return result;
  }

  /**
   * 通过指定属性名,获得对应的get方法，到反射中获取get函数对象
   * 该方法在set和get操作时通用
   *
   * @param objectClass 函数对应的类
   * @param attribute   需要满足命名规则如(get[组件数值属性]Attribute)
   * @return get函数 或  null
   */
  public static Method getPropertyReadMethod(Class objectClass,
                                             String attribute) {
    Method result = null;
    Class[] emptyClassArray = {};
    try {
      // The first character is upper-cased and the rest kept, so "name" is tried as getName and
      // then as isName. An empty attribute makes substring throw StringIndexOutOfBoundsException,
      // which is not caught here.
      String methodName = attribute.substring(0, 1).toUpperCase();
      methodName += attribute.substring(1, attribute.length());
      // The isX form is tried for a property of any type, not only for booleans.
      try {
        // 第一种方法，在get的基础上进行拼接
        result = objectClass.getMethod("get" + methodName, emptyClassArray);
      } catch (NoSuchMethodException nosuchmethodexception) {
        // 第二种方法，支持boolean类型的get方法
        result = objectClass.getMethod("is" + methodName, emptyClassArray);
      }
    } catch (NoSuchMethodException nosuchmethodexception) {
      result = null;
      nosuchmethodexception.printStackTrace();
    }
    return result;
  }

  /**
   * 根据对象的类型,和值通过反射自行调用set方法，进行赋值
   *
   * @param objectClass 反向参数类
   * @param attribute   需要满足命名规则如([组件数值属性]Attribute)
   * @return 对应类的set函数
   */
  public static Method getPropertyWriteMethod(Class objectClass,
                                              String attribute) {
    Method result = null;
    // getPropertyMethod 是通过指定属性名,获得对应的get方法,其返回类型即为set方法的参数类型
    Method getPropertyMethod = getPropertyReadMethod(objectClass, attribute);
    // A setter is looked up only when a getter exists, and only with the getter's exact return
    // type, so a setX taking another type is not found. Any failure in the lookup yields null.
    if (getPropertyMethod != null) {
      try {
        Class[] setParameterTypes = {getPropertyMethod.getReturnType()};
        String methodName = attribute.substring(0, 1).toUpperCase();
        methodName += attribute.substring(1, attribute.length());
        result = objectClass.getMethod(("set" + methodName), setParameterTypes);
      } catch (Exception e) {
        result = null;
      }
    }
    return result;
  }

  /**
   * 改变类型
   *
   * @param type  原转成得类型,如：int，String，Interge等java类型
   * @param value 原始类型,不过必须是Object对象，需要被转换的值
   * @return 转换后的类型
   */
  public static Object convert(Class type, Object value) {
    Object result = null;
    if (value == null) {
      return null;
    }
    try {
      // Values already of the target type are returned unchanged. For a primitive target
      // isInstance is always false, because a boxed Integer is not an instance of int.class, so an
      // int parameter always goes through the toString-and-parse branch.
      if (!type.isInstance(value)) {
        if (type.equals(String.class)) {
          result = value.toString();
        } else if (type.equals(Integer.class)) {
          result = new Integer(Tools.toInteger(value.toString()));
        } else if (type.equals(Long.class)) {
          result = new Long(Tools.toLong(value.toString()));
        } else if (type.equals(Float.class)) {
          result = new Float(Tools.toFloat(value.toString()));
        } else if (type.equals(Double.class)) {
          result = new Double(Tools.toDouble(value.toString()));
        } else if (type.equals(int.class)) {
          result = new Integer(Tools.toInteger(value.toString()));
        } else if (type.equals(long.class)) {
          result = new Long(Tools.toLong(value.toString()));
        } else if (type.equals(float.class)) {
          result = new Float(Tools.toFloat(value.toString()));
        } else if (type.equals(double.class)) {
          result = new Double(Tools.toDouble(value.toString()));
        } else if (type.equals(BigDecimal.class)) {
          result = Tools.toBigDecimal(value.toString());
        } else if (type.equals(Timestamp.class)) {
          result = Tools.toTimestamp(value.toString());
        } else if (type.equals(Date.class)) {
          result = Tools.toDate(value.toString());
        } else if (type.equals(boolean.class) || type.equals(Boolean.class)) {
          // Only the exact lowercase string "true" maps to true; "TRUE", "1" or "yes" all give
          // false.
          result = new Boolean("true".equals(value.toString()));
        } else if (type.equals(String[].class)) {
          // A single value becomes a one-element array. A String[] value never gets here, since it
          // already passes the isInstance check.
          result = new String[]{(value.toString())};
        } else if (type.equals(int[].class)) {
          int[] m_value = null;
          // This array branch and those below build an array only from a String[] source, parsing
          // each element in order. Any other source leaves m_value null, and the method returns
          // null.
          if (value.getClass().equals(String[].class)) {
            m_value = new int[((String[]) value).length];
            for (int i = 0; i < m_value.length; i++) {
              m_value[i] = Tools.toInteger(((String[]) value)[i]);
            }
          }
          result = m_value;
        } else if (type.equals(long[].class)) {
          long[] m_value = null;
          if (value.getClass().equals(String[].class)) {
            m_value = new long[((String[]) value).length];
            for (int i = 0; i < m_value.length; i++) {
              m_value[i] = Tools.toLong(((String[]) value)[i]);
            }
          }
          result = m_value;
        } else if (type.equals(float[].class)) {
          float[] m_value = null;
          if (value.getClass().equals(String[].class)) {
            m_value = new float[((String[]) value).length];
            for (int i = 0; i < m_value.length; i++) {
              m_value[i] = Tools.toFloat(((String[]) value)[i]);
            }
          }
          result = m_value;
        } else if (type.equals(double[].class)) {
          double[] m_value = null;
          if (value.getClass().equals(String[].class)) {
            m_value = new double[((String[]) value).length];
            for (int i = 0; i < m_value.length; i++) {
              m_value[i] = Tools.toDouble(((String[]) value)[i]);
            }
          }
          result = m_value;
        } else if (type.equals(Integer[].class)) {
          Integer[] m_value = null;
          if (value.getClass().equals(String[].class)) {
            m_value = new Integer[((String[]) value).length];
            for (int i = 0; i < m_value.length; i++) {
              m_value[i] = new Integer(Tools.toInteger(((String[]) value)[i]));
            }
          }
          result = m_value;
        } else if (type.equals(Long[].class)) {
          Long[] m_value = null;
          if (value.getClass().equals(String[].class)) {
            m_value = new Long[((String[]) value).length];
            for (int i = 0; i < m_value.length; i++) {
              m_value[i] = new Long(Tools.toLong(((String[]) value)[i]));
            }
          }
          result = m_value;
        } else if (type.equals(Float[].class)) {
          Float[] m_value = null;
          if (value.getClass().equals(String[].class)) {
            m_value = new Float[((String[]) value).length];
            for (int i = 0; i < m_value.length; i++) {
              m_value[i] = new Float(Tools.toFloat(((String[]) value)[i]));
            }
          }
          result = m_value;
        } else if (type.equals(Double[].class)) {
          Double[] m_value = null;
          if (value.getClass().equals(String[].class)) {
            m_value = new Double[((String[]) value).length];
            for (int i = 0; i < m_value.length; i++) {
              m_value[i] = new Double(Tools.toDouble(((String[]) value)[i]));
            }
          }
          result = m_value;
        } else if (type.equals(Date[].class)) {
          Date[] m_value = null;
          if (value.getClass().equals(String[].class)) {
            m_value = new Date[((String[]) value).length];
            for (int i = 0; i < m_value.length; i++) {
              m_value[i] = Tools.toDate(((String[]) value)[i]);
            }
          }
          result = m_value;
        } else if (type.equals(BigDecimal[].class)) {
          BigDecimal[] m_value = null;
          if (value.getClass().equals(String[].class)) {
            m_value = new BigDecimal[((String[]) value).length];
            for (int i = 0; i < m_value.length; i++) {
              m_value[i] = Tools.toBigDecimal(((String[]) value)[i]);
            }
          }
          result = m_value;
        } else {
          // Types not listed, including Integer wrapper arrays from non-String
          // sources, give null.
          result = null;
        }
      } else {
        result = value;
      }
    } catch (Exception e) {
      // Any exception while converting, including one from the Tools parsers, gives null instead
      // of propagating.
      result = null;
    }
    return result;
  }
}
