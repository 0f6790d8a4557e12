/*
 * Declares an empty interface with no methods to implement.
 */
package com.alritro.plugin.framgment;

public interface IloaderFramgment {
}
