/*
 * An Intent subclass that adds no members of its own.
 */
package com.alritro.plugin.proxy;

import android.content.Intent;

public class ProxyIntent extends Intent {



}
