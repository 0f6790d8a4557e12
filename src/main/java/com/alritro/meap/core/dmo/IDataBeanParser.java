package com.alritro.meap.core.dmo;

import com.alritro.meap.core.spi.SPI;

import java.util.Collection;

/**
 * DataBean解析器
 *
 */
@SPI("json")
public interface IDataBeanParser {
    /**
     * 解析字符串
     * @param content
     * @return
     */
    DataBean parse(String content);
    
    /**
     * 根据端点类获取被支持的类列表
     * @param endpointClass 端点类
     * @return
     */
    Class<?>[] getEndpointSupportClass(Class<?> ... endpointClass);
    
    /**
     * 获取支持的端点
     * @return
     */
    Collection<Class<? extends IEndpoint>> getSupportEndpoint();
    
    /**
     * 判断是否支持类型
     * @param clazz
     * @return
     */
    boolean isSupportType(Class<?> clazz);
    
    /**
     * 注册自定义的端点
     * @param endpoint
     * @param supportClasses
     */
    void registEndpoint(Class<? extends ICustomEndpoint> endpoint, Class<?>[] supportClasses);

    /**
     * 获取支持的端点后缀
     * @return
     */
	Collection<String> getSupoortEndpointEndWith();

	/**
	 * 根据后缀查找端点类
	 * @param endWith
	 * @return
	 */
	Class<? extends IEndpoint> getEndpointClassByEndWith(String endWith);
}
