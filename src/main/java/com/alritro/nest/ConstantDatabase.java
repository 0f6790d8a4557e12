/*
 * Holds the shared database version constant, set to 1.
 */
package com.alritro.nest;

public class ConstantDatabase {

	public  static final int VERSION = 1;



}
