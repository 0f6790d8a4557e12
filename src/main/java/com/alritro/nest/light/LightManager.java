/*
 * Lazily creates one shared LightImpl and returns it as ILightCI.
 */
package com.alritro.nest.light;

public class LightManager {

	private static ILightCI manager = null;
	
	public static ILightCI getIntance(){
		if(manager == null){
			manager = new LightImpl();
		}
		return manager;
	}
}
