/*
 * Two-state flag saying whether the SDK service can be used.
 */
package com.nq.enterprise.sdk;

public enum ServiceStatus {

	Available, UnAvailable;
}
