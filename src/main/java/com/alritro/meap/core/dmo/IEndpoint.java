package com.alritro.meap.core.dmo;

import java.io.Serializable;

/**
 * 端点接口
 *
 */
public interface IEndpoint extends Serializable {
	/**
	 * 获取数据节点的值
	 * @return Object 数据节点的实际值
	 */
	Object getValue();
	
	/**
	 * 使用明确的类型声明值
	 * @return EndpointEnum 明确类型
	 */
	EndpointEnum getEndpointEnum();
	
	/**
	 * 使用自定义类型：根据目标值设置数据节点值
	 * @param target 自定义类型下的设置
	 * @return  IEndpoint
	 */
	IEndpoint setByTarget(Object target);
	
	/**
	 * 使用自定义类型：以Json格式输出数据节点值
	 * @return String Json值
	 */
	String toJsonValue();
	/**
	 * 使用自定义类型：以Xml格式输出数据节点值
	 * @return String Xml值
	 */
	String toXmlValue();
	
	/**
	 * 端点对应的数据类型
	 * @return
	 */
	Class<?>[] getSupportClass();
}
