/*
 * Holds one compile-time constant, the current version number 8.
 */
package com.alritro.plugin.cst;

public class ContantCst {

    //当前版本
    public static final int version = 8;
}
