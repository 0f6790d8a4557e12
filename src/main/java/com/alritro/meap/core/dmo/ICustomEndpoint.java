package com.alritro.meap.core.dmo;

/**
 * 使能对自定义数据类型转换的扩展接口
 */
public interface ICustomEndpoint extends IEndpoint {
	
	/**
	 * 根据XML值设置数据节点值
	 * @param xmlValue
	 * @return
	 */
	IEndpoint setByXml(Object xmlValue);
	/**
	 * 根据JSON值设置数据节点值
	 * @param jsonValue
	 * @return
	 */
	IEndpoint setByJson(Object jsonValue);
}
