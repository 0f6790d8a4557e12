/*
 * Declares an empty class with no fields or methods.
 */
package com.alritro.plugin.service;

public class ILoaderService {


}
