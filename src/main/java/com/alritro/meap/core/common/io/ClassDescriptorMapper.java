package com.alritro.meap.core.common.io;

/**
 * <p>
 * 类存储映射
 * </p>
 */
public interface ClassDescriptorMapper {

	/**
	 * <pre>
	 * 根据类名获取类存储器的下标
	 * </pre>
	 * 
	 * @param clazz 类名
	 * @return 下标值
	 */
	public int getDescriptorIndex(String clazz);

	/**
	 * <pre>
	 * 根据类存储器对应的下表获取类器
	 * </pre>
	 * 
	 * @param descriptorIndex 下标值
	 * @return 类名
	 */
	public String getDescriptor(int descriptorIndex);

}
