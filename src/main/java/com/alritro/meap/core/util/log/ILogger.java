/*
 * Declares a logger with one tag-and-message method per level, a println that takes a priority,
 * and open and close calls left to implementations.
 */
package com.alritro.meap.core.util.log;

public interface ILogger {
	
	public void v(String tag, String msg);

	public void i(String tag, String msg);

	public void w(String tag, String msg);

	public void d(String tag, String msg);

	public void e(String tag, String msg);

	public void println(int priority_V, String tagStr, String message);

	public void open();

	public void close();

}
