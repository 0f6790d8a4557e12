package com.alritro.nest.message;

public class MessageManager {

	private IMessageCI ci;
	private static MessageManager manager;

	private MessageManager(){
		
	}
	
	/**
	 * Both getters create their object on the first call and return the cached one afterwards.
	 */
	public IMessageCI getMessageCI() {
		if(ci!=null){
			return ci;
		}
		
		synchronized (IMessageCIImp.class) {
			ci=new IMessageCIImp();
		}
		return ci;
	}
	
	public static MessageManager getIntance(){
		if(manager!=null){
			return manager;
		}
		
		synchronized (MessageManager.class) {
			manager=new MessageManager();
		}
		return manager;
	}
	
	
}
