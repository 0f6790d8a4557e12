/*
 * Keeps a static, class-wide registry that links endpoint classes to the key suffixes that select
 * them and to the Java types they can hold, and gives concrete parsers lookups over it. Seven
 * built-in endpoint classes are registered once in a static initializer. registEndpoint adds
 * custom ones to the same shared maps, so every parser instance sees them. parse filters out null
 * input and passes the rest to the subclass's doParse.
 */
package com.alritro.meap.core.dmo.support;

import android.annotation.SuppressLint;

import com.alritro.meap.core.common.utils.StringUtil;
import com.alritro.meap.core.common.utils.ValidateUtil;
import com.alritro.meap.core.dmo.DMT;
import com.alritro.meap.core.dmo.DataBean;
import com.alritro.meap.core.dmo.ICustomEndpoint;
import com.alritro.meap.core.dmo.IDataBeanParser;
import com.alritro.meap.core.dmo.IEndpoint;
import com.alritro.meap.core.dmo.endpoint.BooleanEndpoint;
import com.alritro.meap.core.dmo.endpoint.DecimalEndpoint;
import com.alritro.meap.core.dmo.endpoint.FileEndpoint;
import com.alritro.meap.core.dmo.endpoint.IntegerEndpoint;
import com.alritro.meap.core.dmo.endpoint.LongEndpoint;
import com.alritro.meap.core.dmo.endpoint.StringEndpoint;
import com.alritro.meap.core.dmo.endpoint.TimeEndpoint;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

@SuppressLint("NewApi")
public abstract class AbstractDataBeanParser implements IDataBeanParser {

	/* support Endpoint*/
	protected static final ConcurrentMap<String, Class<? extends IEndpoint>> ENDPOINT_MAPPER = new ConcurrentHashMap<String,Class<? extends IEndpoint>>();
	/**
	 * Maps each endpoint class to the Java types it carries; getEndpointSupportClass reads from
	 * it.
	 */
	protected static final ConcurrentMap<Class<? extends IEndpoint>, Class<?>[]> ENDPOINT_TARGET_CLASS_MAPPER = new ConcurrentHashMap<Class<? extends IEndpoint>, Class<?>[]>();
	/**
	 * Flat union of every registered target type, used for membership checks in isSupportType.
	 * Unlike the two maps, it also takes the types from a repeated registration of the same class.
	 */
	protected static final HashSet<Class<?>> ENDPOINT_TARGET_CLASS_SET = new HashSet<Class<?>>();
	
	static {
		
		// Each call needs the endpoint class to carry a DMT annotation, because getAnnotation
		// would otherwise return null when its suffix is read for the lookup key.
		doRegistEndpoint(BooleanEndpoint.class, new Class[] { boolean.class, Boolean.class,});
		doRegistEndpoint(IntegerEndpoint.class,new Class[] { int.class, Integer.class, short.class, Short.class,});
		doRegistEndpoint(LongEndpoint.class,new Class[] { long.class, Long.class, BigInteger.class,});
		doRegistEndpoint(DecimalEndpoint.class,new Class[] { double.class, Double.class, float.class, Float.class,BigDecimal.class,});
		doRegistEndpoint(TimeEndpoint.class,new Class[] { java.sql.Date.class, java.util.Date.class,});
		doRegistEndpoint(StringEndpoint.class,new Class[] { byte.class, Byte.class, char.class,Character.class, Enum.class, String.class,});
		doRegistEndpoint(FileEndpoint.class,new Class[] { FileEndpoint.FileItem.class,});
	}
	
	private static void doRegistEndpoint(Class<? extends IEndpoint> endpointClass , Class<?>[] classes){
		ENDPOINT_TARGET_CLASS_MAPPER.putIfAbsent(endpointClass, classes);
		// The key is StringUtil.join of "." and the DMT suffix. Because of putIfAbsent, the first
		// class registered under a key keeps it, and a later class with the same key cannot be
		// reached by suffix.
		ENDPOINT_MAPPER.putIfAbsent(StringUtil.join(".", endpointClass.getAnnotation(DMT.class).suffix()), endpointClass);
		Collections.addAll(ENDPOINT_TARGET_CLASS_SET, classes);
	}
	
	@Override
	public void registEndpoint(Class<? extends ICustomEndpoint> endpointClass ,Class<?>[] classes){
		doRegistEndpoint(endpointClass, classes);
	}
	
	@Override
	public Class<?>[] getEndpointSupportClass(Class<?> ... endpointClass){
		List<Class<?>> list = new ArrayList<Class<?>>();
		// A null or empty argument returns the types of all registered endpoints. The result can
		// repeat a type that more than one endpoint registered.
		if(endpointClass != null && endpointClass.length > 0){
			for (Class<?> clazz : endpointClass) {
				Collections.addAll(list, ENDPOINT_TARGET_CLASS_MAPPER.get(clazz));
			}
		} else {
			for (Class<?>[] colls : ENDPOINT_TARGET_CLASS_MAPPER.values()) {
				Collections.addAll(list, colls);
			}
		}
		return list.toArray(new Class<?>[list.size()]);
	}
	
	@Override
	public boolean isSupportType(Class<?> clazz) {
		// Matching is by exact class, so a concrete enum type or any other subclass is not found,
		// even though Enum.class is registered.
		return ENDPOINT_TARGET_CLASS_SET.contains(clazz);
	}
	
	@Override
	public Collection<String> getSupoortEndpointEndWith(){
		// Read-only live view of the suffix keys. ConcurrentHashMap gives no defined iteration
		// order, which matters to callers that stop at the first suffix matching a name.
		return Collections.unmodifiableCollection(ENDPOINT_MAPPER.keySet());
	}
	
	@Override
	public Class<? extends IEndpoint> getEndpointClassByEndWith(String endWith) {
		return ENDPOINT_MAPPER.get(endWith);
	}
	
	@Override
	public Collection<Class<? extends IEndpoint>> getSupportEndpoint(){
		return Collections.unmodifiableCollection(ENDPOINT_MAPPER.values());
	}
	
	/******************** abstract method ***********************/
	protected abstract DataBean doParse(String data);

	
	/********************* function method **********************/
	@Override
	public DataBean parse(String data) {
		// Null input returns null at once; doParse is reached only when ValidateUtil.isNull
		// returns false.
		return ValidateUtil.isNull(data) ? null : doParse(data);
	}

}
