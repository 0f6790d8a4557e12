package com.alritro.plugin;

/**
 * All Loaders needed to impletemented this Interface.
 */
public interface ILoader {

}
