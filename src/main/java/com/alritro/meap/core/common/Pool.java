/*
 * A generic object pool contract: callers borrow objects, optionally with a time limit, and return
 * them, while a nested Factory creates, destroys, activates and passivates the pooled objects.
 */
package com.alritro.meap.core.common;

public interface Pool<T> {
	
	public T borrowObject(long maxtime) throws Exception;
	
	public T borrowObject() throws Exception;
	
	public void returnObject(T obj)  throws Exception;
			
	public void clear() throws Exception;
		
	public int getActiveNum();
		
	public void close() throws Exception;
		
	public int getIdleNum();
	
	public Factory<T> getFactory();
	
	public interface Factory<T> {
		
		public T makeObject() throws Exception;
		
		public void destroyObject(T t) throws Exception;
			
		public void activateObject(T t);
		
		public void passivateObject(T t);
	}
}
