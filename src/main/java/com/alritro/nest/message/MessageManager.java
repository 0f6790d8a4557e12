/*
 * Holds one process-wide MessageManager and, inside it, one IMessageCI. Each is created lazily
 * with double-checked locking on a volatile field, so concurrent callers all get the same fully
 * built instance.
 */
package com.alritro.nest.message;

public class MessageManager {

	private volatile IMessageCI ci;
	private static volatile MessageManager manager;

	private MessageManager(){
		
	}
	
	public IMessageCI getMessageCI() {
		if(ci!=null){
			return ci;
		}
		
		synchronized (IMessageCIImp.class) {
			if(ci==null){
				ci=new IMessageCIImp();
			}
		}
		return ci;
	}
	
	public static MessageManager getIntance(){
		if(manager!=null){
			return manager;
		}
		
		synchronized (MessageManager.class) {
			if(manager==null){
				manager=new MessageManager();
			}
		}
		return manager;
	}
	
	
}
