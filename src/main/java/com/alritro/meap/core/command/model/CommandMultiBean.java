/*
 * Holds a batch of instructions: a list of groups, each a list of code, message id and parameter
 * URL entries.
 */
package com.alritro.meap.core.command.model;

import java.util.List;

public class CommandMultiBean {

	public List<InsType> multi;
	
	
	public static class InsType {
		public List<Ins> ins;
	}
	
	public static class Ins {
		public Integer code;
		public String messageId;
		public String paramUrl;
	}
}
