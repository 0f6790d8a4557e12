/*
 * Declares an empty public class with no fields or methods.
 */
package com.alritro.nest.market;

public class AsyncDataManager {

}
