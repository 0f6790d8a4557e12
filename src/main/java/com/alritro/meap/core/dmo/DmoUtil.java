/*
 * Converts in both directions between Java objects and DataBean trees. dataBeanToObject fills an
 * object through its public setters, and get and getObject build a bean from an object's public
 * fields. The default IDataBeanParser extension decides which classes are stored directly as
 * endpoint values. Collection, set and array elements become repeated endpoints under one name,
 * map entries go under "name|key", and any other object becomes a child bean. Date and Calendar
 * values travel as epoch milliseconds, so the reading side parses them back with Long.parseLong.
 */
package com.alritro.meap.core.dmo;

import com.alritro.meap.core.common.utils.ReflectUtil;
import com.alritro.meap.core.common.utils.ValidateUtil;
import com.alritro.meap.core.spi.ExtensionLoader;
import com.alritro.meap.core.util.NSMeapLogger;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 远程调用辅助类
 *
 */
public class DmoUtil {
	/** 远程调用数据节点属性之间的分隔符 */
	public static final String DATABEAN_PROPERTY_SPLIT_CHAR = "|";
	
	/**
     * dataBean转对象
     * 
     * @param dataBean
     * @param tClass
     * @param collectionComponentTypes
     * @return
     */
	@SuppressWarnings("unchecked")
    public static <T> Object dataBeanToObject(DataBean dataBean, Class<T> tClass, Map<String, Class<?>> collectionComponentTypes) {
        try {
        	// The class needs an accessible no-arg constructor; the new instance is then filled by
        	// the object-based overload.
        	return dataBeanToObject(dataBean, tClass.newInstance(), collectionComponentTypes);
        }catch(InstantiationException ie) {
        	ie.printStackTrace();
        }catch(IllegalAccessException iae) {
        	iae.printStackTrace();
        }
        // Reached only when instantiation failed, after the stack trace is printed, so callers
        // must handle null.
        return null;
	}
	
	/**
	 * DataBean转对象
	 * 
	 * @param dataBean
	 * @param object
	 * @param collectionComponentTypes 表明集合中的元素类型
	 * @return
	 */
	public static <T> Object dataBeanToObject(DataBean dataBean, Object object, Map<String, Class<?>> collectionComponentTypes) {
        try {
	        // The parser's isSupportType splits properties into plain endpoint values and values
	        // that need conversion here.
	        IDataBeanParser dataBeanParser = ExtensionLoader.getExtensionLoader(IDataBeanParser.class).getDefaultExtension();
			// Property names come from setter names through ReflectUtil.getProperty, and only each
			// setter's first parameter type is used.
			Method[] setters = ReflectUtil.getSetters(object.getClass());
			for(int i = 0; i < setters.length; ++i) {
				Method setter = setters[i];
				String property = ReflectUtil.getProperty(setter.getName());
				Class<?> propertyClazz = setter.getParameterTypes()[0];
				// Map properties are always processed because their entries live under "name|key"
				// keys, so a lookup by the plain name finds nothing. Any other property is set
				// only when an endpoint or child bean of that name exists, otherwise it keeps its
				// current value.
				if(Map.class.isAssignableFrom(propertyClazz)
						|| (property != null && (dataBean.getEndpointValue(property) != null || dataBean.getDataBean(property) != null ))) {
		            if(dataBeanParser.isSupportType( propertyClazz )) {
		                // The stored value is passed unchanged. A type that does not match the
		                // setter throws, and the catch below then stops all remaining setters.
		                setter.invoke(object, dataBean.getEndpointValue(property));
		            }else if(ReflectUtil.isPrimitiveArray(propertyClazz)) {
		            	List<?> objects = dataBean.getListEndpointValue(property);
		            	// An empty value list leaves the setter uncalled.
		            	if(objects.size() > 0) {
		            		// The element class is kept only if every element shares it, and any
		            		// mismatch switches it to String. For example, [1, 2] gives Integer[],
		            		// and [1, "a"] gives a String[] holding "1" and "a".
		            		Class<?> tempType = objects.get(0).getClass();
		            		for(int j = 0; j < objects.size(); ++ j) {
		            			if(j > 0 && !tempType.equals(objects.get(j).getClass())) {
		            				tempType = String.class;
		            			}
		            		}
		            		Object o = Array.newInstance(tempType, objects.size());
		            		for(int j = 0; j < objects.size(); ++j) {
		            			// When the type fell back to String, each element is stored as its
		            			// String.valueOf text.
		            			Array.set(o, j, String.class.equals(tempType) ? String.valueOf(objects.get(j)) : objects.get(j));
		            		}
		            		setter.invoke(object, o);
		            	}
		            }else if(Date.class.isAssignableFrom(propertyClazz) && !java.sql.Date.class.isAssignableFrom(propertyClazz)
		            		&& !Time.class.isAssignableFrom(propertyClazz) && !Timestamp.class.isAssignableFrom(propertyClazz)) {
		            	// The endpoint's text is read as epoch milliseconds, so "1000" becomes one
		            	// second after the epoch. A non-numeric value throws
		            	// NumberFormatException, which ends the loop through the catch.
		            	setter.invoke( 
		            			object, new Date( Long.parseLong( dataBean.getEndpointValue(property).toString() ) )); 
		            }else if(java.sql.Date.class.isAssignableFrom(propertyClazz)) {
		            	// Each java.sql subclass gets its own constructor, so the setter receives
		            	// the exact subclass its parameter declares.
		            	setter.invoke( 
		            			object, new java.sql.Date( Long.parseLong( dataBean.getEndpointValue(property).toString() ) ));
		            }else if(Time.class.isAssignableFrom(propertyClazz)) {
		            	setter.invoke( 
		            			object, new Time( Long.parseLong( dataBean.getEndpointValue(property).toString() ) )); 
		            }else if(Timestamp.class.isAssignableFrom(propertyClazz)) {
		            	setter.invoke( 
		            			object, new Timestamp( Long.parseLong( dataBean.getEndpointValue(property).toString() ) )); 
		            }else if(Calendar.class.isAssignableFrom(propertyClazz)) {
		            	// The Calendar starts in the default time zone and locale, and only its
		            	// time in milliseconds is set from the value.
		            	Calendar calender = Calendar.getInstance();
		            	calender.setTimeInMillis(Long.parseLong( dataBean.getEndpointValue(property).toString() ));
		            	setter.invoke(object, calender);
		            }else if(Set.class.isAssignableFrom(propertyClazz)) {
		            	Class<?> collectionComponentType = null;
		            	if( collectionComponentTypes != null ) {
        		    		collectionComponentType = collectionComponentTypes.get(property);
		            	}
		            	
		            	// With a component type and no single endpoint under the name, the
		            	// elements are read as child beans. For example, {"items": Item.class}
		            	// with no "items" endpoint converts the "items" beans into Item objects.
		            	// Otherwise the raw endpoint values are used.
		            	List<?> list = collectionComponentType != null && dataBean.getEndpoint(property) == null ? dataBean.getListDataBean(property) : dataBean.getListEndpointValue(property);
	            		// A null list leaves the property unset.
	            		if(list != null) {
	            			Set<Object> set = new java.util.HashSet<Object>();
	            			beanToObjectCollection(dataBean, set, list, collectionComponentType, collectionComponentTypes);
		            		setter.invoke(object, set);
	            		}
		            }else if(Collection.class.isAssignableFrom(propertyClazz)) {
		            	Class<?> collectionComponentType = null;
		            	if( collectionComponentTypes != null ) {
        		    		collectionComponentType = collectionComponentTypes.get(property);
		            	}
		            	List<?> list = collectionComponentType != null && dataBean.getEndpoint(property) == null ? dataBean.getListDataBean(property) : dataBean.getListEndpointValue(property);
	            		if(list != null) {
	            			List<Object> collection = new java.util.ArrayList<Object>();
	            			beanToObjectCollection(dataBean, collection, list, collectionComponentType, collectionComponentTypes);
		            		setter.invoke(object, collection);
	            		}
		            }else if(Map.class.isAssignableFrom(propertyClazz)) {
		            	Class<?> collectionComponentType = null;
		            	if( collectionComponentTypes != null ) {
        		    		collectionComponentType = collectionComponentTypes.get(property);
		            	}
		        		// Every endpoint key is scanned because each map entry is stored as a
		        		// separate endpoint.
		        		Collection<String> collectionList = dataBean.getEndpointKeys();
		        		Map<String, Object> map = new HashMap<String, Object>();
		        		for(String proKey : collectionList ) {
		        			// Only endpoint keys that start with the property name followed by
		        			// "|" are taken.
		        			if(proKey.startsWith(property + DmoUtil.DATABEAN_PROPERTY_SPLIT_CHAR)) {
		        				// The "|" is escaped because split takes a regex. "attrs|color"
		        				// splits into ["attrs", "color"], giving the key "color", and in
		        				// "attrs|a|b" only "a" is taken as the key.
		        				String[] mapDataBeanArray = proKey.split("\\"+DmoUtil.DATABEAN_PROPERTY_SPLIT_CHAR);
		        				if(mapDataBeanArray.length > 1) {
		        					String key = mapDataBeanArray[1];
		        					List<?> valueList = dataBean.getListEndpointValue(proKey);
		        					// When several values share one key, the whole list becomes
		        					// the map value.
		        					if(valueList.size() > 1 ) {
				        				beanToObjectMap(dataBean, map, key, valueList, collectionComponentType, collectionComponentTypes);
		        					}else {
		        						Object value = dataBean.getEndpointValue(proKey);
				        				beanToObjectMap(dataBean, map, key, value, collectionComponentType, collectionComponentTypes);
		        					}
		        				}
		        			}
		        		}
		        		// Map values that are beans arrive as child beans, and they are converted
		        		// only when a component type is known for the property.
		        		for(DataBean child : dataBean.getChildElementBeans()) {
		        			// Bean values are child beans named "name|key", as get() writes them.
		        			if(collectionComponentType != null && child.getElementName() != null && child.getElementName().startsWith(property + DmoUtil.DATABEAN_PROPERTY_SPLIT_CHAR)) {
		        				// The key is the text after "property|", so a child named
		        				// "attrs|x" under the property "attrs" gives the key "x".
		        				beanToObjectMap(dataBean, map, child.getElementName().substring(property.length() + 1), child, collectionComponentType, collectionComponentTypes);
		        			}
		        		}
		        		// An empty map leaves the property untouched.
		        		if(map.size() > 0) {
		        			setter.invoke(object, map);
		        		}
		            }else {
		            	// Any other type is rebuilt recursively from the child bean of the same
		            	// name into a new instance of the setter's parameter type.
		            	setter.invoke(object, dataBeanToObject( dataBean.getDataBean(property), propertyClazz, collectionComponentTypes ));
		            }
				}
			}
		} catch (Exception e) {
			// The first exception only logs its message and ends the loop, and the object comes
			// back with the properties set before the failure.
			NSMeapLogger.e("DmoUtil", e.getMessage());
		}
		return object;
	}
	
	/**
	 * Appends the converted elements of the list to the given collection. Without a component
	 * type, or with one the parser supports, the elements are copied as they are. Otherwise date
	 * types are rebuilt from epoch milliseconds and any other type from DataBean elements.
	 */
	public static <T> void beanToObjectCollection(DataBean dataBean, Collection<Object> collection,
			List<?> list, Class<T> collectionComponentType, Map<String, Class<?>> collectionComponentTypes) {
		DataBean db;
		IDataBeanParser dataBeanParser = ExtensionLoader.getExtensionLoader(IDataBeanParser.class).getDefaultExtension();
		if( collectionComponentType != null && !dataBeanParser.isSupportType( collectionComponentType ) ) {
			if( Date.class.isAssignableFrom( collectionComponentType ) && !java.sql.Date.class.isAssignableFrom( collectionComponentType )
					&& !Time.class.isAssignableFrom( collectionComponentType ) && !Timestamp.class.isAssignableFrom( collectionComponentType ) ) {
				for(int j = 0; j < list.size(); ++ j) {
					collection.add(new Date( Long.parseLong( list.get(j).toString() )));
				}
			}else if( java.sql.Date.class.isAssignableFrom( collectionComponentType ) ) {
				for(int j = 0; j < list.size(); ++ j) {
					collection.add(
							new java.sql.Date( Long.parseLong( list.get(j).toString() ) ));
				}
			}else if( Time.class.isAssignableFrom( collectionComponentType ) ) {
				for(int j = 0; j < list.size(); ++ j) {
					collection.add(
							new java.sql.Time( Long.parseLong( list.get(j).toString() ) ));
				}
			}else if( Timestamp.class.isAssignableFrom( collectionComponentType ) ) {
				for(int j = 0; j < list.size(); ++ j) {
					collection.add(
							new java.sql.Timestamp( Long.parseLong( list.get(j).toString() ) ));
				}
			}else if( Calendar.class.isAssignableFrom( collectionComponentType ) ) {
				for(int j = 0; j < list.size(); ++ j) {
					Calendar cal = Calendar.getInstance();
					cal.setTimeInMillis( Long.parseLong( list.get(j).toString() ));
					collection.add(cal);
				}
			}else {
				for(int j = 0; j < list.size(); ++ j) {
					// For a bean component type, every list element must be a DataBean.
					db = (DataBean) list.get(j);
					collection.add( dataBeanToObject( db, collectionComponentType, collectionComponentTypes ) );
				}
			}
		}else {
			for(int j = 0; j < list.size(); ++ j) {
				collection.add( list.get(j) );
			}
		}
	}
	
	/**
	 * Puts a single map value under mapKey, using the same rule as beanToObjectCollection: a
	 * DataBean is converted when the component type is one the parser does not support, and any
	 * other value is stored as it is.
	 */
	public static <T> void beanToObjectMap(DataBean dataBean, Map<String, Object> map, String mapKey, 
			Object object, Class<T> collectionComponentType, Map<String, Class<?>> collectionComponentTypes){
		DataBean db;
		IDataBeanParser dataBeanParser = ExtensionLoader.getExtensionLoader(IDataBeanParser.class).getDefaultExtension();
		if( collectionComponentType != null && !dataBeanParser.isSupportType( collectionComponentType ) ) {
			// The value must be a DataBean whenever the component type is unsupported.
			db = (DataBean) object;
			map.put(mapKey, dataBeanToObject( db, collectionComponentType, collectionComponentTypes ));
		}else {
			map.put(mapKey, object);
		}
	}
	
	/**
     * 对象转databean
     * @param elementName
     * @param o
     * @return
     */
	public static <T> DataBean get(String elementName, Object o) {
    	// The bean is named elementName, and a null object gives an empty bean.
    	DataBean dataBean = new DataBean(elementName);
    	if(o != null) {
	        try{
	        	// Only public fields are read, including inherited ones, and getters are not
	        	// consulted.
	        	Field[] fileds = o.getClass().getFields();
	        	for(int i = 0; i < fileds.length; ++i) {
	        		Field pd = fileds[i];
	        		Class<?> propertyClazz = pd.getType();
	                String propertyName = pd.getName();
	                if(ValidateUtil.isEquals("class", propertyName)) {
	                    continue;
	                }
	                if(propertyName != null) {
	                    // Null fields are omitted entirely, so the reading side later leaves those
	                    // properties as they are.
	                    if(pd.get(o) != null) {
	                        Object propertyValue = null;
	                		IDataBeanParser dataBeanParser = ExtensionLoader.getExtensionLoader(IDataBeanParser.class).getDefaultExtension();
                            //普通类型赋值
	                        if(dataBeanParser.isSupportType( propertyClazz )) {	                		
	                            // Supported values are only collected here and are wrapped in an
	                            // endpoint after the type branches.
	                            propertyValue = pd.get(o);//普通类型
	                        }else if(ReflectUtil.isPrimitiveArray(propertyClazz)) {
	                            Object[] array = (Object[])pd.get(o);
	                            for(Object object : array) {
            	                	// The check covers the whole array, not the element, so either
            	                	// every element is added as it is or every element as its
            	                	// toString text.
            	                	if(ReflectUtil.isPrimitiveAllClass(array)) {
                                        dataBean = getObject(pd.getName(), object,dataBean);
            	                	}else {
            	                		dataBean = getObject(pd.getName(), object.toString(),dataBean);
            	                	}	
	                            }
	                        } else if( Set.class.isAssignableFrom( propertyClazz ) ) {
                                Set<Object> set = (Set<Object>)pd.get(o);
                                Iterator<Object> iterator = set.iterator();
                                while(iterator.hasNext()) {
                                    Object object = iterator.next();
                                    // Each element is put under the same field name, one
                                    // putEndpoint call per non-null element.
                                    if(object != null) dataBean = getObject(pd.getName(), object,dataBean);
                                }
	                        } else if( Map.class.isAssignableFrom( propertyClazz ) ) {
	                        	// Entries are stored under "field|key", the layout the Map branch
	                        	// of dataBeanToObject reads back, and null values are skipped.
	                        	Map<String,Object> map = (Map<String,Object>)pd.get(o);
                                Iterator iterator = map.entrySet().iterator();
                                while(iterator.hasNext()) {
                                	Map.Entry<String,String> entry=(Map.Entry<String,String>) iterator.next();
                                	String key = entry.getKey();
                                	Object object = map.get(key);
                                    if(object != null) dataBean = getObject(pd.getName()+DATABEAN_PROPERTY_SPLIT_CHAR+key, object,dataBean);
                                }
	                        }else if(Collection.class.isAssignableFrom( propertyClazz )) {
	                            Collection<Object> collection = (Collection<Object>) pd.get(o);
	                            for(Object object : collection) {
                                    // Collection elements become repeated endpoints under the
                                    // field name, with nulls skipped.
                                    if(object != null) dataBean = getObject(pd.getName(), object,dataBean);
	                            }
	                        }else {
	                        	Object object = pd.get(o);
	                        	// A nested object becomes a child bean built by recursion under
	                        	// the field name.
	                        	dataBean.addChildElementBean(DmoUtil.get(pd.getName(), object));
	                        }
	                        
	                        //复合类型数据封装
	                        if(propertyValue != null) {
		                		IDataBeanParser dataBeanParsers = ExtensionLoader.getExtensionLoader(IDataBeanParser.class).getDefaultExtension();
                                Collection<Class<? extends IEndpoint>> collections = dataBeanParsers.getSupportEndpoint();
                                // The parser's endpoint classes are tried in order, and the first
                                // whose support classes match the value, or match Enum for an enum
                                // field, wins. The labeled break exits both loops, and a value
                                // with no matching endpoint is not stored.
                                endpoint: for(Class<? extends IEndpoint> endPoint : collections) {
                                	//正常对应关系
                                    Class<?>[] cs = dataBeanParsers.getEndpointSupportClass(endPoint);
                                    for(Class<?> target : cs) {
                                        if(target.isInstance(propertyValue) || (propertyClazz.isEnum() && target == Enum.class)) {
                                            // The endpoint is created through its no-arg
                                            // constructor, and setByTarget returns the instance
                                            // that gets stored.
                                            dataBean.putEndpoint(propertyName, endPoint.newInstance().setByTarget(propertyValue));
                                            break endpoint;
                                        }
                                    }
                                }
	                        }
	                    }
	                }
		        }
	        }catch (Exception e) {
				// On an exception the trace is printed and the bean comes back holding the fields
				// added so far.
				e.printStackTrace();
			}
    	}
        return dataBean;
    }

	/**
	 * Adds object to the given bean under elementName and always returns that same bean instance,
	 * since every recursive call returns its own argument. Supported values become endpoints,
	 * arrays, sets and collections are flattened under the same name, and maps add a "|key"
	 * suffix.
	 */
	public static <T> DataBean getObject(String elementName, Object object,DataBean dataBean) {
    	IEndpoint endPoint;
    	// getClass runs before the try block, so a null object throws NullPointerException to the
    	// caller instead of being caught.
    	Class<?> propertyClazz = object.getClass();
    	IDataBeanParser dataBeanParser = ExtensionLoader.getExtensionLoader(IDataBeanParser.class).getDefaultExtension();
        try {
            if(dataBeanParser.isSupportType( propertyClazz )) {
            	endPoint = DataBean.getEndpoint(object);
            	dataBean.putEndpoint(elementName , endPoint);
            }else if(ReflectUtil.isPrimitiveArray(object.getClass())) {
                Object[] objects = (Object[])object;
                for(Object o : objects) {
                    if(dataBeanParser.isSupportType(o.getClass())) {
                    	endPoint = DataBean.getEndpoint(o);
                    	dataBean.putEndpoint(elementName , endPoint);
                    }else {
                    	// Nested arrays and collections recurse under the same name, so all their
                    	// elements end up flat in one endpoint list.
                    	dataBean = getObject(elementName , o,dataBean);
                    }
                }
            } else if(Set.class.isAssignableFrom(propertyClazz)) {
            	Set<Object> set = (Set<Object>)object;
                Iterator<Object> iterator = set.iterator();
                while(iterator.hasNext()) {
                    Object o = iterator.next();
                    if(dataBeanParser.isSupportType(o.getClass())) {
                    	endPoint = DataBean.getEndpoint(o);
                    	dataBean.putEndpoint(elementName , endPoint);
                    }else {
                    	dataBean = getObject(elementName , o,dataBean);
                    }
                }
            } else if(Map.class.isAssignableFrom( propertyClazz)) {
            	Map<String,Object> map = (Map<String,Object>)object;
                Iterator iterator = map.entrySet().iterator();
                while(iterator.hasNext()) {
                	Map.Entry<String,String> entry=(Map.Entry<String,String>) iterator.next();
                	String key = entry.getKey();
                	Object o = map.get(key);
                    if(dataBeanParser.isSupportType(o.getClass())) {
                    	endPoint = DataBean.getEndpoint(o);
                    	// All values keep the "|key" suffix, whether stored directly or by recursion.
                    	dataBean.putEndpoint(elementName + DATABEAN_PROPERTY_SPLIT_CHAR + key , endPoint);
                    }else {
                    	// Nested map keys build up, so a map "m" holding key "a" whose value is a
                    	// map holding key "b" gives "m|a|b".
                    	dataBean = getObject(elementName + DATABEAN_PROPERTY_SPLIT_CHAR + key , o,dataBean);
                    }
                }
            } else if(Collection.class.isAssignableFrom(propertyClazz)) {
                Collection<Object> collection = (Collection<Object>)object;
                for(Object o : collection) {
                    if(dataBeanParser.isSupportType(o.getClass())) {
                    	endPoint = DataBean.getEndpoint(o);
                    	dataBean.putEndpoint(elementName , endPoint);
                    }else {
                    	dataBean = getObject(elementName , o,dataBean);
                    }
                }
            }else {
            	// Any other value becomes a child bean built by get.
            	dataBean.addChildElementBean(DmoUtil.get(elementName, object));
            }
        } catch(Exception e) {
            // On an exception the trace is printed and the bean is still returned with whatever
            // was added.
            e.printStackTrace();
        }
        return dataBean;
    }
}
