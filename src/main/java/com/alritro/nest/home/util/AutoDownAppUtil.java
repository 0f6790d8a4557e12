/*
 * Declares an empty class with no fields or methods.
 */
package com.alritro.nest.home.util;

public class AutoDownAppUtil {
}
