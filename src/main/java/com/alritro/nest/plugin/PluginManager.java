/*
 * Holds one lazily created PluginManager, using double-checked locking on the class. Each
 * getPluginInteface call returns a new PluginImpl.
 */
package com.alritro.nest.plugin;

/**
 * @Description: 调用插件管理器管理类
 */
public class PluginManager {

	private static PluginManager mManager;

	public static PluginManager getIntance(){
		if(mManager !=null ){
			return mManager;
		}else{
			synchronized (PluginManager.class){
				if(mManager == null){
					mManager = new PluginManager();
				}
				return mManager;
			}
		}
	}

	private PluginManager(){

	}

	/**
	 * @Description: 获取插件管理器接口
	 * @return PluginCI 接口
	 */
	public PluginImpl getPluginInteface(){
		return new PluginImpl();
	}
	
}
